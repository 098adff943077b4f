// Stand-in for net.minecraft.locale.Language (Minecraft), not the real code.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The translations in use: every {@code assets/<namespace>/lang/en_us.json} found in the class
 * path's folders, read on first use.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    /** The current language. */
    public static synchronized Language m_128107_() {
        if (instance == null) instance = load();
        return instance;
    }

    /** The text for a key, or the key itself when there is none. */
    public String m_6834_(String key) {
        return entries.getOrDefault(key, key);
    }

    /** Whether the key has a text. */
    public boolean m_6722_(String key) {
        return entries.containsKey(key);
    }

    private static Language load() {
        Language language = new Language();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only folders are read here, so lang files inside jars are skipped; the game
                // reads those too.
                if (!"file".equals(url.getProtocol())) continue;
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Paths.get(url.toURI()))) {
                    for (Path ns : namespaces) {
                        Path file = ns.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                                language.entries.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return language;
    }
}
