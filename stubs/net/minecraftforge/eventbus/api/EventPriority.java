// Stand-in for net.minecraftforge.eventbus.api.EventPriority (Forge), not the real code.
package net.minecraftforge.eventbus.api;

/** Handler order, first to last. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
