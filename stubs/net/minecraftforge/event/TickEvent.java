// Stand-in for net.minecraftforge.event.TickEvent (Forge), not the real code.
package net.minecraftforge.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted at the START and END of each server, player and client tick. */
public class TickEvent extends Event {
    /** Which end of the tick. */
    public enum Phase { START, END }

    /**
     * Only the phase is carried here; Forge's tick events also carry a type and a side.
     */
    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** Around one server tick. */
    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) {
            super(phase);
        }
    }

    /** Around one player's tick. */
    public static class PlayerTickEvent extends TickEvent {
        public final Player player;

        public PlayerTickEvent(Phase phase, Player player) {
            super(phase);
            this.player = player;
        }
    }

    /** Around one client tick. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
