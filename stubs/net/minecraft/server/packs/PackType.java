// Stand-in for net.minecraft.server.packs.PackType (Minecraft), not the real code.
package net.minecraft.server.packs;

/** What a pack holds: the client's assets or the server's data. */
public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
