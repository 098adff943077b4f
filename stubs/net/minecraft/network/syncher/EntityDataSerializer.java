// Stand-in for net.minecraft.network.syncher.EntityDataSerializer (Minecraft), not the real code.
package net.minecraft.network.syncher;

/** How a synched value of type T is sent; both sides share one JVM here, so it only names the type. */
public interface EntityDataSerializer<T> {
}
