/*
 * Asks the server to bind a spell into, or clear, one slot of the Class Core item in the sending
 * player's hand. The client sends a slot, a spell id and level, a clear flag, and optionally a
 * crafted template id with string parameters; encode and decode move these in one fixed order. On
 * the server thread, handle checks the sender, the held item and the slot index, edits a mutable
 * copy of the item's spell container, and writes it back. It also keeps ClassCoreItem's per-slot
 * crafted data in step: clears and normal binds remove it, and crafted binds set it.
 */
package com.example.myspellsaddon.network;

import com.example.myspellsaddon.item.ClassCoreItem;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.ScrollCrafting;

import io.redspace.ironsspellbooks.api.events.InscribeSpellEvent;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkEvent;

public class BindClassCoreSpellPacket {
    private final InteractionHand hand;
    private final int slotIndex;
    private final String spellId;
    private final int spellLevel;
    private final boolean clear;
    // When non-empty this bind is a player-crafted scroll being inscribed: the
    // template id plus its params are stored as crafted data for the slot.
    private final String craftedTemplateId;
    /**
     * Maps parameter names to raw string values. It feeds ParamValues both when recording a freed
     * spell and when storing the slot's crafted data.
     */
    private final Map<String, String> craftedParams;

    public BindClassCoreSpellPacket(InteractionHand hand, int slotIndex, String spellId, int spellLevel, boolean clear) {
        // Plain binds and clears carry an empty template id, so the handler takes its non-crafted
        // paths.
        this(hand, slotIndex, spellId, spellLevel, clear, "", Map.of());
    }

    public BindClassCoreSpellPacket(InteractionHand hand, int slotIndex, String spellId, int spellLevel, boolean clear,
                                    String craftedTemplateId, Map<String, String> craftedParams) {
        this.hand = hand;
        this.slotIndex = slotIndex;
        // Null strings and a null map are replaced with empty ones, so encode never has to write
        // null.
        this.spellId = spellId != null ? spellId : "";
        this.spellLevel = spellLevel;
        this.clear = clear;
        this.craftedTemplateId = craftedTemplateId != null ? craftedTemplateId : "";
        this.craftedParams = craftedParams != null ? craftedParams : Map.of();
    }

