// Stand-in for net.minecraft.world.item.ItemStack (Minecraft), not the real code.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** A count of an item with an optional NBT tag; a custom name is kept in the tag under display/Name. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int newCount) {
        if (this != f_41583_) count = newCount;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public int m_41741_() {
        return item == null ? 64 : item.m_41459_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // Stores the name's plain text, whereas Minecraft stores it as a JSON text component, so
        // styling is lost and saved tags differ from the game's.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    public boolean m_41788_() {
        return tag != null && tag.m_128469_("display").m_128441_("Name");
    }

    public Component m_41786_() {
        // Reads that plain text back as a literal; Minecraft parses the stored JSON instead.
        return m_41788_() ? Component.m_237113_(tag.m_128469_("display").m_128461_("Name"))
                : m_41720_().m_7626_(this);
    }

    /** Whether two stacks hold the same item with equal tags. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_().m_7626_(this).getString();
    }
}
