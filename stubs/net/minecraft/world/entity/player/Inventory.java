// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft), not the real code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's items: 36 main slots (0-8 the hotbar), 4 armor, 1 offhand, and the selected hotbar slot. */
public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = slots(36);
    public final List<ItemStack> f_35975_ = slots(4);
    public final List<ItemStack> f_35976_ = slots(1);
    public final Player f_35978_;
    public int f_35977_;

    public Inventory(Player player) {
        f_35978_ = player;
    }

    private static List<ItemStack> slots(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** Puts a stack into the first slot that takes it: one with the same item and tag, then an empty one. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Stacking here scans only the main slots, in order, while Minecraft's Inventory first
        // tries the selected hotbar slot and then the offhand before scanning the main slots.
        for (ItemStack s : f_35974_) {
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_()) return true;
            }
        }
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return listFor(slot).get(indexIn(slot));
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        listFor(slot).set(indexIn(slot), stack);
    }

    private List<ItemStack> listFor(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private static int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }
}
