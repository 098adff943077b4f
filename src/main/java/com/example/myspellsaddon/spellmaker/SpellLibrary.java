package com.example.myspellsaddon.spellmaker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The server's Spell Library: spells players submitted from the Spell Maker, each pending until an
 * operator approves it. Kept in one JSON file, {@code config/cc spell library.json}, read and
 * written on every change so it survives restarts.
 */
public final class SpellLibrary {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private SpellLibrary() {}

    /** Set when the last load couldn't read the file, so that save leaves it untouched. */
    private static boolean unreadable;

    /** One submitted spell; {@code id} is unique in the library and names it in approve/reject. */
    public record Entry(int id, String name, String templateId, Map<String, String> params,
                        String submitter, boolean approved) {}

    /** The library file. */
    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("cc spell library.json");
    }

    /** Adds a pending entry and returns it. */
    public static synchronized Entry submit(String name, String templateId, Map<String, String> params,
                                            String submitter) {
        List<Entry> all = load();
        // The next id is one past the highest present, and an empty library starts at 1. For
        // example, ids 1, 2 and 5 give 6, but once 5 is rejected the next id is 3.
        int id = all.stream().mapToInt(Entry::id).max().orElse(0) + 1;
        // Map.copyOf keeps later changes to the caller's map out of the stored entry, and throws
        // on a null key or value before anything is saved.
        Entry entry = new Entry(id, name, templateId, Map.copyOf(params), submitter, false);
        all.add(entry);
        save(all);
        return entry;
    }

    /** The template's entries in submission order: approved ones, plus pending ones when asked. */
    public static synchronized List<Entry> list(String templateId, boolean withPending) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : load()) {
            if (e.templateId().equals(templateId) && (e.approved() || withPending)) out.add(e);
        }
        return out;
    }

    /** Approves the entry, or removes it when rejected. Returns the entry, or null if there is none. */
    public static synchronized Entry review(int id, boolean approve) {
        List<Entry> all = load();
        for (int i = 0; i < all.size(); i++) {
            Entry e = all.get(i);
            if (e.id() != id) continue;
            if (approve) {
                // Records can't be changed, so approval puts a new entry at the same index, which
                // keeps submission order.
                all.set(i, new Entry(e.id(), e.name(), e.templateId(), e.params(), e.submitter(), true));
            } else {
                all.remove(i);
            }
            save(all);
            // This is the entry as it was before the review, so after an approval its approved()
            // is still false.
            return e;
        }
        return null;
    }

    private static List<Entry> load() {
        // Cleared on every load, so a later successful read allows saving again.
        unreadable = false;
        if (!Files.exists(file())) return new ArrayList<>();
        try {
            List<Entry> all = GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8),
                    new TypeToken<List<Entry>>() {}.getType());
            // An empty file or a JSON null parses to null. Copying into an ArrayList gives submit
            // and review a list they can add to and remove from.
            return all == null ? new ArrayList<>() : new ArrayList<>(all);
        } catch (Exception e) {
            LOGGER.warn("Couldn't read the spell library: {}", e.getMessage());
            unreadable = true;
            return new ArrayList<>();
        }
    }

    private static void save(List<Entry> all) {
        // On a read failure load returned an empty list. Saving it would overwrite the unreadable
        // file and drop every entry in it.
        if (unreadable) {
            LOGGER.warn("Not writing the spell library, its file couldn't be read");
            return;
        }
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(all), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Couldn't write the spell library: {}", e.getMessage());
        }
    }
}
