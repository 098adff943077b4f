// Stand-in for io.redspace.ironsspellbooks.IronsSpellbooks (spellbook mod), not the real code.
package io.redspace.ironsspellbooks;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The spellbook mod's start: the loader constructs it; it makes the spell registry and registers its items. */
@Mod(IronsSpellbooks.MODID)
public class IronsSpellbooks {
    public static final String MODID = "irons_spellbooks";

    public IronsSpellbooks() {
        SpellRegistry.REGISTRY.get();
        ItemRegistry.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
