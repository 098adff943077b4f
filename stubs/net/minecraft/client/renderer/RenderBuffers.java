// Stand-in for net.minecraft.client.renderer.RenderBuffers (Minecraft), not the real code.
package net.minecraft.client.renderer;

/** The client's vertex buffers. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** The buffers for things drawn in the world. */
    public MultiBufferSource.BufferSource m_110104_() {
        return bufferSource;
    }
}
