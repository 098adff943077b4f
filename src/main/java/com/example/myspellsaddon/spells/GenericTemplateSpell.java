/*
 * Adapts one spell-maker template into a spell registered with Iron's Spellbooks, building a
 * distinct spell id from the template id plus hold, school and variant suffixes. The constructor
 * fixes a zero-cost, zero-cooldown config, and the cast type comes from the template unless the
 * hold flag forces continuous casting. On the client, the cast-start animation is looked up from
 * the local player's crafted parameters, and that lookup also schedules the rest of the animation
 * stack and a progress display. On the server, onCast picks the parameters from the spellbook, the
 * caster, or template defaults, records and syncs name and icon, and hands off to the template's
 * cast.
 */
package com.example.myspellsaddon.spells;

import com.example.myspellsaddon.client.CastProgressTracker;
import com.example.myspellsaddon.client.ClientDelayedTaskScheduler;
import com.example.myspellsaddon.spellmaker.CastAnimationStack;
import com.example.myspellsaddon.spellmaker.ClientSpellNameCache;
import com.example.myspellsaddon.spellmaker.CraftedSpellRecords;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SchoolIds;
import com.example.myspellsaddon.spellmaker.SpellAnimationIds;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.AutoSpellConfig;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;
import io.redspace.ironsspellbooks.player.ClientSpellCastHelper;
import io.redspace.ironsspellbooks.render.animation.AnimationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

@AutoSpellConfig
public class GenericTemplateSpell extends AbstractSpell {
    public SpellMakerTemplate template() {
        return template;
    }

    private final SpellMakerTemplate template;
    private final ResourceLocation spellId;
    private final DefaultConfig defaultConfig;
    /**
     * When true, getCastType returns CONTINUOUS and castTime becomes HOLD_TO_CAST_MAX_TICKS
     * instead of 0.
     */
    private final boolean forceContinuous;

    public static final int HOLD_TO_CAST_MAX_TICKS = 200;

    public GenericTemplateSpell(SpellMakerTemplate template) {
        this(template, null, 0);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String school) {
        this(template, school, 0);
    }

    public GenericTemplateSpell(SpellMakerTemplate template, String school, int variant) {
        this(template, school, variant, false);
    }

    /**
     * The id suffixes are appended in a fixed order: template "wind_chimes" with a school, variant
     * 2 and continuous gives "wind_chimes_template_hold_" + the school suffix + "_v2", so each
     * combination is a separate spell id.
     */
    public GenericTemplateSpell(SpellMakerTemplate template, String school, int variant, boolean continuous) {
        this.template = template;
        this.forceContinuous = continuous;
        String schoolSuffix = school == null ? "" : "_" + SchoolIds.suffix(school);
        // Variant 0 and negative variants share the unsuffixed id.
        String variantSuffix = variant <= 0 ? "" : "_v" + variant;
        String castSuffix = continuous ? "_hold" : "";
        this.spellId = new ResourceLocation("myspellsaddon", template.id() + "_template" + castSuffix + schoolSuffix + variantSuffix);
        // A null school yields no school id, and the config then falls back to the nature school
        // resource.
        ResourceLocation schoolId = school == null ? null : ResourceLocation.m_135820_(school);
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(SpellRarity.RARE)
                .setSchoolResource(schoolId != null ? schoolId : SchoolRegistry.NATURE_RESOURCE)
                .setMaxLevel(5)
                .setCooldownSeconds(0.0)
                .build();
        // Mana cost, per-level power and cast time are zeroed, so the template's own parameters
        // drive the spell instead of spell level.
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 0;
        this.castTime = continuous ? HOLD_TO_CAST_MAX_TICKS : 0;
        this.baseManaCost = 0;
    }

