/*
 * Reconciles a freshly loaded, ordered page of entities with the stored entities covering the same
 * span, reporting every insertion, update, match and removal to a delegate. merge picks an
 * id-based or entity-based strategy from the delegate's range type and brackets the work with
 * beginMerge and endMerge. It then trims stored tails and gaps around the page. mergeLists walks
 * the incoming and stored lists together, inserting into and removing from the stored list in
 * place, so both lists must be sorted by the delegate's comparator.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ContentMerger", logLevel = Level.V)
public class ContentMerger<Key, T extends Identifier<?>> {

    /**
     * Selected by the delegate: ENTITY bounds the stored range and tail removal by the first and
     * last incoming entities, while ID uses the delegate's own first and last ids.
     */
    public static enum Range {
        ID,
        ENTITY
    }

    private static final Log log = Log.getLog(ContentMerger.class);

    /**
     * Uses the incoming page's first and last entities as boundaries. It only ever sees a
     * non-empty page, because its handleEmpty stops merge first, so index 0 and the last index are
     * always valid.
     */
    public class MergeByEntityStrategy implements MergeStrategy<T> {

        @Override
        public int removeTop(List<T> collection) {
            int removedTop = 0;
            if (removeTop) {
                log.d("remove top tail");
                removedTop = delegate.removeTopEntities(collection.get(0));
                log.d("removedTop: " + removedTop);
            }
            return removedTop;
        }

        @Override
        public int removeMiddle(List<T> collection) {
            return 0;
        }

        @Override
        public int removeBottom(List<T> collection) {
            int removedBottom = 0;
            if (removeBottom) {
                log.d("remove bottom tail");
                removedBottom = delegate.removeBottomEntities(collection.get(collection.size() - 1));
                log.d("removedBottom: " + removedBottom);
            }
            return removedBottom;
        }

        @Override
        public boolean handleEmpty() {
            // An empty page offers no boundary entities, so null is passed for each enabled tail.
            // Returning true makes merge finish without calling beginMerge or endMerge.
            log.d("received empty collection");
            if (removeTop) {
                delegate.removeTopEntities(null);
            }
            if (removeBottom) {
                delegate.removeBottomEntities(null);
            }
            return true;
        }

        @Override
        public List<T> getCorrespondingRange(List<T> collection) {
            if (collection.isEmpty()) {
                log.d("Empty corresponding range");
                return Collections.emptyList();
            }
            T firstEntity = collection.get(0);
            T lastEntity = collection.get(collection.size() - 1);
            log.d("Try to get corresponding range from " + firstEntity + "" + lastEntity);
            return delegate.getEntityRange(firstEntity, lastEntity, collection);
        }
    }

    private interface MergeStrategy<T> {

        int removeTop(List<T> collection);

        int removeMiddle(List<T> collection);

        int removeBottom(List<T> collection);

        boolean handleEmpty();

        List<T> getCorrespondingRange(List<T> collection);
    }

    /**
     * Takes its boundaries from the delegate's stored first and last ids. Every id method of the
     * delegate must therefore be overridden, or the UnsupportedOperationException defaults fire.
     */
    public class MergeByIdStrategy implements MergeStrategy<T> {
        private Key getTopId() {
            return getDelegate().getFirstId();
        }

        private Key getBottomId() {
            return getDelegate().getLastId();
        }

        @Override
        public int removeTop(List<T> collection) {
            int removedTop = 0;
            if (removeTop) {
                log.d("remove top tail");
                removedTop = delegate.removeTop(getTopId());
                log.d("removedTop: " + removedTop);
            }
            return removedTop;
        }

        @Override
        public int removeBottom(List<T> collection) {
            int removeBottom = 0;
            if (ContentMerger.this.removeBottom) {
                log.d("remove bottom tail");
                removeBottom = ContentMerger.this.delegate.removeBottom(getBottomId());
                ContentMerger.log.d("removedBottom: " + removeBottom);
            }
            return removeBottom;
        }

        @Override
        public boolean handleEmpty() {
            // Returning false lets an empty page still go through the full merge, where
            // removeMiddle then covers the whole stored span from the top id to the bottom id.
            return false;
        }

        @Override
        public List<T> getCorrespondingRange(List<T> collection) {
            log.d("Try to get corresponding range from " + getTopId() + "" + getBottomId());
            return delegate.getIdRange(getTopId(), getBottomId());
        }

        @Override
        public int removeMiddle(List<T> collection) {
            if (collection.isEmpty()) {
                return delegate.removeMiddle(getTopId(), getBottomId(), true);
            } else {
                return delegate.removeMiddle(delegate.getIdOf(collection.get(collection.size() - 1)), getBottomId(), false);
            }
        }
    }

    public abstract static class ContentMergerDelegate<ID, T extends Identifier<?>> {

        private final Comparator<T> comparator;

        public ContentMergerDelegate() {
            // Without an explicit comparator, entities are compared by casting to Comparable, so T
            // must implement Comparable or every comparison throws ClassCastException.
            this.comparator = new Comparator<T>() {
                @Override
                public int compare(T lhs, T rhs) {
                    return this.compareIdentifiers(lhs, rhs);
                }

                public int compareIdentifiers(T lhs, T rhs) {
                    return ((Comparable) lhs).compareTo(rhs);
                }
            };
        }

        public ContentMergerDelegate(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        public Comparator<T> getComparator() {
            return comparator;
        }

        public abstract int removeTopEntities(T entity);

        public abstract int removeBottomEntities(T entity);

        public abstract List<T> getEntityRange(T first, T last, List<T> collection);

        public abstract Range getRangeType();

        /**
         * The id-based operations default to throwing UnsupportedOperationException. Only
         * delegates whose getRangeType is ID need them, since only MergeByIdStrategy calls them.
         */
        public int removeTop(ID id) {
            throw new UnsupportedOperationException();
        }

        public int removeBottom(ID id) {
            throw new UnsupportedOperationException();
        }

        public List<T> getIdRange(ID from, ID to) {
            throw new UnsupportedOperationException();
        }

        public int removeMiddle(ID from, ID to, boolean removeFirst) {
            throw new UnsupportedOperationException();
        }

        public ID getFirstId() {
            throw new UnsupportedOperationException();
        }

        public ID getLastId() {
            throw new UnsupportedOperationException();
        }

        public ID getIdOf(T entity) {
            throw new UnsupportedOperationException();
        }

        /**
         * These hooks are empty by default. beginMerge and endMerge bracket each merge that
         * handleEmpty does not stop, and the item hooks report each change with its index in the
         * stored list.
         */
        public void beginMerge(List<T> backfillEntities) {
        }

        public void onItemsRemoved(List<T> items, int index) {
        }

        public void onItemInserted(T item, int index) {
        }

        public void onItemUpdated(T oldItem, T newItem, int index) {
        }

        public void endMerge() {
        }

        public void onItemMatched(T oldItem, T newItem, int index) {
        }

        /**
         * mergeLists and extractUnmatched step over skippable stored items instead of matching or
         * removing them.
         */
        public boolean isSkippable(T item) {
            return false;
        }

        /**
         * mergeWith compares this with the incoming page size to decide the result when nothing
         * else changed.
         */
        public abstract long getTotalCount();
    }

    private final ContentMergerDelegate<Key, T> delegate;
    /**
     * These flags gate tail removal in both strategies; when a flag is false, the matching
     * delegate removal is never called.
     */
    private final boolean removeTop;
    private final boolean removeBottom;
    private final boolean reserved;

    public ContentMerger(boolean removeTop, boolean removeBottom, ContentMergerDelegate<Key, T> delegate) {
        this.removeTop = removeTop;
        this.removeBottom = removeBottom;
        this.delegate = delegate;
        reserved = false;
    }

    public ContentMergerDelegate<Key, T> getDelegate() {
        return delegate;
    }

    /**
     * Removes the run of stored items from startFrom that sort before filter, stepping over
     * skippable ones, and returns them in order. The first item is taken without comparison
     * because the caller has already found filter after it. Example: stored [1, 3, 5], filter 4,
     * start 0 removes 1, then 3 (now at 0 and before 4), stops at 5 and returns [1, 3].
     */
    private List<T> extractUnmatched(List<T> collection, T filter, int startFrom) {
        int index = startFrom;
        List<T> result = new ArrayList<>();
        while (true) {
            if (!delegate.isSkippable(collection.get(index))) {
                result.add(collection.remove(index));
            } else {
                index++;
            }
            if (collection.size() > index && (delegate.isSkippable(collection.get(index)) || isBefore(collection.get(index), filter))) {

            } else {
                break;
            }
        }
        return result;
    }

    /**
     * True when the comparator puts collectionEntry strictly after forKey; every call logs at
     * verbose level.
     */
    protected boolean isAfter(T collectionEntry, T forKey) {
        int compare = delegate.getComparator().compare(collectionEntry, forKey);
        log.v("is after " + collectionEntry + ", " + forKey + " = " + compare + " means " + (compare > 0));
        return compare > 0;
    }

    private boolean isBefore(T collectionEntry, T forKey) {
        return delegate.getComparator().compare(collectionEntry, forKey) < 0;
    }

    /**
     * With the entity strategy, an empty page returns true at once. The finally block makes
     * endMerge run even when the delegate throws during the merge.
     */
    public boolean merge(List<T> collection) {
        MergeStrategy<T> strategy = createStrategy();
        if (collection.size() == 0 && strategy.handleEmpty()) {
            return true;
        }
        try {
            delegate.beginMerge(collection);
            return mergeWith(strategy, collection, strategy.getCorrespondingRange(collection));
        } finally {
            delegate.endMerge();
        }
    }

    private boolean isEntityRange() {
        return getDelegate().getRangeType() == Range.ENTITY;
    }

    private boolean mergeWith(MergeStrategy<T> strategy, List<T> collection, List<T> storedCollection) {
        // Top tail removal runs before the list walk, and bottom and middle removal run after it.
        // Their removal counts are ignored, and the result comes from mergeLists or the total
        // count check.
        strategy.removeTop(collection);

        boolean changed = mergeLists(collection, storedCollection);

        strategy.removeBottom(collection);
        strategy.removeMiddle(collection);

        // Example: nothing updated or removed, a total count of 20 and a page of 20 give true; a
        // page of 19 gives false.
        if (!changed && delegate.getTotalCount() - collection.size() == 0) {
            changed = true;
        }
        return changed;
    }

    private boolean mergeLists(List<T> collection, List<T> storedCollection) {
        boolean changed = false;
        // Both indexes advance together. An insertion shifts the stored item one place right, so
        // the next storedIndex lands back on it. After a removal both indexes step back, so the
        // same incoming item is compared again.
        for (int i = 0, storedIndex = 0; i < collection.size(); i++, storedIndex++) {
            T first = collection.get(i);
            T second = null;
            if (i < storedCollection.size() && storedIndex < storedCollection.size()) {
                // step over stored items the delegate wants skipped
                do {
                    second = storedCollection.get(storedIndex);
                } while (delegate.isSkippable(second) && storedCollection.size() > ++storedIndex);
                // Every remaining stored item was skippable. i is repeated while storedIndex moves
                // past the end, so the same item falls into the append branch below.
                if (storedIndex >= storedCollection.size()) {
                    i--;
                    continue;
                }
                // A matching id counts as a change even when the entities are equal; equality only
                // selects onItemMatched over onItemUpdated.
                if (first.getId().equals(second.getId())) {
                    if (!first.equals(second)) {
                        delegate.onItemUpdated(first, second, storedIndex);
                    } else {
                        delegate.onItemMatched(first, second, storedIndex);
                    }
                    changed = true;
                } else if (!isAfter(first, second)) {
                    insertAt(storedCollection, storedIndex, first);
                } else {
                    // The incoming item sorts after the stored one, so the stored items it has
                    // passed are removed and reported at storedIndex. Example: stored [1, 3, 5]
                    // with incoming [4] removes [1, 3] at 0, then the retry inserts 4 before 5,
                    // giving [4, 5].
                    delegate.onItemsRemoved(extractUnmatched(storedCollection, first, storedIndex), storedIndex);
                    --i;
                    --storedIndex;
                    changed = true;
                }
            } else {
                // Appends at the end. After the skippable case above, storedIndex can exceed the
                // size by one, which Math.min absorbs.
                insertAt(storedCollection, Math.min(storedIndex, storedCollection.size()), first);
            }
        }
        return changed;
    }


    private MergeStrategy<T> createStrategy() {
        if (isEntityRange()) {
            return new MergeByEntityStrategy();
        } else {
            return new MergeByIdStrategy();
        }
    }

    /**
     * Every insertion goes through here, so the delegate hears each one with its position in the
     * stored list.
     */
    private void insertAt(List<T> list, int index, T entry) {
        list.add(index, entry);
        delegate.onItemInserted(entry, index);
    }
}
