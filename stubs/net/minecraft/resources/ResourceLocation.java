// Stand-in for net.minecraft.resources.ResourceLocation (Minecraft), not the real code.
package net.minecraft.resources;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;

/** A namespaced id, {@code namespace:path}; the namespace defaults to "minecraft". */
public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> f_135803_ = new Codec<>() {
    };

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // One message covers both parts here; in Minecraft the message says whether the namespace
        // or the path holds the bad character.
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    private static String namespaceOf(String id) {
        int i = id.indexOf(':');
        return i > 0 ? id.substring(0, i) : "minecraft";
    }

    private static String pathOf(String id) {
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    private static boolean validNamespace(String s) {
        if (s.isEmpty()) return false;
        for (char c : s.toCharArray()) {
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        for (char c : s.toCharArray()) {
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    /** Parses an id, or gives null when it is not a valid one. */
    public static ResourceLocation m_135820_(String id) {
        // A null id gives null here; in Minecraft a null id is not caught by this parse and
        // throws.
        if (id == null) return null;
        try {
            return new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            return null;
        }
    }

    /** Reads an id from command text. */
    public static ResourceLocation m_135818_(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowedInId(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        try {
            return new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid ID", reader.getString(), start);
        }
    }

    private static boolean isAllowedInId(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    public String m_135827_() {
        return namespace;
    }

    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
