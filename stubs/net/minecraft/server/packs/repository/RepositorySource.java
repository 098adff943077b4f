// Stand-in for net.minecraft.server.packs.repository.RepositorySource (Minecraft), not the real code.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Finds packs and hands each to the consumer. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> packs);
}
