// Stand-in for net.minecraftforge.api.distmarker.Dist (Forge), not the real code.
package net.minecraftforge.api.distmarker;

/** The physical side. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
