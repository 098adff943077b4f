// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft), not the real code.
package net.minecraft.core.particles;

import org.joml.Vector3f;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

/** A dust particle: an RGB colour (0..1 each) and a scale. */
public class DustParticleOptions implements ParticleOptions {
    /** Reads {@code r g b scale} from command text or four floats from the network. */
    static final ParticleOptions.Deserializer<DustParticleOptions> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public DustParticleOptions m_5739_(ParticleType<DustParticleOptions> type, StringReader reader)
                throws CommandSyntaxException {
            float[] f = new float[4];
            // This stub skips any run of spaces and parses the next space-free token, unlike the
            // game, which expects exactly one space before each number.
            for (int i = 0; i < 4; i++) f[i] = readFloat(reader);
            return new DustParticleOptions(new Vector3f(f[0], f[1], f[2]), f[3]);
        }

        @Override
        public DustParticleOptions m_6507_(ParticleType<DustParticleOptions> type, FriendlyByteBuf buf) {
            return new DustParticleOptions(new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()), buf.readFloat());
        }
    };

    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = Math.max(0.01f, Math.min(4.0f, scale));
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() {
        return ParticleTypes.f_123805_;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeFloat(color.x());
        buf.writeFloat(color.y());
        buf.writeFloat(color.z());
        buf.writeFloat(scale);
    }

    @Override
    public String m_5942_() {
        // This stub prints each full float, where the game formats every number to two decimals.
        return "minecraft:dust " + color.x() + " " + color.y() + " " + color.z() + " " + scale;
    }

    private static float readFloat(StringReader reader) throws CommandSyntaxException {
        while (reader.canRead() && reader.peek() == ' ') reader.skip();
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String token = reader.getString().substring(start, reader.getCursor());
        try {
            return Float.parseFloat(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number: " + token, reader.getString(), start);
        }
    }
}
