// Stand-in for net.minecraft.server.packs.repository.Pack (Minecraft), not the real code.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

/** A pack that can be opened: its id and where it goes in the order. */
public class Pack {
    private final String id;
    private final ResourcesSupplier resources;
    private final Position position;

    private Pack(String id, ResourcesSupplier resources, Position position) {
        this.id = id;
        this.resources = resources;
        this.position = position;
    }

    /** Opens the pack once to read its metadata and makes the pack; null when it has no {@code pack} section. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources,
                                 PackType type, Position position, PackSource source) {
        try (PackResources opened = resources.open(id)) {
            if (opened.m_5550_(PackMetadataSection.f_10366_) == null) return null;
        }
        // The title, required flag, type and source are dropped here; Minecraft's Pack keeps them.
        return new Pack(id, resources, position);
    }

    public String id() {
        return id;
    }

    /** Opens the pack's files. */
    public PackResources open() {
        return resources.open(id);
    }

    public Position position() {
        return position;
    }

    /** Opens a pack's files by id. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    /** Where a pack goes in the order: above or below the others. */
    public enum Position {
        TOP,
        BOTTOM
    }
}
