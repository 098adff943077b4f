// Stand-in for net.minecraftforge.event.entity.living.LivingFallEvent (Forge), not the real code.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a living entity lands after a fall; canceling skips the fall damage. */
@Cancelable
public class LivingFallEvent extends LivingEvent {
    /**
     * Forge exposes these with getters and setters; this stub does not.
     */
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }
}
