// Stand-in for com.mojang.serialization.Codec (Mojang DataFixerUpper), not the real code: declarations only.
package com.mojang.serialization;

/** A codec handle; the mod only declares codecs, nothing encodes through them. */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
    };
    Codec<Float> FLOAT = new Codec<>() {
    };
    Codec<Integer> INT = new Codec<>() {
    };

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name);
    }

    /**
     * defaultValue is ignored here; the library gives it when the field is absent.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name);
    }
}
