/*
 * Carries a Spell Maker configuration from the client to the server and turns it into a crafted
 * scroll. The server handler runs on the main thread, then takes one of two paths by `hand`:
 * `craftNew` makes a fresh scroll, and `rewriteHeld` replaces the crafted scroll in the given
 * hand. Each path returns null on success or an error text, which is shown to the sender. `encode`
 * and `decode` must keep the same field order.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.spellmaker.CraftedSpellData;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ScrollCrafting;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * The Spell Maker's Craft button (client to server): crafts the configured spell onto a new scroll
 * (hand -1), or rewrites the crafted scroll held in the main (0) or off (1) hand.
 */
public class CraftSpellPacket {
    private final String templateId;
    private final ParamValues values;
    private final String customName;
    private final int hand;
    private final int spellLevel;
    private final String scrollIconItemId;
    private final String spellIconItemId;

    public CraftSpellPacket(String templateId, ParamValues values, String customName, int hand, int spellLevel,
                            String scrollIconItemId, String spellIconItemId) {
        this.templateId = templateId;
        this.values = values;
        // Null strings become "" so that `encode` always has a string to write.
        this.customName = customName != null ? customName : "";
        this.hand = hand;
        this.spellLevel = spellLevel;
        this.scrollIconItemId = scrollIconItemId != null ? scrollIconItemId : "";
        this.spellIconItemId = spellIconItemId != null ? spellIconItemId : "";
    }

    public static void encode(CraftSpellPacket msg, FriendlyByteBuf buf) {
        // Each string is capped at 256 characters on both sides, and `decode` reads the fields in
        // exactly this order.
        buf.m_130072_(msg.templateId, 256);
        ModNetwork.writeMap(buf, msg.values.asMap());
        buf.m_130072_(msg.customName, 256);
        buf.writeInt(msg.hand);
        buf.writeInt(msg.spellLevel);
        buf.m_130072_(msg.scrollIconItemId, 256);
        buf.m_130072_(msg.spellIconItemId, 256);
    }

    public static CraftSpellPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so the reads follow the order `encode` wrote
        // them in.
        return new CraftSpellPacket(buf.m_130136_(256), new ParamValues(ModNetwork.readMap(buf)), buf.m_130136_(256),
                buf.readInt(), buf.readInt(), buf.m_130136_(256), buf.m_130136_(256));
    }

    public static void handle(CraftSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued for the server thread, and the packet is marked handled at once.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Any negative hand crafts a new scroll. Any other value rewrites a held one, and
            // every value besides 0 means the off hand.
            String error = msg.hand < 0 ? craftNew(player, msg) : rewriteHeld(player, msg);
            if (error != null) player.m_5661_(Component.m_237113_(error), true);
        });
        context.setPacketHandled(true);
    }

    private static String craftNew(ServerPlayer player, CraftSpellPacket msg) {
        String spellId = ScrollCrafting.craftAndGive(player, msg.templateId, msg.values.asMap(), msg.customName,
                msg.spellLevel, msg.scrollIconItemId, msg.spellIconItemId, player.m_7500_());
        // A null spell id is reported as every version of the spell already being in use.
        return spellId != null ? null : "Could not craft this spell: every version of it is already in use.";
    }

    /** Rewrites the held crafted scroll, keeping its spell unless the configuration needs another pool. */
    private static String rewriteHeld(ServerPlayer player, CraftSpellPacket msg) {
        InteractionHand hand = msg.hand == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = player.m_21120_(hand);
        Optional<SpellMakerTemplate> template = SpellMakerTemplates.get(msg.templateId);
        // Rewriting needs a known template and a held Spell Maker scroll that carries crafted
        // data; otherwise nothing changes.
        if (template.isEmpty() || held.m_41720_() != SpellMakerTemplates.scrollItem() || !CraftedSpellData.hasData(held)) {
            return "Hold the crafted scroll you want to rewrite.";
        }
        AbstractSpell spell = ISpellContainer.get(held).getSpellAtIndex(0).getSpell();
        Map<String, String> params = msg.values.asMap();
        String base = ScrollCrafting.basePoolKey(template.get(), params);
        // A trailing "_v" plus digits is stripped before comparing, so "x_v3" matches base "x" and
        // the scroll keeps its spell. A missing spell or another base claims a new pool slot.
        if (spell == null || !spell.getSpellId().replaceFirst("_v\\d+$", "").equals(base)) {
            spell = ScrollCrafting.claimPoolSlot(player, template.get(), params);
            if (spell == null) return "Could not craft this spell: every version of it is already in use.";
        }
        ItemStack scroll = ScrollCrafting.bindScroll(player, msg.templateId, spell, params, msg.customName,
                msg.spellLevel, msg.scrollIconItemId, msg.spellIconItemId, player.m_7500_());
        if (scroll == null) return "Could not craft this spell.";
        // The new scroll replaces the held stack in the same hand.
        player.m_21008_(hand, scroll);
        return null;
    }
}
