package com.example.myspellsaddon.spellmaker;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** The template id and param values a crafted spell item carries in its stack tag. */
public final class CraftedSpellData {
    private static final String TEMPLATE_KEY = "MSA_Template";
    private static final String PARAMS_KEY = "MSA_Params";

    private CraftedSpellData() {}

    /** True when the stack carries crafted data. */
    public static boolean hasData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Only the template key decides, so a stack that carries params but no template counts as
        // having no crafted data.
        return tag != null && tag.m_128441_(TEMPLATE_KEY);
    }

    /** The crafted template id, or "" when the stack has none. */
    public static String readTemplateId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(TEMPLATE_KEY);
    }

    /** The crafted values, empty when the stack has none. */
    public static ParamValues readValues(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A null tag gives empty values. A tag without the params key reads back as an empty
        // compound, which also gives empty values.
        return ParamValues.read(tag == null ? null : tag.m_128469_(PARAMS_KEY));
    }

    /** Stores the template id and values on the stack, replacing earlier data. */
    public static void write(ItemStack stack, String templateId, ParamValues values) {
        // Creates the tag when the stack has none, so this works on a plain stack. Other keys in
        // the tag are left alone.
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TEMPLATE_KEY, templateId);
        tag.m_128365_(PARAMS_KEY, values.write());
    }
}
