package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.SyncSpellIconsPacket;
import com.example.myspellsaddon.network.SyncSpellNamesPacket;
import com.example.myspellsaddon.registry.ModSpells;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.RegistryObject;

/**
 * Mints a crafted spell from a pool slot and binds its configuration's parameters
 * to a new scroll.
 */
public final class ScrollCrafting {
    private ScrollCrafting() {}

    // ————— crafting orchestration —————

    /** Entry point without an explicit scroll-item icon. */
    public static String craftAndGive(ServerPlayer player, String templateId,
                                      Map<String, String> params, String spellName, int castCount) {
        return craftAndGive(player, templateId, params, spellName, castCount, "");
    }

    /** Entry point with an explicit scroll-item icon. */
    public static String craftAndGive(ServerPlayer player, String templateId,
                                      Map<String, String> params, String spellName, int castCount,
                                      String iconItem) {
        return craftAndGive(player, templateId, params, spellName, castCount, iconItem, "", false);
    }

    /**
     * The full server-side craft pipeline.
     * Steps: resolve template → claim a pool slot for these parameters → bind the
     * parameters to a new scroll → give it (dropping it if the inventory is full).
     *
     * @return the claimed spell id, or {@code null} if any step fails.
     */
    public static String craftAndGive(ServerPlayer player, String templateId,
                                      Map<String, String> params, String spellName, int castCount,
                                      String iconItem, String spellIcon, boolean creativeOverride) {
        Optional<SpellMakerTemplate> opt = SpellMakerTemplates.get(templateId);
        if (opt.isEmpty()) return null;
        // A null slot means every version of this pool key is taken or no registered spell has the
        // picked id; nothing has been written yet at this point.
        AbstractSpell spell = claimPoolSlot(player, opt.get(), params);
        if (spell == null) return null;

        // Binding writes to the store and the global registry and broadcasts to clients, so it
        // runs only after a pool slot is secured.
        ItemStack scroll = bindScroll(player, templateId, spell, params, spellName, castCount, iconItem, spellIcon, creativeOverride);
        if (scroll == null) return null;

        // Stacks that do not fit in the inventory are dropped at the player rather than lost, so
        // the craft always hands the scroll over once it is bound.
        if (!player.m_150109_().m_36054_(scroll)) player.m_36176_(scroll, false);
        return spell.getSpellId();
    }

    // ————— scroll binding —————

