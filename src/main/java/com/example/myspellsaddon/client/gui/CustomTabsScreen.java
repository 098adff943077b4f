/*
 * Lets the player manage custom spell tabs stored in PickerPrefs: create, rename, reorder and
 * delete tabs on the left half, and list or remove the selected tab's spells on the right half.
 * Widgets are built in m_7856_ from the current PickerPrefs state, and every action changes
 * PickerPrefs or a field, then calls m_232761_ so the whole layout is rebuilt with fresh labels.
 * Fields such as typedName, selected, pendingDelete and the two scroll offsets therefore carry
 * state across rebuilds. When a focus spell is given, each tab row gains an extra column that
 * toggles that spell in the tab. The nested picker fills a tab one click at a time and reopens
 * itself after each pick.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.client.PickerPrefs;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.TemplateCategory;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Create, rename, reorder and delete custom tabs, and choose which spells each
 * tab holds. When opened for one spell, every tab row also gets a button that
 * puts that spell in (or takes it out of) the tab.
 */
public class CustomTabsScreen extends Screen {
   /**
    * Row pitch in pixels: 16-pixel buttons plus a 2-pixel gap, used by both lists and by
    * visibleRows.
    */
   private static final int ROW = 18;

   /**
    * Screen shown again when this one closes.
    */
   private final Screen parent;
   /**
    * Null when the screen was opened without a spell; a non-null id adds the per-row add/remove
    * column and auto-adds the spell to newly created tabs.
    */
   private final String focusId;
   private final String focusName;

   private EditBox nameBox;
   /**
    * Mirrors the name box so its text survives rebuilds, since m_7856_ creates a new box each
    * time.
    */
   private String typedName = "";
   /**
    * Tab whose spells fill the right column; null only when there are no tabs.
    */
   private String selected;
   /** Tab awaiting its confirmation click, if any. */
   private String pendingDelete;
   /**
    * Message line drawn near the bottom; set by most actions.
    */
   private String status = "";
   /**
    * Index of the first visible tab row; may go past the end after scrolling and is clamped the
    * next time widgets are built.
    */
   private int tabScroll;
   /**
    * Index of the first visible spell row; reset to 0 when another tab is chosen.
    */
   private int spellScroll;

   /**
    * A null template turns both focus values into null, giving the plain title and no per-row
    * toggle column.
    */
   public CustomTabsScreen(Screen parent, SpellMakerTemplate focus) {
      this(parent, focus == null ? null : focus.id(), focus == null ? null : focus.displayName());
   }

   public CustomTabsScreen(Screen parent, String focusId, String focusName) {
      super(Component.m_237113_(focusId == null ? "Custom Tabs" : "Put \"" + focusName + "\" in Custom Tabs"));
      this.parent = parent;
      this.focusId = focusId;
      this.focusName = focusName;
   }

   private int listTop() {
      return 58;
   }

   private int listBottom() {
      // Leaves 30 pixels at the bottom for the status line drawn at height - 20.
      return this.f_96544_ - 30;
   }

   private int visibleRows() {
      // Example: height 240 gives a bottom of 210, so (210 - 58) / 18 = 8 rows; the floor of 1
      // keeps the loops and scroll clamps working on very short windows.
      return Math.max(1, (this.listBottom() - this.listTop()) / ROW);
   }

   private int mid() {
      return this.f_96543_ / 2;
   }

