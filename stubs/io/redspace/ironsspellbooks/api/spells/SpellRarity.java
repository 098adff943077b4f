// Stand-in for io.redspace.ironsspellbooks.api.spells.SpellRarity (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

/** How rare a spell is, lowest first. */
public enum SpellRarity { COMMON, UNCOMMON, RARE, EPIC, LEGENDARY }
