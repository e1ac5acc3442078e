/*
 * Chains collection filters: each filter receives the previous filter's output, in the order they
 * were added, and the last output is returned. With no filters the input collection comes back
 * unchanged.
 */
package ru.pelraro.data.cmd.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CompositeCollectionFilter<T> implements CollectionFilter<T> {
    private final List<CollectionFilter<T>> filters = new ArrayList<>();

    public static <T> CompositeCollectionFilter<T> create() {
        return new CompositeCollectionFilter<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> CompositeCollectionFilter<T> of(CollectionFilter<T>... filters) {
        CompositeCollectionFilter<T> filter = new CompositeCollectionFilter<>();
        filter.filters.addAll(Arrays.asList(filters));
        return filter;
    }

    public void addFilter(CollectionFilter<T> filter) {
        filters.add(filter);
    }

    @Override
    public Collection<T> filter(Collection<T> collection) {
        for (CollectionFilter<T> filter : filters) {
            collection = filter.filter(collection);
        }
        return collection;
    }
}
