package com.example.myspellsaddon.entity;

import com.example.myspellsaddon.registry.ModEntities;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.VisualTransform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A display-only entity showing an item (or a picked model) where a spell wants a prop: a hook, a
 * seat, a falling shell. It does not move by itself; spells move it with {@link #place}. It removes
 * itself when its lifetime is up.
 */
public class SpellVisualProp extends Entity {
    private Item visualItem;
    private float visualScale = 1f;
    private VisualTransform transform;
    private String modelId = "";
    /**
     * This is 0 unless spawn sets it, and the tick count is never below 0. A prop made only with
     * the type constructor is therefore removed on its first server tick.
     */
    private int lifetimeTicks;

    public SpellVisualProp(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Nothing is saved or loaded, so a prop read back from disk has lifetime 0 and removes itself
     * on its next server tick.
     */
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
        // Set before the prop joins the level, so its first tick already sees the lifetime.
        prop.lifetimeTicks = lifetimeTicks;
        prop.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Item item = SpellMakerUtil.resolveItem(values.getResourceLocation(itemKey, defaultItemId));
        // An unknown picked item falls back to the default id.
        if (item == null) item = SpellMakerUtil.resolveItem(new ResourceLocation(defaultItemId));
        SpellMakerUtil.applyVisual(prop, item, values.getFloat(itemKey + "Scale", 1f), VisualTransform.read(values, itemKey));
        prop.modelId = values.getString(itemKey + "Model", "");
        // Added to the level last, after every visual field is set.
        level.m_7967_(prop);
        return prop;
    }

    /** Moves the prop to {@code pos} and turns it to look along {@code facing} (null keeps its facing). */
    public void place(Vec3 pos, Vec3 facing) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // A facing with squared length under 1e-8 (about 1e-4 long) has no usable direction, so
        // the old rotation is kept.
        if (facing != null && facing.m_82556_() > 1.0e-8) {
            Vec3 f = facing.m_82541_();
            // Yaw 0 looks along +Z. For example, a facing of (-1, 0, 0) gives atan2(1, 0) = 90.
            this.m_146922_((float) Math.toDegrees(Math.atan2(-f.f_82479_, f.f_82481_)));
            // Pitch is positive when looking down, hence -y: a facing of (0, -1, 0) gives 90. The
            // clamp keeps asin defined when rounding pushes |y| slightly above 1.
            this.m_146926_((float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -f.f_82480_)))));
        }
    }

    /** The item shown, or null for none. */
    public Item getVisualItem() {
        return visualItem;
    }

    /** Sets the item shown. */
    public void setVisualItem(Item item) {
        this.visualItem = item;
    }

    /** Draw scale, 1 = normal size. */
    public float getVisualScale() {
        return visualScale;
    }

    /** Sets the draw scale. */
    public void setVisualScale(float scale) {
        this.visualScale = scale;
    }

    /** How the item is turned and offset when drawn, or null for the default. */
    public VisualTransform getTransform() {
        return transform;
    }

    /** Sets how the item is turned and offset when drawn. */
    public void setTransform(VisualTransform transform) {
        this.transform = transform;
    }

    /** The picked model id, "" when the item is drawn instead. */
    public String getModelId() {
        return modelId;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal happens only on the server.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= lifetimeTicks) this.m_146870_();
    }
}
