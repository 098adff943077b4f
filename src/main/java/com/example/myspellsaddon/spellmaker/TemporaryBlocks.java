package com.example.myspellsaddon.spellmaker;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks a spell puts into the world for a while, remembering what was there to put it back. */
public class TemporaryBlocks {
    private final ServerLevel level;
    /** Position to {before, placed}. */
    private final Map<BlockPos, BlockState[]> placed = new LinkedHashMap<>();

    /** Temporary blocks in {@code level}. */
    public TemporaryBlocks(ServerLevel level) {
        this.level = level;
    }

    /** Places {@code state} where there is air or a replaceable plant; false (nothing placed) otherwise. */
    public boolean place(BlockPos pos, BlockState state) {
        // The position is recorded only when this check passes, so a refused placement leaves
        // nothing to revert.
        BlockState before = level.m_8055_(pos);
        if (!before.m_60795_() && !before.m_247087_()) return false;
        // The first recorded "before" is kept, so placing again at the same position still reverts
        // to what stood there before the first placement.
        placed.putIfAbsent(pos, new BlockState[] {before, state});
        // Revert compares against the latest placed state, so it must be updated on every
        // placement.
        placed.get(pos)[1] = state;
        return level.m_7731_(pos, state, 3);
    }

    /** Puts back what was there before, where the placed block is still standing. */
    public void revertAll() {
        placed.forEach((pos, states) -> {
            // The comparison is by identity. A position whose block has changed since placement is
            // left as it is.
            if (level.m_8055_(pos) == states[1]) level.m_7731_(pos, states[0], 3);
        });
        // Once cleared, a second call does nothing.
        placed.clear();
    }
}
