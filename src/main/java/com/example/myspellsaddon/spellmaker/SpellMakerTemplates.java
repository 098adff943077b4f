/*
 * Looks up Spell Maker templates by id and finds the parameter values that apply when one of their
 * spells is cast. The templates sit in one shared insertion-ordered map, keyed by id. Every public
 * lookup fills that map with the built-ins before it reads or changes it, so scripted templates
 * can only be added after those and can never displace them. The casting-parameter search tries
 * sources in a fixed order: a thread-local override set around a cast, then held scrolls and class
 * cores, equipped curios, the spellbook, the player's crafted-spell store and, last, the global
 * registry. The first source that yields values wins.
 */
package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.item.ClassCoreItem;
import com.example.myspellsaddon.spellmaker.script.ScriptTemplate;
import com.example.myspellsaddon.spellmaker.templates.AccordionCrushSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.AuroraCurtainSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.BalloonBouquetSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.BarrageSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.BlockTowerPullSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.BolasThrowSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.BookmarkRewindSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ClockworkGearsSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CoilWhirlThrowSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CometLassoSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CongaChainSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CosmicNeuronSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.CurvePenBloomSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.DrawnBulwarkSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.EchoLanceSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.EscortBarrierSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.FishingCastSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.GuillotineDropSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.GunnersSeatSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HeartstringPullSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HeelQuakeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HelixDrillSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HelixLungeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.HyperbranchSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.LevitatingIsleSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.LighthouseSweepSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.OrbUppercutSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.OrbitalMortarSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.OuroborosCoilSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PhantomBallistaSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PopFloorSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PressureCookerSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PrismPyramidSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PulseJabFlurrySpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.PulseRelaySpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.RealityBloomSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.RuneGraffitiSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.RuptureStarSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SeismicStitchSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ShardDomeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ShufflePuckSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SineBarrageSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SiphonSwarmSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SlipstreamSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SnowGlobeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SolarLensSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.StarChartCollapseSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.SundialStrikeSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TetrominoDropSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.ThornCrownSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TugOfWarSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TuningForkSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.TwinFangCrossSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.WaveCleaveSpellTemplate;
import com.example.myspellsaddon.spellmaker.templates.WindChimesSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.util.Utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Registry of all Spell Maker templates (the built-ins plus scripted ones). */
public final class SpellMakerTemplates {

    public static final int TEMPLATE_POOL_SIZE = 50;

    /**
     * Shared by built-in and scripted templates. Insertion order fixes the order of all() and what
     * first() returns, and the map's lock guards the scripted add and remove paths.
     */
    private static final Map<String, SpellMakerTemplate> TEMPLATES = new LinkedHashMap<>();

    private SpellMakerTemplates() {}

    /**
     * Every call after the first returns at once, because the map is never emptied: removeCustom
     * only drops scripted entries, and at least one built-in always stays. Callers can therefore
     * call this before each lookup at no real cost.
     */
    public static void register() {
        if (!TEMPLATES.isEmpty()) return;
        // The first entry in this list is what first() returns.
        register(new BarrageSpellTemplate());
        register(new PrismPyramidSpellTemplate());
        register(new CosmicNeuronSpellTemplate());
        register(new HyperbranchSpellTemplate());
        register(new RealityBloomSpellTemplate());
        register(new AuroraCurtainSpellTemplate());
        register(new LevitatingIsleSpellTemplate());
        register(new GunnersSeatSpellTemplate());
        register(new SlipstreamSpellTemplate());
        register(new HelixLungeSpellTemplate());
        register(new WaveCleaveSpellTemplate());
        register(new PulseJabFlurrySpellTemplate());
        register(new OrbUppercutSpellTemplate());
        register(new CoilWhirlThrowSpellTemplate());
        register(new HelixDrillSpellTemplate());
        register(new SineBarrageSpellTemplate());
        register(new PulseRelaySpellTemplate());
        register(new SundialStrikeSpellTemplate());
        register(new GuillotineDropSpellTemplate());
        register(new SeismicStitchSpellTemplate());
        register(new EchoLanceSpellTemplate());
        register(new CometLassoSpellTemplate());
        register(new HeelQuakeSpellTemplate());
        register(new TwinFangCrossSpellTemplate());
        register(new OrbitalMortarSpellTemplate());
        register(new RuptureStarSpellTemplate());
        register(new OuroborosCoilSpellTemplate());
        register(new LighthouseSweepSpellTemplate());
        register(new HeartstringPullSpellTemplate());
        register(new ThornCrownSpellTemplate());
        register(new SolarLensSpellTemplate());
        register(new TuningForkSpellTemplate());
        register(new PhantomBallistaSpellTemplate());
        register(new StarChartCollapseSpellTemplate());
        register(new ClockworkGearsSpellTemplate());
        register(new TetrominoDropSpellTemplate());
        register(new SnowGlobeSpellTemplate());
        register(new PressureCookerSpellTemplate());
        register(new CongaChainSpellTemplate());
        register(new BookmarkRewindSpellTemplate());
        register(new WindChimesSpellTemplate());
        register(new TugOfWarSpellTemplate());
        register(new BlockTowerPullSpellTemplate());
        register(new FishingCastSpellTemplate());
        register(new CurvePenBloomSpellTemplate());
        register(new RuneGraffitiSpellTemplate());
        register(new AccordionCrushSpellTemplate());
        register(new PopFloorSpellTemplate());
        register(new BalloonBouquetSpellTemplate());
        register(new ShufflePuckSpellTemplate());
        register(new BolasThrowSpellTemplate());
        register(new ShardDomeSpellTemplate());
        register(new DrawnBulwarkSpellTemplate());
        register(new EscortBarrierSpellTemplate());
        register(new SiphonSwarmSpellTemplate());
        register(new HybridSpellTemplate());
    }

