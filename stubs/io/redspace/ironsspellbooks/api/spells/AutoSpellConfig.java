// Stand-in for io.redspace.ironsspellbooks.api.spells.AutoSpellConfig (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.spells;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a spell whose server config entry is made from its {@code DefaultConfig}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoSpellConfig {
}
