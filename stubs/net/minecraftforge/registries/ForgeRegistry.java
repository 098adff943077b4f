// Stand-in for net.minecraftforge.registries.ForgeRegistry (Forge), not the real code.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry kept in insertion order, with a reverse map by identity. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return name;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        byKey.put(key, value);
        keyOf.put(value, key);
    }

    @Override
    public void register(String key, V value) {
        // A key without a namespace falls into minecraft here, whereas Forge adds the loading
        // mod's id.
        register(new ResourceLocation(key), value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        // An unknown id gives null here, whereas Forge's defaulted registries, such as blocks and
        // items, give their default.
        return key == null ? null : byKey.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keyOf.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Map<ResourceKey<V>, V> entries = new LinkedHashMap<>();
        byKey.forEach((key, value) -> entries.put(new ResourceKey<>(name, key), value));
        return Collections.unmodifiableSet(entries.entrySet());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
