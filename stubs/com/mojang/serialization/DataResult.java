// Stand-in for DataFixerUpper.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R result;
    private final Supplier<String> error;

    private DataResult(R result, Supplier<String> error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * This stub has no error that carries a partial result, which DataFixerUpper's DataResult
     * offers.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return error == null ? success(function.apply(result)) : error(error);
    }

    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        return error == null ? function.apply(result) : error(error);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) {
            throw exceptionSupplier.apply(error.get());
        }
        return result;
    }
}
