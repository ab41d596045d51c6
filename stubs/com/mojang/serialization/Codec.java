// Stand-in for DataFixerUpper's Codec: names a field of a record codec. It encodes and decodes
// nothing, since saving world data is the game's part.
package com.mojang.serialization;

public interface Codec<A> {
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }
}
