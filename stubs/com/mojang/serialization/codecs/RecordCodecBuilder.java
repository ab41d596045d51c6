// Stand-in for DataFixerUpper's RecordCodecBuilder: just the calls that build a one-field record
// codec. It encodes and decodes nothing, since saving world data is the game's part.
package com.mojang.serialization.codecs;

import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        public <F1> Group<O, F1> group(RecordCodecBuilder<O, F1> field) {
            return new Group<>();
        }
    }

    public static final class Group<O, F1> {
        public MapCodec<O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return new MapCodec<>();
        }
    }
}
