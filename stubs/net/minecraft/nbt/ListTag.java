// Stand-in for net.minecraft.nbt.ListTag (Minecraft), not the real code.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An ordered list of tags. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public Tag get(int i) {
        return items.get(i);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Tag set(int i, Tag tag) {
        return items.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        // Accepts any type; the game throws on one unlike the list's.
        items.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return items.remove(i);
    }

    /** The compound at an index, or an empty one when it is not a compound. */
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The type id of the elements (0 when empty). */
    public byte m_7264_() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.m_6426_());
        return copy;
    }
}
