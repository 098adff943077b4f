package com.example.myspellsaddon.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The player's own picker state on the client: favourite effects, recently picked effects and
 * custom tabs (named, ordered lists of template ids). Kept in {@code config/cc picker prefs.json},
 * read once and written on every change, so it survives a client restart.
 */
public final class PickerPrefs {

    /**
     * Every public method that touches the state is synchronized on the class, so load and save
     * always run under that lock.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /** How many recent picks are kept, newest first. */
    private static final int MAX_RECENTS = 10;

    /** The stored state, as written to the file. */
    private static final class Data {
        List<String> favorites = new ArrayList<>();
        List<String> recents = new ArrayList<>();
        LinkedHashMap<String, List<String>> tabs = new LinkedHashMap<>();
    }

    /**
     * Null until the first load; afterwards this one instance is used and written back.
     */
    private static Data data;
    /** Set when the file couldn't be read, so that save leaves it untouched. */
    private static boolean unreadable;

    private PickerPrefs() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("cc picker prefs.json");
    }

    /** The custom tabs in the player's order, each with its template ids (a copy). */
    public static synchronized Map<String, List<String>> tabs() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        // Each list is copied, so callers can't change the stored tabs without going through this
        // class.
        load().tabs.forEach((name, ids) -> out.put(name, List.copyOf(ids)));
        return out;
    }

    /** A tab name as stored: trimmed, inner runs of spaces made one; "" when nothing is left. */
    public static String cleanTabName(String raw) {
        // Any whitespace run, including tabs and newlines, becomes one space. For example, "  My
        // \t Tab " gives "My Tab".
        return raw == null ? "" : raw.trim().replaceAll("\\s+", " ");
    }

    /** Adds an empty tab at the end; false when the name is empty or already used. */
    public static synchronized boolean createTab(String name) {
        Data d = load();
        // The name is taken as given; callers pass it through cleanTabName first so that it
        // matches renameTab's rule.
        if (name == null || name.isEmpty() || d.tabs.containsKey(name)) return false;
        d.tabs.put(name, new ArrayList<>());
        save();
        return true;
    }

    /** Renames a tab in place under the cleaned new name; false when that is blank or already used. */
    public static synchronized boolean renameTab(String oldName, String rawNewName) {
        Data d = load();
        String name = cleanTabName(rawNewName);
        // A rename to the tab's own cleaned name fails here, because that name is already a key.
        if (name.isEmpty() || d.tabs.containsKey(name) || !d.tabs.containsKey(oldName)) return false;
        // The map is rebuilt because putting a new key into a LinkedHashMap would append it at the
        // end. Rebuilding keeps the renamed tab in its slot.
        LinkedHashMap<String, List<String>> renamed = new LinkedHashMap<>();
        d.tabs.forEach((tab, ids) -> renamed.put(tab.equals(oldName) ? name : tab, ids));
        d.tabs = renamed;
        save();
        return true;
    }

    /** Moves a tab up (-1) or down (+1) in the order; nothing happens past either end. */
    public static synchronized void moveTab(String name, int delta) {
        Data d = load();
        List<String> names = new ArrayList<>(d.tabs.keySet());
        int from = names.indexOf(name);
        // Example: with tabs [A, B, C], moving C by -1 gives from 2 and to 1, so the result is [A,
        // C, B].
        int to = from + delta;
        if (from < 0 || to < 0 || to >= names.size()) return;
        names.remove(from);
        names.add(to, name);
        LinkedHashMap<String, List<String>> moved = new LinkedHashMap<>();
        // The map is rebuilt in the new order, since a LinkedHashMap can't reorder its keys in
        // place.
        for (String tab : names) moved.put(tab, d.tabs.get(tab));
        d.tabs = moved;
        save();
    }

    /** Deletes a tab; the templates in it are untouched. */
    public static synchronized void deleteTab(String name) {
        // The file is written only when a tab was actually removed.
        if (load().tabs.remove(name) != null) save();
    }

    /** True when the tab holds the template. */
    public static synchronized boolean inTab(String tab, String templateId) {
        List<String> ids = load().tabs.get(tab);
        return ids != null && ids.contains(templateId);
    }

    /** Puts the template in the tab, or takes it out; true when it is now in. */
    public static synchronized boolean toggleInTab(String tab, String templateId) {
        List<String> ids = load().tabs.get(tab);
        if (ids == null) return false;
        // remove returns true when the id was there, so a second toggle takes it out. The list
        // never holds the same id twice.
        boolean added = !ids.remove(templateId);
        if (added) ids.add(templateId);
        save();
        return added;
    }

    /** The favourite template ids, in the order they were starred (a copy). */
    public static synchronized List<String> favorites() {
        return List.copyOf(load().favorites);
    }

    /** True when the template is a favourite. */
    public static synchronized boolean isFavorite(String templateId) {
        return load().favorites.contains(templateId);
    }

    /** Stars the template, or unstars it. */
    public static synchronized void toggleFavorite(String templateId) {
        Data d = load();
        if (!d.favorites.remove(templateId)) d.favorites.add(templateId);
        save();
    }

    /** The recently picked template ids, newest first (a copy). */
    public static synchronized List<String> recents() {
        return List.copyOf(load().recents);
    }

    /** Records a pick: the template moves to the front of the recents, the oldest drop off. */
    public static synchronized void recordPick(String templateId) {
        Data d = load();
        // Removing first means a repeated pick moves to the front instead of showing twice.
        d.recents.remove(templateId);
        d.recents.add(0, templateId);
        while (d.recents.size() > MAX_RECENTS) d.recents.remove(d.recents.size() - 1);
        save();
    }

    /** The state, read from the file the first time it is needed. */
    private static Data load() {
        if (data != null) return data;
        Path file = file();
        if (Files.exists(file)) {
            try {
                data = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Could not read {}: {}", file, e.toString());
                // Data falls back to empty. From now on save writes nothing, so the unreadable
                // file is kept as it was. Changes still apply in memory but are lost on restart.
                unreadable = true;
            }
        }
        if (data == null) data = new Data();
        return data;
    }

    private static void save() {
        if (unreadable) return;
        Path file = file();
        try {
            // This creates the config folder if it is missing. A failed write is only logged, and
            // the in-memory state stays as it is.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(data), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Could not write {}: {}", file, e.toString());
        }
    }
}
