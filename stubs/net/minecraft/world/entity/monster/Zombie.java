// Stand-in for net.minecraft.world.entity.monster.Zombie (Minecraft), not the real code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A zombie: the hostile mob the tests spawn ({@code EntityType.f_20501_}). */
public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }
}
