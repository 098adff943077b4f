// Stand-in for io.redspace.ironsspellbooks.registries.ItemRegistry (spellbook mod), not the real code.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The spellbook mod's items: the scroll and a spellbook with 12 slots. */
public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "irons_spellbooks");
    public static final RegistryObject<Item> SCROLL = ITEMS.register("scroll", Scroll::new);
    public static final RegistryObject<Item> NETHERITE_SPELL_BOOK = ITEMS.register("netherite_spell_book", () -> new SpellBook(12));
}
