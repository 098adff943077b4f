// Stand-in for net.minecraft.world.entity.LivingEntity (Minecraft), not the real code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/**
 * An entity with health, effects and hands. Each tick it moves by its motion with gravity
 * (-0.08, drag 0.98) unless it has none, stops on the ground, ticks its effects and its
 * invulnerable time; at 0 health it dies and is removed 20 ticks later.
 */
public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    private float lastHurt;
    public int f_20919_;
    public float f_20883_;
    public float f_20885_;
    public float f_20902_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    /**
     * Fixed at 20 in this stub; Minecraft reads max health from the entity's max-health attribute.
     */
    public float m_21233_() {
        return 20.0f;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float value) {
        health = Math.max(0, Math.min(m_21233_(), value));
    }

    public void m_5634_(float amount) {
        if (health > 0) m_21153_(health + amount);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    /**
     * Hurts: posts {@link LivingAttackEvent} (canceled = no hit). While the invulnerable time is
     * above 10 only a stronger hit lands, for the difference; otherwise the full amount lands and
     * the invulnerable time becomes 20.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || health <= 0) return false;
        if (m_20147_() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Armor, Resistance and absorption never lessen the amount here; in Minecraft they do
        // before health drops.
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_21153_(health - (amount - lastHurt));
        } else {
            f_19802_ = 20;
            m_21153_(health - amount);
        }
        lastHurt = amount;
        return true;
    }

    public void m_5618_(float yaw) {
        f_20883_ = yaw;
    }

    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    // ----- effects -----

    /** Adds an effect; an existing one of the same kind is replaced when the new one is stronger or longer. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_())) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    // ----- hands -----

    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.f_41583_);
    }

    /** The main-hand stack. */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** The offhand stack. */
    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    // ----- tick -----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        effects.values().removeIf(e -> !e.m_19552_(this, () -> { }));
        if (health <= 0) {
            if (++f_20919_ >= 20) m_142687_(RemovalReason.KILLED);
            return;
        }
        if (m_20159_()) return;
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        double vy = v.f_82480_;
        MobEffectInstance levitation = effects.get(MobEffects.f_19620_);
        if (levitation != null) vy += (0.05 * (levitation.m_19564_() + 1) - vy) * 0.2;
        else if (!m_20068_()) vy -= 0.08;
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, vy * 0.98, v.f_82481_ * friction);
    }
}
