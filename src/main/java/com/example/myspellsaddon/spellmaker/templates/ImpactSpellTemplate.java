package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.spellmaker.SpellMakerUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/** The launch shared by thrown-projectile spells (only this part of the impact template is kept). */
public final class ImpactSpellTemplate {
    /** Blocks per tick a launched projectile starts with. */
    private static final float LAUNCH_SPEED = 1.5f;

    /**
     * Static helpers only.
     */
    private ImpactSpellTemplate() {}

    /** Puts {@code proj} at the caster's cast origin, shoots it along the caster's look and adds it to the level. */
    public static void launch(ServerLevel level, LivingEntity caster, Projectile proj) {
        // The position is set before the shot and before the projectile is added to the level.
        Vec3 origin = SpellMakerUtil.castOrigin(caster);
        Vec3 look = caster.m_20154_();
        proj.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // The projectile starts at LAUNCH_SPEED (1.5 blocks per tick) along the look vector. The
        // last argument is 0.
        proj.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, LAUNCH_SPEED, 0f);
        // Added last, so the projectile enters the level already placed and moving.
        level.m_7967_(proj);
    }
}
