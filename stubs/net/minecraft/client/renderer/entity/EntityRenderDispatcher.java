// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher (Minecraft), not the real code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

/**
 * The renderer of each entity type, made from the registered providers at client load. The
 * stand-in has no renderers of its own for the game's entity types: those have none here.
 */
public class EntityRenderDispatcher {
    /** The renderer of each entity type (host/test read-out). */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /** How many times each renderer has drawn an entity (host/test read-out). */
    public final Map<EntityRenderer<?>, Integer> renderCounts = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();

    /**
     * Host entry point of the client load: makes one renderer per registered provider, replacing
     * the earlier renderers.
     */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, mc.m_91291_(), mc.m_91289_());
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.m_174009_(context)));
    }

    /** The camera's rotation, for things drawn facing the camera (no rotation in the stand-in). */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** The renderer for an entity's type, or null when it has none. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Draws an entity through its type's renderer at x, y, z relative to the pose. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack pose, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.m_6095_());
        pose.m_85836_();
        // Only x, y, z are applied, unlike Minecraft, which also adds the renderer's render offset
        // and draws shadow and flames.
        pose.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        pose.m_85849_();
        renderCounts.merge(renderer, 1, Integer::sum);
    }
}
