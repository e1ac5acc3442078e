/*
 * Builds one flat list of position entries that interleaves a master adapter's items with the
 * items of extra adapters. A single RecyclerView can then map a shown position to the adapter and
 * relative position it comes from. The constructor fills mixedDataSet with one entry per master
 * item. Each added adapter gets a holder that observes it, and on most of its events the holder
 * drops its own entries, places them again where its Strategy's positions say, and forwards a
 * change to the observers registered through add. Master events merge the master's new entries
 * into mixedDataSet through a ContentMerger and then place the entries of every enabled extra
 * holder again. All holders read and write the same mixedDataSet, so master entries must be in
 * place before populateItems runs.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "StrategyPositionConverter", logLevel = Level.D)
public class StrategyPositionConverter implements ListPositionsConverter {
    public static final Log LOG = Log.getLog(StrategyPositionConverter.class);

    /**
     * Holder for the master adapter, with id 0. It is kept outside holders, so refreshAll,
     * rebuildAll and removeAllItems never touch it.
     */
    private final AdapterHolder masterHolder;

    /**
     * Extra holders in AdapterHolder.compareTo order: holders without a strategy first, then
     * disabled before enabled, each group by descending id. This order decides which holder
     * refreshAll and rebuildAll place first.
     */
    private final SortedSet<AdapterHolder> holders = new TreeSet<>();

    /**
     * Index i is shown position i. Its entry names the source adapter (getAdapterIndex) and the
     * item's position inside it (getRelativePosition). convertPosition reads the list directly,
     * and the merger delegates edit it in place.
     */
    private final List<AdapterConvertPositionInfo<? extends Comparable>> mixedDataSet = new ArrayList<>();

    /**
     * Observers of the combined list, called after holders have updated mixedDataSet.
     */
    private final List<RecyclerView.AdapterDataObserver> observers = new ArrayList<>();

    /**
     * Used by floating holders' mergers; the master's merger uses the reversed order below.
     */
    private final Comparator<AdapterConvertPositionInfo<? extends Comparable>> infoComparator
            = new InfoComparator();
    private final Comparator<AdapterConvertPositionInfo<? extends Comparable>> reverseInfoComparator
            = new ReverseInfoComparator();

    private final PositionInfoFactory positionInfoFactory;

    /**
     * The master holder starts observing its adapter, and its current items become the first
     * entries, in adapter order, before any strategy exists.
     */
    public StrategyPositionConverter(AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> masterDecorator
            , PositionInfoFactory positionInfoFactory) {
        this.positionInfoFactory = positionInfoFactory;
        masterHolder = new MasterAdapterHolder(masterDecorator, 0);
        masterHolder.register();
        addHolderItems(masterHolder);
    }

    /**
     * Registers the holder but places no entries. Its entries appear after rebuildAll, refreshAll
     * or an event from that adapter. A holder with the same adapterNumber is replaced.
     */
    public void addStrategy(int adapterNumber,
                            AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> adapterDecorator,
                            Strategy strategy) {
        registerHolder(createHolder(strategy, adapterDecorator, adapterNumber));
    }

    /**
     * Throws IndexOutOfBoundsException when position is not below getMixedCount().
     */
    @Override
    public AdapterConvertPositionInfo convertPosition(int position) {
        return mixedDataSet.get(position);
    }

    @Override
    public void add(RecyclerView.AdapterDataObserver observer) {
        observers.add(observer);
    }

    @Override
    public void remove(RecyclerView.AdapterDataObserver observer) {
        observers.remove(observer);
    }

    /**
     * Detaches every holder from its adapter and drops all observers, but mixedDataSet keeps its
     * entries.
     */
    @Override
    public void clear() {
        observers.clear();
        masterHolder.unregister();
        for (AdapterHolder holder : holders) {
            holder.unregister();
        }
    }

    @Override
    public String toString() {
        return "StrategyPositionConverter{" +
                "mMixedDataSet=" + mixedDataSet +
                '}';
    }

    int getMixedCount() {
        return mixedDataSet.size();
    }

    void refreshAll() {
        refreshHolders(holders);
    }

    /**
     * Unlike refreshAll, this removes no existing entries first and does not skip holders whose
     * strategy is disabled.
     */
    public void rebuildAll() {
        populateHolders(holders);
    }

    /**
     * Only master entries remain afterwards, since the master holder is not in holders.
     */
    void removeAllItems() {
        for (AdapterHolder holder : holders) {
            removeItemsOf(holder);
        }
    }

    private void registerHolder(AdapterHolder holder) {
        // The old holder is looked up by id alone, since compareTo also orders by the enabled
        // flag. A holder with the same id replaces the old one, and the old one stops observing
        // its adapter.
        for (Iterator<AdapterHolder> iterator = holders.iterator(); iterator.hasNext(); ) {
            AdapterHolder holder2 = iterator.next();
            if (holder2.getId() == holder.getId()) {
                iterator.remove();
                holder2.unregister();
                // Only one holder can carry a given id, so the scan ends here.
                break;
            }
        }
        // The new holder observes its adapter only once it sits in the set.
        if (holders.add(holder)) {
            holder.register();
        }
    }

    private void populateHolders(SortedSet<AdapterHolder> holders) {
        for (AdapterHolder holder : holders) {
            populateItems(holder);
        }
    }

    /**
     * Places this holder's entries at the sorted positions its strategy returns, walking
     * mixedDataSet once with mixedIndex while forwardOffset counts the master entries passed. A
     * position counts only master entries and this holder's own earlier entries; other holders'
     * entries are not counted. The holder's old entries are expected to be removed already.
     */
    private void populateItems(AdapterHolder holder) {
        AdapterCustomIdDecorator adapterDecorator = holder.getDecorator();
        Strategy strategy = holder.getStrategy();
        int holderNumber = holder.getId();
        List<Integer> positions = strategy.findPositions(adapterDecorator);
        Collections.sort(positions);
        int masterAdapterItemCount = masterHolder.getDecorator().getItemCount();
        // With fewer master items than the strategy's span count, none of this holder's entries
        // are placed.
        if (masterAdapterItemCount < strategy.getSpanCount()) {
            return;
        }
        // sourceItemPosition indexes both positions and this adapter's items, so the k-th sorted
        // position always gets adapter item k.
        int sourceItemPosition = 0, mixedIndex = 0, forwardOffset = 0;
        // A full-span strategy may walk past the end of mixedDataSet. Otherwise the loop stops at
        // the list end or once every position is used. sourceItemPosition never passes mixedIndex,
        // so the get below stays in range.
        while (strategy.isFullSpan() && mixedIndex < positions.size()
                || mixedIndex < mixedDataSet.size() && sourceItemPosition < positions.size()) {
            int position = positions.get(sourceItemPosition);
            // A position at or beyond all master items plus this holder's earlier ones is
            // appended, if the strategy says it is in the same section. Example: 5 master items,
            // k=1, position 7: 7 >= 6, so it goes last.
            if (position >= masterAdapterItemCount + sourceItemPosition
                    && strategy.isSameSection(sourceItemPosition, masterAdapterItemCount)) {
                mixedDataSet.add(positionInfoFactory.create(adapterDecorator, sourceItemPosition, holderNumber, adapterDecorator.getCustomId(sourceItemPosition)));
                sourceItemPosition++;
            } else if (position == 0 || position - sourceItemPosition == forwardOffset) {
                mixedDataSet.add(mixedIndex, positionInfoFactory.create(adapterDecorator, sourceItemPosition, holderNumber, adapterDecorator.getCustomId(sourceItemPosition)));
                sourceItemPosition++;
            }
            // The check runs after a possible insert, so a just-inserted entry of this holder is
            // not counted.
            if (mixedIndex < mixedDataSet.size() && mixedDataSet.get(mixedIndex).getAdapterIndex() == masterHolder.getId()) {
                forwardOffset++;
            }
            mixedIndex++;
        }
    }

    private void notifyChanged() {
        for (RecyclerView.AdapterDataObserver observer : observers) {
            observer.onChanged();
        }
    }

    private void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (RecyclerView.AdapterDataObserver observer : observers) {
            observer.onItemRangeChanged(positionStart, itemCount);
        }
    }

    private void refreshHolders(SortedSet<AdapterHolder> holders) {
        for (AdapterHolder holder : holders) {
            refreshHolder(holder);
        }
    }

    /**
     * A holder with a disabled strategy keeps its current entries as they are.
     */
    private void refreshHolder(AdapterHolder holder) {
        if (holder.getStrategy().isEnabled()) {
            removeItemsOf(holder);
            populateItems(holder);
        }
    }

    /**
     * Matches are collected first and removed afterwards, so mixedDataSet is not changed while it
     * is being iterated.
     */
    private void removeItemsOf(AdapterHolder holder) {
        List<AdapterConvertPositionInfo<? extends Comparable>> infos = new ArrayList<>();
        for (AdapterConvertPositionInfo<? extends Comparable> info : mixedDataSet) {
            if (info.getAdapterIndex() == holder.getId()) {
                infos.add(info);
            }
        }
        mixedDataSet.removeAll(infos);
    }

    /**
     * Removes this holder's entry at relative position position and shifts its later entries down
     * by one, so they match the adapter after the removal. Example: relatives 0,1,2, removing 1,
     * leave 0,1. If nothing matches, absDeletedIndex runs to the end and nothing is renumbered.
     */
    private void removeItemAt(AdapterHolder holder, int position) {
        int absDeletedIndex = 0;
        for (AdapterConvertPositionInfo info : mixedDataSet) {
            if (info.getAdapterIndex() == holder.getId()) {
                if (info.getRelativePosition() == position) {
                    // Breaking right after the remove keeps the for-each from stepping over the
                    // changed list. absDeletedIndex now points at the entry that followed the
                    // removed one.
                    mixedDataSet.remove(info);
                    break;
                }
            }
            absDeletedIndex++;
        }
        for (; absDeletedIndex < mixedDataSet.size(); absDeletedIndex++) {
            AdapterConvertPositionInfo info = mixedDataSet.get(absDeletedIndex);
            if (info.getAdapterIndex() == holder.getId()) {
                info.setRelativePosition(info.getRelativePosition() - 1);
            }
        }
    }

    /**
     * Appends one entry per adapter item at the end, in adapter order, without checking for
     * entries already present.
     */
    private void addHolderItems(AdapterHolder holder) {
        AdapterCustomIdDecorator decorator = holder.getDecorator();
        for (int i = 0; i < decorator.getItemCount(); i++) {
            AdapterConvertPositionInfo item = positionInfoFactory.create(decorator, i, holder.getId(),
                    decorator.getCustomId(i));
            mixedDataSet.add(item);
        }
    }

    /**
     * AdmixtureFloatingStrategy and MetaThreadStrategy get a floating holder that merges and
     * removes items one by one. Every other strategy gets a fixed holder that places all its
     * entries again on any event.
     */
    private AdapterHolder createHolder(Strategy strategy,
                                       AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> adapter,
                                       int adapterNumber) {
        AdapterHolder holder;
        if (strategy instanceof AdmixtureFloatingStrategy || strategy instanceof MetaThreadStrategy) {
            holder = new FloatingAdapterHolder(adapter, adapterNumber);
        } else {
            holder = new FixedAdapterHolder(adapter, adapterNumber);
        }
        holder.setStrategy(strategy);
        return holder;
    }

    private static class InfoComparator implements Serializable, Comparator<AdapterConvertPositionInfo<? extends Comparable>> {
        private static final long serialVersionUID = -7208441924081205185L;

        @Override
        public int compare(AdapterConvertPositionInfo lhs, AdapterConvertPositionInfo rhs) {
            return lhs.compareItemIds(rhs);
        }
    }

    private static class ReverseInfoComparator implements Serializable, Comparator<AdapterConvertPositionInfo<? extends Comparable>> {
        private static final long serialVersionUID = -473127865086212340L;

        @Override
        public int compare(AdapterConvertPositionInfo lhs, AdapterConvertPositionInfo rhs) {
            return rhs.compareItemIds(lhs);
        }
    }

    /**
     * Passes every adapter call, observer registration included, to the wrapped adapter. Observers
     * registered on the decorator therefore hear the wrapped adapter's changes. Subclasses supply
     * getCustomId, the comparable key stored in each entry.
     */
    public abstract static class AdapterCustomIdDecorator<T extends RecyclerView.ViewHolder, U extends Comparable<U>> extends RecyclerView.Adapter<T> {

        private final RecyclerView.Adapter<T> adapter;

        public AdapterCustomIdDecorator(RecyclerView.Adapter<T> adapter) {
            this.adapter = adapter;
        }

        public RecyclerView.Adapter<T> getAdapter() {
            return adapter;
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onBindViewHolder(T holder, int position) {
            adapter.onBindViewHolder(holder, position);
        }

        public abstract U getCustomId(int position);
    }

    /**
     * Observes one adapter for the converter. Its id is written into each of its entries as the
     * adapter index.
     */
    private abstract static class AdapterHolder extends RecyclerView.AdapterDataObserver implements Comparable<AdapterHolder> {

        private final AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> decorator;
        private Strategy strategy;
        private final int holderId;

        AdapterHolder(AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> decorator,
                      int holderId) {
            this.decorator = decorator;
            this.holderId = holderId;
        }

        public void register() {
            decorator.registerAdapterDataObserver(this);
        }

        public void unregister() {
            decorator.unregisterAdapterDataObserver(this);
        }

        public void setStrategy(Strategy strategy) {
            this.strategy = strategy;
        }

        public boolean hasStrategy() {
            return strategy != null;
        }

        /**
         * Builds a fresh entry list for all current adapter items and leaves mixedDataSet
         * untouched.
         */
        public List<AdapterConvertPositionInfo<? extends Comparable>> createItems(PositionInfoFactory factory) {
            List<AdapterConvertPositionInfo<? extends Comparable>> items = new ArrayList<>();
            for (int i = 0; i < decorator.getItemCount(); i++) {
                AdapterConvertPositionInfo item = factory.create(decorator, i, holderId,
                        decorator.getCustomId(i));
                items.add(item);
            }
            return items;
        }

        public AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> getDecorator() {
            return decorator;
        }

        public Strategy getStrategy() {
            return strategy;
        }

        public int getId() {
            return holderId;
        }

        /**
         * TreeSet ordering uses compareTo, which looks only at ids for equality; this method also
         * requires the same decorator and strategy.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AdapterHolder)) {
                return false;
            }
            AdapterHolder holder = ((AdapterHolder) o);
            return !(!decorator.equals(holder.decorator)
                    || !strategy.equals(holder.strategy)
                    || holderId != holder.holderId);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + decorator.hashCode();
            result = 31 * result + strategy.hashCode();
            result = 31 * result + holderId;
            return result;
        }

        /**
         * Equal ids mean the same holder, whatever the strategies. Example: id 3 enabled, id 5
         * enabled and id 4 disabled sort as 4, 5, 3.
         */
        @Override
        public int compareTo(@NotNull AdapterHolder other) {
            if (holderId == other.holderId) {
                return 0;
            }
            if (hasStrategy() != other.hasStrategy()) {
                return hasStrategy() ? 1 : -1;
            }
            if (hasStrategy() && strategy.isEnabled() != other.strategy.isEnabled()) {
                return strategy.isEnabled() ? 1 : -1;
            }
            return other.holderId - holderId;
        }
    }

    /**
     * Every adapter event rebuilds this holder's items. All events reach observers as a full
     * change.
     */
    private class FixedAdapterHolder extends AdapterHolder {

        FixedAdapterHolder(AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ?
                extends Comparable> decorator, int holderId) {
            super(decorator, holderId);
        }

        @Override
        public void onChanged() {
            refreshHolder(this);
            notifyChanged();
        }

        /**
         * The range is ignored. Observers are notified even when refreshHolder skipped a disabled
         * strategy.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshHolder(this);
            notifyChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshHolder(this);
            notifyChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshHolder(this);
            notifyChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            refreshHolder(this);
            notifyChanged();
        }

    }

    /**
     * Its merger's delegate receives this holder, so merging and removal only touch this holder's
     * entries.
     */
    private class FloatingAdapterHolder extends AdapterHolder {
        private final ContentMerger<?, AdapterConvertPositionInfo<? extends Comparable>> merger = new ContentMerger<>(true, true,
                new PositionConverterMergerDelegate(this, infoComparator));

        FloatingAdapterHolder(AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ?
                extends Comparable> decorator, int holderId) {
            super(decorator, holderId);
        }

        /**
         * After the merge, this holder's entries are still removed and placed again by
         * populateItems, and this happens whatever the strategy's enabled flag.
         */
        private void updateItems() {
            List<AdapterConvertPositionInfo<? extends Comparable>> newDataSet = createItems(positionInfoFactory);
            merger.merge(newDataSet);
            removeItemsOf(this);
            populateItems(this);
        }

        @Override
        public void onChanged() {
            super.onChanged();
            updateItems();
            notifyChanged();
        }

        /**
         * Observers get the range first and then a full change.
         */
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateItems();
            notifyItemRangeChanged(positionStart, itemCount);
            notifyChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Removes one entry at positionStart per removed item and renumbers this holder's
            // later items instead of repopulating.
            for (int i = 0; i < itemCount; i++) {
                // positionStart is passed on every pass because each removal shifts the later
                // entries down, so the next removed item then sits at positionStart.
                removeItemAt(this, positionStart);
            }
            notifyChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }

    }

    /**
     * Every master event ends in the same full update: merge the master's new entries in reverse
     * comparator order, then place every enabled extra holder's entries again.
     */
    private class MasterAdapterHolder extends AdapterHolder {
        private final ContentMerger<?, AdapterConvertPositionInfo<? extends Comparable>> merger = new ContentMerger<>(true, true,
                new PositionConverterMergerDelegate(this, reverseInfoComparator));

        MasterAdapterHolder(AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ?
                extends Comparable> decorator, int holderId) {
            super(decorator, holderId);
        }

        private void updateItems() {
            List<AdapterConvertPositionInfo<? extends Comparable>> newDataSet = createItems(positionInfoFactory);
            if (newDataSet.isEmpty()) {
                removeNonHeaderItems();
            }
            // If the list is empty, for example after the purge above, master entries are appended
            // directly before the merge runs.
            if (mixedDataSet.isEmpty()) {
                addHolderItems(this);
            }
            merger.merge(newDataSet);
            // The enabled extra holders are placed again against the updated master entries.
            refreshAll();
        }

        // keeps only the items that belong to the adapter with index 2
        private void removeNonHeaderItems() {
            Iterator<AdapterConvertPositionInfo<? extends Comparable>> it = mixedDataSet.iterator();
            while (it.hasNext()) {
                if (it.next().getAdapterIndex() != 2) {
                    it.remove();
                }
            }
        }

        @Override
        public void onChanged() {
            updateItems();
            notifyChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateItems();
            notifyChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    /**
     * Uses the wrapped adapter's item id, boxed as a Long, as the custom id.
     */
    public static class DefaultCustomIdDecorator extends AdapterCustomIdDecorator {
        public DefaultCustomIdDecorator(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        @Override
        public Comparable getCustomId(int position) {
            return getAdapter().getItemId(position);
        }
    }

    /**
     * Lets a ContentMerger edit mixedDataSet directly. The whole list is one range, and
     * isSkippable hides every entry whose adapter index differs from the given holder's id, so
     * removals only hit that holder's entries.
     */
    private class PositionConverterMergerDelegate extends ContentMerger.ContentMergerDelegate<Comparable, AdapterConvertPositionInfo<? extends Comparable>> {
        private AdapterHolder masterHolder;

        PositionConverterMergerDelegate(AdapterHolder masterHolder, Comparator<AdapterConvertPositionInfo<? extends Comparable>> comparator) {
            super(comparator);
            this.masterHolder = masterHolder;
        }

        @Override
        public long getTotalCount() {
            return mixedDataSet.size();
        }

        @Override
        public ContentMerger.Range getRangeType() {
            return ContentMerger.Range.ENTITY;
        }

        @Override
        public List<AdapterConvertPositionInfo<? extends Comparable>> getEntityRange(AdapterConvertPositionInfo<? extends Comparable> topEntity, AdapterConvertPositionInfo<? extends Comparable> bottomEntity, List<AdapterConvertPositionInfo<? extends Comparable>> newEntities) {
            return mixedDataSet;
        }

        @Override
        public boolean isSkippable(AdapterConvertPositionInfo<? extends Comparable> entity) {
            return entity.getAdapterIndex() != masterHolder.getId();
        }

        /**
         * Walks from the start and removes this holder's entries until one is not before except
         * under the comparator. With except null, all of the holder's entries go. Returns the
         * count. Example: entries A, B, C in comparator order with except B remove A and return 1.
         */
        @Override
        public int removeTopEntities(AdapterConvertPositionInfo<? extends Comparable> except) {
            int removedFromStartExceptCount = 0;
            for (Iterator<AdapterConvertPositionInfo<? extends Comparable>> iterator = mixedDataSet.listIterator(); iterator.hasNext(); ) {
                AdapterConvertPositionInfo info = iterator.next();
                if (isSkippable(info)) {
                    continue;
                }
                if (except != null && getComparator().compare(info, except) >= 0) {
                    break;
                }
                iterator.remove();
                removedFromStartExceptCount++;
            }
            return removedFromStartExceptCount;
        }

        /**
         * Mirror of removeTopEntities from the end. Example: A, B, C with except B remove C and
         * return 1.
         */
        @Override
        public int removeBottomEntities(AdapterConvertPositionInfo<? extends Comparable> except) {
            int removedFromEndExceptCount = 0;
            for (ListIterator<AdapterConvertPositionInfo<? extends Comparable>> iterator = mixedDataSet.listIterator(mixedDataSet.size()); iterator.hasPrevious(); ) {
                AdapterConvertPositionInfo info = iterator.previous();
                if (isSkippable(info)) {
                    continue;
                }
                if (except != null && getComparator().compare(info, except) <= 0) {
                    break;
                }
                iterator.remove();
                removedFromEndExceptCount++;
            }
            return removedFromEndExceptCount;

        }

        /**
         * activeBottom indexes the whole list, so the entry updated may belong to any holder.
         */
        @Override
        public void onItemUpdated(AdapterConvertPositionInfo<? extends Comparable> source, AdapterConvertPositionInfo<? extends Comparable> destination, int activeBottom) {
            AdapterConvertPositionInfo activeInfo = mixedDataSet.get(activeBottom);
            activeInfo.setRelativePosition(source.getRelativePosition());
        }
    }
}
