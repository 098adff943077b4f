// Stand-in for io.redspace.ironsspellbooks.api.spells.SpellData (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

import java.util.Objects;

/** A spell at a level; {@link #EMPTY} stands for an empty slot. */
public class SpellData {
    public static final SpellData EMPTY = new SpellData(null, 0);

    private final AbstractSpell spell;
    private final int level;
    private final boolean locked;

    public SpellData(AbstractSpell spell, int level) {
        this(spell, level, false);
    }

    public SpellData(AbstractSpell spell, int level, boolean locked) {
        this.spell = spell;
        this.level = level;
        this.locked = locked;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData d && d.spell == spell && d.level == level && d.locked == locked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spell, level, locked);
    }
}
