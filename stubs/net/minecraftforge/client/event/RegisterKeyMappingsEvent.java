// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Forge), not the real code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus of a client at load: mods add their key mappings to the game's controls. */
public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> CONTROLS = new ArrayList<>();

    /** Adds a key mapping to the controls. */
    public void register(KeyMapping mapping) {
        // Kept in a static list here; Forge adds to the game options' key mappings instead.
        CONTROLS.add(mapping);
    }

    /** Host entry point: the key mappings the mods added to the controls. */
    public static List<KeyMapping> controls() {
        return Collections.unmodifiableList(CONTROLS);
    }
}
