// Stand-in for io.redspace.ironsspellbooks.api.spells.ISpellContainer (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

import java.util.List;

import io.redspace.ironsspellbooks.item.SpellBook;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Numbered spell slots kept in an item stack's NBT (key {@value #SPELL_SLOT_CONTAINER}). A spellbook
 * stack counts as a container even before anything is written to it.
 */
public interface ISpellContainer {
    String SPELL_SLOT_CONTAINER = "ISB_Spells";

    int getMaxSpellCount();

    /** The spell in a slot, or {@link SpellData#EMPTY}. */
    SpellData getSpellAtIndex(int index);

    /** The slot holding this spell, or -1. */
    int getIndexForSpell(AbstractSpell spell);

    /** The filled slots, in index order. */
    List<SpellSlot> getActiveSpells();

    /** How many slots are filled. */
    default int getActiveSpellCount() {
        return getActiveSpells().size();
    }

    ISpellContainerMutable mutableCopy();

    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }

    static boolean isSpellContainer(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(SPELL_SLOT_CONTAINER) || stack.m_41720_() instanceof SpellBook;
    }

    /** The stack's container; an empty one with no slots when the stack is none. */
    static ISpellContainer get(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(SPELL_SLOT_CONTAINER)) return SpellContainer.load(tag.m_128469_(SPELL_SLOT_CONTAINER));
        if (stack.m_41720_() instanceof SpellBook book) return new SpellContainer(book.getMaxSpellSlots(), true, true);
        return new SpellContainer(0, false, false);
    }

    static void set(ItemStack stack, ISpellContainer container) {
        stack.m_41784_().m_128365_(SPELL_SLOT_CONTAINER, ((SpellContainer) container).save());
    }

    /** Makes the stack a one-slot container holding the spell, replacing what it held. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        SpellContainer container = new SpellContainer(1, false, false);
        container.addSpellAtIndex(spell, spellLevel, 0, false);
        set(stack, container);
        return container;
    }
}