   @Override
   protected void m_7856_() {
      Map<String, List<String>> tabs = PickerPrefs.tabs();
      // Falls back to the first tab in the map's iteration order when nothing is selected or the
      // selected tab no longer exists, for example after a delete.
      if (this.selected == null || !tabs.containsKey(this.selected)) {
         this.selected = tabs.isEmpty() ? null : tabs.keySet().iterator().next();
      }

      int top = 24;
      int boxWidth = Math.min(220, this.f_96543_ / 3);
      // The box starts 6 pixels after the "New Tab Name:" label, which render draws at x 10.
      int boxX = 10 + this.f_96547_.m_92895_("New Tab Name:") + 6;
      this.nameBox = new ThemedEditBox(this.f_96547_, boxX, top, boxWidth, 18, Component.m_237113_("Tab name"));
      this.nameBox.m_94199_(40);
      this.nameBox.m_94144_(this.typedName);
      this.nameBox.m_257771_(Component.m_237113_("type a name, e.g. Fire Spells"));
      this.nameBox.m_94151_(text -> this.typedName = text);
      this.m_142416_(this.nameBox);

      int buttonX = boxX + boxWidth + 4;
      this.m_142416_(ThemedButton.themed(Component.m_237113_("Create Tab"), b -> this.create())
         .style(ThemedButton.Style.PRIMARY).bounds(buttonX, top, 90, 18).build());
      buttonX += 94;
      ThemedButton renameButton = ThemedButton.themed(Component.m_237113_("Rename Selected"), b -> {
         // Rename succeeds only when PickerPrefs accepts the typed name; the selection then
         // follows the tab under its cleaned name, so the right column keeps showing it.
         if (this.selected != null && PickerPrefs.renameTab(this.selected, this.typedName)) {
            this.selected = PickerPrefs.cleanTabName(this.typedName);
            this.typedName = "";
            this.status = "Renamed.";
         } else {
            this.status = "Type a new name that isn't already used.";
         }
         this.m_232761_();
      }).tooltip(Component.m_237113_("Gives the selected tab the name typed in the box"))
         .bounds(buttonX, top, 110, 18).build();
      // Rename is inactive while no tab is selected.
      renameButton.f_93623_ = this.selected != null;
      this.m_142416_(renameButton);
      this.m_142416_(ThemedButton.themed(Component.m_237113_("Done"), b -> this.m_7379_())
         .style(ThemedButton.Style.ACCENT).bounds(this.f_96543_ - 90, top, 80, 18).build());

      List<String> tabNames = new ArrayList(tabs.keySet());
      // Clamps the scroll so the last page stays full, for example 10 tabs with 8 visible rows
      // allow offsets 0 to 2, and fewer tabs than rows force 0.
      this.tabScroll = Math.max(0, Math.min(this.tabScroll, tabNames.size() - this.visibleRows()));

      int arrowX = 10;
      int rightEdge = this.mid() - 20;
      int inTabWidth = this.focusId == null ? 0 : 64;
      int listTop = this.listTop();
      // Builds buttons only for the visible window of rows, starting at tabScroll.
      for (int index = this.tabScroll; index < tabNames.size() && index < this.tabScroll + this.visibleRows(); index++) {
         String tab = tabNames.get(index);

         int x = arrowX;
         // Each lambda captures this row's tab name, so moves and deletes act on the name, not on
         // the row index.
         ThemedButton up = ThemedButton.themed(Component.m_237113_("▲"), b -> {
            PickerPrefs.moveTab(tab, -1);
            this.m_232761_();
         }).bounds(x, listTop, 16, 16).build();
         // The first tab cannot move up and the last cannot move down.
         up.f_93623_ = index > 0;
         this.m_142416_(up);
         ThemedButton down = ThemedButton.themed(Component.m_237113_("▼"), b -> {
            PickerPrefs.moveTab(tab, 1);
            this.m_232761_();
         }).bounds(x + 18, listTop, 16, 16).build();
         down.f_93623_ = index < tabNames.size() - 1;
         this.m_142416_(down);
         x += 38;
         // The name button fills the space between the arrows and the Delete button; for a width
         // of 400, rightEdge is 180, giving 180 - 38 - 56 = 86 pixels, or 20 when the 64-pixel
         // toggle column and its gap are present.
         int nameWidth = rightEdge - 38 - 56 - (inTabWidth > 0 ? inTabWidth + 2 : 0);
         this.m_142416_(ThemedButton.themed(Component.m_237113_(tab + " (" + tabs.get(tab).size() + ")"), b -> {
               this.selected = tab;
               this.spellScroll = 0;
               this.pendingDelete = null;
               this.m_232761_();
            })
            .style(tab.equals(this.selected) ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
            .tooltip(Component.m_237113_("Show what's in this tab"))
            .bounds(x, listTop, nameWidth, 16).build());
         x += nameWidth + 2;
         if (this.focusId != null) {
            // Membership is read at build time, which is why the toggle rebuilds to refresh its
            // label.
            boolean inTab = PickerPrefs.inTab(tab, this.focusId);
            this.m_142416_(ThemedButton.themed(Component.m_237113_(inTab ? "✔ In Tab" : "+ Add"), b -> {
                  boolean added = PickerPrefs.toggleInTab(tab, this.focusId);
                  this.status = this.focusName + (added ? " added to " : " removed from ") + tab + ".";
                  this.m_232761_();
               })
               .style(inTab ? ThemedButton.Style.PRIMARY : ThemedButton.Style.DEFAULT)
               .tooltip(Component.m_237113_(inTab
                  ? "Click to take " + this.focusName + " out of this tab"
                  : "Put " + this.focusName + " in this tab"))
               .bounds(x, listTop, inTabWidth, 16).build());
            x += inTabWidth + 2;
         }
         // Deleting takes two clicks: the first marks the tab in pendingDelete and the rebuild
         // relabels it "Sure?", the second deletes it; choosing another tab name clears the mark.
         boolean confirming = tab.equals(this.pendingDelete);
         this.m_142416_(ThemedButton.themed(Component.m_237113_(confirming ? "Sure?" : "Delete"), b -> {
               if (tab.equals(this.pendingDelete)) {
                  PickerPrefs.deleteTab(tab);
                  this.pendingDelete = null;
                  this.status = "Deleted tab " + tab + " (the spells themselves are untouched).";
               } else {
                  this.pendingDelete = tab;
               }
               this.m_232761_();
            })
            .style(ThemedButton.Style.DANGER)
            .tooltip(Component.m_237113_(confirming ? "Click again to delete this tab" : "Delete this tab"))
            .bounds(arrowX + rightEdge - 54, listTop, 54, 16).build());
         listTop += ROW;
      }

      if (this.selected != null) {
         String tab = this.selected;
         // The picker gets this screen as its parent and the tab name captured when the button was
         // built.
         this.m_142416_(ThemedButton.themed(Component.m_237113_("+ Add Spells..."), b -> this.f_96541_.m_91152_(new CustomTabsScreen.AddSpellsPicker(this, tab)))
            .style(ThemedButton.Style.PRIMARY)
            .tooltip(Component.m_237113_("Pick spells to put in this tab (click as many as you like)"))
            .bounds(this.f_96543_ - 130, 42, 120, 14).build());
         // getOrDefault keeps the list empty rather than null.
         List<String> spells = tabs.getOrDefault(this.selected, List.of());
         this.spellScroll = Math.max(0, Math.min(this.spellScroll, spells.size() - this.visibleRows()));
         int spellX = this.mid() + 10;
         int spellWidth = this.f_96543_ - spellX - 10;
         int spellTop = this.listTop();
         for (int index = this.spellScroll; index < spells.size() && index < this.spellScroll + this.visibleRows(); index++) {
            String id = spells.get(index);
            // Spells whose template is not currently available stay listed with a "(missing)"
            // label so they can still be removed.
            SpellMakerTemplate template = find(id);
            // The spell button has an empty action; it only shows the description tooltip.
            this.m_142416_(ThemedButton.themed(Component.m_237113_(template == null ? id + " (missing)" : template.displayName()), b -> {
                  })
               .tooltip(Component.m_237113_(template == null ? "This template isn't loaded right now" : template.description()))
               .bounds(spellX, spellTop, spellWidth - 76, 16).build());
            this.m_142416_(ThemedButton.themed(Component.m_237113_("✖ Remove"), b -> {
                  // The id is already in the tab, so toggling removes it.
                  PickerPrefs.toggleInTab(tab, id);
                  this.status = (template == null ? id : template.displayName()) + " removed from " + tab + ".";
                  this.m_232761_();
               })
               .style(ThemedButton.Style.DANGER)
               .bounds(spellX + spellWidth - 74, spellTop, 74, 16).build());
            spellTop += ROW;
         }
      }
   }

   private void create() {
      // The name is cleaned before creating, so the selection and status use the same form that
      // PickerPrefs stores.
      String tab = PickerPrefs.cleanTabName(this.typedName);
      // A false result means the cleaned name is empty or already used; the else branch tells
      // these apart only by whether it is empty.
      if (PickerPrefs.createTab(tab)) {
         this.selected = tab;
         this.typedName = "";
         this.status = "Created tab " + tab + "." + (this.focusId != null ? " Click + Add to put " + this.focusName + " in it." : "");
         if (this.focusId != null) {
            // In focus mode the new tab gets the focused spell straight away, and the status is
            // replaced to say so.
            PickerPrefs.toggleInTab(tab, this.focusId);
            this.status = "Created tab " + tab + " with " + this.focusName + " in it.";
         }
      } else {
         this.status = tab.isEmpty() ? "Type a name for the tab first." : "There's already a tab called " + tab + ".";
      }
      this.m_232761_();
   }

   /**
    * Linear scan of the available templates; returns the first id match, or null when none
    * matches.
    */
   private static SpellMakerTemplate find(String id) {
      for (SpellMakerTemplate template : HybridSpellTemplate.availableComponents()) {
         if (template.id().equals(id)) {
            return template;
         }
      }
      return null;
   }

   @Override
   public boolean m_7933_(int key, int scan, int mods) {
      // Enter (main or keypad) creates a tab only while the name box has focus; other keys fall
      // through to the default handling.
      if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && this.nameBox != null && this.nameBox.m_93696_()) {
         this.create();
         return true;
      }
      return super.m_7933_(key, scan, mods);
   }

