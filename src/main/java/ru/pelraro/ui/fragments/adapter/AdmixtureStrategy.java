/*
 * Computes where each item of a secondary adapter lands in a list interleaved with master items,
 * from two fixed ints. findPositions maps every item index through getPosition.
 * getMasterItemsBefore counts the master items above an item, and isSameSection compares that
 * count with the master list's size. Subclasses supply the span count and full span; the span
 * count enters equals and hashCode, so strategies of different kinds or minimums never compare
 * equal.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Mixes the items of an adapter into the master list: the first item goes after firstPosition
 * master items, every next one after interval more master items. Item k therefore stands at
 * firstPosition + k * (interval + 1) of the list made of the master items and these items.
 * Example: first 2, interval 3 gives the positions 2, 6, 10 (M M A M M M A M M M A).
 */
public abstract class AdmixtureStrategy implements Strategy {

    private final int firstPosition;
    private final int interval;

    protected AdmixtureStrategy(int firstPosition, int interval) {
        this.firstPosition = firstPosition;
        this.interval = interval;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * One position for every item of the adapter, ascending. The list is a new mutable one, since
     * the converter sorts it in place.
     */
    @Override
    public List<Integer> findPositions(RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter) {
        List<Integer> positions = new ArrayList<>();
        // The item count is read on each pass; an empty adapter yields an empty list.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            positions.add(getPosition(i));
        }
        return positions;
    }

    public int getPosition(int itemIndex) {
        // Equals getMasterItemsBefore(k) + k, the masters above plus the earlier items. With
        // interval 0 the items stand back to back: first 1 gives 1, 2, 3. There is no overflow
        // check, so huge indices wrap.
        return firstPosition + itemIndex * (interval + 1);
    }

    /**
     * The number of master items that stand before the given item.
     */
    public int getMasterItemsBefore(int itemIndex) {
        // With first 2 and interval 3, item 1 has 2 + 3 = 5 masters above it, and with item 0 that
        // puts it at position 6.
        return firstPosition + itemIndex * interval;
    }

    /**
     * Whether the item with the given index still belongs to a list of masterCount master items:
     * true when that many master items reach the item's place, so the item may close the list.
     * An item whose place lies further down is left out until the list grows.
     */
    @Override
    public boolean isSameSection(int itemIndex, int masterCount) {
        // With first 2, interval 3 and 5 masters, item 1 needs 5 and is kept as the last row,
        // while item 2 needs 8 and is left out. With first 0 even an empty master list keeps item
        // 0.
        return getMasterItemsBefore(itemIndex) <= masterCount;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a fixed and a floating strategy with the same
        // numbers are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdmixtureStrategy that = (AdmixtureStrategy) o;
        return firstPosition == that.firstPosition
                && interval == that.interval
                && getSpanCount() == that.getSpanCount();
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal strategies hash alike.
        int result = firstPosition;
        result = 31 * result + interval;
        result = 31 * result + getSpanCount();
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{firstPosition=" + firstPosition
                + ", interval=" + interval + ", spanCount=" + getSpanCount() + '}';
    }
}
