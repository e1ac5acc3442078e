/*
 * Mapper base that returns null for a null input and hands only non-null values to mapNonNull, so
 * subclasses never have to check for null.
 */
package ru.pelraro.mailbox.cmd;

import androidx.annotation.NonNull;

public abstract class NullCheckMapper<R, T>  implements ObservableFuture.Mapper<R, T> {

    @Override
    public T apply(R value) {
        if (value != null) {
            return mapNonNull(value);
        }
        return null;
    }

    public abstract T mapNonNull(@NonNull R value);
}
