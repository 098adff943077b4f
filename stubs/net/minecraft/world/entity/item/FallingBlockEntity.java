// Stand-in for net.minecraft.world.entity.item.FallingBlockEntity (Minecraft), not the real code.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block that falls (0.04 a tick, drag 0.98) and is placed where it lands; it is dropped after
 * 600 ticks in the air. {@code f_31942_} counts its ticks.
 */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50062_.m_49966_();
    public int f_31942_;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Turns the block at a position into a falling block: the block leaves the world, the entity joins it. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.f_20450_, level);
        entity.blockState = state;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    public BlockState m_31983_() {
        return blockState;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_31942_++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_9236_().f_46443_) return;
        if (m_20096_()) {
            m_9236_().m_7731_(m_20183_(), blockState, 3);
            m_146870_();
        } else if (f_31942_ > 600) {
            // Removed without dropping anything; Minecraft drops the block as an item here when
            // drops are on.
            m_146870_();
        }
    }
}
