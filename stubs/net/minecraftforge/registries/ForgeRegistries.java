// Stand-in for net.minecraftforge.registries.ForgeRegistries (Forge), not the real code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The game's registries; the vanilla entries are filled in by {@code Bootstrap.m_135870_()}. */
public class ForgeRegistries {
    private static final List<IForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create("mob_effect");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type");

    private static <V> IForgeRegistry<V> create(String name) {
        return create(new ResourceLocation("minecraft", name));
    }

    /** Makes a registry; other mods' registries (the spellbook mod's spells) are made here too, after the vanilla ones. */
    public static synchronized <V> IForgeRegistry<V> create(ResourceLocation name) {
        IForgeRegistry<V> registry = new ForgeRegistry<>(name);
        ALL.add(registry);
        return registry;
    }

    /** Every registry, in the order the loader fills them. */
    public static List<IForgeRegistry<?>> all() {
        return Collections.unmodifiableList(ALL);
    }
}
