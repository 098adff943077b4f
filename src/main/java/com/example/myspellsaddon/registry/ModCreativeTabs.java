package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.client.gui.SpellJsonIO;
import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.LockedSpellUtil;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ScrollCrafting;
import com.example.myspellsaddon.spellmaker.SpellIconUtil;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.HashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's creative tabs: "Custom Spells" lists the spells saved in {@code config/cc spells tab/}
 * as crafted scrolls. Its contents are built on the client whenever the game rebuilds the tabs
 * (on joining a world), so a newly saved spell shows after the next join.
 */
public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MySpellsAddon.MODID);

    public static final RegistryObject<CreativeModeTab> CUSTOM_SPELLS = TABS.register("custom_spells",
            () -> CreativeModeTab.m_257815_()
                    .m_257941_(Component.m_237113_("Custom Spells"))
                    .m_257737_(ModCreativeTabs::icon)
                    .m_257501_((parameters, output) -> {
                        for (SpellJsonIO.LoadedSpell spell : SpellJsonIO.customTabSpells()) {
                            // A saved spell that cannot be built gives null and is left out. The
                            // rest of the tab still fills.
                            ItemStack scroll = scrollOf(spell);
                            if (scroll != null) output.m_246342_(scroll);
                        }
                    })
                    .m_257652_());

    private ModCreativeTabs() {}

    private static ItemStack icon() {
        Item scroll = SpellMakerTemplates.scrollItem();
        // With no scroll item known, the tab shows the empty stack as its icon.
        return scroll == null ? ItemStack.f_41583_ : new ItemStack(scroll);
    }

    /**
     * A crafted scroll of the saved spell: its template's pool spell (first version) at the saved
     * level, the spell's values and name; null when the template or its pool spell is missing.
     */
    static ItemStack scrollOf(SpellJsonIO.LoadedSpell saved) {
        SpellMakerTemplate template = SpellMakerTemplates.get(saved.templateId()).orElse(null);
        Item item = SpellMakerTemplates.scrollItem();
        if (template == null || item == null) return null;
        // The pool key depends on the template and the saved values, so changing a value such as
        // the school picks a different registered spell.
        AbstractSpell spell = ScrollCrafting.spellById(ScrollCrafting.basePoolKey(template, saved.params()));
        if (spell == null) return null;
        ItemStack scroll = new ItemStack(item);
        // The saved level is clamped to 1..5: 0 becomes 1, and 9 becomes 5.
        ISpellContainer.createScrollContainer(spell, Math.max(1, Math.min(5, saved.spellLevel())), scroll);
        // A spell saved without an icon key passes "".
        SpellIconUtil.setIconItem(scroll, saved.params().getOrDefault(SpellIconUtil.SCROLL_ICON_KEY, ""));
        LockedSpellUtil.markCreativeOverride(scroll);
        // The values go into a new map, so the scroll's ParamValues do not share the saved spell's
        // map.
        CraftedSpellData.write(scroll, saved.templateId(), new ParamValues(new HashMap<>(saved.params())));
        // A blank name leaves the scroll's own name in place.
        if (!saved.customName().isBlank()) scroll.m_41714_(Component.m_237113_(saved.customName()));
        return scroll;
    }
}
