// Stand-in for net.minecraftforge.client.event.EntityRenderersEvent (Forge), not the real code.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

/** Events about entity renderers, posted on the MOD bus at client load. */
public abstract class EntityRenderersEvent extends Event {
    /** Mods name the renderer provider of each of their entity types; a later one replaces an earlier one. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }

        /** The providers registered, by entity type (host entry point of the client load). */
        public Map<EntityType<?>, EntityRendererProvider<?>> providers() {
            return providers;
        }
    }
}
