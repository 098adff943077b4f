// Stand-in for io.redspace.ironsspellbooks.api.spells.CastType (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

/** How a spell is cast: at once, after a charge, or held. */
public enum CastType { NONE, INSTANT, LONG, CONTINUOUS }
