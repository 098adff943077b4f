package com.example.myspellsaddon.spellmaker.script;

import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.network.ScriptTemplateSyncPacket;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Owns user-authored templates. Each gets a JSON file in {@code config/cc spell templates/}
 * ({@link #dir}); saving writes the file and registers a {@link ScriptTemplate} with
 * {@link SpellMakerTemplates}. Loaded on the server and {@link ScriptTemplateSyncPacket synced}
 * to every player.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScriptTemplates {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Insertion-ordered, so all() and the sync list keep load order; guarded by the class lock via
     * the synchronized methods.
     */
    private static final Map<String, ScriptTemplateDef> DEFS = new LinkedHashMap<>();

    private ScriptTemplates() {}

    // Example templates shipped with the mod (one file each under this resource folder, plus an
    // index.txt listing them). They are copied into the config folder once.
    private static final String EXAMPLES = "/data/myspellsaddon/template_examples/";
    // Marker that says the example templates were already installed into the folder. While it
    // exists they are not written again; to reinstall them, delete this file.
    private static final String EXAMPLES_MARKER = ".examples_installed_v1";

    /** The shipped example templates, in index order; a bad file is skipped with a warning. */
    public static List<ScriptTemplateDef> examples() {
        List<ScriptTemplateDef> out = new ArrayList<>();
        // Splits on any line break; blank lines are skipped, and a missing index gives "" and so
        // no examples.
        for (String name : readResource(EXAMPLES + "index.txt").split("\\R")) {
            String json = name.isBlank() ? "" : readResource(EXAMPLES + name.trim() + ".json");
            // A missing resource reads as "" and is skipped without a warning.
            if (json.isEmpty()) continue;
            try {
                out.add(ScriptTemplateDef.parse(json));
            } catch (Exception e) {
                LOGGER.warn("Bad example template {}: {}", name, e.getMessage());
            }
        }
        return out;
    }

    private static String readResource(String path) {
        try (InputStream in = ScriptTemplates.class.getResourceAsStream(path)) {
            return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes the example files into the folder unless the marker is already there, then writes
     * the marker. Any file already in the folder wins.
     */
    private static void installExamplesOnce(Path dir) throws IOException {
        Path marker = dir.resolve(EXAMPLES_MARKER);
        // Checked first so examples the user deleted are not restored on every start.
        if (Files.exists(marker)) return;
        for (ScriptTemplateDef d : examples()) {
            Path file = dir.resolve(d.id + ".json");
            // Never overwrites an existing file with the same id, so user edits survive.
            if (!Files.exists(file))
                Files.writeString(file, d.toJsonString(), StandardCharsets.UTF_8);
        }
        // Written only after all examples, so a write failure leaves no marker and the install is
        // retried next start.
        Files.writeString(marker, "Example templates were installed. Delete this file to "
                + "reinstall any you deleted.\n", StandardCharsets.UTF_8);
    }

    /** The folder template JSON files are read from / written to. */
    public static Path dir() {
        return FMLPaths.CONFIGDIR.get().resolve("cc spell templates");
    }

    /** Copies of every loaded template spec. */
    public static synchronized List<ScriptTemplateDef> all() {
        List<ScriptTemplateDef> out = new ArrayList<>();
        DEFS.values().forEach(d -> out.add(d.copy()));
        return out;
    }

    /** JSON text of every loaded template, for syncing to a client. */
    public static synchronized List<String> jsonList() {
        List<String> out = new ArrayList<>();
        DEFS.values().forEach(d -> out.add(d.toJsonString()));
        return out;
    }

    /** Installs one spec into the registry (building its executable template). Returns whether
     *  it was accepted: false on an invalid spec or when the registry refuses it. */
    private static synchronized boolean install(ScriptTemplateDef def) {
        // Validated again here because the sync and disk paths reach install() without going
        // through save().
        if (def.problem() != null) return false;
        if (!SpellMakerTemplates.putCustom(new ScriptTemplate(def))) return false;
        // Only added after the registry accepts it, so DEFS never holds a spec without a
        // registration.
        DEFS.put(def.id, def);
        return true;
    }

    private static synchronized void uninstall(String id) {
        DEFS.remove(id);
        SpellMakerTemplates.removeCustom(id);
    }

    /** Wipes everything and rebuilds from the folder. Server start. */
    public static synchronized void loadFromDisk() {
        // Iterates a copy because uninstall() removes from DEFS during the loop.
        for (String id : new ArrayList<>(DEFS.keySet())) uninstall(id); // also removes old registrations
        Path dir = dir();
        try {
            Files.createDirectories(dir);
            installExamplesOnce(dir);
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : files) {
                    try {
                        ScriptTemplateDef def = ScriptTemplateDef.parse(Files.readString(file, StandardCharsets.UTF_8));
                        // A failed install is reported with the spec's problem, or otherwise as a
                        // clash with a built-in id.
                        if (!install(def)) LOGGER.warn("Skipped template file {}: {}", file.getFileName(),
                                def.problem() != null ? def.problem() : "its id belongs to a built-in template");
                    } catch (Exception e) {
                        LOGGER.warn("Couldn't read template file {}: {}", file.getFileName(), e.getMessage());
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Couldn't read the template folder: {}", e.getMessage());
        }
    }

    /** Saves a template: validates, writes {@code <id>.json}, and (re)registers it. Returns the
     *  error, or null on success. */
    public static synchronized String save(ScriptTemplateDef def) {
        String err = def.problem();
        if (err != null) return err;
        // Checked before writing, so a built-in id never gets a file that would be refused on
        // every later load.
        if (SpellMakerTemplates.isBuiltIn(def.id))
            return "\"" + def.id + "\" is a built-in template's id; pick another";
        try {
            Files.createDirectories(dir());
            Files.writeString(dir().resolve(def.id + ".json"), def.toJsonString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "couldn't write the file (" + e.getMessage() + ")";
        }
        // The file is already written at this point, so a refused registration still leaves it on
        // disk.
        return install(def) ? null : "couldn't register it";
    }

    /** Deletes a template and its file. Returns the error, or null on success (or already gone). */
    public static synchronized String delete(String id) {
        // Same id pattern as problem(), so the resolved path stays inside the folder.
        if (id == null || !id.matches("[a-z0-9_]{1,40}")) return "bad id";
        try {
            // A missing file counts as success; the registration is removed either way.
            Files.deleteIfExists(dir().resolve(id + ".json"));
        } catch (IOException e) {
            return "couldn't delete the file (" + e.getMessage() + ")";
        }
        uninstall(id);
        return null;
    }

    /** Applies a synced set, replacing whatever was registered. */
    public static synchronized void applySync(List<String> jsons) {
        // Clears everything before applying, so templates absent from the sync are dropped; an
        // install refused here is not logged.
        for (String id : new ArrayList<>(DEFS.keySet())) uninstall(id);
        for (String json : jsons) {
            try {
                install(ScriptTemplateDef.parse(json));
            } catch (Exception e) {
                LOGGER.warn("Couldn't read a synced template: {}", e.getMessage());
            }
        }
    }

    /** Pushes the current templates to every connected player. */
    public static void broadcast() {
        // Sends only what is in DEFS now; callers broadcast after save or delete for clients to
        // see the change.
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new ScriptTemplateSyncPacket(jsonList()));
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        loadFromDisk();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Each joining player gets the full current list.
        if (event.getEntity() instanceof ServerPlayer player)
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ScriptTemplateSyncPacket(jsonList()));
    }
}
