// Stand-in for net.minecraftforge.common.util.LazyOptional (Forge), not the real code.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** A capability value that is made on first use, or is absent. */
public class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /**
     * Never turns false in this stub; Forge's also goes false after invalidate().
     */
    public boolean isPresent() {
        return supplier != null;
    }

    /** The value as an {@link Optional}, made now if needed. */
    public Optional<T> resolve() {
        if (supplier == null) return Optional.empty();
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }
}
