/*
 * Adds a schedule time to the position info and changes ordering to sort by it first. Item ids
 * only break ties between equal times. Against a position info that has no schedule time, the
 * plain id comparison applies.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

public class AdapterConvertPositionScheduleInfo<T extends Comparable<T>> extends AdapterConvertPositionInfo<T>{
    /**
     * Unboxed in comparisons, so it must be non-null.
     */
    private final Long scheduleTime;

    @Override
    public int compareTo(@NonNull Object aDataCursorBase) {
        // Routes through the overridden compareItemIds below, so schedule time is taken into
        // account.
        return compareItemIds((AdapterConvertPositionInfo<T>) aDataCursorBase);
    }

    public AdapterConvertPositionScheduleInfo(int relativePosition, int adapterIndex, T mItemId, Long scheduleTime) {
        super(relativePosition, adapterIndex, mItemId);
        this.scheduleTime = scheduleTime;
    }

    // unscheduled items (time 0) come first, later schedule times before earlier ones
    @Override
    public int compareItemIds(@NonNull AdapterConvertPositionInfo<T> other) {
        // A plain AdapterConvertPositionInfo has no schedule time, so the comparison falls back to
        // ids.
        if (other instanceof AdapterConvertPositionScheduleInfo) {
            if (scheduleTime.longValue() == ((AdapterConvertPositionScheduleInfo) other).scheduleTime.longValue()) {
                return super.compareItemIds(other);
            } else if (scheduleTime == 0) {
                return -1;
            } else if (((AdapterConvertPositionScheduleInfo)other).scheduleTime == 0) {
                return 1;
            } else {
                // Example: times 500 and 200 give 500 < 200 false, so -1, and the item with time
                // 500 sorts first.
                return scheduleTime < ((AdapterConvertPositionScheduleInfo)other).scheduleTime ? 1 : -1;
            }
        }
        return super.compareItemIds(other);
    }
}
