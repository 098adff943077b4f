package com.example.myspellsaddon.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Base of the crafted-spell projectiles: a thrown item projectile that carries the look picked in the
 * Spell Maker (an item, its scale and an optional model id) for the picked-model-or-item renderer.
 * Hitting something does not remove it; subclasses decide.
 */
public abstract class CraftedVisualProjectile extends ThrowableItemProjectile {
    /**
     * Null means the subclass's default item (see getVisualItem).
     */
    private Item visualItem;
    private float visualScale = 1f;
    /**
     * Never null, because setModelId turns null into "". Renderers can test for empty.
     */
    private String modelId = "";

    protected CraftedVisualProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected CraftedVisualProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    /** The item drawn for this projectile; its default item until one is set. */
    public Item getVisualItem() {
        // The fallback happens on each call, so setting null later restores the default item.
        return visualItem != null ? visualItem : m_7881_();
    }

    /** Sets the item drawn for this projectile (null = the default item). */
    public void setVisualItem(Item item) {
        this.visualItem = item;
    }

    /** Draw scale, 1 = normal size. */
    public float getVisualScale() {
        return visualScale;
    }

    /** Sets the draw scale. */
    public void setVisualScale(float scale) {
        // No bounds are enforced. The value reaches the renderer as given.
        this.visualScale = scale;
    }

    /** The picked model id, "" when the item is drawn instead. */
    public String getModelId() {
        return modelId;
    }

    /** Sets the picked model id; null or "" draws the item. */
    public void setModelId(String modelId) {
        this.modelId = modelId == null ? "" : modelId;
    }
}
