/*
 * Builds new lists and maps from existing collections: joining them (concat, merge), cutting them
 * into chunks or sliding windows, splitting them by a Selector and grouping them by a
 * MapTransformer. Each method copies elements into collections it creates, so a later change to a
 * result does not reach an argument, and the reverse also holds. The elements themselves are
 * shared references, not copies.
 */
package ru.pelraro.utils;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers; each returns new collections and leaves its arguments unchanged.
 */
public class CollectionUtils {

    /**
     * Null counts as empty, so a caller can test a possibly absent collection in one call.
     */
    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    @NonNull
    public static String[] toArray(@NonNull Collection<String> collection) {
        // A zero-length array lets toArray allocate an array of the right size.
        return collection.toArray(new String[0]);
    }

    /**
     * The elements of first followed by those of second.
     */
    @NonNull
    public static <T> List<T> concat(@NonNull List<? extends T> first, @NonNull List<? extends T> second) {
        // The capacity is the combined size, so the two addAll calls never have to grow the list.
        List<T> result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    /**
     * The elements of all collections in the given order; duplicates are kept.
     */
    @SafeVarargs
    @NonNull
    public static <T> List<T> merge(@NonNull Collection<? extends T>... collections) {
        List<T> result = new ArrayList<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    /**
     * Consecutive chunks of at most size elements, in order; only the last may be shorter. For
     * example [1,2,3,4,5] by 2 gives [1,2], [3,4], [5].
     */
    @NonNull
    public static <T> List<List<T>> partition(@NonNull List<T> list, int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("Partition size must be positive: " + size);
        }
        // The capacity is the number of chunks, the division rounded up: 5 elements by 2 give (5 +
        // 1) / 2 = 3. An empty list gives no chunks.
        List<List<T>> result = new ArrayList<>((list.size() + size - 1) / size);
        for (int from = 0; from < list.size(); from += size) {
            // subList is a view of the argument, so each chunk is copied into its own ArrayList to
            // keep it independent of the source list.
            result.add(new ArrayList<>(list.subList(from, Math.min(from + size, list.size()))));
        }
        return result;
    }

    /**
     * Every window of size consecutive elements, moving one element at a time, each in a new list
     * of listClass. For example [1,0,5] by 2 gives [1,0] and [0,5]; a collection shorter than
     * size gives no window.
     *
     * @param listClass a List class with a public no-argument constructor
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @NonNull
    public static <T> List<List<T>> sliding(@NonNull Collection<T> items, int size, @NonNull Class<? extends List> listClass) {
        if (size <= 0) {
            throw new IllegalArgumentException("Window size must be positive: " + size);
        }
        // Copies the collection into a list so windows can be cut by index; this is why any
        // Collection is accepted.
        List<T> source = new ArrayList<>(items);
        List<List<T>> result = new ArrayList<>();
        // The last window starts at source.size() - size: for 3 elements and size 2, from takes
        // the values 0 and 1.
        for (int from = 0; from + size <= source.size(); from++) {
            List<T> window;
            try {
                // A fresh instance is made for every window. newInstance needs an accessible
                // no-argument constructor, and its reflection failures are rethrown as
                // IllegalArgumentException.
                window = listClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot instantiate " + listClass.getName(), e);
            }
            window.addAll(source.subList(from, from + size));
            result.add(window);
        }
        return result;
    }

    /**
     * first holds the elements the selector selects, second the rest, both in the original
     * order.
     */
    @NonNull
    public static <T> Pair<Collection<T>, Collection<T>> split(@NonNull Collection<T> items, @NonNull Selector<T> selector) {
        Collection<T> selected = new ArrayList<>();
        Collection<T> rest = new ArrayList<>();
        for (T item : items) {
            if (selector.select(item)) {
                selected.add(item);
            } else {
                rest.add(item);
            }
        }
        return new Pair<>(selected, rest);
    }

    /**
     * Maps each key to the values of the elements with that key, in the order the elements come;
     * the keys keep the order of their first appearance.
     */
    @NonNull
    public static <K, V, F> Map<K, List<V>> groupBy(@NonNull Collection<F> items, @NonNull MapTransformer<K, V, F> transformer) {
        // LinkedHashMap keeps the keys in order of first appearance; keys that are equal by equals
        // and hashCode share one list.
        Map<K, List<V>> result = new LinkedHashMap<>();
        for (F item : items) {
            K key = transformer.getKey(item);
            // A key not seen before reads as null and gets a new list; the values of later
            // elements with the same key are appended to that list.
            List<V> values = result.get(key);
            if (values == null) {
                values = new ArrayList<>();
                result.put(key, values);
            }
            values.add(transformer.getValue(item));
        }
        return result;
    }

    /**
     * Decides which side of split an element goes to: true puts it in the first collection.
     */
    public interface Selector<T> {
        boolean select(T item);
    }

    /**
     * Gives the key and the value each element contributes to {@link #groupBy}.
     */
    public interface MapTransformer<K, V, F> {
        K getKey(F from);

        V getValue(F from);
    }
}
