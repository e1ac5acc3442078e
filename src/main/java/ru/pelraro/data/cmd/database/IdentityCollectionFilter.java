/*
 * A CollectionFilter that passes the given collection back as it is, with no element removed.
 * Equality and hash depend only on the element class, so two such filters for the same class are
 * equal.
 */
package ru.pelraro.data.cmd.database;

import java.util.Collection;

public class IdentityCollectionFilter<T> implements CollectionFilter<T> {
    private final Class<T> type;

    public IdentityCollectionFilter(Class<T> type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdentityCollectionFilter<?> that = (IdentityCollectionFilter<?>) o;

        return type != null ? type.equals(that.type) : that.type == null;
    }

    @Override
    public int hashCode() {
        return type != null ? type.hashCode() : 0;
    }

    @Override
    public Collection<T> filter(Collection<T> params) {
        return params;
    }
}
