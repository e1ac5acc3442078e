/*
 * Selects index lists for one exact key: select passes the value last given to setValue to
 * lookupAll, and that value is null until setValue is first called.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.List;

class Equals<K> implements IndexSelector<K> {
    private K value;

    public void setValue(K val) {
        this.value = val;
    }

    @Override
    public <T> Collection<? extends List<T>> select(final Index<K, T> index) {
        return index.lookupAll(value);
    }
}
