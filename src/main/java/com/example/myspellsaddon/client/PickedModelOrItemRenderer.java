package com.example.myspellsaddon.client;

import com.example.myspellsaddon.entity.CraftedVisualProjectile;
import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.spellmaker.ModelCatalog;
import com.example.myspellsaddon.spellmaker.VisualTransform;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Quaternionf;

/**
 * Draws the crafted-spell projectiles and the spell visual props with the look picked in the Spell
 * Maker: the picked model (an entity's model, or a catalog model), else the picked item, at the
 * picked scale. Items on projectiles face the camera, as thrown items do; a prop is turned as its
 * transform says.
 */
public class PickedModelOrItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer itemRenderer;
    /** One display-only entity per picked entity type, posed like the drawn entity each frame. */
    private final Map<EntityType<?>, Entity> stands = new HashMap<>();

    public PickedModelOrItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Item item;
        float scale;
        String model;
        VisualTransform transform = null;
        // Only these two kinds carry a picked look. Any other entity draws nothing, and the base
        // renderer is skipped too.
        if (entity instanceof CraftedVisualProjectile projectile) {
            item = projectile.getVisualItem();
            scale = projectile.getVisualScale();
            model = projectile.getModelId();
        } else if (entity instanceof SpellVisualProp prop) {
            item = prop.getVisualItem();
            scale = prop.getVisualScale();
            model = prop.getModelId();
            transform = prop.getTransform();
        } else {
            return;
        }
        // A catalog model that is not an entity names an item drawn in place of the picked one.
        ResourceLocation catalogId = ModelCatalog.get(model).isPresent() ? new ResourceLocation(model) : null;
        // Otherwise the catalog may map the model id to an entity type. A null or unregistered id
        // leaves type null.
        ResourceLocation typeId = catalogId != null ? catalogId : ModelCatalog.entityTypeOf(model);
        EntityType<?> type = typeId != null && ForgeRegistries.ENTITY_TYPES.containsKey(typeId)
                ? ForgeRegistries.ENTITY_TYPES.getValue(typeId) : null;
        // A catalog id that is an item but not an entity replaces the picked item.
        if (type == null && catalogId != null && ForgeRegistries.ITEMS.containsKey(catalogId)) {
            item = ForgeRegistries.ITEMS.getValue(catalogId);
        }
        // Projectiles have no transform, so they always start as AUTO.
        VisualTransform.Facing facing = transform == null ? VisualTransform.Facing.AUTO : transform.facing();
        pose.m_85836_();
        // AUTO with an entity model stays AUTO, which turn leaves untouched; the model is posed
        // instead through the copied rotation in drawModel.
        if (facing == VisualTransform.Facing.AUTO && type == null) {
            // Auto: a projectile's item faces the camera, a prop's item looks where the prop looks.
            facing = entity instanceof SpellVisualProp ? null : VisualTransform.Facing.BILLBOARD;
        }
        turn(entity, facing, yaw, pose);
        // The transform's angles come after the facing, so they are relative to it.
        if (transform != null) {
            pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.toRadians(transform.yaw()),
                    (float) Math.toRadians(transform.pitch()), (float) Math.toRadians(transform.roll())));
        }
        pose.m_85841_(scale, scale, scale);
        // A model that cannot be drawn falls back to the item. Air draws nothing.
        if (type == null || !drawModel(entity, type, yaw, partialTick, pose, buffers, light)) {
            if (item != null && item != Items.f_41852_) {
                itemRenderer.m_269128_(new ItemStack(item), ItemDisplayContext.GROUND, light, OverlayTexture.f_118083_,
                        pose, buffers, entity.m_9236_(), entity.m_19879_());
            }
        }
        pose.m_85849_();
        // Called after the pop, so the base renderer gets the pose as it was passed in.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    /** Turns the pose as the facing says; null turns it by the entity's own yaw and pitch. */
    private void turn(T entity, VisualTransform.Facing facing, float yaw, PoseStack pose) {
        if (facing == null) {
            pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw),
                    (float) Math.toRadians(entity.m_146909_()), 0f));
            return;
        }
        switch (facing) {
            case BILLBOARD -> {
                // Turns with the camera, then a half turn so the item's front faces the viewer.
                pose.m_252781_(this.f_114476_.m_253208_());
                pose.m_252781_(new Quaternionf().rotationY((float) Math.PI));
            }
            // Pitched a quarter turn to lie flat, and still turned by yaw.
            case FLAT -> pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) (Math.PI / 2), 0f));
            case FOLLOW_MOTION -> {
                // Props are moved by placing them, so their step since the last tick counts as motion.
                Vec3 motion = entity.m_20184_();
                // The threshold is on squared length, which means a length of 0.0001.
                if (motion.m_82556_() < 1.0e-8) {
                    motion = entity.m_20182_().m_82546_(new Vec3(entity.f_19854_, entity.f_19855_, entity.f_19856_));
                }
                if (motion.m_82556_() > 1.0e-8) {
                    Vec3 f = motion.m_82541_();
                    // Yaw is atan2(x, z) and pitch is asin(-y). The clamp keeps rounding from
                    // pushing asin outside [-1, 1]. With no motion, nothing is turned.
                    pose.m_252781_(new Quaternionf().rotationYXZ((float) Math.atan2(f.f_82479_, f.f_82481_),
                            (float) Math.asin(Math.max(-1.0, Math.min(1.0, -f.f_82480_))), 0f));
                }
            }
            default -> {
            }
        }
    }

    /** Draws the picked entity type's model posed like the entity; false when it cannot be drawn. */
    private boolean drawModel(T entity, EntityType<?> type, float yaw, float partialTick, PoseStack pose,
                              MultiBufferSource buffers, int light) {
        Entity stand = stands.get(type);
        // A new stand is made when the level changes, so a stand never outlives its world.
        if (stand == null || stand.m_9236_() != entity.m_9236_()) {
            stand = type.m_20615_(entity.m_9236_());
            // If the type cannot be created, the item is drawn instead.
            if (stand == null) return false;
            stands.put(type, stand);
        }
        EntityRenderer<? super Entity> renderer = this.f_114476_.m_114382_(stand);
        if (renderer == null) return false;
        // Copies the entity's rotations, their previous-tick values and its tick count, so the
        // model is posed and animated like the entity.
        stand.m_146922_(entity.m_146908_());
        stand.m_146926_(entity.m_146909_());
        stand.f_19859_ = entity.f_19859_;
        stand.f_19860_ = entity.f_19860_;
        stand.f_19797_ = entity.f_19797_;
        renderer.m_7392_(stand, yaw, partialTick, pose, buffers, light);
        return true;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // The block atlas. The actual drawing goes through the item and entity renderers.
        return InventoryMenu.f_39692_;
    }
}
