// Stand-in for net.minecraft.sounds.SoundSource (Minecraft), not the real code.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
