package com.example.myspellsaddon.spellmaker;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The 3D models a MODEL param can pick for an item draw. The stored mode is "" for the plain item
 * icon, {@code entity:<entity type id>} to draw that entity's model, or the id of a catalog entry.
 */
public final class ModelCatalog {

    /** Mode prefix naming an entity type whose model is drawn. */
    private static final String ENTITY_PREFIX = "entity:";

    /** One catalog model: its stored id, menu name and a line of description. */
    public record ModelEntry(String id, String displayName, String description) {}

    /**
     * Ids are kept in saved values and get takes the first match, so they must stay unique and
     * must not be renamed. List.of is immutable, so all() hands the list out directly.
     */
    private static final List<ModelEntry> ALL = List.of(
            new ModelEntry("trident", "Trident", "The thrown trident, point first"),
            new ModelEntry("arrow", "Arrow", "A flying arrow"),
            new ModelEntry("shield", "Shield", "A held shield, face out"),
            new ModelEntry("wither_skull", "Wither Skull", "The wither's flying skull"),
            new ModelEntry("shulker_bullet", "Shulker Bullet", "The shulker's homing bullet"),
            new ModelEntry("end_crystal", "End Crystal", "A spinning end crystal"),
            new ModelEntry("evoker_fangs", "Evoker Fangs", "Snapping fangs from the ground"),
            new ModelEntry("conduit", "Conduit", "The conduit's spinning shell"));

    private ModelCatalog() {}

    /** Every catalog model, in menu order. */
    public static List<ModelEntry> all() {
        return ALL;
    }

    /** The catalog entry with this id, if any. */
    public static Optional<ModelEntry> get(String mode) {
        // A linear scan. The empty mode and entity modes find no entry here.
        return ALL.stream().filter(entry -> entry.id().equals(mode)).findFirst();
    }

    /** The mode that draws the entity type's model. */
    public static String entityMode(ResourceLocation entityType) {
        // Example: minecraft:zombie gives entity:minecraft:zombie.
        return ENTITY_PREFIX + entityType;
    }

    /** The entity type an entity mode names, or null when the mode is not one (or not a valid id). */
    public static ResourceLocation entityTypeOf(String mode) {
        if (mode == null || !mode.startsWith(ENTITY_PREFIX)) return null;
        // Parsing yields null for an invalid id, so a malformed entity mode reads as no entity.
        return ResourceLocation.m_135820_(mode.substring(ENTITY_PREFIX.length()));
    }
}
