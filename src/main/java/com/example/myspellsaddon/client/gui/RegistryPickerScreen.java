/*
 * Lists the keys of one Forge registry in the shared themed picker and passes the chosen
 * ResourceLocation to a callback. Sections come out in a fixed order: the custom spell icon images
 * when requested, then the custom particle images when the registry is the particle type registry,
 * then one section for each namespace. Namespaces are sorted by name and entries within each are
 * sorted by path. The header gains a button that opens the matching image folder for either image
 * mode.
 */
package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.client.ImageParticleAtlas;
import com.example.myspellsaddon.client.SpellIconImages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Themed picker over the keys of one Forge registry, grouped by namespace.
 *
 * <p>For particle types the pictures in config/cc particle images are listed
 * first, each as myspellsaddon:image/&lt;name&gt;. Optionally the custom spell
 * icon images are listed first as well.
 */
public class RegistryPickerScreen extends ThemedPickerScreen<ResourceLocation> {
   private final IForgeRegistry<?> registry;
   private final Consumer<ResourceLocation> onPick;
   /** Show the custom spell icon images (config/cc spell icons) as a first section. */
   private final boolean spellIconImages;

   /**
    * Defaults to listing no spell icon images.
    */
   public RegistryPickerScreen(Screen parent, Component title, IForgeRegistry<?> registry, Consumer<ResourceLocation> onPick) {
      this(parent, title, registry, onPick, false);
   }

   public RegistryPickerScreen(
      Screen parent, Component title, IForgeRegistry<?> registry, Consumer<ResourceLocation> onPick, boolean spellIconImages
   ) {
      super(parent, title);
      this.registry = registry;
      this.onPick = onPick;
      this.spellIconImages = spellIconImages;
   }

   @Override
   protected List<ThemedPickerScreen.Section<ResourceLocation>> buildSections() {
      // TreeMap keeps namespace sections in alphabetical order.
      Map<String, List<ThemedPickerScreen.Entry<ResourceLocation>>> byNamespace = new TreeMap<>();
      List<ThemedPickerScreen.Section<ResourceLocation>> sections = new ArrayList<>();
      if (this.spellIconImages) {
         List<ThemedPickerScreen.Entry<ResourceLocation>> icons = new ArrayList<>();
         for (SpellIconImages.Image img : SpellIconImages.images()) {
            icons.add(new ThemedPickerScreen.Entry<>(
               new ResourceLocation("image", img.name()), img.name(), "Custom icon: " + img.file().getFileName()
            ));
         }
         sections.add(new ThemedPickerScreen.Section<>("Custom Images (config/cc spell icons)", icons));
      }
      // Compared by identity with the Forge particle type registry object.
      boolean particles = this.registry == ForgeRegistries.PARTICLE_TYPES;
      if (particles) {
         List<ThemedPickerScreen.Entry<ResourceLocation>> custom = new ArrayList<>();
         for (ImageParticleAtlas.Image img : ImageParticleAtlas.images()) {
            custom.add(new ThemedPickerScreen.Entry<>(
               new ResourceLocation("myspellsaddon", "image/" + img.name()), img.name(), "Custom image: " + img.file().getFileName()
            ));
         }
         sections.add(new ThemedPickerScreen.Section<>("Custom Images (config/cc particle images)", custom));
      }
      for (ResourceLocation id : this.registry.getKeys()) {
         // The plain image particle type is covered by the custom images listed above.
         if (particles && id.m_135827_().equals("myspellsaddon") && id.m_135815_().equals("image")) {
            continue;
         }
         byNamespace.computeIfAbsent(id.m_135827_(), namespace -> new ArrayList<>())
            .add(new ThemedPickerScreen.Entry<>(id, id.m_135815_(), id.toString()));
      }
      byNamespace.forEach((namespace, entries) -> {
         // Labels are the key paths, so entries sort by path within their namespace.
         entries.sort((a, b) -> a.label().compareTo(b.label()));
         sections.add(new ThemedPickerScreen.Section<>(namespace, entries));
      });
      return sections;
   }

   /** The image trays get a button that opens the folder players drop pictures into. */
   @Override
   protected int addHeaderButtons(int right, int y, int height) {
      // With spell icons enabled only the icon folder button is added, even for the particle
      // registry; the return value is the width used plus a 4-pixel gap.
      if (this.spellIconImages) {
         int width = 110;
         this.m_142416_(
            ThemedButton.themed(
                  Component.m_237113_("Open Icon Folder"),
                  b -> Util.m_137581_().m_137644_(SpellIconImages.folder().toFile())
               )
               .tooltip(Component.m_237113_("Drop pictures here to use them as spell icons; they appear under Custom Images"))
               .bounds(right - width, y, width, height)
               .build()
         );
         return width + 4;
      }
      if (this.registry != ForgeRegistries.PARTICLE_TYPES) {
         // Other registries add no header button and consume no width.
         return 0;
      }
      int width = 110;
      this.m_142416_(
         ThemedButton.themed(
               Component.m_237113_("Open Image Folder"),
               b -> Util.m_137581_().m_137644_(ImageParticleAtlas.folder().toFile())
            )
            .tooltip(Component.m_237113_("Drop pictures here to use them as particles; they appear under Custom Images"))
            .bounds(right - width, y, width, height)
            .build()
      );
      return width + 4;
   }

   @Override
   protected void onPicked(ResourceLocation entry) {
      // The callback receives the key as listed, including the synthetic image keys.
      this.onPick.accept(entry);
   }
}
