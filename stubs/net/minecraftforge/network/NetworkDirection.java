// Stand-in for net.minecraftforge.network.NetworkDirection (Forge), not the real code.
package net.minecraftforge.network;

/** Which way a play message travels. */
public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
