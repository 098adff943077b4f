// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft), not the real code.
package net.minecraft.world.level.block;

import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names or uses as default ids, registered under their vanilla ids. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(true, false));
    public static final Block f_50069_ = solid("stone");
    public static final Block f_50058_ = solid("glass");
    public static final Block f_50062_ = solid("sandstone");

    static {
        for (String id : ("beacon chain cobbled_deepslate cyan_concrete dispenser dragon_head glass_pane iron_block"
                + " iron_trapdoor light_blue_stained_glass lightning_rod magma_block note_block oak_planks prismarine"
                + " red_wool sea_lantern").split(" ")) {
            solid(id);
        }
        register("spruce_sapling", new Block(false, false));
        register("heavy_weighted_pressure_plate", new Block(false, false));
        // End rods get no collision here, so collider rays pass them and blocks may replace them;
        // Minecraft's end rod has a collision box.
        register("end_rod", new Block(false, false));
    }

    private static Block solid(String id) {
        return register(id, new Block(false, true));
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register("minecraft:" + id, block);
        return block;
    }
}
