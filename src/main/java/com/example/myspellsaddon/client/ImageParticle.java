package com.example.myspellsaddon.client;

import com.example.myspellsaddon.particle.ImageParticleOptions;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A picture from {@code config/cc particle images} drawn as a camera-facing quad in its own
 * texture, keeping the picture's proportions, tinted by the options' colour and faded out at the
 * end of its life. A picture is loaded once, when its first particle spawns; a name without a
 * picture spawns no particle.
 */
public class ImageParticle extends Particle {
    /**
     * Vertices are already camera-relative (the camera position is subtracted), so no further
     * transform is needed.
     */
    private static final Matrix4f IDENTITY = new Matrix4f();
    /**
     * Keeps loaded pictures by name and is never cleared. A name whose loading failed is not
     * stored, so loading is tried again at each spawn.
     */
    private static final Map<String, Picture> PICTURES = new HashMap<>();

    /** A loaded picture: its texture and its width over its height. */
    private record Picture(ResourceLocation texture, float aspect) {
    }

    private final Picture picture;
    private final float halfSize;

    protected ImageParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
                            Picture picture, ImageParticleOptions options) {
        super(level, x, y, z);
        this.picture = picture;
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.f_172258_ = 0.96f;
        // Lives 20 to 29 ticks.
        this.f_107225_ = 20 + this.f_107223_.m_188503_(10);
        // A scale of 1 gives a quad 0.5 high; its width is that height times the picture's aspect.
        this.halfSize = 0.25f * options.scale();
        int rgb = options.color();
        // The colour is read as 0xRRGGBB, and higher bits are ignored. For example, 0xFF8000 gives
        // red 1, green about 0.5 and blue 0.
        this.m_107253_(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    @Override
    public void m_5989_() {
        // After the base update, alpha at five sixths of life is 0.5.
        super.m_5989_();
        // Fully opaque for the first two thirds of its life, then fading out.
        this.f_107230_ = Math.min(1f, 3f * (1f - (float) this.f_107224_ / this.f_107225_));
    }

    /** Draws itself into its picture's own buffer and ends that batch at once: its sheet is CUSTOM. */
    @Override
    public void m_5744_(VertexConsumer ignored, Camera camera, float partialTick) {
        // Uses the game's shared buffer source rather than the consumer passed in, so each picture
        // can use its own texture. Each particle costs one draw.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = RenderType.m_110497_(picture.texture());
        VertexConsumer out = buffers.m_6299_(type);
        Vec3 cam = camera.m_90583_();
        // Blends the previous and current positions by the partial tick, then subtracts the camera
        // position.
        float x = (float) (this.f_107209_ + (this.f_107212_ - this.f_107209_) * partialTick - cam.f_82479_);
        float y = (float) (this.f_107210_ + (this.f_107213_ - this.f_107210_) * partialTick - cam.f_82480_);
        float z = (float) (this.f_107211_ + (this.f_107214_ - this.f_107211_) * partialTick - cam.f_82481_);
        // The horizontal half-extent is scaled by the aspect. For example, a 64×32 picture at
        // scale 1 is 1.0 wide and 0.5 high.
        Vector3f left = new Vector3f(camera.m_252775_()).mul(halfSize * picture.aspect());
        Vector3f up = new Vector3f(camera.m_253028_()).mul(halfSize);
        int light = this.m_6355_(partialTick);
        // Corners counter-clockwise from the bottom left as seen from the camera: {left, up, u, v}.
        float[][] corners = {{1, -1, 0, 1}, {-1, -1, 1, 1}, {-1, 1, 1, 0}, {1, 1, 0, 0}};
        for (float[] c : corners) {
            out.m_252986_(IDENTITY, x + left.x * c[0] + up.x * c[1], y + left.y * c[0] + up.y * c[1],
                            z + left.z * c[0] + up.z * c[1])
                    .m_85950_(this.f_107227_, this.f_107228_, this.f_107229_, this.f_107230_)
                    .m_7421_(c[2], c[3]).m_85969_(light);
            out.m_5752_();
        }
        // Ending the batch here draws the quad at once, before the next particle reuses the
        // buffer.
        buffers.m_109912_(type);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107433_;
    }

    /**
     * The loaded picture of a name, loading it on first use; null when no picture has that name.
     * Any format ImageIO reads is turned into PNG for the game's image loader.
     */
    private static Picture picture(String name) {
        // A cached picture is reused, so each file is read and uploaded only once.
        Picture known = PICTURES.get(name);
        if (known != null) return known;
        for (ImageParticleAtlas.Image image : ImageParticleAtlas.images()) {
            if (!image.name().equals(name)) continue;
            try {
                // ImageIO gives null for a format it cannot read, and then no picture is made.
                BufferedImage source = ImageIO.read(image.file().toFile());
                if (source == null) break;
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(source, "png", png);
                // Names come from ImageParticleAtlas.nameOf, which keeps only characters allowed
                // in an id.
                ResourceLocation texture = new ResourceLocation("myspellsaddon", "image_particle/" + name);
                // The image is re-encoded as PNG so the game's loader can read any format ImageIO
                // reads.
                Minecraft.m_91087_().m_91097_().m_118495_(texture, new DynamicTexture(NativeImage.m_271751_(png.toByteArray())));
                // Width over height; for example, 64×32 gives 2.
                Picture loaded = new Picture(texture, (float) source.getWidth() / source.getHeight());
                PICTURES.put(name, loaded);
                return loaded;
            } catch (Exception e) {
                // Any failure means no particle now, and a retry on the next spawn.
                break;
            }
        }
        return null;
    }

    /** Makes image particles; a name without a picture gives none. */
    public static class Provider implements ParticleProvider<ImageParticleOptions> {
        @Override
        public Particle m_6966_(ImageParticleOptions options, ClientLevel level,
                                double x, double y, double z, double dx, double dy, double dz) {
            Picture picture = picture(options.image());
            // A null particle means nothing spawns.
            return picture == null ? null : new ImageParticle(level, x, y, z, dx, dy, dz, picture, options);
        }
    }
}
