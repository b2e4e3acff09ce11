// Stand-in for DataFixerUpper.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    DataResult<A> decode(JsonObject input);

    /**
     * The getter serves encoding, which nothing here does.
     */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this);
    }
}
