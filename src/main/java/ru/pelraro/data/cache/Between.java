/*
 * A range selector for an index: it returns the items listed under the from key minus those listed
 * under the to key, or only the from items when both keys are equal.
 */
package ru.pelraro.data.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class Between<K extends Comparable<K>> implements IndexSelector<K> {

    private K from;
    private K to;

    /**
     * Must be called before select, because select dereferences to.
     */
    public void setRange(K from, K to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public <T> Collection<? extends List<T>> select(Index<K, T> index) {
        List<T> tmpResult = index.lookup(from);
        if (to.equals(from)) {
            return Collections.singletonList(tmpResult);
        }
        List<T> list = new ArrayList<>(tmpResult);
        list.removeAll(index.lookup(to));
        return Collections.singletonList(list);
    }
}
