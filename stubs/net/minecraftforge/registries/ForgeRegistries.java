// Stand-in for net.minecraftforge.registries.ForgeRegistries (Forge), not the real code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

/** The game's registries; the vanilla entries are filled in by {@code Bootstrap.m_135870_()}. */
public class ForgeRegistries {
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type");

    private static <V> IForgeRegistry<V> create(String name) {
        IForgeRegistry<V> registry = new ForgeRegistry<>(new ResourceLocation("minecraft", name));
        ALL.add(registry);
        return registry;
    }

    /** Every registry, in the order the loader fills them. */
    public static List<IForgeRegistry<?>> all() {
        return Collections.unmodifiableList(ALL);
    }
}
