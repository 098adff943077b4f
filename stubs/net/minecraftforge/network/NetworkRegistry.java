// Stand-in for net.minecraftforge.network.NetworkRegistry (Forge), not the real code.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Makes network channels. Both sides run in this JVM, so versions always match. */
public class NetworkRegistry {
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        // The version arguments are ignored here, unlike Forge, which compares them on connection.
        return new SimpleChannel(name);
    }
}
