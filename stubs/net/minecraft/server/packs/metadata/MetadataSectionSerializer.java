// Stand-in for net.minecraft.server.packs.metadata.MetadataSectionSerializer (Minecraft), not the real code.
package net.minecraft.server.packs.metadata;

/** Names one section of a pack's metadata and the type it reads as; the stand-in reads no JSON. */
public interface MetadataSectionSerializer<T> {
    /** The section's name in {@code pack.mcmeta}. */
    String sectionName();
}
