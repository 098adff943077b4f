// Stand-in for net.minecraft.ResourceLocationException (Minecraft), not the real code.
package net.minecraft.resources;

/** Thrown for an id with characters an id may not hold. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
