// Stand-in for net.minecraft.world.item.BlockItem (Minecraft), not the real code.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }
}
