// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (Minecraft), not the real code.
package net.minecraft.network.syncher;

/** The key of one synched value of an entity class. */
public class EntityDataAccessor<T> {
    EntityDataAccessor() {
    }
}
