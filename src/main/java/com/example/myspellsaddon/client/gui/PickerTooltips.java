/*
 * Builds the hover text used by the spell browsers in a fixed order: name and category, then the
 * description in gray if not blank, an optional state note, the spell's tags when there are any,
 * and finally two hints about right-click favorites and shift + right-click custom tabs. The
 * favorite flag only picks the wording of the favorites hint.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellTags;

import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shared hover details for the spell browsers. */
final class PickerTooltips {
   private PickerTooltips() {
   }

   static Component of(SpellMakerTemplate spell, String stateNote, boolean favorite) {
      MutableComponent text = Component.m_237113_(spell.displayName() + " - " + spell.category().displayName());
      String description = spell.description();
      if (!description.isBlank()) {
         text.m_7220_(Component.m_237113_("\n" + description).m_130940_(ChatFormatting.GRAY));
      }
      // A null note adds no line at all.
      if (stateNote != null) {
         text.m_7220_(Component.m_237113_("\n" + stateNote));
      }
      Set<String> tags = SpellTags.of(spell);
      if (!tags.isEmpty()) {
         text.m_7220_(Component.m_237113_("\nTags: " + String.join(", ", tags)).m_130940_(ChatFormatting.DARK_AQUA));
      }
      text.m_7220_(
         Component.m_237113_("\n" + (favorite ? "Right-click to remove from Favorites" : "Right-click to add to Favorites"))
            .m_130940_(ChatFormatting.DARK_GRAY)
      );
      text.m_7220_(
         Component.m_237113_("\nShift + right-click to put it in (or take it out of) your custom tabs")
            .m_130940_(ChatFormatting.DARK_GRAY)
      );
      return text;
   }
}
