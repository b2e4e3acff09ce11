// Stand-in for DataFixerUpper; its codecs decode JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = input -> input instanceof JsonPrimitive primitive && primitive.isString()
            ? DataResult.success(primitive.getAsString())
            : DataResult.error(() -> "Not a string: " + input);

    DataResult<A> decode(JsonElement input);

    /**
     * ops is ignored and input is read as JSON; DataFixerUpper decodes through ops.
     */
    default DataResult<A> parse(JsonOps ops, JsonElement input) {
        return decode(input);
    }

    default MapCodec<A> fieldOf(String name) {
        return input -> input.has(name) ? decode(input.get(name)) : DataResult.error(() -> "No key " + name + " in " + input);
    }

    /**
     * Reads this codec's value from the "type" key, then the rest of the object with the codec it
     * picks.
     */
    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return input -> input instanceof JsonObject object
                ? fieldOf("type").decode(object).flatMap(key -> codec.apply(key).decode(object).map(value -> value))
                : DataResult.error(() -> "Not a map: " + input);
    }
}
