// Stand-in for net.minecraft.core.Registry (Minecraft), not the real code.
package net.minecraft.core;

/** A registry of game objects; here only named as the type behind registry keys (the entries live in Forge's registries). */
public interface Registry<T> {
}