   @Override
   public boolean m_6050_(double mouseX, double mouseY, double amount) {
      // Scrolling up moves the list up by one row; the half under the mouse, split at mid(),
      // decides which list scrolls.
      int delta = amount > 0.0 ? -1 : 1;
      if (mouseX < this.mid()) {
         // Only the lower bound is enforced here; the upper bound is applied when m_7856_ clamps
         // during the rebuild.
         this.tabScroll = Math.max(0, this.tabScroll + delta);
      } else {
         this.spellScroll = Math.max(0, this.spellScroll + delta);
      }
      this.m_232761_();
      return true;
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      this.m_280273_(graphics);
      graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -267381736);
      graphics.m_280430_(this.f_96547_, this.f_96539_, 10, 8, -1);
      graphics.m_280488_(this.f_96547_, "New Tab Name:", 10, 29, -11654);
      graphics.m_280488_(this.f_96547_, "Your Tabs", 10, 46, -11654);
      graphics.m_280488_(
         this.f_96547_, this.selected == null ? "Make a tab to start." : "In \"" + this.selected + "\":", this.mid() + 10, 46, -11654
      );
      // Hints for an empty screen: no tabs at all on the left, or an empty selected tab on the
      // right.
      if (PickerPrefs.tabs().isEmpty()) {
         graphics.m_280488_(
            this.f_96547_, "No tabs yet - type a name above and press Create Tab.", 10, this.listTop() + 4, -6642513
         );
      } else if (this.selected != null && PickerPrefs.tabs().getOrDefault(this.selected, List.of()).isEmpty()) {
         graphics.m_280488_(
            this.f_96547_, "Empty. Press + Add Spells... above to fill it.", this.mid() + 10, this.listTop() + 4, -6642513
         );
      }
      // One-pixel divider between the tab column and the spell column.
      graphics.m_280509_(this.mid() - 1, 44, this.mid(), this.listBottom(), 1157627903);
      graphics.m_280488_(this.f_96547_, this.status, 10, this.f_96544_ - 20, -7347296);
      super.m_88315_(graphics, mouseX, mouseY, partialTick);
   }

   @Override
   public boolean m_7043_() {
      return false;
   }

   @Override
   public void m_7379_() {
      // Closing, including through Done, returns to the parent screen.
      this.f_96541_.m_91152_(this.parent);
   }

   /**
    * A full browse page for filling a tab: click spells to toggle them in and
    * out, reopening after every click so a whole batch costs one click each.
    */
   private static final class AddSpellsPicker extends ThemedPickerScreen<String> {
      /**
       * Name of the tab being filled; fixed for this picker instance.
       */
      private final String tab;

      AddSpellsPicker(Screen parent, String tab) {
         super(parent, Component.m_237113_("Add Spells to \"" + tab + "\" (click to add / remove)"));
         this.tab = tab;
      }

      @Override
      protected List<ThemedPickerScreen.Section<String>> buildSections() {
         // EnumMap yields categories in enum declaration order, while sorting the list by display
         // name first keeps each category's entries alphabetical.
         Map<TemplateCategory, List<ThemedPickerScreen.Entry<String>>> byCategory = new EnumMap<>(TemplateCategory.class);
         List<SpellMakerTemplate> all = new ArrayList<>(HybridSpellTemplate.availableComponents());
         all.sort(Comparator.comparing(SpellMakerTemplate::displayName));
         for (SpellMakerTemplate spell : all) {
            // The check mark and hint reflect membership at build time, so a click needs a reopen
            // to show the change.
            boolean inTab = PickerPrefs.inTab(this.tab, spell.id());
            byCategory.computeIfAbsent(spell.category(), c -> new ArrayList<>()).add(new ThemedPickerScreen.Entry<>(
               spell.id(),
               (inTab ? "✔ " : "") + spell.displayName(),
               (inTab ? "In this tab - click to remove.\n" : "Click to add.\n") + spell.description()
            ));
         }
         ArrayList<ThemedPickerScreen.Section<String>> sections = new ArrayList<>();
         byCategory.forEach((category, entries) -> sections.add(new ThemedPickerScreen.Section<>(category.displayName(), entries)));
         return sections;
      }

      @Override
      protected void onPicked(String id) {
         // Adds the spell if absent, removes it if present.
         PickerPrefs.toggleInTab(this.tab, id);
      }

      /** Reopen so the new check mark shows and the next spell is one click. */
      @Override
      protected void afterPick() {
         // The new picker keeps the same parent and tab, so going back still lands on the tabs
         // screen.
         this.f_96541_.m_91152_(new CustomTabsScreen.AddSpellsPicker(this.parent(), this.tab));
      }
   }
}
