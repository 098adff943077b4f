// Stand-in for the spellbook mod's spell container (io.redspace.ironsspellbooks.capabilities.magic.SpellContainer, spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

import java.util.ArrayList;
import java.util.List;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** The slots of a spell container and their NBT form. */
class SpellContainer implements ISpellContainerMutable {
    private final SpellData[] slots;
    /**
     * This stub only stores spellWheel and mustEquip for saving and copying, while the library's
     * container also exposes both through its interface.
     */
    private final boolean spellWheel;
    private final boolean mustEquip;

    SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellData[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    @Override
    public int getMaxSpellCount() {
        return slots.length;
    }

    @Override
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length && slots[index] != null ? slots[index] : SpellData.EMPTY;
    }

    @Override
    public int getIndexForSpell(AbstractSpell spell) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].getSpell() == spell) return i;
        }
        return -1;
    }

    @Override
    public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> out = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) out.add(new SpellSlot(slots[i], i));
        }
        return out;
    }

    @Override
    public ISpellContainerMutable mutableCopy() {
        SpellContainer copy = new SpellContainer(slots.length, spellWheel, mustEquip);
        System.arraycopy(slots, 0, copy.slots, 0, slots.length);
        return copy;
    }

    @Override
    public boolean removeSpellAtIndex(int index) {
        if (index < 0 || index >= slots.length || slots[index] == null) return false;
        slots[index] = null;
        return true;
    }

    @Override
    public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked) {
        if (spell == null || index < 0 || index >= slots.length || slots[index] != null || getIndexForSpell(spell) >= 0) return false;
        slots[index] = new SpellData(spell, level, locked);
        return true;
    }

    @Override
    public ISpellContainer toImmutable() {
        return mutableCopy();
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("maxSpells", slots.length);
        tag.m_128379_("spellWheel", spellWheel);
        tag.m_128379_("mustEquip", mustEquip);
        ListTag data = new ListTag();
        for (SpellSlot slot : getActiveSpells()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", slot.getSpell().getSpellId());
            entry.m_128405_("level", slot.getLevel());
            entry.m_128379_("locked", slot.spellData().isLocked());
            entry.m_128405_("index", slot.index());
            data.add(entry);
        }
        tag.m_128365_("data", data);
        return tag;
    }

    /** Reads a container; slots naming an unknown spell stay empty. */
    static SpellContainer load(CompoundTag tag) {
        SpellContainer c = new SpellContainer(tag.m_128451_("maxSpells"), tag.m_128471_("spellWheel"), tag.m_128471_("mustEquip"));
        ListTag data = tag.m_128437_("data", 10);
        for (int i = 0; i < data.size(); i++) {
            CompoundTag entry = data.m_128728_(i);
            c.addSpellAtIndex(SpellRegistry.getSpell(entry.m_128461_("id")), entry.m_128451_("level"),
                    entry.m_128451_("index"), entry.m_128471_("locked"));
        }
        return c;
    }
}
