package com.example.myspellsaddon.item;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Class Core: a spell container of the spellbook mod, cast from the hand or worn in a Curios
 * slot. Next to its spells it keeps, per slot, the Spell Maker template and params of a crafted spell.
 */
public class ClassCoreItem extends Item implements ICurioItem {
    /** Spell slots of a core. */
    public static final int SLOTS = 10;
    /**
     * Records live under this root key, one per slot, keyed by the slot number as text ("0" to
     * "9").
     */
    private static final String CRAFTED_KEY = "myspellsaddon_crafted_slots";

    public ClassCoreItem() {
        // Stack size 1, so each stack's NBT holds one core's data.
        super(new Item.Properties().m_41487_(1));
    }

    /** Gives the stack an empty spell container if it has none yet. */
    public static void ensureInitialized(ItemStack stack) {
        // A container is created only when missing, so an existing one keeps its spells.
        if (!ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer.set(stack, ISpellContainer.create(SLOTS, true, false));
        }
    }

    /** Records the crafted template and params of {@code slot}; a null template clears the slot's record. */
    public static void setCraftedDataForSlot(ItemStack stack, int slot, String templateId, CompoundTag params) {
        String key = Integer.toString(slot);
        // Clearing never creates a tag. A stack with no tag or no record stays untouched.
        if (templateId == null) {
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128441_(CRAFTED_KEY)) tag.m_128469_(CRAFTED_KEY).m_128473_(key);
            return;
        }
        CompoundTag all = stack.m_41784_().m_128469_(CRAFTED_KEY);
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("template", templateId);
        // Null params are stored as an empty compound.
        entry.m_128365_("params", params != null ? params : new CompoundTag());
        all.m_128365_(key, entry);
        // Written back: the compound read above is a detached new one when the key was absent.
        stack.m_41784_().m_128365_(CRAFTED_KEY, all);
    }

    /** The crafted template id recorded for {@code slot}, or null. */
    public static String getCraftedTemplateIdForSlot(ItemStack stack, int slot) {
        CompoundTag entry = entry(stack, slot);
        // A missing template key yields null, not "".
        return entry.m_128441_("template") ? entry.m_128461_("template") : null;
    }

    /** The crafted params recorded for {@code slot}; empty when none. */
    public static CompoundTag getCraftedParamsForSlot(ItemStack stack, int slot) {
        // A missing entry yields a detached empty compound, so writing into it changes nothing on
        // the stack.
        return entry(stack, slot).m_128469_("params");
    }

    private static CompoundTag entry(ItemStack stack, int slot) {
        CompoundTag tag = stack.m_41783_();
        // Reads never add a tag to the stack.
        return tag == null ? new CompoundTag() : tag.m_128469_(CRAFTED_KEY).m_128469_(Integer.toString(slot));
    }
}
