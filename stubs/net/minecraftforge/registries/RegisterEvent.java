// Stand-in for net.minecraftforge.registries.RegisterEvent (Forge), not the real code.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus once for each registry, so deferred entries can be added to it. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
