// Stand-in for net.minecraft.nbt.Tag (Minecraft), not the real code.
package net.minecraft.nbt;

/** A value kept in NBT; only compounds and lists are tag objects here, plain values live inside them. */
public interface Tag {
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    /** The type id (10 = compound, 9 = list). */
    byte m_7060_();

    /** A deep copy. */
    Tag m_6426_();
}
