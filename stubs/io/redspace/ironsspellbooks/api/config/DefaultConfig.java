// Stand-in for io.redspace.ironsspellbooks.api.config.DefaultConfig (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

/** A spell's default settings, set through a builder chain. */
public class DefaultConfig {
    public SpellRarity minRarity = SpellRarity.COMMON;
    public ResourceLocation schoolResource;
    public int maxLevel = 1;
    public double cooldownInSeconds;

    public DefaultConfig setMinRarity(SpellRarity rarity) {
        minRarity = rarity;
        return this;
    }

    public DefaultConfig setSchoolResource(ResourceLocation school) {
        schoolResource = school;
        return this;
    }

    public DefaultConfig setMaxLevel(int level) {
        maxLevel = level;
        return this;
    }

    public DefaultConfig setCooldownSeconds(double seconds) {
        cooldownInSeconds = seconds;
        return this;
    }

    /**
     * Brigadier's build rejects a config whose attributes are not all set, but this stub returns
     * it unchecked.
     */
    public DefaultConfig build() {
        return this;
    }
}
