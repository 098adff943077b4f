/*
 * A melee dash that completes within one cast call with nothing scheduled. It moves the caster
 * along their flat facing to a clipped end point and draws the path. It then places a blade prop
 * just past the end and damages each entity found along the start-to-end line. Targets are flung
 * to alternating sides.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.SpellVisualProp;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellFx;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellParticles;
import com.example.myspellsaddon.spellmaker.TemplateCategory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Helix Lunge — dash forward with the blade, hitting everything along the
 * path and flinging targets to alternating sides.
 */
public class HelixLungeSpellTemplate implements SpellMakerTemplate {

    @Override public String id() { return "helix_lunge"; }
    @Override public TemplateCategory category() { return TemplateCategory.MELEE; }
    @Override public String displayName() { return "Helix Lunge"; }

    @Override
    public List<ParamDef> params() {
        List<ParamDef> out = new ArrayList<>(List.of(
                ParamDef.itemParam("mainVisual", "minecraft:iron_sword", "Blade Visual"),
                ParamDef.particleParam("particle", "minecraft:electric_spark", "Trail Particle"),
                ParamDef.schoolParam("school", "irons_spellbooks:lightning", "School"),
                ParamDef.floatParam("distance", 7.0f, "Lunge Distance"),
                ParamDef.floatParam("hitWidth", 1.4f, "Hit Width"),
                ParamDef.floatParam("damage", 9.0f, "Damage"),
                ParamDef.floatParam("fling", 0.7f, "Side Fling")));
        out.addAll(BeamSpellKit.beams("Helix", "#5CE1FF", 10, 0.1f));
        out.addAll(SpellMakerUtil.dotParams(false));
        out.addAll(SpellMakerUtil.particleSlotParams(1, "minecraft:electric_spark"));
        out.addAll(SpellMakerUtil.spellOnlyParams());
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues v) {
        if (SpellMakerUtil.tryBoundSpellOverride(level, caster, v)) return;

        Vec3 dir = SpellFx.flatForward(caster);
        Vec3 from = caster.m_20182_();
        // The path runs at 55% of the caster's m_20206_ above their feet, and dest below removes
        // the same offset.
        Vec3 start = from.m_82520_(0, caster.m_20206_() * 0.55, 0);
        // The requested distance has a floor of 1 before BeamSpellKit.clip shortens the segment.
        Vec3 to = BeamSpellKit.clip(level, caster, start,
                start.m_82549_(dir.m_82490_(Math.max(1, v.getFloat("distance", 7.0f)))));
        // Stop up to 0.7 blocks short of where the lunge was clipped.
        to = to.m_82546_(dir.m_82490_(Math.min(0.7, to.m_82554_(start))));
        Vec3 dest = new Vec3(to.f_82479_, to.f_82480_ - caster.m_20206_() * 0.55, to.f_82481_);

        // The caster is moved before the sweep, but the hit line still uses the original start, so
        // the whole path is covered.
        caster.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        caster.f_19789_ = 0f;
        caster.m_20256_(dir.m_82490_(0.3));
        caster.f_19864_ = true;

        ParticleOptions part = SpellFx.particle(v, "particle",
                "minecraft:electric_spark", ParticleTypes.f_175830_);
        BeamSpellKit.draw(level, v, List.of(start, to), part);
        // The blade prop sits 0.6 blocks past the end point and faces the dash direction.
        SpellVisualProp prop = SpellVisualProp.spawn(level, to.m_82549_(dir.m_82490_(0.6)),
                v, "mainVisual", "minecraft:iron_sword", 10);
        prop.place(to.m_82549_(dir.m_82490_(0.6)), dir);
        SpellMakerUtil.playSoundId(level, from, "minecraft:item.trident.riptide_1", 1, 1.3f);
        SpellMakerUtil.playSoundId(level, dest, "minecraft:entity.player.attack.sweep", 1, 0.9f);

        // Sweep the path.
        float fling = v.getFloat("fling", 0.7f);
        // side is dir rotated 90 degrees in the horizontal plane; a dir of (1,0,0) gives (0,0,1).
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        int n = 0;
        for (LivingEntity e : SpellFx.line(level, caster, start, to,
                Math.max(0.3f, v.getFloat("hitWidth", 1.4f)))) {
            BeamSpellKit.hit(level, caster, v, e, v.getFloat("damage", 9.0f),
                    "irons_spellbooks:lightning");
            // An even counter pushes along +side and an odd one along -side, in the order
            // SpellFx.line returns targets; with the default, the first target gets +0.7 and the
            // second -0.7.
            Vec3 f = side.m_82490_(n++ % 2 == 0 ? fling : -fling);
            // The target's horizontal motion is replaced by the side push, and its vertical motion
            // is set to a fixed 0.35.
            e.m_20334_(f.f_82479_, 0.35, f.f_82481_);
            e.f_19864_ = true;
            SpellParticles.send(level, part, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                    e.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);
        }
    }
}
