/*
 * Declares the fields the mail cache can be indexed and queried by. Each field is a named constant
 * paired with a factory for its selector type. Every field except DATE yields Equals selectors,
 * and DATE yields a Between selector. createSelector builds a new selector on every call, so one
 * selector can be configured without affecting another. equals and hashCode are not overridden, so
 * fields match map keys by identity and only these constant instances find their indexes.
 */
package ru.pelraro.data.cache;

import java.util.Date;

import ru.pelraro.logic.content.MailItemTransactionCategory;

public class CacheIndexField<T, S extends IndexSelector<T>> implements IndexField<T, S> {

    /**
     * The name string is used only by toString.
     */
    public static final IndexField<String, Equals<String>> ACCOUNT = new CacheIndexField<>("ACCOUNT", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> THREAD = new CacheIndexField<>("THREAD", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> TO = new CacheIndexField<>("TO", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> FROM = new CacheIndexField<>("FROM", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> SUBJECT = new CacheIndexField<>("SUBJECT", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> SNIPPET = new CacheIndexField<>("SNIPPET", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<Long, Equals<Long>> FOLDER = new CacheIndexField<>("FOLDER", new IndexSelectorDefaultFactory<Long>());
    public static final IndexField<Boolean, Equals<Boolean>> IS_NEW = new CacheIndexField<>("IS_NEW", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<Boolean, Equals<Boolean>> IS_MARKED = new CacheIndexField<>("IS_MARKED", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<Boolean, Equals<Boolean>> HAS_ATTACH = new CacheIndexField<>("HAS_ATTACH", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<String, Equals<String>> BODY = new CacheIndexField<>("BODY", new IndexSelectorDefaultFactory<String>());
    /**
     * DATE gets a range selector; its factory requires Comparable values, which Date satisfies.
     */
    public static final IndexField<Date, Between<Date>> DATE = new CacheIndexField<>("DATE", new IndexSelectorBetweenFactory<Date>());
    public static final IndexField<MailItemTransactionCategory, Equals<MailItemTransactionCategory>> TRANSACTION_CATEGORY = new CacheIndexField<>("TRANSACTION_CATEGORY", new IndexSelectorDefaultFactory<MailItemTransactionCategory>());

    private final String name;
    private final IndexSelectorFactory<T, S> selectorFactory;

    /**
     * Two fields built with the same name are still distinct keys, because identity is all that
     * compares them.
     */
    public CacheIndexField(String name, IndexSelectorFactory<T, S> selectorFactory) {
        this.name = name;
        this.selectorFactory = selectorFactory;
    }

    @Override
    public S createSelector() {
        return selectorFactory.createSelector();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * A per-field strategy that makes a fresh selector of the field's selector type on each call.
     */
    private interface IndexSelectorFactory<T, S extends IndexSelector<T>> {
        S createSelector();
    }

    private static class IndexSelectorDefaultFactory<T> implements IndexSelectorFactory<T, Equals<T>> {

        public Equals<T> createEquals() {
            return new Equals<T>();
        }

        @Override
        public Equals<T> createSelector() {
            return createEquals();
        }
    }

    private static class IndexSelectorBetweenFactory<T extends Comparable<T>> implements IndexSelectorFactory<T, Between<T>> {

        public Between<T> createBetween() {
            return new Between<T>();
        }

        @Override
        public Between<T> createSelector() {
            return createBetween();
        }
    }

}
