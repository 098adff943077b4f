package com.example.myspellsaddon.spellmaker;

import net.minecraft.world.item.ItemStack;

/** Marks on crafted spell items. */
public final class LockedSpellUtil {
    private static final String CREATIVE_OVERRIDE_KEY = "MSA_CreativeOverride";

    private LockedSpellUtil() {}

    /** Marks the scroll as crafted with the creative override. */
    public static void markCreativeOverride(ItemStack stack) {
        // Creates the stack's tag when absent. Other keys in the tag stay as they are.
        stack.m_41784_().m_128379_(CREATIVE_OVERRIDE_KEY, true);
    }
}
