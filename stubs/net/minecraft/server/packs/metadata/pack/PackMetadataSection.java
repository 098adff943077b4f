// Stand-in for net.minecraft.server.packs.metadata.pack.PackMetadataSection (Minecraft), not the real code.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/** The {@code pack} section of a pack's metadata; the stand-in only needs it to be there. */
public class PackMetadataSection {
    /** The serializer of this section. */
    public static final MetadataSectionSerializer<PackMetadataSection> f_10366_ = () -> "pack";

    /**
     * Drops both arguments; Minecraft keeps the description and pack format.
     */
    public PackMetadataSection(Component description, int packFormat) {
    }
}
