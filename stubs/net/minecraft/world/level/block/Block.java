// Stand-in for net.minecraft.world.level.block.Block (Minecraft), not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block, with its one state. */
public class Block {
    private final BlockState defaultState;

    /** A block; {@code air} for nothing, {@code collision} when it stops movement. */
    public Block(boolean air, boolean collision) {
        defaultState = new BlockState(this, air, collision);
    }

    /** The block an item places, or air. */
    public static Block m_49814_(Item item) {
        return item instanceof BlockItem blockItem ? blockItem.m_40614_() : Blocks.f_50016_;
    }

    public BlockState m_49966_() {
        return defaultState;
    }
}
