// Stand-in for net.minecraft.resources.ResourceKey (Minecraft), not the real code.
package net.minecraft.resources;

/** The id of an entry together with the id of the registry it belongs to. */
public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    /** Stand-in constructor: a key in the named registry. */
    public ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
