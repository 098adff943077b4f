package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Base of the crafted-spell projectiles: a thrown item projectile that carries the look picked in the
 * Spell Maker (an item, its scale and an optional model id) for the picked-model-or-item renderer.
 * The look is synched to watching clients and saved with the entity. Hitting something does not
 * remove it; subclasses decide.
 */
public abstract class CraftedVisualProjectile extends ThrowableItemProjectile {
    private static final EntityDataAccessor<String> DATA_VISUAL_ITEM =
            SynchedEntityData.m_135353_(CraftedVisualProjectile.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DATA_VISUAL_SCALE =
            SynchedEntityData.m_135353_(CraftedVisualProjectile.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_MODEL_ID =
            SynchedEntityData.m_135353_(CraftedVisualProjectile.class, EntityDataSerializers.f_135030_);

    protected CraftedVisualProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected CraftedVisualProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
        super(type, shooter, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VISUAL_ITEM, "");
        this.f_19804_.m_135372_(DATA_VISUAL_SCALE, 1f);
        this.f_19804_.m_135372_(DATA_MODEL_ID, "");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("VisualItem", this.f_19804_.m_135370_(DATA_VISUAL_ITEM));
        tag.m_128350_("VisualScale", getVisualScale());
        tag.m_128359_("ModelId", getModelId());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_VISUAL_ITEM, tag.m_128461_("VisualItem"));
        setVisualScale(tag.m_128457_("VisualScale"));
        setModelId(tag.m_128461_("ModelId"));
    }

    /** The item drawn for this projectile; its default item until one is set. */
    public Item getVisualItem() {
        String id = this.f_19804_.m_135370_(DATA_VISUAL_ITEM);
        Item item = id.isEmpty() ? null : SpellMakerUtil.resolveItem(new ResourceLocation(id));
        return item != null ? item : m_7881_();
    }

    /** Sets the item drawn for this projectile (null = the default item). */
    public void setVisualItem(Item item) {
        ResourceLocation id = item != null ? ForgeRegistries.ITEMS.getKey(item) : null;
        this.f_19804_.m_135381_(DATA_VISUAL_ITEM, id != null ? id.toString() : "");
    }

    /** Draw scale, 1 = normal size. */
    public float getVisualScale() {
        return this.f_19804_.m_135370_(DATA_VISUAL_SCALE);
    }

    /** Sets the draw scale. */
    public void setVisualScale(float scale) {
        this.f_19804_.m_135381_(DATA_VISUAL_SCALE, scale);
    }

    /** The picked model id, "" when the item is drawn instead. */
    public String getModelId() {
        return this.f_19804_.m_135370_(DATA_MODEL_ID);
    }

    /** Sets the picked model id; null or "" draws the item. */
    public void setModelId(String modelId) {
        this.f_19804_.m_135381_(DATA_MODEL_ID, modelId == null ? "" : modelId);
    }
}
