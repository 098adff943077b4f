// Stand-in for net.minecraft.server.packs.PackResources (Minecraft), not the real code.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.resources.IoSupplier;

/** The files of one resource or data pack. */
public interface PackResources extends AutoCloseable {
    /** A file at the pack's root, or null. */
    IoSupplier<InputStream> m_8017_(String... path);

    /** A resource of a type, or null when the pack does not have it. */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** Hands every resource under {@code namespace:path/} to the output. */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** The namespaces the pack has resources in. */
    Set<String> m_5698_(PackType type);

    /** A section of the pack's metadata, or null. */
    <T> T m_5550_(MetadataSectionSerializer<T> serializer);

    /** The pack's id. */
    String m_5542_();

    @Override
    void close();

    /** Receives listed resources. */
    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
