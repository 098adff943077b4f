/*
 * Offers every script action node type for picking, grouped in the order of
 * ScriptNodeTypes.GROUPS, and hands the chosen type id to the caller's callback.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.script.ScriptNodeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The "+ Add Action" browser: every action node type, grouped by
 * ScriptNodeTypes.GROUPS. The picked type's id is handed to the caller.
 */
public class ScriptActionPickerScreen extends ThemedPickerScreen<String> {
   private final Consumer<String> onPick;

   public ScriptActionPickerScreen(Screen parent, Consumer<String> onPick) {
      super(parent, Component.m_237113_("Add Action"));
      this.onPick = onPick;
   }

   @Override
   protected List<ThemedPickerScreen.Section<String>> buildSections() {
      List<ThemedPickerScreen.Section<String>> sections = new ArrayList<>();
      // A type whose group is not in GROUPS is never listed, and a group with no types still gets
      // an empty section.
      for (String group : ScriptNodeTypes.GROUPS) {
         List<ThemedPickerScreen.Entry<String>> entries = new ArrayList<>();
         for (ScriptNodeTypes.Type type : ScriptNodeTypes.all()) {
            if (type.group().equals(group)) {
               entries.add(new ThemedPickerScreen.Entry<>(type.id(), type.label(), type.help()));
            }
         }
         sections.add(new ThemedPickerScreen.Section<>(group, entries));
      }
      return sections;
   }

   @Override
   protected void onPicked(String id) {
      this.onPick.accept(id);
   }

   /**
    * Overridden with an empty body, so this picker does nothing after a pick here beyond the
    * callback.
    */
   @Override
   protected void afterPick() {
   }
}
