/*
 * Default descriptor behaviour that subclasses override piece by piece: hashing and equality go
 * through the null-tolerant Objects helpers, description uses toString, and copy hands back the
 * input.
 */
package ru.pelraro.logic.eventcache.descriptor;

import java.util.Objects;

public class BaseFieldDescriptor<T> implements FieldDescriptor<T> {

    @Override
    public int hash(T value) {
        return Objects.hashCode(value);
    }

    @Override
    public boolean isEqual(T value1, T value2) {
        return Objects.equals(value1, value2);
    }

    @Override
    public String describe(T value) {
        // A null value throws here, unlike hash and isEqual.
        return value.toString();
    }

    @Override
    public T copy(T value) {
        // Returns the same instance, so a subclass must override this to get an independent copy.
        return value;
    }
}
