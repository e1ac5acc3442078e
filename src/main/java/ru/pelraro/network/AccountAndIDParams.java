/*
 * Immutable pair of a value and a string id that can serve as a map key. equals and hashCode both
 * use the two fields and treat two nulls as equal.
 */
package ru.pelraro.network;

public class AccountAndIDParams<T> {
    private final T value;
    private final String id;

    public AccountAndIDParams(T value, String id) {
        this.value = value;
        this.id = id;
    }

    public T getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass, so an instance of a subclass never equals a plain
        // AccountAndIDParams, even when the fields match.
        if (o == null || getClass() != o.getClass()) return false;

        AccountAndIDParams that = (AccountAndIDParams) o;

        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        int result = value != null ? value.hashCode() : 0;
        // Usual multiply-by-31 combination, e.g. a null value and a null id give a hash of 0.
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
