// Stand-in for DataFixerUpper's MapCodec: the codec of a biome source type. It encodes and decodes
// nothing, since saving world data is the game's part.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>();
    }
}
