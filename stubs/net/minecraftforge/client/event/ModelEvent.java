// Stand-in for net.minecraftforge.client.event.ModelEvent (Forge), not the real code.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Events of the client's model loading, posted on the MOD bus at client load. */
public abstract class ModelEvent extends Event {
    /** Mods name extra models to load and bake besides the item models. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models = new LinkedHashSet<>();

        public void register(ResourceLocation model) {
            models.add(model);
        }

        /** The models registered (host entry point of the client load). */
        public Set<ResourceLocation> models() {
            return models;
        }
    }

    /** The freshly baked models, which mods may replace or wrap before the game takes them. */
    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ResourceLocation, BakedModel> getModels() {
            return models;
        }
    }

    /** The model manager has taken the baked models. */
    public static class BakingCompleted extends ModelEvent {
        private final ModelManager modelManager;

        public BakingCompleted(ModelManager modelManager) {
            this.modelManager = modelManager;
        }

        public Map<ResourceLocation, BakedModel> getModels() {
            return modelManager.models;
        }
    }
}