    /**
     * Binds a configuration to a new scroll for the given spell: the icons are stored in
     * the params (the scroll icon also on the stack via {@link SpellIconUtil#setIconItem}),
     * the params are written to the scroll and recorded for the spell's slot, and the
     * slot's name and icon are broadcast to all clients.
     *
     * @return the bound scroll, or {@code null} if the scroll item is not registered.
     */
    public static ItemStack bindScroll(ServerPlayer player, String templateId, AbstractSpell spell,
                                       Map<String, String> params, String spellName, int castCount,
                                       String iconItem, String spellIcon, boolean creativeOverride) {
        String spellId = spell.getSpellId();
        // Copied so the icon keys added below do not mutate the caller's map.
        Map<String, String> slotValues = new HashMap<>(params);
        // An explicit icon argument wins; otherwise an icon already in the params is kept, else
        // empty.
        String finalIcon = (iconItem != null && !iconItem.isBlank()) ? iconItem :
                SpellIconUtil.fromParams(slotValues, SpellIconUtil.SCROLL_ICON_KEY, "");
        String finalSpellIcon = (spellIcon != null && !spellIcon.isBlank()) ? spellIcon :
                SpellIconUtil.fromParams(slotValues, SpellIconUtil.SPELL_ICON_KEY, "");
        SpellIconUtil.bindToParams(slotValues, finalIcon, finalSpellIcon);
        Item item = SpellMakerTemplates.scrollItem();
        // Returns before any store, registry or network write, so an unregistered scroll item
        // leaves no partial record.
        if (item == null) return null;
        ItemStack scroll = new ItemStack(item);
        // Cast count is clamped to 1..5, and zero or negative becomes 1; for example 0 gives 1, 3
        // stays 3 and 9 gives 5.
        ISpellContainer.createScrollContainer(spell, Math.max(1, Math.min(5, castCount <= 0 ? 1 : castCount)), scroll);
        SpellIconUtil.setIconItem(scroll, finalIcon);
        if (creativeOverride) LockedSpellUtil.markCreativeOverride(scroll);

        // The same stamped values go onto the scroll, the player's store and the global registry,
        // so all three agree on this slot's configuration.
        ParamValues stamped = new ParamValues(slotValues);
        CraftedSpellData.write(scroll, templateId, stamped);
        CraftedSpellStore.save(player, spellId, templateId, stamped);
        GlobalSpellRegistry.save(player.m_284548_(), spellId, templateId, stamped, spellName, finalSpellIcon);
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellNamesPacket.single(spellId, spellName));
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellIconsPacket.single(spellId, finalSpellIcon));
        // A blank name leaves the scroll's default hover name in place.
        if (spellName != null && !spellName.isBlank()) scroll.m_41714_(Component.m_237113_(spellName));
        return scroll;
    }

    // ————— version slots —————

    /**
     * The first pool spell sharing {@code spellId}'s base id (version suffix stripped)
     * whose versioned id is not taken, searching versions 0 to 49.
     *
     * @param takenIds the active spell ids an instance must not use.
     * @return a free instance, or {@code null} once every version is taken.
     */
    public static AbstractSpell freeSpellLike(String spellId, Set<String> takenIds) {
        // Strips only a trailing version suffix; for example "x_template_fire_v3" gives
        // "x_template_fire".
        String baseName = spellId.replaceFirst("_v\\d+$", "");
        for (int v = 0; v < SpellMakerTemplates.TEMPLATE_POOL_SIZE; v++) {
            // Version 0 is the bare base id; later versions append "_v" plus the number, so
            // candidates run base, base_v1 ... base_v49.
            String candidate = baseName + (v <= 0 ? "" : "_v" + v);
            if (takenIds.contains(candidate)) continue;
            AbstractSpell spell = spellById(candidate);
            // Candidates that are free but have no registered pool spell are skipped, not
            // returned.
            if (spell != null) return spell;
        }
        return null;
    }

    /**
     * Records a slot's configuration together with its name and spell icon, and
     * broadcasts the name and icon to all clients.
     */
    public static void recordSlot(ServerPlayer player, String spellId, String templateId,
                                  ParamValues fresh, String spellName) {
        CraftedSpellStore.save(player, spellId, templateId, fresh);
        String spellIcon = fresh.getRaw(SpellIconUtil.SPELL_ICON_KEY, "");
        GlobalSpellRegistry.save(player.m_284548_(), spellId, templateId, fresh, spellName, spellIcon);
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellNamesPacket.single(spellId, spellName));
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), SyncSpellIconsPacket.single(spellId, spellIcon));
    }

    /** The pool spell with this exact id, or {@code null} if there is none. */
    public static AbstractSpell spellById(String spellId) {
        return ModSpells.SPELL_MAKER_TEMPLATE_SPELLS.stream()
                .map(RegistryObject::get)
                .filter(s -> s.getSpellId().equals(spellId))
                .findFirst().orElse(null);
    }

    /** The configuration's base pool id, before any version suffix. */
    public static String basePoolKey(SpellMakerTemplate template, Map<String, String> params) {
        // Hybrid ignores any SCHOOL parameter in its definition and keys on its own "school" param
        // instead.
        String poolSchool = template.id().equals("hybrid") ? null
                : template.params().stream().filter(def -> def.type() == ParamType.SCHOOL)
                        .map(ParamDef::key).findFirst().orElse(null);
        if (template.id().equals("hybrid")) {
            // Hybrid keys on its chosen school plus whether any component is held-cast.
            String school = params.getOrDefault("school", HybridSpellTemplate.DEFAULT_SCHOOL);
            String hold = isHoldToCast(params) ? "_hold" : "";
            return "myspellsaddon:" + template.id() + "_template" + hold + "_" + SchoolIds.suffix(school);
        }
        if (poolSchool != null) {
            // A template with a school parameter that the params leave unset falls back to the
            // fire school.
            String school = params.getOrDefault(poolSchool, "irons_spellbooks:fire");
            return "myspellsaddon:" + template.id() + "_template_" + SchoolIds.suffix(school);
        }
        return "myspellsaddon:" + template.id() + "_template";
    }

    /**
     * Claims the next free version of this configuration's base pool key for the player, using at
     * most 50 versions.
     */
    public static AbstractSpell claimPoolSlot(ServerPlayer player, SpellMakerTemplate template,
                                              Map<String, String> params) {
        String base = basePoolKey(template, params);
        int index = CraftedSpellStore.nextPoolIndex(player, base, SpellMakerTemplates.TEMPLATE_POOL_SIZE);
        // Index 0 maps to the bare base id, matching the naming used by freeSpellLike.
        String pick = base + (index <= 0 ? "" : "_v" + index);
        return ModSpells.SPELL_MAKER_TEMPLATE_SPELLS.stream()
                .map(RegistryObject::get)
                .filter(s -> s.getSpellId().equals(pick))
                .findFirst().orElse(null);
    }

    /** Held-cast pool slots carry {@code _hold} in their id. */
    public static boolean isHoldSpellId(String spellId) {
        // Matches only hybrid ids, since only the hybrid branch of basePoolKey inserts "_hold"
        // right after "_template".
        return spellId != null && spellId.contains("_template_hold");
    }

    /** True if any active hybrid component's template has CONTINUOUS cast type. */
    public static boolean isHoldToCast(Map<String, String> params) {
        // One continuous component is enough to make the whole hybrid hold-to-cast.
        for (String componentId : HybridSpellTemplate.activeComponentIds(new ParamValues(params))) {
            boolean continuous = SpellMakerTemplates.get(HybridSpellTemplate.templateIdOf(componentId))
                    .filter(t -> t.castType() == CastType.CONTINUOUS).isPresent();
            if (continuous) return true;
        }
        return false;
    }
}
