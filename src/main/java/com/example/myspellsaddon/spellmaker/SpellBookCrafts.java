package com.example.myspellsaddon.spellmaker;

import com.example.myspellsaddon.spells.GenericTemplateSpell;

import io.redspace.ironsspellbooks.api.events.InscribeSpellEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.gui.inscription_table.InscriptionTableMenu;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stamps a spellbook with the crafted-scroll data of each crafted scroll inscribed into it, keyed by
 * spell id. {@link #onInscribe} stamps the book; {@link #onPlayerTick} restores that data to plain
 * template scrolls around an open inscription table, falling back to {@link CraftedSpellStore}.
 */
@Mod.EventBusSubscriber(modid = "myspellsaddon", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpellBookCrafts {
    private static final String NBT_KEY = "MSA_BookCrafts";

    private SpellBookCrafts() {}

    /** Stamps {@code spellId}'s crafted data onto the book. */
    public static void put(ItemStack book, String spellId, String templateId, ParamValues params) {
        // Reads the existing map, or a fresh empty one, so earlier entries for other spells are
        // kept; an entry for the same spell id is overwritten.
        CompoundTag all = book.m_41784_().m_128469_(NBT_KEY);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("template", templateId);
        entry.m_128365_("params", params.write());
        all.m_128365_(spellId, entry);
        // Written back because the compound obtained above is not attached to the stack when the
        // key was absent.
        book.m_41784_().m_128365_(NBT_KEY, all);
    }

    /**
     * Returns the book's crafted data for {@code spellId} only when its recorded template
     * matches {@code templateId}.
     */
    public static Optional<ParamValues> find(ItemStack book, String spellId, String templateId) {
        CompoundTag tag = book.m_41783_();
        if (tag == null || !tag.m_128441_(NBT_KEY)) return Optional.empty();
        CompoundTag entry = tag.m_128469_(NBT_KEY).m_128469_(spellId);
        // An absent spell entry reads as an empty compound; a template mismatch is treated as no
        // data so params from another template are never applied.
        if (entry.m_128456_() || !templateId.equals(entry.m_128461_("template"))) return Optional.empty();
        return Optional.of(ParamValues.read(entry.m_128469_("params")));
    }

    /**
     * While an inscription table is open, restores crafted data to unstamped template scrolls in its
     * result slot, on the cursor and in the player's inventory.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, server side only, since the restored NBT must come from server
        // state.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        if (!(player.f_36096_ instanceof InscriptionTableMenu menu)) return;
        ItemStack book = menu.getSpellBookSlot().m_7993_();
        restore(menu.getResultSlot().m_7993_(), book, player);
        // The stack held on the cursor.
        restore(menu.m_142621_(), book, player);
        // Scans only the main inventory list, not armour or offhand.
        for (ItemStack stack : player.m_150109_().f_35974_) restore(stack, book, player);
    }

    private static void restore(ItemStack stack, ItemStack book, ServerPlayer player) {
        // Only the mod's own scroll item is considered, and only while it carries no crafted data
        // yet, so already-stamped scrolls are left untouched.
        if (stack.m_41619_() || stack.m_41720_() != SpellMakerTemplates.scrollItem()) return;
        if (CraftedSpellData.hasData(stack) || !ISpellContainer.isSpellContainer(stack)) return;
        // Only the first spell slot is inspected; template scrolls are created holding a single
        // spell.
        SpellData only = ISpellContainer.get(stack).getSpellAtIndex(0);
        if (only == null || only == SpellData.EMPTY
                || !(only.getSpell() instanceof GenericTemplateSpell gts)) return;
        String id = gts.getSpellId();
        String templateId = gts.template().id();
        // The book's stamp takes precedence; the player's own store is used only when the book has
        // nothing for this spell and template.
        Optional<ParamValues> bookCrafts = book.m_41619_() ? Optional.empty()
                                                           : SpellBookCrafts.find(book, id, templateId);
        if (bookCrafts.isEmpty())
            bookCrafts = CraftedSpellStore.find(player, id, templateId);
        if (bookCrafts.isEmpty()) return;
        ParamValues params = bookCrafts.get();
        CraftedSpellData.write(stack, templateId, params);
        SpellIconUtil.setIconItem(stack, params.getRaw(SpellIconUtil.SCROLL_ICON_KEY, ""));
        String crafted = params.getRaw(SpellIconUtil.NAME_KEY, "");
        if (!crafted.isBlank()) stack.m_41714_(Component.m_237113_(crafted));
    }

    /**
     * Stamps a crafted scroll's data onto the book it is inscribed into. If the book already holds
     * this spell, the scroll is first moved to a free version of it and recorded as that slot's
     * configuration; with no version free, the inscription is cancelled.
     */
    @SubscribeEvent
    public static void onInscribe(InscribeSpellEvent event) {
        Player player = event.getEntity();
        // Client-side inscription events are ignored so the book is stamped only by the server.
        if (player.m_9236_().m_5776_()) return;
        if (!(player.f_36096_ instanceof InscriptionTableMenu menu)) return;
        ItemStack book = menu.getSpellBookSlot().m_7993_();
        ItemStack scroll = menu.getScrollSlot().m_7993_();
        // Scrolls without crafted data are inscribed normally and leave no stamp on the book.
        if (book.m_41619_() || !CraftedSpellData.hasData(scroll) || !ISpellContainer.isSpellContainer(book)) return;

        SpellData data = event.getSpellData();
        AbstractSpell poolSpell = data.getSpell();
        String spellId = poolSpell.getSpellId();
        String templateId = CraftedSpellData.readTemplateId(scroll);
        ParamValues params = CraftedSpellData.readValues(scroll);

        ISpellContainer container = ISpellContainer.get(book);

        // The book already holds this pool spell, so the scroll is moved to another version to
        // keep both configurations separate.
        if (container.getIndexForSpell(poolSpell) >= 0) {
            Set<String> taken = new HashSet<>();
            for (SpellSlot s : container.getActiveSpells()) taken.add(s.getSpell().getSpellId());
            AbstractSpell free = ScrollCrafting.freeSpellLike(spellId, taken);
            if (free == null) {
                // Cancelling stops the inscription entirely when all 50 versions are already
                // active in the book.
                event.setCanceled(true);
                player.m_5661_(
                        Component.m_237113_(
                                "This spellbook has no room left for another spell of this kind."), true);
                return;
            }
            // Move the scroll onto the free slot and record it as that slot's configuration.
            ISpellContainer.createScrollContainer(free, data.getLevel(), scroll);
            // The book is then stamped under the new version's id, not the original one.
            spellId = free.getSpellId();
            if (player instanceof ServerPlayer sp)
                ScrollCrafting.recordSlot(sp, spellId, templateId, params,
                        scroll.m_41788_() ? scroll.m_41786_().getString() : "");
        }

        // Stamped after any remapping so the entry's key matches the spell actually inscribed.
        put(book, spellId, templateId, params);
    }
}
