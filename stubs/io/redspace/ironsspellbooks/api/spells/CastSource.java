// Stand-in for io.redspace.ironsspellbooks.api.spells.CastSource (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

/** What a spell was cast from. */
public enum CastSource { SPELLBOOK, SCROLL, NONE }
