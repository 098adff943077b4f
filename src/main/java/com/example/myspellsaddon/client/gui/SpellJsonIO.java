package com.example.myspellsaddon.client.gui;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Spells as JSON files on the client: the Spell Maker exports to and imports from
 * {@code config/cc spells lib/}, and the Custom Spells creative tab lists the files in
 * {@code config/cc spells tab/}. A file is named after the spell and holds its template id,
 * name, level and parameters.
 */
public final class SpellJsonIO {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** A spell read back from a file. */
    public record LoadedSpell(String templateId, String customName, Map<String, String> params, int spellLevel) {}

    private SpellJsonIO() {}

    /** {@code config/cc spells lib/}: the export and import folder. */
    public static Path libFolder() {
        return FMLPaths.CONFIGDIR.get().resolve("cc spells lib");
    }

    /** {@code config/cc spells tab/}: the Custom Spells creative tab's folder. */
    public static Path tabFolder() {
        return FMLPaths.CONFIGDIR.get().resolve("cc spells tab");
    }

    /** Writes the spell into {@code config/cc spells lib/}; null when the file can't be written. */
    public static File export(String templateId, String customName, Map<String, String> params, int spellLevel) {
        return write(libFolder(), templateId, customName, params, spellLevel);
    }

    /** Writes the spell into {@code config/cc spells tab/}; null when the file can't be written. */
    public static File exportToCustomTab(String templateId, String customName, Map<String, String> params, int spellLevel) {
        return write(tabFolder(), templateId, customName, params, spellLevel);
    }

    /** Opens the list of this template's spells in {@code config/cc spells lib/}; a pick goes to {@code onLoaded}. */
    public static void importSpell(Screen parent, SpellMakerTemplate template, Consumer<LoadedSpell> onLoaded) {
        // Replaces the current screen; the import list goes back to parent after a pick.
        Minecraft.m_91087_().m_91152_(new ImportScreen(parent, template.id(), onLoaded));
    }

    /** The spells saved for the Custom Spells creative tab, in file-name order. */
    public static List<LoadedSpell> customTabSpells() {
        List<LoadedSpell> out = new ArrayList<>();
        for (Path file : files(tabFolder())) {
            LoadedSpell spell = read(file);
            // Files that fail to read are skipped without notice.
            if (spell != null) out.add(spell);
        }
        return out;
    }

    private static File write(Path dir, String templateId, String customName, Map<String, String> params, int spellLevel) {
        JsonObject json = new JsonObject();
        json.addProperty("template", templateId);
        json.addProperty("name", customName == null ? "" : customName);
        json.addProperty("level", spellLevel);
        JsonObject values = new JsonObject();
        // The TreeMap sorts the keys, so the same params always write the same file; keys must be
        // non-null.
        new TreeMap<>(params).forEach(values::addProperty);
        json.add("params", values);
        // The file takes the spell's name, so saving the same spell again replaces its file.
        String base = customName == null ? "" : customName.trim().replaceAll("[^A-Za-z0-9 _-]", "_");
        try {
            Files.createDirectories(dir);
            // A null or blank name writes "spell.json", so each unnamed export replaces the last.
            Path file = dir.resolve((base.isEmpty() ? "spell" : base) + ".json");
            Files.writeString(file, GSON.toJson(json), StandardCharsets.UTF_8);
            return file.toFile();
        } catch (Exception e) {
            // Any failure, in creating the folder or writing, gives null instead of throwing;
            // callers check for it.
            return null;
        }
    }

    /** The spell in the file, or null when it is not a readable spell file. */
    private static LoadedSpell read(Path file) {
        try {
            // A root that is not an object, a missing "template" or "params", or a param that is
            // not a plain value throws and gives null. A missing name reads as "" and a missing
            // level as 1.
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            // Keeps the params in the file's order.
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("params").entrySet()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
            return new LoadedSpell(json.get("template").getAsString(),
                    json.has("name") ? json.get("name").getAsString() : "", params,
                    json.has("level") ? json.get("level").getAsInt() : 1);
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON files in the folder, sorted by name; none when the folder is missing. */
    private static List<Path> files(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> stream = Files.list(dir)) {
            // The match on ".json" is case-sensitive. All paths share the folder, so sorting them
            // sorts by file name.
            return stream.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    /** The import list: one entry per saved spell of the template. */
    private static final class ImportScreen extends ThemedPickerScreen<LoadedSpell> {
        private final String templateId;
        private final Consumer<LoadedSpell> onLoaded;

        ImportScreen(Screen parent, String templateId, Consumer<LoadedSpell> onLoaded) {
            super(parent, Component.m_237113_("Import Spell"));
            this.templateId = templateId;
            this.onLoaded = onLoaded;
        }

        @Override
        protected List<Section<LoadedSpell>> buildSections() {
            List<Entry<LoadedSpell>> entries = new ArrayList<>();
            for (Path file : files(libFolder())) {
                LoadedSpell spell = read(file);
                // Unreadable files and spells of other templates are left out.
                if (spell == null || !templateId.equals(spell.templateId())) continue;
                String name = file.getFileName().toString();
                int effects = HybridSpellTemplate.activeComponentIds(new ParamValues(spell.params())).size();
                // Cutting ".json" is safe because files() keeps only names ending in it.
                entries.add(new Entry<>(spell, name.substring(0, name.length() - ".json".length()),
                        "Level " + spell.spellLevel() + ", " + effects + " effect" + (effects == 1 ? "" : "s")));
            }
            return List.of(new Section<>("Saved Spells (config/cc spells lib)", entries));
        }

        @Override
        protected void onPicked(LoadedSpell spell) {
            onLoaded.accept(spell);
        }
    }
}
