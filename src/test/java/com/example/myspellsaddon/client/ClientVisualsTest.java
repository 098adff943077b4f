package com.example.myspellsaddon.client;

import static com.example.myspellsaddon.TestGame.barrageHybrid;
import static com.example.myspellsaddon.TestGame.sendToServer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.myspellsaddon.TestGame;
import com.example.myspellsaddon.entity.CraftedBarrageProjectile;
import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.network.CraftSpellPacket;
import com.example.myspellsaddon.particle.ImageParticleOptions;
import com.example.myspellsaddon.particle.TintedParticleOptions;
import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.registry.ModParticles;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.mojang.blaze3d.vertex.PoseStack;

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
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

class ClientVisualsTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    private static Particle spawn(ParticleOptions options) {
        int before = MC.f_91061_.spawned.size();
        MC.f_91061_.m_107370_(options, 0, 1, 0, 0, 0, 0);
        List<ParticleEngine.Spawned> spawned = MC.f_91061_.spawned;
        return spawned.size() == before ? null : spawned.get(spawned.size() - 1).particle();
    }

    /** Drops an 8x4 picture into a config folder; the caller deletes it so other tests' pickers do not list it. */
    private static Path picture(String folder, String name) throws IOException {
        Path file = Files.createDirectories(FMLPaths.CONFIGDIR.get().resolve(folder)).resolve(name + ".png");
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        return file;
    }

    /** The sprite of the model the item renderer picks for a stack. */
    private static String modelSprite(ItemStack stack) {
        return MC.m_91291_().m_174264_(stack, null, null, 0).m_6160_().name().toString();
    }

    @Test
    void everyModParticleSpawnsItsOwnClass() throws IOException {
        new TestGame();
        Map<SimpleParticleType, Class<?>> sheets = Map.of(
                ModParticles.CUSTOM_SMOKE.get(), CustomSmokeParticle.class,
                ModParticles.SHOCKWAVE.get(), ShockwaveParticle.class,
                ModParticles.FIERY_SMOKE.get(), FierySmokeParticle.class,
                ModParticles.TOXIC_GAS.get(), ToxicGasParticle.class,
                ModParticles.CRYO_EXPLOSION.get(), CryoExplosionParticle.class,
                ModParticles.ABYSSAL_SHROUD.get(), AbyssalShroudParticle.class);
        sheets.forEach((type, cls) -> {
            TextureSheetParticle particle = (TextureSheetParticle) assertInstanceOf(cls, spawn(type));
            assertEquals("myspellsaddon", particle.sprite().name().m_135827_());
        });

        Particle tinted = spawn(new TintedParticleOptions(new ResourceLocation("myspellsaddon", "toxic_gas"), 0xFF8000));
        assertInstanceOf(ToxicGasParticle.class, tinted);
        assertEquals(0xFF8000, tinted.color());

        Path picture = picture("cc particle images", "Star Bit");
        assertInstanceOf(ImageParticle.class, spawn(new ImageParticleOptions("star_bit", 1f, 0xFFFFFF)));
        assertNotNull(MC.m_91097_().m_118506_(new ResourceLocation("myspellsaddon", "image_particle/star_bit")));
        Files.delete(picture);
    }

    @Test
    void aMissingPictureSpawnsNoParticle() {
        new TestGame();
        assertNull(spawn(new ImageParticleOptions("nowhere", 1f, 0xFFFFFF)));
        assertNull(MC.m_91097_().m_118506_(new ResourceLocation("myspellsaddon", "image_particle/nowhere")));
    }

    @Test
    void modEntitiesAndFallingBlocksDrawThroughTheModsRenderers() {
        TestGame game = new TestGame();
        EntityRenderDispatcher renderers = MC.m_91290_();
        ModEntities.ENTITY_TYPES.getEntries().forEach(type -> assertNotNull(renderers.renderers.get(type.get())));

        CraftedBarrageProjectile barrage = ModEntities.CRAFTED_BARRAGE.get().m_20615_(game.level);
        barrage.setVisualItem(Items.f_42585_);
        SpellVisualProp prop = ModEntities.SPELL_VISUAL_PROP.get().m_20615_(game.level);
        prop.setVisualItem(Items.f_42585_);
        FallingBlockEntity block = FallingBlockEntity.m_201971_(game.level, new BlockPos(0, 3, 2), Blocks.f_50069_.m_49966_());
        for (Entity entity : List.of(barrage, prop, block)) {
            renderers.m_114384_(entity, 0, 0, 0, 0f, 0f, new PoseStack(), MC.m_91269_().m_110104_(), 0xF000F0);
        }
        assertInstanceOf(PickedModelOrItemRenderer.class, renderers.m_114382_(barrage));
        assertInstanceOf(PickedModelOrItemRenderer.class, renderers.m_114382_(prop));
        assertInstanceOf(SkinnedFallingBlockRenderer.class, renderers.m_114382_(block));
        List<ItemRenderer.Drawn> items = MC.m_91291_().drawn;
        assertEquals(List.of(Items.f_42585_, Items.f_42585_),
                items.subList(items.size() - 2, items.size()).stream().map(d -> d.stack().m_41720_()).toList());
        List<BlockState> blocks = MC.m_91289_().drawn;
        assertSame(Blocks.f_50069_.m_49966_(), blocks.get(blocks.size() - 1));
    }

    @Test
    void aScrollShowsItsIconItemOrPicture() throws IOException {
        TestGame game = new TestGame();
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "minecraft:blaze_rod", ""));
        ItemStack scroll = game.player.m_150109_().f_35974_.get(0);
        assertEquals("minecraft:item/blaze_rod", modelSprite(scroll));

        Path picture = picture("cc spell icons", "rune");
        ModLoader.reloadClientResources();
        SpellIconUtil.setIconItem(scroll, "image:rune");
        assertEquals("myspellsaddon:item/cc_spell_icons/rune", modelSprite(scroll));
        Files.delete(picture);
    }

    @Test
    void aScrollWithoutAnIconKeepsTheScrollModel() {
        new TestGame();
        assertEquals("irons_spellbooks:item/scroll", modelSprite(new ItemStack(ItemRegistry.SCROLL.get())));
    }

    @Test
    void craftingWithASpellIconReplacesTheSpellsIconTexture() {
        new TestGame();
        sendToServer(new CraftSpellPacket("hybrid", barrageHybrid(10), "Ember Fan", -1, 3, "", "minecraft:blaze_rod"));
        DynamicTexture icon = (DynamicTexture) MC.m_91097_().m_118506_(
                new ResourceLocation("myspellsaddon", "textures/gui/spell_icons/hybrid_template_fire.png"));
        // The test resources' blaze rod texture is orange (ABGR 0xFF00AAFF) all over.
        assertEquals(0xFF00AAFF, icon.m_117991_().m_84985_(8, 8));
        assertEquals("Spell Maker template: Hybrid", SpellRegistry.getSpell("myspellsaddon:hybrid_template_fire")
                .getUniqueInfo(3, MC.f_91074_).get(0).getString());
    }

    @Test
    void castingPlaysTheAnimationStackAndShowsProgress() {
        TestGame game = new TestGame();
        ParamValues values = barrageHybrid(10);
        CastAnimationStack.add(values, "irons_spellbooks:charge_arms");
        CastAnimationStack.add(values, "irons_spellbooks:instant_projectile");
        List<String> keys = CastAnimationStack.instanceKeys(values);
        CastAnimationStack.setStopAtTick(values, keys.get(0), 5);
        CastAnimationStack.setDelay(values, keys.get(1), 8);
        CastAnimationStack.setStopAtTick(values, keys.get(1), 12);
        sendToServer(new CraftSpellPacket("hybrid", values, "Ember Fan", -1, 3, "", ""));
        Scroll.castFromHand(game.player, InteractionHand.MAIN_HAND);

        assertEquals("Ember Fan", CastProgressTracker.spellName());
        assertEquals(12, CastProgressTracker.ticksLeft());
        String[] expected = {"charge_arms", "charge_arms", "charge_arms", "charge_arms", null, null, null,
                "instant_projectile", "instant_projectile", "instant_projectile", "instant_projectile", null};
        for (String animation : expected) {
            game.tick(1);
            ResourceLocation playing = AnimationHelper.currentAnimation(MC.f_91074_);
            assertEquals(animation, playing == null ? null : playing.m_135815_());
        }
        assertFalse(CastProgressTracker.isActive());
    }
}
