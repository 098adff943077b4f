// Stand-in for io.redspace.ironsspellbooks.api.spells.SpellSlot (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

/** A filled slot of a spell container. */
public record SpellSlot(SpellData spellData, int index) {
    public AbstractSpell getSpell() {
        return spellData.getSpell();
    }

    public int getLevel() {
        return spellData.getLevel();
    }
}
