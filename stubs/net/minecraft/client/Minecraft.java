// Stand-in for net.minecraft.client.Minecraft (Minecraft), not the real code.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The client: its level and its player once a player has joined, particles, textures, resources
 * (read from {@code assets/<namespace>/<path>} on the class path) and buffers. Host entry points:
 * {@link #tick()}, {@link #renderLevel(float)}; for screens
 * {@link #pressKey}, {@link #holdKey}, {@link #click}, {@link #scroll}, {@link #type}, {@link #renderScreen()}.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final List<PackResources> resourcePacks = new ArrayList<>();
    private final ResourceManager resourceManager = location -> {
        for (PackResources pack : resourcePacks) {
            IoSupplier<InputStream> found = pack.m_214146_(PackType.CLIENT_RESOURCES, location);
            if (found != null) return found.get();
        }
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        InputStream in = Minecraft.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(location.toString());
        return in;
    };
    /** The open screen, or null in game. */
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    private final Set<Integer> heldKeys = new HashSet<>();
    private double mouseX = -1;
    private double mouseY = -1;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is told it was removed, the new one is built for a 640x360 window. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        // A null screen stays null here; the game shows the title screen instead when no level is
        // loaded.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, 640, 360);
    }

    /** Host entry point: holds down (or lets go of) a key such as Shift (340) or Ctrl (341). */
    public void holdKey(int glfwKey, boolean held) {
        if (held) heldKeys.add(glfwKey);
        else heldKeys.remove(glfwKey);
    }

    /** Whether the host holds this key down. */
    public boolean isKeyHeld(int glfwKey) {
        return heldKeys.contains(glfwKey);
    }

    private int modifiers() {
        // GLFW modifier bits: Shift 1, Ctrl 2, Alt 4 (keys 342, 346). Super, Caps Lock and Num
        // Lock bits are never set here.
        return (Screen.m_96638_() ? 1 : 0) | (Screen.m_96637_() ? 2 : 0) | (isKeyHeld(342) || isKeyHeld(346) ? 4 : 0);
    }

    /**
     * Host entry point: presses and lets go of a key. With a screen open the screen gets it
     * ({@code keyPressed}); in game each key mapping on that key counts a click.
     */
    public boolean pressKey(int glfwKey) {
        if (f_91080_ != null) return f_91080_.m_7933_(glfwKey, 0, modifiers());
        KeyMapping.click(glfwKey);
        return true;
    }

    /** Host entry point: a mouse click at a screen point (press, then release); whether the screen used it. */
    public boolean click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        if (f_91080_ == null) return false;
        boolean used = f_91080_.m_6375_(x, y, button);
        if (f_91080_ != null) f_91080_.m_6348_(x, y, button);
        return used;
    }

    /** Host entry point: turns the mouse wheel over a screen point (positive = up). */
    public boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** Host entry point: types the text, one character at a time, into the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) f_91080_.m_5534_(c, modifiers());
        }
    }

    /** Host entry point: draws the open screen once, with the mouse where it last was; the graphics hold what was drawn. */
    public GuiGraphics renderScreen() {
        GuiGraphics graphics = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(graphics, (int) mouseX, (int) mouseY, 0f);
        return graphics;
    }

    /** Whether the game is paused: the stand-in never pauses. */
    public boolean m_91104_() {
        return false;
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

    /** The baked models, filled at client load. */
    public ModelManager m_91304_() {
        return modelManager;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** The entity renderers, made at client load. */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /**
     * Host entry point of the client load: the resource packs mods added, read before the mods'
     * own resources on the class path; the earlier packs are closed.
     */
    public void setResourcePacks(List<PackResources> packs) {
        resourcePacks.forEach(PackResources::close);
        resourcePacks.clear();
        resourcePacks.addAll(packs);
    }

    /** Host entry point: one client tick, posting {@code ClientTickEvent} START then END. */
    public void tick() {
        if (f_91074_ != null) f_91074_.syncFromServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) f_91061_.m_107388_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Host entry point: draws one frame of the world seen from the local player's eyes (nothing
     * when no player has joined): each entity with a renderer at its place relative to the camera,
     * then the particles, then posts {@code RenderLevelStageEvent}. The game's own entity types
     * have no renderers in the stand-in, so they are not drawn.
     */
    public void renderLevel(float partialTick) {
        if (f_91074_ == null || f_91073_ == null) return;
        f_91074_.syncFromServer();
        Camera camera = new Camera();
        camera.follow(f_91074_);
        Vec3 eye = camera.m_90583_();
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        // Every entity is drawn, the local player included; the game skips the camera's own entity
        // in first person and anything outside the view.
        for (Entity entity : f_91073_.allEntities()) {
            if (entityRenderDispatcher.m_114382_(entity) == null) continue;
            // Every entity gets full-bright light 0xF000F0 here; the game uses the light at each
            // entity's position.
            entityRenderDispatcher.m_114384_(entity, entity.m_20185_() - eye.f_82479_, entity.m_20186_() - eye.f_82480_,
                    entity.m_20189_() - eye.f_82481_, entity.m_146908_(), partialTick, new PoseStack(), buffers, 0xF000F0);
        }
        buffers.m_109911_();
        f_91061_.render(buffers, camera, partialTick);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), partialTick, camera));
    }
}
