// Stand-in for net.minecraft.tags.TagKey (Minecraft), not the real code.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * A named tag. The real members come from data packs; here each tag is made with its member
 * ids and answers {@link #contains}, which the stand-ins use to test membership.
 */
public final class TagKey<T> {
    /**
     * Keys compare by identity here; the game compares registry and id.
     */
    private final ResourceLocation location;
    private final Set<ResourceLocation> members;

    public TagKey(ResourceLocation location, Set<ResourceLocation> members) {
        this.location = location;
        this.members = Set.copyOf(members);
    }

    /** Stand-in entry point: whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return members.contains(id);
    }

    @Override
    public String toString() {
        return "#" + location;
    }
}
