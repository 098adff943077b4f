// Stand-in for io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

/** A spell container copy that can be edited, then written back with {@code ISpellContainer.set}. */
public interface ISpellContainerMutable extends ISpellContainer {
    /** Empties a slot; false when it was empty or out of range. */
    boolean removeSpellAtIndex(int index);

    /** Fills an empty slot; false when the slot is out of range or taken, or the spell is already in another slot. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked);

    ISpellContainer toImmutable();
}
