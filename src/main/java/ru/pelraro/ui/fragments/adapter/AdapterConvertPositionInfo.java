/*
 * Records where an item sits in a combined list: which sub-adapter holds it, its position inside
 * that adapter, and its item id. Equality and hashing use all three fields, but ordering compares
 * only the ids. Two instances that compare as 0 can therefore still be unequal.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.Identifier;

public class AdapterConvertPositionInfo<T extends Comparable<T>> implements Comparable, Identifier<T> {
    private final int mAdapterIndex;
    /**
     * Mutable, and included in hashCode, so it must not change while the instance is a key in a
     * hash-based collection.
     */
    private int mRelativePosition;
    private T mItemId;

    public AdapterConvertPositionInfo(int relativePosition, int adapterIndex, T mItemId) {
        mRelativePosition = relativePosition;
        mAdapterIndex = adapterIndex;
        this.mItemId = mItemId;
    }

    public int getAdapterIndex() {
        return mAdapterIndex;
    }

    public int getRelativePosition() {
        return mRelativePosition;
    }

    void setRelativePosition(int relativePosition) {
        this.mRelativePosition = relativePosition;
    }

    @Override
    public String toString() {
        String adapterName;
        // Index 0 prints as MSG, 1 as BANNER and 2 as META_THREAD; any other value prints UNKNOWN.
        switch (mAdapterIndex){
            case 2: adapterName = "META_THREAD"; break;
            case 0: adapterName = "MSG"; break;
            case 1: adapterName = "BANNER"; break;
            default: adapterName = "UNKNOWN"; break;
        }
        return "AdapterConvertPositionInfo{" +
                " mItemId=" + mItemId +
                ", mRelativePosition=" + mRelativePosition +
                ", mAdapterIndex=" + adapterName +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdapterConvertPositionInfo)) {
            return false;
        }

        AdapterConvertPositionInfo that = (AdapterConvertPositionInfo) o;

        if (mAdapterIndex != that.mAdapterIndex) {
            return false;
        }
        if (mRelativePosition != that.mRelativePosition) {
            return false;
        }
        // The item id must be non-null, both here and in hashCode.
        return mItemId.equals(that.mItemId);
    }

    @Override
    public int hashCode() {
        int result = mRelativePosition;
        result = 31 * result + mAdapterIndex;
        result = 31 * result + mItemId.hashCode();
        return result;
    }

    @Override
    public T getId() {
        return mItemId;
    }

    @Override
    public void setId(T t) {
        mItemId = t;
    }

    @Override
    public int compareTo(@NonNull Object aDataCursorBase) {
        // The argument is cast without a check, so comparing with any other type throws
        // ClassCastException.
        return compareItemIds((AdapterConvertPositionInfo<T>) aDataCursorBase);
    }

    public int compareItemIds(@NonNull AdapterConvertPositionInfo<T> other) {
        return getId().compareTo(other.getId());
    }
}
