// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft), not the real code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A world's saved data by name. The stand-in keeps no files: the tags saved by the world's last
 * run are handed in when the world is reopened.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;

    /** A storage holding the tags the world saved when it last closed (empty for a new world). */
    public DimensionDataStorage(Map<String, CompoundTag> saved) {
        this.saved = saved;
    }

    /** The data under the name: loaded from its saved tag the first time, made new when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> saved.containsKey(n) ? load.apply(saved.get(n)) : create.get());
    }

    /** Host entry point of closing the world: each data written to a tag of its own, by name. */
    public Map<String, CompoundTag> save() {
        Map<String, CompoundTag> tags = new HashMap<>(saved);
        // Writes every loaded data, dirty or not; Minecraft saves only data marked dirty.
        cache.forEach((name, data) -> tags.put(name, data.m_7176_(new CompoundTag()).m_6426_()));
        return tags;
    }
}
