// Stand-in for top.theillusivec4.curios.api.CuriosApi (Curios), not the real code.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Gives each living entity its curio slots; an entity starts with none. */
public class CuriosApi {
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    public static synchronized LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Every entity gets slots here, whereas Curios gives an empty optional for entities
        // without curios.
        ICuriosItemHandler inventory = INVENTORIES.computeIfAbsent(entity, e -> new Inventory());
        return LazyOptional.of(() -> inventory);
    }

    /** One entity's slots: a slot type id and a stack for each. */
    private static final class Inventory implements ICuriosItemHandler, IItemHandlerModifiable {
        private final List<String> ids = new ArrayList<>();
        private final List<ItemStack> stacks = new ArrayList<>();

        @Override
        public IItemHandlerModifiable getEquippedCurios() {
            return this;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            int seen = 0;
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).equals(identifier) && seen++ == index) {
                    stacks.set(i, stack);
                    return;
                }
            }
            // Missing slots of the type are made here, padded with empty stacks, whereas Curios
            // ignores slots the entity lacks.
            for (; seen < index; seen++) {
                ids.add(identifier);
                stacks.add(ItemStack.f_41583_);
            }
            ids.add(identifier);
            stacks.add(stack);
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }
    }
}
