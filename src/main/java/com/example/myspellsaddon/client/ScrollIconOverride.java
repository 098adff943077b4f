package com.example.myspellsaddon.client;

import com.example.myspellsaddon.spellmaker.SpellIconUtil;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets the Iron's Spell Books scroll show the icon chosen for its spell.
 *
 * The scroll's inventory model is wrapped so that its {@link ItemOverrides} swap in the model of a
 * custom picture or of the chosen item whenever the stack carries an icon. Otherwise the original
 * overrides decide, so the scroll keeps its usual look.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ScrollIconOverride {

    /**
     * Model key of the scroll item that gets wrapped; it is also refused as an icon target so a
     * scroll can never render itself through this override.
     */
    private static final ResourceLocation SCROLL_ID = new ResourceLocation("irons_spellbooks", "scroll");

    private ScrollIconOverride() {
    }

    @SubscribeEvent
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        ModelResourceLocation scrollInventory = new ModelResourceLocation(SCROLL_ID, "inventory");
        // A missing scroll model means the other mod is absent or failed to bake, so the map is
        // left unchanged.
        BakedModel original = event.getModels().get(scrollInventory);
        if (original == null) return;
        // Replacing the map entry makes every later lookup of the scroll's inventory model get the
        // wrapper instead of the original.
        event.getModels().put(scrollInventory, new IconAwareModel(original));
    }

    /** The scroll model, plus a custom {@link ItemOverrides}. Everything else is delegated. */
    private static final class IconAwareModel implements BakedModel {
        private final BakedModel original;
        private final ItemOverrides overrides;

        IconAwareModel(BakedModel original) {
            this.original = original;
            // The original overrides are captured once, at bake time, and kept as the fallback for
            // stacks without a usable icon.
            this.overrides = new IconOverrides(original.m_7343_());
        }

        @Override
        public ItemOverrides m_7343_() {
            return overrides;
        }

        // --- everything below simply forwards to the original model ---

        @Override
        public List<BakedQuad> m_213637_(BlockState state, Direction direction, RandomSource random) {
            return original.m_213637_(state, direction, random);
        }

        @Override
        public boolean m_7541_() {
            return original.m_7541_();
        }

        @Override
        public boolean m_7539_() {
            return original.m_7539_();
        }

        @Override
        public boolean m_7547_() {
            return original.m_7547_();
        }

        @Override
        public boolean m_7521_() {
            return original.m_7521_();
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            return original.m_6160_();
        }

        @Override
        public ItemTransforms m_7442_() {
            return original.m_7442_();
        }
    }

    /**
     * When the stack's icon resolves to a custom picture model or to a real item, that model is
     * returned. Otherwise the scroll's original overrides resolve the stack.
     */
    private static final class IconOverrides extends ItemOverrides {
        private final ItemOverrides fallback;

        IconOverrides(ItemOverrides fallback) {
            this.fallback = fallback;
        }

        @Override
        public BakedModel m_173464_(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
            try {
                String item = SpellIconUtil.getIconItem(stack);
                if (item.startsWith(SpellIconImages.PREFIX)) {
                    // Custom pictures are baked as their own models, so they are fetched from the
                    // model manager rather than built from an item stack.
                    ModelManager manager = Minecraft.m_91087_().m_91304_();
                    BakedModel custom = manager.getModel(CustomIconImagePack.modelLocation(item.substring(SpellIconImages.PREFIX.length())));
                    // The manager hands back its missing model for an unknown location; treating
                    // that as "not found" lets the scroll fall back instead of drawing the missing
                    // texture.
                    if (custom != null && custom != manager.m_119409_()) return custom;
                } else if (!item.isBlank()) {
                    // An unparsable id yields null here, which leads to the fallback rather than
                    // an exception.
                    ResourceLocation id = ResourceLocation.m_135820_(item);
                    if (id != null && !id.equals(SCROLL_ID)) {
                        Item resolved = ForgeRegistries.ITEMS.getValue(id);
                        // An unknown id can resolve to air instead of null, so air is rejected as
                        // well.
                        if (resolved != null && resolved != Items.f_41852_) {
                            // Resolving through the item renderer keeps that item's own overrides,
                            // so the returned model matches how the item itself looks.
                            BakedModel baked = Minecraft.m_91087_().m_91291_()
                                    .m_174264_(new ItemStack(resolved), level, entity, seed);
                            if (baked != null) return baked;
                        }
                    }
                }
            } catch (Exception e) {
                // An unexpected NBT shape or a registry/model edge-case must never crash rendering.
            }
            // Reached for an empty icon, an unresolved icon or any caught failure, so the scroll
            // always gets some model.
            return fallback.m_173464_(model, stack, level, entity, seed);
        }
    }
}
