/*
 * Lets one hybrid spell run a list of component instances built from the other templates, all
 * stored in a single flat ParamValues map. That map holds the comma-joined list of active instance
 * ids, a counter for new ids, and each instance's settings under "<instance>__<key>". The static
 * helpers edit the list and the per-instance slot counters. componentParams turns an instance's
 * template and its current counters into the editable param definitions for that instance. cast
 * walks the list in order and gives each activation its own PrefixedParamValues view. It runs each
 * activation at once, or through DelayedTaskScheduler after that instance's delay.
 */
package com.example.myspellsaddon.spellmaker.templates;

import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.BeamFx;
import com.example.myspellsaddon.spellmaker.BeamTemplates;
import com.example.myspellsaddon.spellmaker.CastDirection;
import com.example.myspellsaddon.spellmaker.ParamDef;
import com.example.myspellsaddon.spellmaker.ParamType;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.PrefixedParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellCastContext;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.SpellMakerUtil;
import com.example.myspellsaddon.spellmaker.SpellSounds;
import com.example.myspellsaddon.spellmaker.SpellVfx;
import com.example.myspellsaddon.spellmaker.VisualTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class HybridSpellTemplate implements SpellMakerTemplate {

    // Comma-separated component instance ids ("<template>#<seq>"), in cast order.
    public static final String ACTIVE_COMPONENTS_KEY = "activeComponents";
    // Sequence number for the next instance id.
    private static final String NEXT_INSTANCE_SEQ_KEY = "nextInstanceSeq";
    public static final String SCHOOL_KEY = "school";
    /**
     * The first entry of SchoolIds.ALL, used by getSchool whenever no usable school is stored.
     */
    public static final String DEFAULT_SCHOOL = SchoolIds.ALL[0];

    // Per-component activation delay, stored as <instance>__delayTicks.
    public static final String DELAY_TICKS_KEY = "delayTicks";
    // Optional cast sound, stored per component instance as <instance>__<cast sound key>.
    // It plays when the instance activates — at t=0 or after that instance's delay.
    public static final String CAST_SOUND_KEY = "castSound";

    /**
     * The getRaw default covers a missing key, and the isBlank check covers a stored empty or
     * whitespace value, so the result is never blank.
     */
    public static String getSchool(ParamValues values) {
        String school = values.getRaw(SCHOOL_KEY, DEFAULT_SCHOOL);
        return school.isBlank() ? DEFAULT_SCHOOL : school;
    }

    @Override public String id() { return "hybrid"; }
    @Override public String displayName() { return "Hybrid"; }

    @Override
    public List<ParamDef> params() {
        // There are no fixed params: every editable setting comes per instance from
        // componentParams.
        return List.of();
    }

    /** Active component instance ids, in cast order. */
    public static List<String> activeComponentIds(ParamValues values) {
        // Blank entries from doubled commas are skipped, so "bolt#0,,nova#2" gives [bolt#0,
        // nova#2]. A missing or blank key gives an empty list.
        String raw = values.getString(ACTIVE_COMPONENTS_KEY, "");
        if (raw.isBlank()) return List.of();
        List<String> out = new ArrayList<>();
        for (String part : raw.split(",")) {
            if (!part.isBlank()) out.add(part);
        }
        return out;
    }

    /** Template id of an instance id: the part before the last '#', or the id itself. */
    public static String templateIdOf(String instanceId) {
        // Splitting at the last '#' keeps any earlier '#' in the template id, so "a#b#3" gives
        // "a#b".
        int hashIndex = instanceId.lastIndexOf('#');
        return hashIndex < 0 ? instanceId : instanceId.substring(0, hashIndex);
    }

    /**
     * Appends a new instance of {@code templateId} to the active component list,
     * seeds its own param values from that template's defaults, and returns the
     * new instance id.
     */
    public static String addComponent(ParamValues values, String templateId) {
        // The counter only grows, and removeComponent never lowers it, so ids are not reused.
        // Adding "bolt" twice gives bolt#0 and bolt#1; after removing bolt#0, the next add gives
        // bolt#2.
        int seq = values.getInt(NEXT_INSTANCE_SEQ_KEY, 0);
        String instanceId = templateId + "#" + seq;
        values.setRaw(NEXT_INSTANCE_SEQ_KEY, String.valueOf(seq + 1));
        List<String> active = new ArrayList<>(activeComponentIds(values));
        active.add(instanceId);
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", active));
        // An unknown template id is still appended to the list, but nothing is seeded for it.
        // componentParams then returns no params for it and cast skips it.
        SpellMakerTemplates.get(templateId).ifPresent(tplRef -> {
            for (ParamDef def : tplRef.params()) {
                values.setRaw(instanceId + "__" + def.key(), def.defaultValue());
            }
        });
        return instanceId;
    }

    /**
     * Adds a new instance of {@code templateId} and, if an instance of the same
     * template already exists, copies the last such instance's BeamFx params
     * onto the new one.
     */
    public static String addComponentLikeExisting(ParamValues values, String templateId) {
        // The loop keeps overwriting source, so it ends on the last matching instance in cast
        // order.
        String source = null;
        for (String id : activeComponentIds(values)) {
            if (templateIdOf(id).equals(templateId)) source = id;
        }
        // The source is found before adding, so the new instance never matches itself. The copied
        // values then overwrite the defaults addComponent just seeded, and only BeamFx keys that
        // have a stored value are copied.
        String copy = addComponent(values, templateId);
        if (source != null) {
            for (ParamDef def : BeamFx.params()) {
                String sourceKey = source + "__" + def.key();
                String sourceValue = values.getRaw(sourceKey, null);
                if (sourceValue != null) values.setRaw(copy + "__" + def.key(), sourceValue);
            }
        }
        return copy;
    }

    /**
     * Only the list entry is dropped; the instance's "<instance>__" keys stay in values.
     * List.remove drops the first equal entry, and an id that is not in the list leaves it as it
     * was.
     */
    public static void removeComponent(ParamValues values, String instanceId) {
        List<String> active = new ArrayList<>(activeComponentIds(values));
        active.remove(instanceId);
        values.setRaw(ACTIVE_COMPONENTS_KEY, String.join(",", active));
    }

    // ---- per-instance cast sounds ----

    // Up to MAX_EXTRA_CAST_SOUNDS+1 cast sounds per component instance.
    public static final int MAX_EXTRA_CAST_SOUNDS = 9;
    /**
     * Stored per instance as "<instance>__extraCastSoundCount" by extraCastSoundCountKey.
     */
    public static final String EXTRA_CAST_SOUND_COUNT_KEY = "extraCastSoundCount";

    private static String extraCastSoundCountKey(String instanceId) {
        return instanceId + "__" + EXTRA_CAST_SOUND_COUNT_KEY;
    }

    public static void addCastSoundSlot(ParamValues values, String instanceId) {
        String key = extraCastSoundCountKey(instanceId);
        // The count is clamped to the range 0 to MAX_EXTRA_CAST_SOUNDS, so repeated adds stop at 9
        // extras, which means slots 1 to 10.
        values.setRaw(key, String.valueOf(Math.min(values.getInt(key, 0) + 1, MAX_EXTRA_CAST_SOUNDS)));
    }

    public static void removeCastSoundSlot(ParamValues values, String instanceId) {
        String key = extraCastSoundCountKey(instanceId);
        values.setRaw(key, String.valueOf(Math.max(values.getInt(key, 0) - 1, 0)));
    }

    /**
     * The cast sound key for a slot: slot 1 keeps the bare "castSound" key,
     * slots 2..10 are "castSound2".."castSound10".
     */
    private static String castSoundKey(int slot) {
        // Slot 1, or any lower number, maps to "castSound"; slot 3 maps to "castSound3".
        return slot <= 1 ? CAST_SOUND_KEY : CAST_SOUND_KEY + slot;
    }

    /** Params for one cast-sound slot: picker plus Volume/Pitch/Delay companions. */
    private static List<ParamDef> castSoundSlotParams(String instanceId, int slot, String shown) {
        // The companion keys share this prefix, for example "bolt#0__castSound2Volume".
        // playCastSounds reads exactly these keys.
        String key = instanceId + "__" + castSoundKey(slot);
        String label = shown + ": Cast Sound" + (slot <= 1 ? "" : " " + slot);
        return List.of(
                ParamDef.soundParam(key, "", label + (slot <= 1 ? " (optional)" : "")),
                ParamDef.floatParam(key + "Volume", 1f, label + " Volume"),
                ParamDef.floatParam(key + "Pitch", 1f, label + " Pitch"),
                ParamDef.intParam(key + "DelayTicks", 0, label + " Delay (ticks)")
        );
    }

    /** Adds an extra hit/kill sound slot to one component instance, up to 9 extras. */
    public static void addHookSoundSlot(ParamValues values, String instanceId, String hook) {
        // The counter key comes from SpellSounds.extraCountKey and is prefixed with the instance
        // id. The cap of 9 matches the Math.min(9, ...) in componentParams.
        String countKey = instanceId + "__" + SpellSounds.extraCountKey(hook);
        values.setRaw(countKey, String.valueOf(Math.min(values.getInt(countKey, 0) + 1, 9)));
    }

    public static void removeHookSoundSlot(ParamValues values, String instanceId, String hook) {
        String countKey = instanceId + "__" + SpellSounds.extraCountKey(hook);
        values.setRaw(countKey, String.valueOf(Math.max(values.getInt(countKey, 0) - 1, 0)));
    }

    // ---- per-instance particles ----

    /** Key holding the number of extra particle slots of an instance. */
    private static String extraParticleCountKey(String instanceId) {
        return instanceId + "__extraParticleCount";
    }

    /** Whether this instance's template has a primary particle slot that can be split. */
    public static boolean hasPrimaryParticle(String instanceId) {
        // This is false for an unknown template. It is true only when a PARTICLE-type param is
        // keyed exactly "particle".
        return SpellMakerTemplates.get(templateIdOf(instanceId)).map(template ->
                template.params().stream().anyMatch(def ->
                        def.type() == ParamType.PARTICLE && def.key().equals("particle"))).orElse(false);
    }

    public static void addParticleSlot(ParamValues values, String instanceId) {
        String key = extraParticleCountKey(instanceId);
        // Capped at 9 extras, so componentParams builds particle slots 2 to 10.
        values.setRaw(key, String.valueOf(Math.min(values.getInt(key, 0) + 1, 9)));
    }

    public static void removeParticleSlot(ParamValues values, String instanceId) {
        String key = extraParticleCountKey(instanceId);
        values.setRaw(key, String.valueOf(Math.max(values.getInt(key, 0) - 1, 0)));
    }

    // ---- per-instance step angles ----

    private static String extraStepCountKey(String instanceId) {
        return instanceId + "__extraStepCount";
    }

    /** Whether this instance's template has a step-angle pattern. */
    public static boolean hasStepPattern(String instanceId) {
        return SpellMakerTemplates.get(templateIdOf(instanceId)).map(template ->
                template.params().stream().anyMatch(def -> def.key().equals("step1Angle"))).orElse(false);
    }

    public static void addStepSlot(ParamValues values, String instanceId) {
        String key = extraStepCountKey(instanceId);
        // Step extras are capped at 18, giving step slots 2 to 19.
        values.setRaw(key, String.valueOf(Math.min(values.getInt(key, 0) + 1, 18)));
    }

    // ---- per-instance roulette outcomes ----

    private static String extraOutcomeCountKey(String instanceId) {
        return instanceId + "__extraOutcomeCount";
    }

    public static boolean hasRouletteOutcomes(String instanceId) {
        return SpellMakerTemplates.get(templateIdOf(instanceId)).map(template ->
                template.params().stream().anyMatch(def -> def.key().equals("outcome1Effect"))).orElse(false);
    }

    public static void addOutcomeSlot(ParamValues values, String instanceId) {
        String key = extraOutcomeCountKey(instanceId);
        // Outcome extras are capped at 18, giving outcome slots 2 to 19.
        values.setRaw(key, String.valueOf(Math.min(values.getInt(key, 0) + 1, 18)));
    }

    public static void removeOutcomeSlot(ParamValues values, String instanceId) {
        String key = extraOutcomeCountKey(instanceId);
        values.setRaw(key, String.valueOf(Math.max(values.getInt(key, 0) - 1, 0)));
    }

    // ---- per-instance on-hit effects ----

    private static String extraOnHitEffectCountKey(String instanceId) {
        return instanceId + "__extraOnHitEffectCount";
    }

    public static boolean hasOnHitEffect(String instanceId) {
        return SpellMakerTemplates.get(templateIdOf(instanceId)).map(template ->
                template.params().stream().anyMatch(def -> def.key().equals("applyOnHitEffect"))).orElse(false);
    }

    public static void addOnHitEffectSlot(ParamValues values, String instanceId) {
        String key = extraOnHitEffectCountKey(instanceId);
        // On-hit effect extras are capped at 9, giving slots 2 to 10.
        values.setRaw(key, String.valueOf(Math.min(values.getInt(key, 0) + 1, 9)));
    }

    public static void removeOnHitEffectSlot(ParamValues values, String instanceId) {
        String key = extraOnHitEffectCountKey(instanceId);
        values.setRaw(key, String.valueOf(Math.max(values.getInt(key, 0) - 1, 0)));
    }

    /**
     * A component instance's params, keyed by instance id and labelled with the
     * owning template's name: delay, cast-direction controls, sounds, the
     * template's own params and the extra slots it supports.
     */
    public static List<ParamDef> componentParams(String instanceId, ParamValues values) {
        // An unknown template yields an empty list, so the instance shows no settings.
        String templateId = templateIdOf(instanceId);
        Optional<SpellMakerTemplate> found = SpellMakerTemplates.get(templateId);
        if (found.isEmpty()) return List.of();
        SpellMakerTemplate template = found.get();
        List<ParamDef> out = new ArrayList<>();
        // Per-component activation delay.
        out.add(ParamDef.intParam(instanceId + "__" + DELAY_TICKS_KEY, 0,
                template.displayName() + ": Delay (ticks, 20 = 1s)"));
        // Every copied def keeps its type and default but gets the instance prefix on its key and
        // the template's display name in its label. The same pattern repeats for each group below.
        for (ParamDef def : CastDirection.params()) {
            out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                    def.defaultValue(), template.displayName() + ": " + def.label()));
        }
        // One cast sound slot plus any extra slots.
        int castSoundExtras = Math.min(MAX_EXTRA_CAST_SOUNDS,
                values.getInt(extraCastSoundCountKey(instanceId), 0));
        for (int slot = 1; slot <= 1 + castSoundExtras; slot++) {
            out.addAll(castSoundSlotParams(instanceId, slot, template.displayName()));
        }
        // Hit/kill sound slots, stacked the same way as the cast sounds.
        for (String hook : List.of("hitSound", "killSound")) {
            int extras = Math.min(9,
                    values.getInt(instanceId + "__" + SpellSounds.extraCountKey(hook), 0));
            for (int slot = 1; slot <= 1 + extras; slot++) {
                for (ParamDef def : SpellSounds.hookSlotParams(hook, slot)) {
                    out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                            def.defaultValue(), template.displayName() + ": " + def.label()));
                }
            }
        }
        // The built-in sound params depend on the template id, not on the instance.
        for (ParamDef def : SpellSounds.builtinParams(templateId)) {
            out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                    def.defaultValue(), template.displayName() + ": " + def.label()));
        }
        for (ParamDef def : template.params()) {
            out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                    def.defaultValue(), template.displayName() + ": " + def.label()));
            // Entity draws get pitch/yaw/roll rotation offsets.
            if (def.type() == ParamType.ENTITY) {
                for (String axis : new String[] { "Pitch", "Yaw", "Roll" }) {
                    out.add(ParamDef.floatParam(instanceId + "__" + def.key() + "Rot" + axis, 0f,
                            template.displayName() + ": " + def.label() + " " + axis + " (deg)"));
                }
            }
            // Non-beam item draws get a scale, a model override and visual transforms.
            if (def.type() == ParamType.ITEM && !def.key().startsWith("beam")) {
                out.add(ParamDef.floatParam(instanceId + "__" + def.key() + "Scale", 1f,
                        template.displayName() + ": " + def.label() + " Scale"));
                out.add(ParamDef.modelParam(instanceId + "__" + def.key() + "Model", "",
                        template.displayName() + ": " + def.label() + " Model"));
                for (ParamDef transform : VisualTransform.params(def.key(), def.label())) {
                    out.add(new ParamDef(instanceId + "__" + transform.key(),
                            transform.type(), transform.defaultValue(),
                            template.displayName() + ": " + transform.label()));
                }
            }
        }
        // Line-drawing templates without their own beamStyle param get the shared
        // BeamFx controls.
        if (BeamTemplates.drawsLines(templateId)
                && template.params().stream().noneMatch(def -> def.key().equals("beamStyle"))) {
            for (ParamDef def : BeamFx.params()) {
                out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                        def.defaultValue(), template.displayName() + ": " + def.label()));
            }
        }
        // VFX params for every component.
        for (ParamDef def : SpellVfx.params()) {
            out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                    def.defaultValue(), template.displayName() + ": " + def.label()));
        }
        // Settings for the chosen particle that needs them, preferring the one keyed "particle".
        String primary = null;
        for (ParamDef def : template.params()) {
            if (def.type() != ParamType.PARTICLE) continue;
            String chosen = values.getRaw(instanceId + "__" + def.key(), def.defaultValue());
            if (SpellMakerUtil.particleNeedsSettings(chosen) && (primary == null || def.key().equals("particle"))) {
                primary = chosen;
            }
        }
        if (primary != null) {
            // The primary particle uses the unsuffixed settings keys.
            for (ParamDef def : SpellMakerUtil.particleSettingParams("", primary)) {
                out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                        def.defaultValue(), template.displayName() + ": " + def.label()));
            }
        }
        // Extra slot i reads its particle from "<instance>__particle<i>", which defaults to crit.
        // Its settings use the suffix i, unlike the unsuffixed keys of the primary. The count is
        // not re-clamped here; it relies on addParticleSlot's cap.
        if (hasPrimaryParticle(instanceId)) {
            int extras = values.getInt(extraParticleCountKey(instanceId), 0);
            for (int i = 2; i <= 1 + extras; i++) {
                for (ParamDef def : SpellMakerUtil.particleSlotParams(i, "minecraft:crit")) {
                    out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                            def.defaultValue(), template.displayName() + ": " + def.label()));
                }
                String particle = values.getRaw(instanceId + "__particle" + i, "minecraft:crit");
                if (SpellMakerUtil.particleNeedsSettings(particle)) {
                    for (ParamDef def : SpellMakerUtil.particleSettingParams(String.valueOf(i), particle)) {
                        out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                                def.defaultValue(), template.displayName() + ": " + def.label()));
                    }
                }
            }
        }
        // The 0f and 3f are the defaults passed for each extra step slot.
        if (hasStepPattern(instanceId)) {
            int extras = values.getInt(extraStepCountKey(instanceId), 0);
            for (int i = 2; i <= 1 + extras; i++) {
                for (ParamDef def : SpellMakerUtil.stepSlotParams(i, 0f, 3f)) {
                    out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                            def.defaultValue(), template.displayName() + ": " + def.label()));
                }
            }
        }
        if (hasRouletteOutcomes(instanceId)) {
            int extras = values.getInt(extraOutcomeCountKey(instanceId), 0);
            for (int i = 2; i <= 1 + extras; i++) {
                // Each extra outcome slot is seeded with poison as its effect default.
                for (ParamDef def : SpellMakerUtil.outcomeSlotParams(i, "minecraft:poison")) {
                    out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                            def.defaultValue(), template.displayName() + ": " + def.label()));
                }
            }
        }
        if (hasOnHitEffect(instanceId)) {
            int extras = values.getInt(extraOnHitEffectCountKey(instanceId), 0);
            for (int i = 2; i <= 1 + extras; i++) {
                for (ParamDef def : SpellMakerUtil.onHitEffectSlotParams(i)) {
                    out.add(new ParamDef(instanceId + "__" + def.key(), def.type(),
                            def.defaultValue(), template.displayName() + ": " + def.label()));
                }
            }
        }
        return out;
    }

    /** All templates except the hybrid itself. */
    public static List<SpellMakerTemplate> availableComponents() {
        // The registry list is copied so that removeIf does not change it. Removing "hybrid" keeps
        // the hybrid from being offered as its own component.
        List<SpellMakerTemplate> out = new ArrayList<>(SpellMakerTemplates.all());
        out.removeIf(t -> t.id().equals("hybrid"));
        return out;
    }

    @Override
    public void cast(ServerLevel level, LivingEntity caster, ParamValues values) {
        // Instances are visited in list order, but the order in which they actually fire depends
        // on each instance's delay.
        for (String instanceId : activeComponentIds(values)) {
            SpellMakerTemplates.get(templateIdOf(instanceId)).ifPresent(tplRef -> {
                // Cast direction lives on each component instance.
                PrefixedParamValues direction = new PrefixedParamValues(values, instanceId);
                // This direction view is only used for the copy count and the repeat delay. Each
                // copy builds a fresh view below, so the binding for one copy cannot leak into
                // another.
                int copies = CastDirection.copies(direction);
                for (int copy = 0; copy < copies; copy++) {
                    // One view per activation, so each repeat gets its own direction binding.
                    PrefixedParamValues view = new PrefixedParamValues(values, instanceId);
                    CastDirection.bind(view, direction, caster, copy);
                    // The delay is the instance delay plus copy times repeatDelay. With a delay of
                    // 10, a repeat delay of 5 and 3 copies, the copies fire at ticks 10, 15 and
                    // 20.
                    int delay = values.getInt(instanceId + "__" + DELAY_TICKS_KEY, 0)
                            + copy * CastDirection.repeatDelay(direction);
                    // The lambda captures this copy's view, so a scheduled run later still uses
                    // the direction bound for this copy.
                    Runnable activateComponent = () -> {
                        // Cast sounds first, positioned at the caster.
                        playCastSounds(level, caster, values, instanceId);
                        // Bind the caster's id into this activation's view.
                        SpellCastContext.bindCaster(view, caster.m_20148_());
                        SpellCastContext.run(view, () -> {
                            SpellVfx.onCast(level, caster, view);
                            tplRef.cast(level, caster, view);
                        });
                    };
                    // A zero or negative delay runs the component inside this cast call, before
                    // any later instance in the list is handled.
                    if (delay <= 0) {
                        activateComponent.run();
                    } else {
                        DelayedTaskScheduler.schedule(activateComponent, delay);
                    }
                }
            });
        }
    }

    private static void playCastSounds(ServerLevel level, LivingEntity caster,
                                       ParamValues values, String instanceId) {
        // The count is re-clamped like in componentParams, and slots with a blank sound id are
        // skipped.
        int extras = Math.min(MAX_EXTRA_CAST_SOUNDS, values.getInt(extraCastSoundCountKey(instanceId), 0));
        for (int slot = 1; slot <= 1 + extras; slot++) {
            String key = instanceId + "__" + castSoundKey(slot);
            String soundId = values.getString(key, "");
            if (soundId.isBlank()) continue;
            // Volume is kept at 0 or above, and pitch is clamped to the range 0.1 to 2, so a
            // stored pitch of 3 plays at 2. A negative delay becomes 0 and the sound plays at
            // once.
            float volume = Math.max(0f, values.getFloat(key + "Volume", 1f));
            float pitch = Math.max(0.1f, Math.min(2f, values.getFloat(key + "Pitch", 1f)));
            int delay = Math.max(0, values.getInt(key + "DelayTicks", 0));
            if (delay <= 0) {
                playCastSound(level, caster, soundId, volume, pitch);
            } else {
                // This sound delay is counted from the component's activation, because
                // playCastSounds itself only runs when the component activates.
                DelayedTaskScheduler.schedule(
                        () -> playCastSound(level, caster, soundId, volume, pitch), delay);
            }
        }
    }

    private static void playCastSound(ServerLevel level, LivingEntity caster,
                                      String soundId, float volume, float pitch) {
        // The guard on caster.m_6084_() runs when the sound plays, so it also applies to sounds
        // that were scheduled with a delay.
        if (soundId == null || soundId.isBlank() || !caster.m_6084_()) return;
        ResourceLocation id = ResourceLocation.m_135820_(soundId);
        // An id that fails to parse, or a sound that is not registered, simply plays nothing.
        SoundEvent sound = id == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (sound != null) {
            // The sound plays at the caster's position at the moment of playback, in the PLAYERS
            // sound category, with no player passed as the first argument.
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                    sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
