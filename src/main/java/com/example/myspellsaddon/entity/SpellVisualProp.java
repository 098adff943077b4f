package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.VisualTransform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A display-only entity showing an item (or a picked model) where a spell wants a prop: a hook, a
 * seat, a falling shell. It does not move by itself; spells move it with {@link #place}. It removes
 * itself when its lifetime is up. Its look is synched to watching clients.
 */
public class SpellVisualProp extends Entity {
    private static final EntityDataAccessor<String> DATA_VISUAL_ITEM =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DATA_VISUAL_SCALE =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135029_);
    /** The transform's facing ordinal, -1 for no transform. */
    private static final EntityDataAccessor<Integer> DATA_FACING =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_PITCH =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_ROLL =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_MODEL_ID =
            SynchedEntityData.m_135353_(SpellVisualProp.class, EntityDataSerializers.f_135030_);
    private int lifetimeTicks;

    public SpellVisualProp(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_VISUAL_ITEM, "");
        this.f_19804_.m_135372_(DATA_VISUAL_SCALE, 1f);
        this.f_19804_.m_135372_(DATA_FACING, -1);
        this.f_19804_.m_135372_(DATA_PITCH, 0f);
        this.f_19804_.m_135372_(DATA_YAW, 0f);
        this.f_19804_.m_135372_(DATA_ROLL, 0f);
        this.f_19804_.m_135372_(DATA_MODEL_ID, "");
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Spawns a prop at {@code pos} showing the item chosen in {@code values[itemKey]} (default
     * {@code defaultItemId}), with that slot's Scale, Model and transform; it lives {@code lifetimeTicks}.
     */
    public static SpellVisualProp spawn(ServerLevel level, Vec3 pos, ParamValues values, String itemKey,
                                        String defaultItemId, int lifetimeTicks) {
        SpellVisualProp prop = new SpellVisualProp(ModEntities.SPELL_VISUAL_PROP.get(), level);
        prop.lifetimeTicks = lifetimeTicks;
        prop.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation(itemKey, defaultItemId));
        if (item == null) item = SpellMakerUtil.resolveItem(new ResourceLocation(defaultItemId));
        SpellMakerUtil.applyVisual(prop, item, values.getFloat(itemKey + "Scale", 1f), VisualTransform.read(values, itemKey));
        prop.f_19804_.m_135381_(DATA_MODEL_ID, values.getString(itemKey + "Model", ""));
        level.m_7967_(prop);
        return prop;
    }

    /** Moves the prop to {@code pos} and turns it to look along {@code facing} (null keeps its facing). */
    public void place(Vec3 pos, Vec3 facing) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        if (facing != null && facing.m_82556_() > 1.0e-8) {
            Vec3 f = facing.m_82541_();
            this.m_146922_((float) Math.toDegrees(Math.atan2(-f.f_82479_, f.f_82481_)));
            this.m_146926_((float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -f.f_82480_)))));
        }
    }

    /** The item shown, or null for none. */
    public Item getVisualItem() {
        String id = this.f_19804_.m_135370_(DATA_VISUAL_ITEM);
        return id.isEmpty() ? null : SpellMakerUtil.resolveItem(new ResourceLocation(id));
    }

    /** Sets the item shown. */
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

    /** How the item is turned and offset when drawn, or null for the default. */
    public VisualTransform getTransform() {
        int facing = this.f_19804_.m_135370_(DATA_FACING);
        return facing < 0 ? null : new VisualTransform(VisualTransform.Facing.values()[facing],
                this.f_19804_.m_135370_(DATA_PITCH), this.f_19804_.m_135370_(DATA_YAW), this.f_19804_.m_135370_(DATA_ROLL));
    }

    /** Sets how the item is turned and offset when drawn. */
    public void setTransform(VisualTransform transform) {
        this.f_19804_.m_135381_(DATA_FACING, transform.facing().ordinal());
        this.f_19804_.m_135381_(DATA_PITCH, transform.pitch());
        this.f_19804_.m_135381_(DATA_YAW, transform.yaw());
        this.f_19804_.m_135381_(DATA_ROLL, transform.roll());
    }

    /** The picked model id, "" when the item is drawn instead. */
    public String getModelId() {
        return this.f_19804_.m_135370_(DATA_MODEL_ID);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= lifetimeTicks) this.m_146870_();
    }
}
