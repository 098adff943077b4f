// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (Minecraft), not the real code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

/** Makes the renderer of an entity type when the client loads its resources. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer may use: the dispatcher, the item and block renderers. */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemRenderer itemRenderer;
        private final BlockRenderDispatcher blockRenderer;

        public Context(EntityRenderDispatcher dispatcher, ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderer) {
            this.dispatcher = dispatcher;
            this.itemRenderer = itemRenderer;
            this.blockRenderer = blockRenderer;
        }

        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        public ItemRenderer m_174025_() {
            return itemRenderer;
        }

        public BlockRenderDispatcher m_234597_() {
            return blockRenderer;
        }
    }
}
