// Stand-in for io.redspace.ironsspellbooks.api.registry.SpellRegistry (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.api.registry;

import java.util.function.Supplier;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * The spell registry {@code irons_spellbooks:spells}, a Forge registry the loader fills like the others.
 * Mods add spells with {@code DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, modid)}.
 */
public class SpellRegistry {
    public static final ResourceLocation SPELL_REGISTRY_KEY = new ResourceLocation("irons_spellbooks", "spells");
    private static final IForgeRegistry<AbstractSpell> SPELLS = ForgeRegistries.create(SPELL_REGISTRY_KEY);
    public static final Supplier<IForgeRegistry<AbstractSpell>> REGISTRY = () -> SPELLS;

    /** The spell with this id ({@code namespace:path}), or null when there is none. */
    public static AbstractSpell getSpell(String id) {
        // An unknown id gives null here; the mod gives its none spell instead.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl == null ? null : SPELLS.getValue(rl);
    }
}