    @Override
    public MutableComponent getDisplayName(Player player) {
        // A blank or missing cached name falls back to the template's display name; the same rule
        // is used for the progress tracker label.
        String customName = ClientSpellNameCache.get(spellId.toString());
        if (customName != null && !customName.isBlank())
            return Component.m_237113_(customName);
        return Component.m_237113_(template.displayName());
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // Two tooltip lines: the translated template line and the spell id in dark gray.
        return List.of(
                Component.m_237110_("ui.myspellsaddon.spellmaker_template", template.displayName()),
                Component.m_237113_(spellId.toString()).m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public boolean allowLooting() {
        return false;
    }

    @Override
    public CastType getCastType() {
        return forceContinuous ? CastType.CONTINUOUS : template.castType();
    }

    @Override
    public AnimationHolder getCastStartAnimation() {
        // Only the client side consults the player's parameters; the server side, or a client
        // lookup that yields null, uses the default animation.
        if (FMLEnvironment.dist.isClient()) {
            AnimationHolder clientAnimation = resolveClientCastAnimation();
            if (clientAnimation != null) return clientAnimation;
        }
        return super.getCastStartAnimation();
    }

    /**
     * Returns null when there is no local player or no casting parameters match. Otherwise it
     * returns the holder for the stack's first animation id, and as a side effect schedules
     * playback of the rest of the stack.
     */
    private AnimationHolder resolveClientCastAnimation() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return null;
        return SpellMakerTemplates.findCastingParams(player, template, spellId)
                .map(params -> {
                    scheduleAnimationStackPlayback(player, params);
                    return SpellAnimationIds.holder(CastAnimationStack.firstAnimationId(params));
                })
                .orElse(null);
    }


    /**
     * Static and keyed by player UUID, so the throttle below is shared by every template spell
     * instance.
     */
    private static final Map<UUID, Long> LAST_ANIMATION_STACK_SCHEDULE = new HashMap<>();

    private void scheduleAnimationStackPlayback(LocalPlayer player, ParamValues params) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_ANIMATION_STACK_SCHEDULE.get(player.m_20148_());
        // Calls within 2 game ticks of the last scheduling are skipped, so duplicate start calls
        // don't queue the stack twice: scheduled at 100, a call at 101 returns, a call at 102
        // proceeds.
        if (last != null && now - last < 2) return;
        LAST_ANIMATION_STACK_SCHEDULE.put(player.m_20148_(), now);
        List<CastAnimationStack.Entry> entries = CastAnimationStack.entries(params);
        // The progress bar length is the latest delay or stop tick over all entries: entries
        // (delay 0, stop 20) and (delay 30, stop 0) give 30.
        int maxTick = 0;
        for (CastAnimationStack.Entry entry : entries) {
            maxTick = Math.max(maxTick, Math.max(entry.delayTicks(), entry.stopAtTick()));
        }
        if (maxTick > 0) {
            String name = ClientSpellNameCache.get(spellId.toString());
            if (name == null || name.isBlank()) name = template.displayName();
            CastProgressTracker.start(name, maxTick);
        }

        // The first entry is not started here, because resolveClientCastAnimation returns its
        // holder as the start animation; only its stop is scheduled.
        if (!entries.isEmpty()) {
            CastAnimationStack.Entry first = entries.get(0);
            if (first.stopAtTick() > 0) {
                ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, first.stopAtTick()));
            }
        }
        // Entries from index 1 run after their delay, clamped to at least 1 tick so a zero delay
        // still plays on the next tick; an animation id that does not resolve for the player is
        // skipped, though its stop is still scheduled.
        for (int i = 1; i < entries.size(); i++) {
            CastAnimationStack.Entry entry = entries.get(i);
            // A "stop" entry only cancels the current animation at its delay and has no stop tick
            // of its own.
            if ("stop".equals(entry.animationId())) {
                ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, entry.delayTicks()));
                continue;
            }
            SpellAnimationIds.holder(entry.animationId()).getForPlayer().ifPresent(animation ->
                    ClientDelayedTaskScheduler.schedule(() -> ClientSpellCastHelper.animatePlayerStart(player, animation), Math.max(1, entry.delayTicks()))
            );
            if (entry.stopAtTick() > 0) {
                ClientDelayedTaskScheduler.schedule(() -> AnimationHelper.cancelPlayerAnimation(player), Math.max(1, entry.stopAtTick()));
            }
        }
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource castSource, MagicData playerMagicData) {
        if (level instanceof ServerLevel serverLevel) {
            // Spellbook parameters are looked up only for spellbook casts by a player.
            Optional<ParamValues> sharedBookParams = castSource == CastSource.SPELLBOOK && caster instanceof Player player
                    ? SpellMakerTemplates.findSpellbookParams(player, template, spellId)
                    : Optional.empty();
            // Precedence is spellbook parameters, then the caster's casting parameters, then the
            // template's defaults, so the cast always has values.
            ParamValues values = sharedBookParams
                    .or(() -> SpellMakerTemplates.findCastingParams(caster, template, spellId))
                    .orElseGet(() -> ParamValues.defaultsFor(template));
            // A crafted-spell record is ensured only when the values come from a spellbook or
            // carry a name override, so plain default casts are not recorded.
            if (sharedBookParams.isPresent() || values.getRaw("__spellName", null) != null) {
                CraftedSpellRecords.ensure(serverLevel, spellId.toString(), template.id(), values, "");
            }
            String iconId = values.getRaw("__spellIcon", null);
            if (iconId != null) SpellIconUtil.syncSlotIcon(serverLevel, spellId.toString(), iconId);
            String nameOverride = values.getRaw("__spellName", null);
            if (nameOverride != null) SpellIconUtil.syncSlotName(serverLevel, spellId.toString(), nameOverride);
            // The template receives the same values whose icon and name were just synced.
            template.cast(serverLevel, caster, values);
        }
        // The base onCast runs on both sides, after the template's cast on the server.
        super.onCast(level, spellLevel, caster, castSource, playerMagicData);
    }
}
