// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft), not the real code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A world's saved data by name; the stand-in world lives in memory, so nothing is read from disk. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** The data under the name, made new when there is none yet. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> create.get());
    }
}
