// Stand-in for net.minecraft.world.item.Items (Minecraft), not the real code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla items the mod names or uses as default ids, registered under their vanilla ids.
 * Items of the blocks in {@link Blocks} are block items.
 */
public class Items {
    /** Loads the blocks first, so block items find their block. */
    private static final Block AIR = Blocks.f_50016_;
    public static final Item f_41852_ = blockItem("air");
    public static final Item f_42452_ = item("snowball", 16);
    public static final Item f_42585_ = item("blaze_rod", 64);

    static {
        for (String id : ("amethyst_shard bone book clock echo_shard feather glow_ink_sac heart_of_the_sea iron_ingot"
                + " nether_star prismarine_shard red_dye slime_ball spectral_arrow sweet_berries fire_charge lead")
                .split(" ")) {
            item(id, 64);
        }
        for (String id : "crossbow fishing_rod iron_axe iron_boots iron_sword netherite_axe".split(" ")) {
            item(id, 1);
        }
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            if (!ForgeRegistries.ITEMS.containsKey(id)) blockItem(id.m_135815_());
        }
    }

    private static Item item(String id, int stackSize) {
        return register(id, new Item(new Item.Properties().m_41487_(stackSize)));
    }

    private static Item blockItem(String id) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id));
        return register(id, new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register("minecraft:" + id, item);
        return item;
    }
}
