// Stand-in for net.minecraft.world.entity.player.Player (Minecraft), not the real code.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player, on either side. */
public abstract class Player extends LivingEntity {
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
