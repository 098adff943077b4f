// Stand-in for net.minecraft.world.item.CreativeModeTab (Minecraft), not the real code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * A creative inventory tab: a title, an icon and a generator that fills its items each time the
 * client builds the tabs' contents (see {@link CreativeModeTabs}).
 */
public class CreativeModeTab {
    /** Fills a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    /** Where a generator puts the items. */
    @FunctionalInterface
    public interface Output {
        /** accept: adds an item to the tab. */
        void m_246342_(ItemStack stack);
    }

    /** What the tab is built for (the stand-in carries nothing). */
    public static final class ItemDisplayParameters {
        ItemDisplayParameters() {
        }
    }

    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> items = new ArrayList<>();

    private CreativeModeTab(Builder b) {
        this.title = b.title;
        this.icon = b.icon;
        this.generator = b.generator;
    }

    /** builder. */
    public static Builder m_257815_() {
        return new Builder();
    }

    /** Host entry point: builds the items again, as the client does on joining a world. */
    public void buildContents() {
        items.clear();
        // Any stack is accepted here; Minecraft throws when a stack's count is not 1 or the same
        // stack is added twice.
        generator.m_257865_(new ItemDisplayParameters(), items::add);
    }

    /** Host entry point: the items of the last build. */
    public List<ItemStack> displayItems() {
        return Collections.unmodifiableList(items);
    }

    /** Builds a tab. */
    public static class Builder {
        private Component title = Component.m_237113_("");
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> { };

        /** title. */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** icon. */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems. */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build. */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
