// Stand-in for net.minecraft.client.gui.components.Whence (Minecraft), not the real code.
package net.minecraft.client.gui.components;

/** Where a cursor move counts from. */
public enum Whence {
    ABSOLUTE, RELATIVE, END
}
