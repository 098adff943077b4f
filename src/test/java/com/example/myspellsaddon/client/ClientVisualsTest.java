/*
 * Client-side checks of what a crafted spell shows: each test starts a fresh TestGame, builds
 * hybrid spell values, crafts them onto a scroll through CraftSpellPacket and casts. It then
 * inspects the client's spawned particles, textures, draw counts, entity render counts, item
 * models or current animation. The helpers share one client object. picture writes a PNG that must
 * exist before the cast or resource reload that reads it. craftAndCast crafts, casts and renders a
 * frame after every tick. last finds the newest spawned particle of a class.
 */
package com.example.myspellsaddon.client;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.network.CraftSpellPacket;
import com.example.myspellsaddon.particle.ImageParticleOptions;
import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

class ClientVisualsTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /** Drops an 8x4 picture into a config folder; the caller deletes it so other tests' pickers do not list it. */
    private static Path picture(String folder, String name) throws IOException {
        // The folder is created when missing. A new ARGB image is all transparent pixels, and the
        // tests only check that it is found and used.
        Path file = Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve(folder)).resolve(name + ".png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }

    /** The sprite of the model the item renderer picks for a stack. */
    private static String modelSprite(ItemStack stack) {
        // The model is picked with no level or entity and seed 0, and its sprite name is compared
        // to item texture paths such as "minecraft:item/blaze_rod".
        return MC.m_91291_().m_174264_(stack, null, null, 0).m_6160_().name().toString();
    }

    /** Crafts the values onto a scroll, casts it from the hand and lets the world run. */
    private static void craftAndCast(TestGame game, ParamValues values, int ticks) {
        // Crafting goes through the packet the screens send, and the cast then uses the item in
        // the player's main hand.
        sendToServer(new CraftSpellPacket("hybrid", values, "Show", -1, 1, "", ""));
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < ticks; i++) {
            game.tick(1);
            // One frame per tick lets the client spawn and draw the particles the server sent
            // during that tick.
            MC.renderLevel(0f);
        }
    }

    /**
     * Keeps only the spawned particles of cls; reduce((a, b) -> b) returns the last one, and
     * orElseThrow fails the test when none of that class spawned.
     */
    private static <T> T last(Class<T> cls) {
        return MC.f_91061_.spawned.stream().map(ParticleEngine.Spawned::particle).filter(cls::isInstance)
                .map(cls::cast).reduce((a, b) -> b).orElseThrow();
    }

    /**
     * Requests each of the six mod particle types, plus a tinted toxic gas, from one bolt, and
     * adds a beam with image sparkles.
     */
    @Test
    void aCastsParticlesReachTheClientThroughTheModsProviders() throws IOException {
        TestGame game = new TestGame();
        // The test expects the picture "Star Bit" to be reached as image/star_bit.
        Path picture = picture("cc particle images", "Star Bit");
        ParamValues values = ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow());
        String bolt = HybridSpellTemplate.addComponent(values, "barrage");
        Map<String, Class<?>> particleClasses = Map.of("custom_smoke", CustomSmokeParticle.class, "shockwave", ShockwaveParticle.class,
                "fiery_smoke", FierySmokeParticle.class, "toxic_gas", ToxicGasParticle.class,
                "cryo_explosion", CryoExplosionParticle.class, "abyssal_shroud", AbyssalShroudParticle.class);
        // Map.of gives no fixed order, so the ids are read once and given slots by index; which
        // type lands in which slot does not matter because every class is checked.
        List<String> ids = List.copyOf(particleClasses.keySet());
        values.setRaw(bolt + "__particle", "myspellsaddon:" + ids.get(0));
        // With six extras the slots run from particle2 to particle7. Indices 1 to 5 fill particle2
        // to particle6, and particle7 is a toxic gas coloured #FF8000.
        values.setRaw(bolt + "__extraParticleCount", "6");
        for (int i = 1; i < 6; i++) values.setRaw(bolt + "__particle" + (i + 1), "myspellsaddon:" + ids.get(i));
        values.setRaw(bolt + "__particle7", "myspellsaddon:toxic_gas");
        values.setRaw(bolt + "__particle7Color", "#FF8000");
        String beam = HybridSpellTemplate.addComponent(values, "sine_barrage");
        values.setRaw(beam + "__beamStyle", "Smooth Beam");
        values.setRaw(beam + "__beamSparkles", "4");
        values.setRaw(beam + "__beamSparkleParticle", "myspellsaddon:image/star_bit");
        craftAndCast(game, values, 3);

        // Every class must have spawned (last throws otherwise) with a sprite in the mod's
        // namespace.
        particleClasses.values().forEach(cls -> assertEquals("myspellsaddon",
                ((TextureSheetParticle) last(cls)).sprite().name().m_135827_()));
        // 0xFF8000 is the #FF8000 set on particle7, so the colour param reached the client
        // particle.
        assertTrue(MC.f_91061_.spawned.stream().anyMatch(s -> s.particle() instanceof ToxicGasParticle
                && s.particle().color() == 0xFF8000));
        assertNotNull(MC.m_91097_().m_118506_(new ResourceLocation("myspellsaddon", "image_particle/star_bit")));
        Map<RenderType, Integer> drawn = MC.m_91269_().m_110104_().drawn;
        drawn.clear();
        MC.renderLevel(0f);
        // After the counts are cleared, one frame must draw vertices both in the particle sheet
        // and in the render type built for the star_bit picture.
        assertTrue(drawn.get(MC.f_91061_.sheets.get(ParticleRenderType.f_107431_)) > 0);
        assertTrue(drawn.get(RenderType.m_110497_(new ResourceLocation("myspellsaddon", "image_particle/star_bit"))) > 0);
        ImageParticle sparkle = last(ImageParticle.class);
        // The sparkle is captured first; after 30 more ticks it must have left the live particle
        // list.
        game.tick(30);
        assertFalse(MC.f_91061_.particles.contains(sparkle));
        Files.delete(picture);
    }

    @Test
    void aMissingPictureSpawnsNoParticle() {
        new TestGame();
        // An image particle whose picture does not exist is not created, and no texture is
        // registered for that name.
        assertNull(MC.f_91061_.m_107370_(new ImageParticleOptions("nowhere", 1f, 0xFFFFFF), 0, 1, 0, 0, 0, 0));
        assertNull(MC.m_91097_().m_118506_(new ResourceLocation("myspellsaddon", "image_particle/nowhere")));
    }

    /**
     * Two barrages (one launching the mod's crafted_laser_pod), a levitating isle and a sine
     * barrage run for 40 ticks. Every entity type the mod registers must be drawn at least once by
     * its renderer.
     */
    @Test
    void theEntitiesACastSpawnsDrawThroughTheModsRenderers() {
        TestGame game = new TestGame();
        // The zombie stands 9 blocks ahead of the player, who faces +z, so the spells have a
        // target.
        game.zombie(0, 9);
        ParamValues values = ParamValues.defaultsFor(SpellMakerTemplates.get("hybrid").orElseThrow());
        HybridSpellTemplate.addComponent(values, "barrage");
        String pod = HybridSpellTemplate.addComponent(values, "barrage");
        values.setRaw(pod + "__useEntity", "true");
        values.setRaw(pod + "__entityType", "myspellsaddon:crafted_laser_pod");
        HybridSpellTemplate.addComponent(values, "levitating_isle");
        HybridSpellTemplate.addComponent(values, "sine_barrage");
        craftAndCast(game, values, 40);

        EntityRenderDispatcher renderers = MC.m_91290_();
        // getOrDefault with 0 turns a type that never rendered into a failure named by its id,
        // instead of a null error.
        ModEntities.ENTITY_TYPES.getEntries().forEach(type ->
                assertTrue(renderers.renderCounts.getOrDefault(renderers.renderers.get(type.get()), 0) > 0, type.getId().toString()));
        assertTrue(renderers.renderCounts.get(renderers.renderers.get(EntityType.f_20450_)) > 0);
    }

    @Test
    void aScrollShowsItsIconItemOrPicture() throws IOException {
        TestGame game = new TestGame();
        // The second-to-last packet argument is the icon item, so the crafted scroll in slot 0
        // shows the blaze rod's sprite.
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "minecraft:blaze_rod", ""));
        ItemStack scroll = game.player.m_150109_().f_35974_.get(0);
        assertEquals("minecraft:item/blaze_rod", modelSprite(scroll));

        Path picture = picture("cc spell icons", "rune");
        // Resources are reloaded after the picture is written so it can serve as a model sprite.
        // The folder's spaces show up as underscores in the expected path.
        ModLoader.reloadClientResources();
        SpellIconUtil.setIconItem(scroll, "image:rune");
        assertEquals("myspellsaddon:item/cc_spell_icons/rune", modelSprite(scroll));
        Files.delete(picture);
    }

    @Test
    void aScrollWithoutAnIconKeepsTheScrollModel() {
        new TestGame();
        // A scroll with no icon data keeps the spellbook mod's own scroll sprite.
        assertEquals("irons_spellbooks:item/scroll", modelSprite(new ItemStack(ItemRegistry.SCROLL.get())));
    }

    @Test
    void craftingWithASpellIconReplacesTheSpellsIconTexture() {
        new TestGame();
        // The last packet argument is the spell icon item, whose texture is copied into the
        // dynamic icon of the pool spell hybrid_template_fire.
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "", "minecraft:blaze_rod"));
        DynamicTexture icon = (DynamicTexture) MC.m_91097_().m_118506_(
                new ResourceLocation("myspellsaddon", "textures/gui/spell_icons/hybrid_template_fire.png"));
        // The test resources' blaze rod texture is orange (ABGR 0xFF00AAFF) all over.
        assertEquals(0xFF00AAFF, icon.m_117991_().m_84985_(8, 8));
        // The first line of the spell's level-3 info for the client player names the template.
        assertEquals("Spell Maker template: Hybrid", SpellRegistry.getSpell("myspellsaddon:hybrid_template_fire")
                .getUniqueInfo(3, MC.f_91074_).get(0).getString());
    }

    @Test
    void castingPlaysTheAnimationStack() {
        TestGame game = new TestGame();
        ParamValues values = barrageHybrid(10);
        CastAnimationStack.add(values, "irons_spellbooks:charge_arms");
        CastAnimationStack.add(values, "irons_spellbooks:instant_projectile");
        List<String> keys = CastAnimationStack.instanceKeys(values);
        // The first animation stops at tick 5. The second starts after an 8-tick delay and stops
        // at tick 12.
        CastAnimationStack.setStopAtTick(values, keys.get(0), 5);
        CastAnimationStack.setDelay(values, keys.get(1), 8);
        CastAnimationStack.setStopAtTick(values, keys.get(1), 12);
        sendToServer(new CraftSpellPacket("hybrid", values, "Ember Fan", -1, 3, "", ""));
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);

        // Traced per tick: ticks 1 to 4 play charge_arms, 5 to 7 play nothing, 8 to 11 play
        // instant_projectile, and 12 plays nothing.
        String[] expected = {"charge_arms", "charge_arms", "charge_arms", "charge_arms", null, null, null,
                "instant_projectile", "instant_projectile", "instant_projectile", "instant_projectile", null};
        for (String animation : expected) {
            game.tick(1);
            ResourceLocation playing = AnimationHelper.currentAnimation(MC.f_91074_);
            // Only the path is compared, and null stands for no animation playing.
            assertEquals(animation, playing == null ? null : playing.m_135815_());
        }
    }
}
