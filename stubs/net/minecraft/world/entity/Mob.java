// Stand-in for net.minecraft.world.entity.Mob (Minecraft), not the real code.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A mob: a living entity with a target. No AI runs here. */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public void m_6710_(LivingEntity newTarget) {
        target = newTarget;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /**
     * Only stored here; in Minecraft it also stops the AI.
     */
    public void m_21557_(boolean value) {
        noAi = value;
    }

    /** Finishes a fresh spawn; nothing to set up here, the group data is passed on. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return data;
    }
}
