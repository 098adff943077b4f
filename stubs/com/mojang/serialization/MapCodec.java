// Stand-in for com.mojang.serialization.MapCodec (Mojang DataFixerUpper), not the real code: declarations only.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A named field of a record codec. */
public class MapCodec<A> {
    private final String name;

    public MapCodec(String name) {
        this.name = name;
    }

    /**
     * The getter is ignored here; the library reads the field through it.
     */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>();
    }
}