    private static void register(SpellMakerTemplate template) {
        // A second template with an id already present replaces the first one's value, but the
        // entry keeps its original position in the iteration order.
        TEMPLATES.put(template.id(), template);
    }

    /**
     * An unknown id gives an empty Optional, not an exception. The id may name a built-in or a
     * scripted template.
     */
    public static Optional<SpellMakerTemplate> get(String id) {
        register();
        synchronized (TEMPLATES) {
            return Optional.ofNullable(TEMPLATES.get(id));
        }
    }

    /**
     * Returns an unmodifiable snapshot copied under the lock. Templates added or removed later
     * don't show up in a list already returned.
     */
    public static List<SpellMakerTemplate> all() {
        register();
        synchronized (TEMPLATES) {
            return List.copyOf(TEMPLATES.values());
        }
    }

    /**
     * Adds a scripted template. A scripted template cannot shadow a built-in one with the same id.
     *
     * @return true when registered, false when a built-in already owns the id
     */
    public static boolean putCustom(ScriptTemplate template) {
        // Runs the built-in registration first so the ownership check below sees every built-in
        // id, even when this is the first call into the class.
        register();
        synchronized (TEMPLATES) {
            SpellMakerTemplate existing = TEMPLATES.get(template.id());
            // An existing scripted template with the same id is replaced, and it keeps its place
            // in the order. A brand-new id is appended after every current entry.
            if (existing != null && !(existing instanceof ScriptTemplate)) return false;
            TEMPLATES.put(template.id(), template);
            return true;
        }
    }

    /**
     * Removes the entry only when it is scripted. A built-in id or an absent id leaves the map
     * unchanged, so built-ins can't be removed through this path.
     */
    public static void removeCustom(String id) {
        register();
        synchronized (TEMPLATES) {
            if (TEMPLATES.get(id) instanceof ScriptTemplate) TEMPLATES.remove(id);
        }
    }

    /** True when a built-in template owns the given id (scripted templates can never overwrite these). */
    public static boolean isBuiltIn(String id) {
        register();
        synchronized (TEMPLATES) {
            SpellMakerTemplate existing = TEMPLATES.get(id);
            // An absent id counts as not built-in, so a scripted template could then claim it
            // through putCustom.
            return existing != null && !(existing instanceof ScriptTemplate);
        }
    }

    /**
     * Takes the earliest inserted entry, which is the first template in register()'s list, not a
     * scripted one.
     */
    public static SpellMakerTemplate first() {
        register();
        return TEMPLATES.values().iterator().next();
    }

    /**
     * Filled lazily on first use. A null lookup result isn't cached, so the registry is asked
     * again on the next call until it returns an item.
     */
    private static Item scrollItemCache;

    /**
     * Returns the spellbooks mod's scroll item, used to recognise held scrolls when searching for
     * casting params.
     */
    public static Item scrollItem() {
        if (scrollItemCache == null) {
            scrollItemCache = ForgeRegistries.ITEMS.getValue(new ResourceLocation("irons_spellbooks", "scroll"));
        }
        return scrollItemCache;
    }

