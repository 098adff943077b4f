// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft), not the real code.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept with a world, written to a tag when it is saved. */
public abstract class SavedData {
    private boolean dirty;

    /** Writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** Marks the data as changed since the last save. */
    public void m_77762_() {
        dirty = true;
    }
}
