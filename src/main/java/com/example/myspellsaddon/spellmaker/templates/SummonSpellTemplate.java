package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.DrawnSpellUtil;
import com.example.myspellsaddon.spellmaker.SpellEntityGuard;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Temporary allies for summoning spells (only this part of the summon template is kept). */
public final class SummonSpellTemplate {
    /** How far an ally looks for enemies. */
    private static final double SEEK_RADIUS = 16.0;
    /** Squared reach of an ally's hit. */
    private static final double REACH_SQ = 2.5 * 2.5;
    /** Ticks between an ally's hits. */
    private static final int HIT_INTERVAL = 20;
    /** School of an ally's hits (the spellbook mod's summoning school). */
    private static final String ALLY_SCHOOL = "irons_spellbooks:evocation";

    private SummonSpellTemplate() {}

    /**
     * Spawns an entity of {@code typeId} at {@code pos} owned by the caster. A mob fights the caster's
     * enemies nearby (not the types listed comma-separated in {@code friendlyTypes}), hitting for
     * {@code allyDamage}; the entity is removed after {@code allySeconds}. Null if it cannot spawn.
     */
    public static Entity spawnAlly(ServerLevel level, LivingEntity caster, ResourceLocation typeId, Vec3 pos,
                                   int allySeconds, float allyDamage, String friendlyTypes) {
        // A null id skips the registry lookup.
        EntityType<?> type = typeId == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(typeId);
        Entity ally = type == null ? null : type.m_20615_(level);
        // Null when there is no type or no instance could be made.
        if (ally == null) return null;
        ally.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, caster.m_146908_(), 0f);
        // Only mobs get this spawn setup, marked as MOB_SUMMONED.
        if (ally instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(ally.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        }
        // The owner tag is set before the ally joins the level. Serve uses it to avoid attacking
        // the caster's other allies.
        ally.getPersistentData().m_128362_(SpellEntityGuard.OWNER_TAG, caster.m_20148_());
        // If the level refuses the entity, nothing is scheduled.
        if (!level.m_7967_(ally)) return null;
        Set<String> friendly = new HashSet<>();
        // A null list counts as empty. Splitting "" yields one blank entry, which is skipped.
        for (String id : (friendlyTypes == null ? "" : friendlyTypes).split(",")) {
            // A bare id gets the minecraft namespace, e.g. "wolf, iron_golem" becomes
            // {"minecraft:wolf", "minecraft:iron_golem"}.
            if (!id.isBlank()) friendly.add(id.contains(":") ? id.trim() : "minecraft:" + id.trim());
        }
        // Seconds become ticks at 20 per second, with at least one second: 10 gives 200 ticks, and
        // 0 or -3 give 20. Cooldown starts at 0, so the first hit can land on the first tick in
        // reach.
        serve(level, caster, ally, allyDamage, friendly, Math.max(1, allySeconds) * 20, 0);
        return ally;
    }

    /** One tick of an ally's service: pick the nearest enemy, hit it when in reach, leave when the time is up. */
    private static void serve(ServerLevel level, LivingEntity caster, Entity ally, float damage, Set<String> friendly,
                              int ticksLeft, int cooldown) {
        // Ends the chain without rescheduling.
        if (!ally.m_6084_()) return;
        if (ticksLeft <= 0) {
            ally.m_146870_();
            return;
        }
        // The cooldown drops one per tick and never goes below 0.
        int nextCooldown = Math.max(0, cooldown - 1);
        if (ally instanceof Mob mob) {
            // The result is copied because removeIf below changes the list.
            List<LivingEntity> enemies = new ArrayList<>(DrawnSpellUtil.enemiesNear(level, caster, mob.m_20182_(), SEEK_RADIUS));
            // Skips the ally itself, anything the caster owns and the friendly types.
            // String.valueOf turns a null registry key into "null" instead of throwing.
            enemies.removeIf(e -> e == mob || caster.m_20148_().equals(SpellEntityGuard.ownerOf(e))
                    || friendly.contains(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))));
            LivingEntity target = mob.m_5448_();
            // The current target is kept only while it is still a valid enemy. Otherwise the
            // nearest one by squared distance is picked.
            if (target == null || !enemies.contains(target)) {
                target = null;
                for (LivingEntity e : enemies) {
                    if (target == null || e.m_20280_(mob) < target.m_20280_(mob)) target = e;
                }
                // Also set when null, which clears the target once no enemies remain.
                mob.m_6710_(target);
            }
            // A hit needs the cooldown at 0 and squared distance at most 6.25 (2.5 blocks).
            if (target != null && nextCooldown == 0 && mob.m_20280_(target) <= REACH_SQ) {
                SpellMakerUtil.applyDamage(level, mob, caster, target, damage, ALLY_SCHOOL, false, 0, 0);
                // The cooldown is decremented before the check, so hits land exactly 20 ticks
                // apart.
                nextCooldown = HIT_INTERVAL;
            }
        }
        // The lambda needs an effectively final copy.
        int cd = nextCooldown;
        // Non-mob allies still count down here and are removed when their time is up.
        DelayedTaskScheduler.schedule(() -> serve(level, caster, ally, damage, friendly, ticksLeft - 1, cd), 1);
    }
}
