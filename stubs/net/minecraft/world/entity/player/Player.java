// Stand-in for net.minecraft.world.entity.player.Player (Minecraft), not the real code.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player, on either side: a name, an inventory, the open menu, and the messages shown to it. */
public abstract class Player extends LivingEntity {
    /** Every message shown to this player, in order (stand-in record for tests). */
    public final List<Component> messages = new ArrayList<>();
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        f_36096_ = f_36095_;
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    @Override
    public float m_20192_() {
        // Fixed here; Minecraft lowers it when crouching, swimming or sleeping.
        return 1.62f;
    }

    /** Whether the player is in creative mode; survival unless the host sets it on a server player. */
    public boolean m_7500_() {
        return false;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /** The selected hotbar stack or the offhand stack. */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        Inventory inv = m_150109_();
        return hand == InteractionHand.MAIN_HAND ? inv.m_36056_() : inv.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        Inventory inv = m_150109_();
        if (hand == InteractionHand.MAIN_HAND) inv.f_35974_.set(inv.f_35977_, stack);
        else inv.f_35976_.set(0, stack);
    }

    /** Throws a stack from the eyes into the world; returns the item entity, or null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean keepOwner) {
        if (stack.m_41619_()) return null;
        // Placed with no motion or pickup delay; Minecraft throws it forward with a 40-tick pickup
        // delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    /** Shows a message in chat or, when {@code actionBar}, above the hotbar. */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void m_213846_(Component message) {
        messages.add(message);
    }
}
