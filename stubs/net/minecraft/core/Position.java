// Stand-in for net.minecraft.core.Position (Minecraft), not the real code.
package net.minecraft.core;

/** A point in the world given by three coordinates. */
public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
