/*
 * Describes a cache query as per-field sets of selectors, negated selectors, wanted values and
 * excluded values, plus a paging limit and offset and a comparator. Queries are made only through
 * the nested Builder, whose methods each add one entry to the right map and return the builder for
 * chaining. build passes the builder's own map instances to the private constructor without
 * copying them, so calling the builder again after build changes the query already built. Equality
 * and hashing look only at the four maps.
 */
package ru.pelraro.data.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndexQuery implements Query<IndexField<?, ?>> {
    private Map<IndexField<?, ?>, Set<IndexSelector<?>>> selectors;
    private Map<IndexField<?, ?>, Set<IndexSelector<?>>> negatedSelectors;
    private Map<IndexField<?, ?>, Set<Object>> values;
    private Map<IndexField<?, ?>, Set<Object>> excludedValues;
    private int limit;
    private int offset;
    private Comparator<?> comparator;

    /**
     * Private, so instances come only from Builder.build.
     */
    private IndexQuery(Map<IndexField<?, ?>, Set<IndexSelector<?>>> selectors,
                       Map<IndexField<?, ?>, Set<IndexSelector<?>>> negatedSelectors,
                       Map<IndexField<?, ?>, Set<Object>> values,
                       Map<IndexField<?, ?>, Set<Object>> excludedValues,
                       int limit, int offset,
                       Comparator<?> comparator) {
        this.selectors = selectors;
        this.negatedSelectors = negatedSelectors;
        this.values = values;
        this.excludedValues = excludedValues;
        this.limit = limit;
        this.offset = offset;
        this.comparator = comparator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof, so a subclass instance never equals an
        // IndexQuery.
        if (o == null || getClass() != o.getClass()) return false;

        IndexQuery that = (IndexQuery) o;

        // Each map is compared null-safely; limit, offset and comparator take no part, so two
        // queries differing only in paging or ordering compare equal.
        if (selectors != null ? !selectors.equals(that.selectors) : that.selectors != null) return false;
        if (negatedSelectors != null ? !negatedSelectors.equals(that.negatedSelectors) : that.negatedSelectors != null)
            return false;
        if (values != null ? !values.equals(that.values) : that.values != null) return false;
        return !(excludedValues != null ? !excludedValues.equals(that.excludedValues) : that.excludedValues != null);

    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination of the same four maps used by equals; with all four
        // maps empty, each hashes to 0 and the result is 0.
        int result = selectors != null ? selectors.hashCode() : 0;
        result = 31 * result + (negatedSelectors != null ? negatedSelectors.hashCode() : 0);
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (excludedValues != null ? excludedValues.hashCode() : 0);
        return result;
    }

    @Override
    public Map<IndexField<?, ?>, Set<IndexSelector<?>>> getSelectors() {
        return selectors;
    }

    @Override
    public Map<IndexField<?, ?>, Set<IndexSelector<?>>> getNegatedSelectors() {
        return negatedSelectors;
    }

    @Override
    public Map<IndexField<?, ?>, Set<Object>> getValues() {
        return values;
    }

    @Override
    public Map<IndexField<?, ?>, Set<Object>> getExcludedValues() {
        return excludedValues;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public Comparator<?> getComparator() {
        return comparator;
    }

    public static class Builder {
        private Map<IndexField<?, ?>, Set<IndexSelector<?>>> selectors;
        private Map<IndexField<?, ?>, Set<IndexSelector<?>>> negatedSelectors;
        private Map<IndexField<?, ?>, Set<Object>> values;
        private Map<IndexField<?, ?>, Set<Object>> excludedValues;
        private int limit;
        private int offset;
        private Comparator<?> comparator;

        /**
         * All four maps start empty; limit and offset stay 0 and the comparator null unless their
         * setters are called.
         */
        public Builder() {
            selectors = new HashMap<IndexField<?, ?>, Set<IndexSelector<?>>>();
            negatedSelectors = new HashMap<IndexField<?, ?>, Set<IndexSelector<?>>>();

            values = new HashMap<IndexField<?, ?>, Set<Object>>();
            excludedValues = new HashMap<IndexField<?, ?>, Set<Object>>();
        }

        /**
         * Seeds the builder through notEqual, so the given value lands in negatedSelectors rather
         * than selectors.
         */
        public <T> Builder(IndexField<T, ? extends Equals<T>> field, T value) {
            this();
            notEqual(field, value);
        }

        /**
         * The field creates its own Between selector, which receives the range and joins any
         * selectors already stored for that field in selectors.
         */
        public <T extends Comparable<T>> Builder between(IndexField<T, ? extends Between<T>> field, T from, T to) {
            Between<T> between = field.createSelector();
            between.setRange(from, to);
            putSelector(selectors, field, between);
            return this;
        }

        public <T> Builder equal(IndexField<T, ? extends Equals<T>> field, T value) {
            Equals<T> equals = field.createSelector();
            equals.setValue(value);
            putSelector(selectors, field, equals);
            return this;
        }

        /**
         * Same as equal, but the selector is stored in negatedSelectors.
         */
        public <T> Builder notEqual(IndexField<T, ? extends Equals<T>> field, T value) {
            Equals<T> equals = field.createSelector();
            equals.setValue(value);
            putSelector(negatedSelectors, field, equals);
            return this;
        }

        /**
         * Stores the raw value, not a selector, in values; adding an equal value twice for a field
         * leaves one entry, since the set is a HashSet.
         */
        public <T> Builder addValue(IndexField<T, ? extends Equals<T>> field, T value) {
            putValue(values, field, value);
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public <T> Builder setComparator(Comparator<?> comparator) {
            this.comparator = comparator;
            return this;
        }

        public IndexQuery build() {
            return new IndexQuery(selectors, negatedSelectors, values, excludedValues, limit, offset, comparator);
        }

        /**
         * Creates the field's set on first use, so a field with no values has no key at all rather
         * than an empty set.
         */
        private <T> void putValue(Map<IndexField<?, ?>, Set<Object>> map, IndexField<T, ?> field, T value) {
            Set<Object> stored = map.get(field);
            if (stored == null) {
                stored = new HashSet<Object>();
                map.put(field, stored);
            }
            stored.add(value);
        }

        /**
         * Same get-or-create pattern as putValue, for selector sets.
         */
        private <T> void putSelector(Map<IndexField<?, ?>, Set<IndexSelector<?>>> map,
                                             IndexField<T, ?> field, IndexSelector<?> selector) {
            Set<IndexSelector<?>> stored = map.get(field);
            if (stored == null) {
                stored = new HashSet<IndexSelector<?>>();
                map.put(field, stored);
            }
            stored.add(selector);
        }
    }
}
