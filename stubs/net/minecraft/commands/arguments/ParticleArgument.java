// Stand-in for net.minecraft.commands.arguments.ParticleArgument (Minecraft), not the real code.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Reads the particle of a {@code /particle} command: a type id, then that type's own options. */
public class ParticleArgument {
    public static ParticleOptions readParticle(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        ResourceLocation id = ResourceLocation.m_135818_(reader);
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(id);
        if (type == null) throw new CommandSyntaxException("Unknown particle: " + id, reader.getString(), start);
        return read(reader, type);
    }

    private static <T extends ParticleOptions> T read(StringReader reader, ParticleType<T> type) throws CommandSyntaxException {
        return type.m_123743_().m_5739_(type, reader);
    }
}
