/*
 * Answers queries by combining per-field indexes. Negated selectors and the excluded-value map
 * first build a union of candidate items. Positive selectors and the value map then narrow that
 * set by intersection, and the result is sorted and paged. Writes go through the buffered base
 * cache, and setIndexHolder replaces the index holder that every query reads.
 */
package ru.pelraro.data.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.logic.content.MailboxContext;

public abstract class BaseIndexedCache<T extends Comparable<T>, ROW_ID> extends BufferedCacheImpl<T, ROW_ID>
        implements IndexUpdatableCache<ROW_ID, T>, Queryable<T, IndexField<?, ?>> {

    private IndexHolder<?, T> indexHolder;

    public BaseIndexedCache(MailboxContext mailboxContext, ResourceObservable resourceObservable, IndexHolder<ROW_ID, T> indexHolder) {
        super(mailboxContext, resourceObservable);
        this.indexHolder = indexHolder;
    }

    public IndexHolder<?, T> getIndexHolder() {
        return indexHolder;
    }

    @Override
    public void setIndexHolder(IndexHolder<ROW_ID, T> indexHolder) {
        this.indexHolder = indexHolder;
    }

    @Override
    public List<T> select(Query<IndexField<?, ?>> query) {
        List<T> result = null;
        // With no indexes the result stays null, and paginate turns null into an empty list.
        if (indexHolder.hasIndexes()) {
            // Order matters: the two collect steps only grow a union, and the two apply steps only
            // intersect once a list exists. If both collect steps leave the list null, the first
            // apply step seeds it instead.
            result = collectBySelectors(query.getNegatedSelectors(), null);
            result = collectExclusions(query.getExcludedValues(), result);
            result = applySelectors(query.getSelectors(), result);
            result = applyExclusions(query.getValues(), result);
            result = sortList(query.getComparator(), result);
        }
        return paginate(query, result);
    }

    private List<T> sortList(Comparator comparator, List<T> list) {
        if(comparator != null && list != null) {
            Collections.sort(list, comparator);
        }
        return list;
    }

    private List<T> paginate(Query<IndexField<?, ?>> query, List<T> list) {
        // Example on 30 items: offset 10 with limit 5 gives subList(10, 15); limit 0 means up to
        // the end, so offset 10 gives subList(10, 30); offset 0 with limit 0 returns the whole
        // list. An offset at or past the size gives an empty list.
        if (list != null && query.getOffset() < list.size()){
            int offset = Math.max(0, query.getOffset());
            int length = Math.max(0, query.getLimit());
            if (offset > 0 || length > 0){
                length = length == 0 ? list.size() : Math.min(list.size(), offset + length);
                // Returns a subList view backed by the result list.
                return list.subList(offset, length);
            }
            return list;
        } else {
            return Collections.emptyList();
        }
    }

    private List<T> applySelectors(Map<IndexField<?, ?>, Set<IndexSelector<?>>> fields, List<T> list) {
        for (Map.Entry<IndexField<?, ?>, Set<IndexSelector<?>>> valueField : fields.entrySet()) {
            IndexField<?, ?> field = valueField.getKey();
            Set<IndexSelector<?>> selectors = valueField.getValue();
            Index index = indexHolder.getIndex(field);
            for (IndexSelector selector : selectors) {
                Collection<? extends List<T>> valueResult = selector.select(index);
                // The first selector, when no list exists yet, seeds the list from the union of
                // its buckets. Each later selector keeps only the items found in at least one of
                // its buckets, which is an OR within a selector and an AND across selectors.
                if (list == null) {
                    list = mergeLists(valueResult);
                    continue;
                } else {
                    Set<T> tmpResult = new LinkedHashSet<>();
                    for (List<T> results : valueResult) {
                        tmpResult.addAll(results);
                    }
                    list.retainAll(tmpResult);
                }
            }
        }
        return list;
    }

    private List<T> applyExclusions(Map<IndexField<?, ?>, Set<Object>> fields, List<T> list) {
        for (Map.Entry<IndexField<?, ?>, Set<Object>> valueField : fields.entrySet()) {
            IndexField<?, ?> field = valueField.getKey();
            Set<Object> exclusions = valueField.getValue();
            Index index = indexHolder.getIndex(field);
            Set<T> tmpResult = null;
            // This flag is set anew for each field, but it is true only for the first field when
            // that field finds no list. That field builds the list, and every later field
            // intersects with it.
            boolean seeded = list == null;
            if (seeded) {
                list = new SortedUniqueList<>();
            }
            // Example: keys {true, false} with exclusions {true} keep only the items listed under
            // false.
            Set<Object> values = index.keys();
            for (Object value : values) {
                if (!exclusions.contains(value)) {
                    Collection<? extends List<T>> vs = index.lookupAll(value);
                    // A null list is seeded here from every non-excluded value; otherwise the
                    // values go into tmpResult for the intersection.
                    if (seeded) {
                        for (List<T> ts : vs) {
                            list.addAll(ts);
                        }
                    } else {
                        if (tmpResult == null) {
                            tmpResult = new LinkedHashSet<>();
                        }
                        for (List<T> ts : vs) {
                            tmpResult.addAll(ts);
                        }
                    }
                }
            }
            // When intersecting and no key survived the exclusions, nothing can match, so the list
            // is cleared. A list that was just seeded and found no surviving key simply stays
            // empty.
            if (tmpResult != null) {
                list.retainAll(tmpResult);
            } else if (!seeded) {
                list.clear();
            }
        }
        return list;
    }

    /**
     * Adds the items chosen by every selector of every field to summary. With an empty map,
     * summary is returned unchanged, so it can still be null.
     */
    private List<T> collectBySelectors(Map<IndexField<?, ?>, Set<IndexSelector<?>>> fields, List<T> summary) {
        for (Map.Entry<IndexField<?, ?>, Set<IndexSelector<?>>> valueField : fields.entrySet()) {
            IndexField<?, ?> field = valueField.getKey();
            Set<IndexSelector<?>> selectors = valueField.getValue();
            Index index = indexHolder.getIndex(field);
            for (IndexSelector selector : selectors) {
                summary = collectSelected(selector, index, summary);
            }
        }
        return summary;
    }

    /**
     * Adds the items under every key of a field's index that is not in the given set. For keys {1,
     * 2, 3} and set {2}, the items under 1 and 3 are added.
     */
    private List<T> collectExclusions(Map<IndexField<?, ?>, Set<Object>> fields, List<T> summary) {
        for (Map.Entry<IndexField<?, ?>, Set<Object>> valueField : fields.entrySet()) {
            IndexField<?, ?> field = valueField.getKey();
            Set<Object> exclusions = valueField.getValue();
            Index index = indexHolder.getIndex(field);
            Set<Object> values = index.keys();
            for (Object value : values) {
                if (!exclusions.contains(value)) {
                    summary = collectByValue(value, index, summary);
                }
            }
        }
        return summary;
    }

    private List<T> collectSelected(IndexSelector selector, Index index, List<T> summary) {
        Collection<? extends List<T>> items = selector.select(index);
        // The list is created lazily, so an unfiltered result stays null. Once a selector runs,
        // even one that matches nothing, the result becomes an empty list rather than null, and
        // later steps intersect with it.
        if (summary == null) {
            summary = new SortedUniqueList<>();
        }
        for (List<T> list : items) {
            for (T t : list) {
                summary.add(t);
            }
        }
        return summary;
    }

    private List<T> collectByValue(Object value, Index index, List<T> summary) {
        Collection<? extends List<T>> items = index.lookupAll(value);
        if (summary == null) {
            summary = new SortedUniqueList<>();
        }
        for (List<T> list : items) {
            for (T t : list) {
                summary.add(t);
            }
        }
        return summary;
    }

    /**
     * Flattens the buckets that a selector returned into one new SortedUniqueList.
     */
    private List<T> mergeLists(Collection<? extends List<T>> lists) {
        List<T> tmpResult = new SortedUniqueList<>();
        for (List<T> ts : lists) {
            for (T t : ts) {
                tmpResult.add(t);
            }
        }
        return tmpResult;
    }

}
