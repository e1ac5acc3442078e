package ru.pelraro.logic.shrink;

import androidx.annotation.NonNull;

/**
 * Copies what is to be kept from the source database into the destination one and reports how it
 * went.
 */
public interface Transfer<R, T> {

    @NonNull
    R transfer(T source, T dest, ShrinkTerminationCondition condition);
}
