// Stand-in for net.minecraft.core.particles.ParticleTypes (Minecraft), not the real code.
package net.minecraft.core.particles;

import com.mojang.serialization.Codec;

import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla particle types the mod names, registered under their vanilla ids. */
public class ParticleTypes {
    public static final SimpleParticleType f_123813_ = simple("explosion");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123797_ = simple("crit");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_175830_ = simple("electric_spark");
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_175827_ = simple("glow");
    public static final SimpleParticleType f_123758_ = simple("note");
    public static final SimpleParticleType f_123808_ = simple("enchanted_hit");
    public static final SimpleParticleType f_123772_ = simple("bubble_pop");
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter");
    public static final SimpleParticleType f_123809_ = simple("enchant");
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust",
            new ParticleType<>(false, DustParticleOptions.DESERIALIZER) {
                // This codec is empty in this stub; the game's dust codec encodes the colour and
                // scale.
                private final Codec<DustParticleOptions> codec = new Codec<>() {
                };

                @Override
                public Codec<DustParticleOptions> m_7652_() {
                    return codec;
                }
            });
    public static final SimpleParticleType f_123799_ = simple("dragon_breath");
    public static final SimpleParticleType f_123798_ = simple("damage_indicator");
    public static final SimpleParticleType f_123777_ = simple("campfire_cosy_smoke");
    public static final SimpleParticleType f_123769_ = simple("splash");
    public static final SimpleParticleType f_123766_ = simple("sweep_attack");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123756_ = simple("lava");
    public static final SimpleParticleType f_123753_ = simple("item_slime");
    public static final SimpleParticleType f_123750_ = simple("heart");
    public static final SimpleParticleType f_123747_ = simple("flash");
    public static final SimpleParticleType f_123746_ = simple("soul");
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame");

    static {
        // Ids the mod uses only as string defaults.
        for (String id : new String[] {"firework", "portal", "reverse_portal"}) simple(id);
    }

    /**
     * This stub registers every type with the limiter override off; the game registers explosion
     * and explosion_emitter with it on.
     */
    private static SimpleParticleType simple(String id) {
        return register(id, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistries.PARTICLE_TYPES.register("minecraft:" + id, type);
        return type;
    }
}
