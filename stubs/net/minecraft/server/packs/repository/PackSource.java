// Stand-in for net.minecraft.server.packs.repository.PackSource (Minecraft), not the real code.
package net.minecraft.server.packs.repository;

/** Where a pack comes from; the stand-in keeps only its name. */
public interface PackSource {
    PackSource f_10528_ = () -> "built-in";

    /** The source's name (host/test read-out). */
    String name();
}
