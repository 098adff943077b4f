package com.example.myspellsaddon.client;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.client.gui.SpellMakerScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * The Spell Maker's opener: one key mapping (K by default), registered on the MOD bus; a press,
 * seen on the next client tick, opens the Spell Maker.
 */
@Mod.EventBusSubscriber(modid = MySpellsAddon.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientKeys {
    /**
     * The two translation keys name the binding and its category on the controls screen. K is only
     * the default, and players may rebind it.
     */
    public static final KeyMapping OPEN_SPELL_MAKER = new KeyMapping("key.myspellsaddon.open_spell_maker",
            GLFW.GLFW_KEY_K, "key.categories.myspellsaddon");

    private ClientKeys() {}

    /** Registers the key mapping with the game's controls. */
    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SPELL_MAKER);
    }

    /** Checks the key on client ticks (FORGE bus). */
    @Mod.EventBusSubscriber(modid = MySpellsAddon.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Ticks {
        private Ticks() {}

        /** Opens the Spell Maker when the key was pressed and a player is in a world. */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so a press is acted on once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop drains every press queued since the last tick. Without a player, for
            // example on the title screen, presses are still used up but open nothing.
            while (OPEN_SPELL_MAKER.m_90859_()) {
                if (mc.f_91074_ != null) mc.m_91152_(new SpellMakerScreen());
            }
        }
    }
}
