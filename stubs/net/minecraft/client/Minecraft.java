// Stand-in for net.minecraft.client.Minecraft (Minecraft), not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.FileNotFoundException;
import java.io.InputStream;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: its level and its player once a player has joined, particles, textures, resources
 * (read from {@code assets/<namespace>/<path>} on the class path) and buffers. Host entry points:
 * {@link #tick()}, {@link #renderLevel(float)}, {@link #setPaused(boolean)}.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = location -> {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };
    private boolean paused;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Whether the game is paused. */
    public boolean m_91104_() {
        return paused;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** Host entry point: pauses or resumes the game. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Host entry point: one client tick, posting {@code ClientTickEvent} START then END. */
    public void tick() {
        if (f_91074_ != null) f_91074_.syncFromServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Host entry point: draws one frame of the world seen from the local player's eyes (nothing
     * when no player has joined), posting {@code RenderLevelStageEvent} for each stage.
     */
    public void renderLevel(float partialTick) {
        if (f_91074_ == null || f_91073_ == null) return;
        f_91074_.syncFromServer();
        Camera camera = new Camera();
        camera.follow(f_91074_);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), partialTick, camera));
    }
}
