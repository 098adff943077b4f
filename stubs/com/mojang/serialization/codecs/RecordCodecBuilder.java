// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (Mojang DataFixerUpper), not the real code: declarations only.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.serialization.Codec;

/** Builds a record codec from its fields; declarations only. */
public class RecordCodecBuilder<O, F> {

    /**
     * The builder is never called here; the library calls it to build the codec.
     */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return new Codec<>() {
        };
    }

    /** Groups fields for {@code apply}. */
    public static class Instance<O> {
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b) {
            return new P2<>();
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                RecordCodecBuilder<O, T3> c) {
            return new P3<>();
        }
    }

    /** Two grouped fields. */
    public static class P2<O, T1, T2> {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, BiFunction<T1, T2, O> ctor) {
            return new RecordCodecBuilder<>();
        }
    }

    /** Three grouped fields. */
    public static class P3<O, T1, T2, T3> {
        public RecordCodecBuilder<O, O> apply(Instance<O> inst, Function3<T1, T2, T3, O> ctor) {
            return new RecordCodecBuilder<>();
        }
    }

    /** A three-argument function. */
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 a, T2 b, T3 c);
    }
}