    public static void encode(BindClassCoreSpellPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.hand);
        buf.writeInt(msg.slotIndex);
        buf.m_130072_(msg.spellId, 256);
        buf.writeInt(msg.spellLevel);
        buf.writeBoolean(msg.clear);
        // The template id is limited to 64 characters, not the 256 used for the spell id, and
        // decode reads it with the same limit.
        buf.m_130072_(msg.craftedTemplateId, 64);
        // The entry count comes before the pairs. decode loops that many times, so a count of 0 or
        // less yields an empty map.
        buf.writeInt(msg.craftedParams.size());
        for (Map.Entry<String, String> e : msg.craftedParams.entrySet()) {
            buf.m_130072_(e.getKey(), 256);
            buf.m_130072_(e.getValue(), 32767);
        }
    }

    public static BindClassCoreSpellPacket decode(FriendlyByteBuf buf) {
        // The reads mirror encode field for field, so any change to one side needs the same change
        // on the other.
        InteractionHand hand = buf.m_130066_(InteractionHand.class);
        int slotIndex = buf.readInt();
        String spellId = buf.m_130136_(256);
        int spellLevel = buf.readInt();
        boolean clear = buf.readBoolean();
        String craftedTemplateId = buf.m_130136_(64);
        int n = buf.readInt();
        Map<String, String> craftedParams = new HashMap<>();
        for (int i = 0; i < n; i++) {
            craftedParams.put(buf.m_130136_(256), buf.m_130136_(32767));
        }
        return new BindClassCoreSpellPacket(hand, slotIndex, spellId, spellLevel, clear, craftedTemplateId, craftedParams);
    }

    public static void handle(BindClassCoreSpellPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Drops the request unless there is a sending player and m_20310_(2) passes for them.
            if (player == null || !player.m_20310_(2)) {
                return;
            }

            ItemStack stack = player.m_21120_(msg.hand);
            if (!(stack.m_41720_() instanceof ClassCoreItem)) {
                return;
            }

            // Runs before ISpellContainer.get, so the bounds check below reads the container after
            // initialisation.
            ClassCoreItem.ensureInitialized(stack);
            ISpellContainer container = ISpellContainer.get(stack);
            // Valid slots run from 0 to getMaxSpellCount()-1. For example, with 4 slots an index
            // of 4 or -1 is ignored without any message.
            if (msg.slotIndex < 0 || msg.slotIndex >= container.getMaxSpellCount()) {
                return;
            }

            // Every edit goes to this copy, and the item changes only when ISpellContainer.set
            // writes the copy back.
            ISpellContainerMutable mutable = container.mutableCopy();

            if (msg.clear) {
                mutable.removeSpellAtIndex(msg.slotIndex);
                ISpellContainer.set(stack, mutable.toImmutable());
                // Drop any crafted-scroll data tracking for this slot too.
                ClassCoreItem.setCraftedDataForSlot(stack, msg.slotIndex, null, null);
                return;
            }

            AbstractSpell spell = SpellRegistry.getSpell(msg.spellId);
            // An unknown spell id ends the request with no change and no message.
            if (spell == null) {
                return;
            }

            // A level of 0 or below becomes 1; there is no upper bound here.
            int level = Math.max(1, msg.spellLevel);
            SpellData spellData = new SpellData(spell, level);

            // Forge's post returns true when a listener cancels the event, which stops the bind
            // before anything is written.
            if (MinecraftForge.EVENT_BUS.post(new InscribeSpellEvent(player, spellData))) {
                return;
            }

            // A crafted scroll whose spell already sits in another slot takes a
            // free spell of the same kind instead, not used by any active slot.
            int existing = container.getIndexForSpell(spell);
            // The duplicate check reads the original container, and only crafted binds take this
            // branch. A normal bind of a spell already held in another slot goes straight to
            // addSpellAtIndex.
            if (existing >= 0 && existing != msg.slotIndex && !msg.craftedTemplateId.isEmpty()) {
                Set<String> used = new HashSet<>();
                // Collects the ids of spells in active slots so freeSpellLike can avoid them.
                for (SpellSlot slot : container.getActiveSpells()) {
                    used.add(slot.getSpell().getSpellId());
                }
                AbstractSpell freed = ScrollCrafting.freeSpellLike(spell.getSpellId(), used);
                if (freed == null) {
                    // The message is shown to the player, and the bind stops with the item and its
                    // crafted data untouched.
                    player.m_5661_(Component.m_237113_("This Class Core has no room left for another spell of this kind."), true);
                    return;
                }
                spell = freed;
                // ParamValues gets its own HashMap copy here, and a missing __spellName entry is
                // read as an empty string.
                ParamValues recorded = new ParamValues(new HashMap<>(msg.craftedParams));
                ScrollCrafting.recordSlot(player, spell.getSpellId(),
                        msg.craftedTemplateId, recorded, recorded.getRaw("__spellName", ""));
            }

            // Nothing is written to the item, and no crafted data changes, unless addSpellAtIndex
            // returns true.
            if (mutable.addSpellAtIndex(spell, level, msg.slotIndex, false)) {
                ISpellContainer.set(stack, mutable.toImmutable());
                if (msg.craftedTemplateId.isEmpty()) {
                    // Normal bind: drop stale crafted data recorded for this slot.
                    ClassCoreItem.setCraftedDataForSlot(stack, msg.slotIndex, null, null);
                } else {
                    // Crafted bind: record the template and params for this slot.
                    ClassCoreItem.setCraftedDataForSlot(stack, msg.slotIndex, msg.craftedTemplateId,
                            new ParamValues(msg.craftedParams).write());
                }
            }
        });
        // The packet is marked handled immediately, while the checks and edits above run later on
        // the server thread.
        context.setPacketHandled(true);
    }
}
