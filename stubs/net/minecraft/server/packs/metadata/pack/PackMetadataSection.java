// Stand-in for net.minecraft.server.packs.metadata.pack.PackMetadataSection (Minecraft), not the real code.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/** The {@code pack} section of a pack's metadata: its description and format. */
public class PackMetadataSection {
    /** The serializer of this section. */
    public static final MetadataSectionSerializer<PackMetadataSection> f_10366_ = () -> "pack";

    private final Component description;
    private final int packFormat;

    public PackMetadataSection(Component description, int packFormat) {
        this.description = description;
        this.packFormat = packFormat;
    }

    public Component description() {
        return description;
    }

    public int packFormat() {
        return packFormat;
    }
}
