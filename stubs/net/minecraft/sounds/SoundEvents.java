// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft), not the real code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla sounds whose ids the mod uses as defaults, registered under those ids. */
public class SoundEvents {
    /**
     * Only the sounds listed here exist, and the class has no field for any of them; in Minecraft,
     * SoundEvents has a public constant for every vanilla sound, which other code reads directly
     * instead of looking the id up.
     */
    private static final String IDS = """
            block.amethyst_block.break block.amethyst_block.chime block.amethyst_block.hit
            block.amethyst_block.place block.amethyst_block.resonate block.amethyst_block.step
            block.amethyst_cluster.break block.amethyst_cluster.place block.anvil.hit block.anvil.land
            block.anvil.place block.anvil.use block.barrel.open block.basalt.break block.basalt.place
            block.beacon.activate block.beacon.ambient block.beacon.deactivate block.beacon.power_select
            block.bell.resonate block.bell.use block.big_dripleaf.tilt_down block.bone_block.break
            block.bone_block.hit block.bone_block.place block.bubble_column.bubble_pop
            block.bubble_column.upwards_inside block.candle.extinguish block.chain.break block.chain.fall
            block.chain.place block.chain.step block.chest.close block.chest.open block.copper.hit
            block.dispenser.launch block.enchantment_table.use block.end_portal.spawn
            block.end_portal_frame.fill block.fire.ambient block.fire.extinguish block.fungus.place
            block.glass.break block.glass.hit block.glass.place block.grass.break block.grass.hit
            block.gravel.break block.grindstone.use block.honey_block.place block.iron_trapdoor.close
            block.lava.pop block.lever.click block.lodestone.place block.note_block.basedrum
            block.note_block.bass block.note_block.bell block.note_block.bit block.note_block.chime
            block.note_block.cow_bell block.note_block.harp block.note_block.hat block.note_block.pling
            block.piston.contract block.piston.extend block.pointed_dripstone.land block.portal.ambient
            block.portal.trigger block.powder_snow.break block.powder_snow.step block.respawn_anchor.charge
            block.respawn_anchor.deplete block.respawn_anchor.set_spawn block.rooted_dirt.break block.sand.fall
            block.sand.place block.sculk.break block.sculk.spread block.sculk_catalyst.bloom
            block.sculk_sensor.clicking block.sculk_shrieker.shriek block.slime_block.fall
            block.slime_block.hit block.slime_block.place block.snow.break block.stone.break block.stone.fall
            block.stone.hit block.stone.place block.stone_pressure_plate.click_off
            block.stone_pressure_plate.click_on block.sweet_berry_bush.break block.sweet_berry_bush.place
            block.tripwire.attach block.tripwire.detach block.wood.break block.wood.fall block.wood.hit
            block.wood.place block.wool.place entity.arrow.hit entity.arrow.shoot entity.bat.takeoff
            entity.bee.loop_aggressive entity.bee.sting entity.blaze.burn entity.blaze.shoot
            entity.boat.paddle_land entity.chicken.egg entity.elder_guardian.ambient
            entity.elder_guardian.curse entity.ender_dragon.flap entity.ender_dragon.growl
            entity.ender_dragon.shoot entity.ender_eye.launch entity.enderman.teleport entity.evoker.cast_spell
            entity.evoker.prepare_attack entity.evoker.prepare_summon entity.evoker.prepare_wololo
            entity.evoker_fangs.attack entity.experience_orb.pickup entity.firework_rocket.blast
            entity.firework_rocket.large_blast entity.firework_rocket.launch entity.firework_rocket.twinkle
            entity.fishing_bobber.retrieve entity.fishing_bobber.splash entity.fishing_bobber.throw
            entity.frog.long_jump entity.frog.tongue entity.generic.big_fall entity.generic.burn
            entity.generic.drink entity.generic.eat entity.generic.explode entity.generic.splash
            entity.guardian.attack entity.horse.angry entity.horse.gallop entity.horse.saddle
            entity.illusioner.cast_spell entity.illusioner.mirror_move entity.illusioner.prepare_mirror
            entity.iron_golem.attack entity.item.pickup entity.item_frame.remove_item entity.leash_knot.break
            entity.leash_knot.place entity.lightning_bolt.impact entity.lightning_bolt.thunder
            entity.minecart.riding entity.phantom.ambient entity.phantom.bite entity.phantom.flap
            entity.phantom.hurt entity.phantom.swoop entity.player.attack.crit entity.player.attack.knockback
            entity.player.attack.nodamage entity.player.attack.strong entity.player.attack.sweep
            entity.player.hurt_on_fire entity.player.hurt_sweet_berry_bush entity.player.levelup
            entity.puffer_fish.blow_out entity.puffer_fish.blow_up entity.puffer_fish.flop
            entity.ravager.attack entity.ravager.roar entity.sheep.shear entity.shulker.shoot
            entity.shulker.teleport entity.silverfish.ambient entity.silverfish.hurt entity.silverfish.step
            entity.skeleton.ambient entity.skeleton.death entity.skeleton.shoot entity.slime.jump
            entity.slime.jump_small entity.slime.squish entity.slime.squish_small entity.snow_golem.shoot
            entity.snowball.throw entity.spider.ambient entity.spider.hurt entity.squid.squirt
            entity.tnt.primed entity.vex.charge entity.vex.hurt entity.warden.emerge entity.warden.heartbeat
            entity.warden.sonic_boom entity.warden.sonic_charge entity.witch.ambient entity.witch.celebrate
            entity.wither.ambient entity.wither.break_block entity.wither.shoot entity.wither.spawn
            entity.wolf.growl entity.zombie_villager.cure event.raid.horn item.armor.equip_iron
            item.book.page_turn item.book.put item.crossbow.loading_middle item.crossbow.loading_start
            item.crossbow.shoot item.elytra.flying item.firecharge.use item.shield.block item.trident.hit
            item.trident.hit_ground item.trident.return item.trident.riptide_1 item.trident.throw
            item.trident.thunder particle.soul_escape ui.cartography_table.take_result
            ui.stonecutter.take_result weather.rain.above
            """;

    static {
        for (String id : IDS.trim().split("\\s+")) {
            ResourceLocation location = new ResourceLocation("minecraft", id);
            // Registering happens when this class is first loaded, and goes into Forge's sound
            // registry; Minecraft registers its sounds in the built-in vanilla sound registry
            // instead and keeps each one in a constant.
            ForgeRegistries.SOUND_EVENTS.register(location, SoundEvent.m_262824_(location));
        }
    }
}
