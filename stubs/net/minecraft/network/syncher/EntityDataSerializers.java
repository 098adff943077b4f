// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft), not the real code.
package net.minecraft.network.syncher;

/** The value types an entity can sync. */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