    // ---- runtime casting override ----

    private static final ThreadLocal<ParamValues> CASTING_OVERRIDE = new ThreadLocal<>();

    /**
     * Installs values for the duration of action and then restores the previous state, even if
     * action throws. Example: an outer call with A wraps an inner call with B; inside the inner
     * action the override is B, after it A is back, and after the outer call the thread-local is
     * cleared entirely instead of being left set to null.
     */
    public static void withCastingParams(ParamValues values, Runnable action) {
        ParamValues previous = CASTING_OVERRIDE.get();
        CASTING_OVERRIDE.set(values);
        try {
            action.run();
        } finally {
            if (previous == null) CASTING_OVERRIDE.remove();
            else CASTING_OVERRIDE.set(previous);
        }
    }

    /** Params recorded on the player's spellbook for the given spell resource and template. */
    public static Optional<ParamValues> findSpellbookParams(Player player, SpellMakerTemplate template, ResourceLocation spellResource) {
        // Without a spell resource there is no slot key to match, so the spellbook isn't
        // consulted.
        if (spellResource == null) return Optional.empty();
        try {
            ItemStack book = Utils.getPlayerSpellbookStack(player);
            if (book == null || book.m_41619_()) return Optional.empty();
            // The book entry must match both the exact spell resource string and this template's
            // id.
            return SpellBookCrafts.find(book, spellResource.toString(), template.id());
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    /** Values for the spell being cast — empty when the caster has no Spell Maker spell there. */
    public static Optional<ParamValues> findCastingParams(LivingEntity caster, SpellMakerTemplate template, ResourceLocation spellResource) {
        // An override, even one set for a different template, wins over every item lookup.
        ParamValues override = CASTING_OVERRIDE.get();
        if (override != null) return Optional.of(override);
        // Player casters are searched through their items below; everything else goes straight to
        // the global registry.
        if (!(caster instanceof Player player)) {
            // Non-player casters have no items to check: their params live in the global registry.
            if (spellResource != null && caster.m_9236_() instanceof ServerLevel level) {
                return GlobalSpellRegistry.findParams(level, spellResource.toString(), template.id());
            }
            return Optional.empty();
        }
        Item scroll = scrollItem();
        // Hands are visited in enum order, and the first hand that yields params decides.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // A held scroll counts only if it is the scroll item, was crafted from this same
            // template, and holds this exact spell. With a null spell resource the last check
            // always passes.
            if (scroll != null && stack.m_41720_() == scroll
                    && template.id().equals(CraftedSpellData.readTemplateId(stack))
                    && scrollBoundToExactSpell(stack, spellResource)) {
                return Optional.of(CraftedSpellData.readValues(stack));
            }
            // Crafted class cores hold the spell directly in their own container.
            if (stack.m_41720_() instanceof ClassCoreItem) {
                // A core holding the spell but with no readable params doesn't stop the search, so
                // the other hand and the later sources are still tried.
                Optional<ParamValues> craft = findCraftedParamsInClassCore(stack, spellResource);
                if (craft.isPresent()) return craft;
            }
        }
        // A crafted core worn in a curio slot casts too.
        try {
            // Curio lookups run inside a catch-all, so any failure here just moves on to the
            // spellbook source.
            Optional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(player).resolve();
            if (curios.isPresent()) {
                IItemHandlerModifiable equipped = curios.get().getEquippedCurios();
                // Only class cores are considered here. Scrolls in curio slots are ignored for
                // casting params.
                for (int i = 0; i < equipped.getSlots(); i++) {
                    ItemStack stack = equipped.getStackInSlot(i);
                    if (stack.m_41720_() instanceof ClassCoreItem) {
                        Optional<ParamValues> craft = findCraftedParamsInClassCore(stack, spellResource);
                        if (craft.isPresent()) return craft;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Spellbook slots are keyed by the exact spell resource.
        Optional<ParamValues> book = findSpellbookParams(player, template, spellResource);
        // Spellbook params win over the stored and registry copies.
        if (book.isPresent()) return book;
        // Fall back to the player's crafted-spell store, then the global registry.
        if (spellResource != null && player instanceof ServerPlayer serverPlayer) {
            Optional<ParamValues> stored = CraftedSpellStore.find(serverPlayer, spellResource.toString(), template.id());
            if (stored.isPresent()) return stored;
            // Same lookup that non-player casters use, keyed by spell resource string and template
            // id.
            Optional<ParamValues> registry = GlobalSpellRegistry.findParams(serverPlayer.m_284548_(),
                    spellResource.toString(), template.id());
            if (registry.isPresent()) return registry;
        }
        return Optional.empty();
    }

    /**
     * True when the stack's spell container holds the given spell resource; a null resource
     * matches any stack.
     */
    private static boolean scrollBoundToExactSpell(ItemStack scroll, ResourceLocation spellResource) {
        // A null resource matches any stack, which lets findCastingParams accept a matching scroll
        // when the caller can't name the spell.
        if (spellResource == null) return true;
        try {
            ISpellContainer container = ISpellContainer.get(scroll);
            // Walks every container slot up to the maximum count, skipping null and empty entries,
            // and stops at the first spell whose resource equals the target.
            for (int i = 0, n = container.getMaxSpellCount(); i < n; i++) {
                SpellData sd = container.getSpellAtIndex(i);
                if (sd == null || sd.equals(SpellData.EMPTY)) continue;
                AbstractSpell s = sd.getSpell();
                if (s != null && spellResource.equals(s.getSpellResource())) return true;
            }
            // No matching slot, or any error while reading the container, including stacks without
            // one, gives false.
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Reads the crafted params of the first class-core slot holding the given spell resource,
     * with missing values filled from the slot template's defaults.
     */
    private static Optional<ParamValues> findCraftedParamsInClassCore(ItemStack core, ResourceLocation spellResource) {
        // Unlike the scroll check, a null resource never matches a class core.
        if (spellResource == null) return Optional.empty();
        try {
            ISpellContainer container = ISpellContainer.get(core);
            for (int i = 0, n = container.getMaxSpellCount(); i < n; i++) {
                SpellData sd = container.getSpellAtIndex(i);
                if (sd == null || sd.equals(SpellData.EMPTY)) continue;
                AbstractSpell spell = sd.getSpell();
                // Only the first slot holding the spell is used. If its template id is missing or
                // no longer registered, the method returns empty instead of looking at later
                // slots.
                if (spell == null || !spellResource.equals(spell.getSpellResource())) continue;
                String templateId = ClassCoreItem.getCraftedTemplateIdForSlot(core, i);
                if (templateId == null) return Optional.empty();
                // Goes through get(), so a scripted template registered at runtime can supply the
                // defaults for a core slot.
                SpellMakerTemplate template = get(templateId).orElse(null);
                if (template == null) return Optional.empty();
                ParamValues values = ParamValues.read(ClassCoreItem.getCraftedParamsForSlot(core, i));
                // Params missing from the slot's stored data take the template's default values. A
                // core crafted before a param existed therefore still yields a complete set.
                values.fillMissingDefaults(template.params());
                return Optional.of(values);
            }
        } catch (Throwable ignored) {
        }
        // Reached when no slot holds the spell or when reading the core throws.
        return Optional.empty();
    }

    /**
     * True when a stack in the player's inventory, armor, offhand or equipped curios still holds
     * the spell with the given resource id.
     */
    public static boolean stillReferencedByPlayer(ServerPlayer player, String spellId) {
        // An id that parses to null can't be held by any stack, so the answer is false straight
        // away.
        ResourceLocation sr = ResourceLocation.m_135820_(spellId);
        if (sr == null) return false;
        // This and the next two loops check each of the inventory's stack lists.
        // scrollBoundToExactSpell accepts any stack whose spell container holds the spell, not
        // only scrolls.
        for (ItemStack stack : player.m_150109_().f_35974_) if (scrollBoundToExactSpell(stack, sr)) return true;
        for (ItemStack stack : player.m_150109_().f_35975_) if (scrollBoundToExactSpell(stack, sr)) return true;
        for (ItemStack stack : player.m_150109_().f_35976_) if (scrollBoundToExactSpell(stack, sr)) return true;
        // Equipped curios are checked last. If the curios lookup fails, only the inventory result
        // counts.
        try {
            Optional<ICuriosItemHandler> curios = CuriosApi.getCuriosInventory(player).resolve();
            if (curios.isPresent()) {
                IItemHandlerModifiable equipped = curios.get().getEquippedCurios();
                for (int i = 0; i < equipped.getSlots(); i++) if (scrollBoundToExactSpell(equipped.getStackInSlot(i), sr)) return true;
            }
        } catch (Throwable ignored) {
        }
        // No stack in any checked location still holds the spell.
        return false;
    }
}
