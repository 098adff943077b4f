// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft), not the real code.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

/** The data of one particle: its type and what it carries. */
public interface ParticleOptions {
    ParticleType<?> m_6012_();

    void m_7711_(FriendlyByteBuf buf);

    String m_5942_();

    /** Reads the options of a type from command text or from the network. */
    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        T m_6507_(ParticleType<T> type, FriendlyByteBuf buf);
    }
}
