/*
 * Adapts a typed IndexHolder to the raw IndexHolder interface by forwarding each call to the
 * wrapped holder, so it can be stored where type parameters are unknown; getHolder and copyHolder
 * give typed access back.
 */
package ru.pelraro.data.cache;

import java.util.Collection;

/**
 * Класс-обертка для {@link IndexHolder}, реализующая его без параметров шаблона.
 *
 * @param <ID> Тип идентификатора индексируемой сущности
 * @param <V>  Тип индексируемой сущности
 */

public class IndexHolderWrapper<ID, V> implements IndexHolder {

    private final IndexHolder<ID, V> holder;

    public IndexHolderWrapper(IndexHolder<ID, V> holder) {
        this.holder = holder;
    }

    @Override
    public void clear() {
        holder.clear();
    }

    @Override
    public Index getIndex(IndexField field) {
        return holder.getIndex(field);
    }

    @Override
    public boolean isEmpty() {
        return holder.isEmpty();
    }

    @Override
    public boolean hasIndexes() {
        return holder.hasIndexes();
    }

    @Override
    public void add(Object value) {
        // The cast to V is erased at runtime and checks nothing; a value of the wrong type reaches
        // the wrapped holder unchanged.
        holder.add((V) value);
    }

    @Override
    public void remove(Object value) {
        holder.remove((V) value);
    }

    @Override
    public void updateAll(Collection piledUpValues) {
        holder.updateAll(piledUpValues);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object copy() {
        // Returns the wrapped holder's own copy, not a new wrapper around it.
        return copyHolder();
    }

    public IndexHolder<ID, V> copyHolder() {
        return holder.copy();
    }

    public final IndexHolder<ID, V> getHolder() {
        return holder;
    }
}
