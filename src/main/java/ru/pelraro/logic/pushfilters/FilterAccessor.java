/*
 * Parcelable snapshot of push filter settings: per filter type, a list of filter items and one
 * group filter, plus the id of the last action. The default constructor builds an "empty" snapshot
 * with every type present, empty item lists and disabled groups. Writing and reading a parcel must
 * follow the same field order: item lists, then groups, then the last action id. The nested
 * predicate and the two transformers plug into commons-collections utilities to select items by
 * state and account or map items and filters to their ids.
 */
package ru.pelraro.logic.pushfilters;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.pushfilters.PushFilter.Type;

public class FilterAccessor implements Parcelable {

    public static final Creator<FilterAccessor> CREATOR = new Creator<FilterAccessor>() {
        public FilterAccessor createFromParcel(Parcel in) {
            return new FilterAccessor(in);
        }

        public FilterAccessor[] newArray(int size) {
            return new FilterAccessor[size];
        }
    };

    /**
     * Maps a filter item to its item id, for use with commons-collections transform helpers.
     */
    public static final Transformer<PushFilterItem, Long> CONVERTER_FILTERS_TO_ITEM_ID
            = new Transformer<PushFilterItem, Long>() {
        @Override
        public Long transform(PushFilterItem item) {
            return item.getItemId();
        }
    };

    /**
     * Maps a filter or group to its id, the same way, for PushFilter objects.
     */
    public static final Transformer<PushFilter, Long> CONVERTER_FILTERS_TO_ID
            = new Transformer<PushFilter, Long>() {
        @Override
        public Long transform(PushFilter item) {
            return item.getId();
        }
    };

    private final Map<Type, List<PushFilterItem>> mFilters;
    private final Map<Type, PushFilter> mFilterGroups;
    private final Long mLastActionId;

    public FilterAccessor() {
        mFilterGroups = new HashMap<>();
        mFilters = new HashMap<>();
        for (Type type : Type.values()) {
            // Every type gets an entry, so get and getGroupFilter return non-null values for a
            // default accessor; the group entity is created with state false.
            mFilters.put(type, Collections.emptyList());
            mFilterGroups.put(type, new PushGroupFilterEntity(type, false));
        }
        // -1 stands for "no last action" in a default accessor.
        mLastActionId = -1L;
    }

    /**
     * Stores the given maps as they are; get relies on them holding an entry for each Type it is
     * asked about, otherwise Map.get returns null.
     */
    public FilterAccessor(Map<Type, List<PushFilterItem>> filters, Map<Type, PushFilter> filterGroups, Long lastActionId) {
        mFilters = filters;
        mFilterGroups = filterGroups;
        mLastActionId = lastActionId;
    }

    public boolean isEnabled() {
        // True as soon as any group filter reports state true; a default accessor, with all groups
        // false, is disabled.
        for (PushFilter filter : mFilterGroups.values()) {
            if (filter.getState()) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    public List<PushFilterItem> get(Type type) {
        return mFilters.get(type);
    }

    public PushFilter getGroupFilter(Type type) {
        return mFilterGroups.get(type);
    }

    @NotNull
    public Long getLastActionId() {
        return mLastActionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterAccessor that = (FilterAccessor) o;

        // Value equality over all three fields, so two accessors built from the same data compare
        // equal; hashCode combines the same fields.
        if (!mFilters.equals(that.mFilters)) return false;
        if (!mFilterGroups.equals(that.mFilterGroups)) return false;
        return mLastActionId.equals(that.mLastActionId);
    }

    @Override
    public int hashCode() {
        int result = mFilters.hashCode();
        result = 31 * result + mFilterGroups.hashCode();
        result = 31 * result + mLastActionId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: entry count, then per entry the type ordinal (-1 for a null key) followed by its
        // list; for two types that is int 2, ordinal, list, ordinal, list.
        dest.writeInt(mFilters.size());
        for (Map.Entry<Type, List<PushFilterItem>> entry : mFilters.entrySet()) {
            dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
            dest.writeTypedList(entry.getValue());
        }
        dest.writeInt(mFilterGroups.size());
        for (Map.Entry<Type, PushFilter> entry : mFilterGroups.entrySet()) {
            dest.writeInt(entry.getKey() == null ? -1 : entry.getKey().ordinal());
            // Each group filter is written with its own Parcelable class so readParcelable can
            // rebuild it with the PushFilter class loader.
            dest.writeParcelable(entry.getValue(), flags);
        }
        // writeValue also records the boxed type, letting the reader get the Long back with
        // readValue.
        dest.writeValue(mLastActionId);
    }

    protected FilterAccessor(Parcel in) {
        int size1 = in.readInt();
        mFilters = new HashMap<>(size1);
        for (int i = 0; i < size1; i++) {
            int typeOrdinal = in.readInt();
            // Ordinals index Type.values(), so writer and reader depend on the same enum order; -1
            // restores the null key.
            Type type = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
            // Items are rebuilt with the PushFilterEntity creator, so every item written into the
            // list must be parcelled in that entity's format.
            mFilters.put(type, new ArrayList<>(in.createTypedArrayList(PushFilterEntity.CREATOR)));
        }
        int size2 = in.readInt();
        mFilterGroups = new HashMap<>(size2);
        for (int i = 0; i < size2; i++) {
            int typeOrdinal = in.readInt();
            Type type = typeOrdinal == -1 ? null : Type.values()[typeOrdinal];
            mFilterGroups.put(type, in.<PushFilter>readParcelable(PushFilter.class.getClassLoader()));
        }
        mLastActionId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Predicate selecting filter items by enabled state, and optionally by account name.
     */
    public static class PushFilterByParams implements Predicate<PushFilterItem> {

        private final String mAccountName;
        private final boolean mState;

        public PushFilterByParams(boolean state) {
            this(null, state);
        }

        public PushFilterByParams(String accountName, boolean state) {
            mAccountName = accountName;
            mState = state;
        }

        @Override
        public boolean evaluate(PushFilterItem item) {
            // With no account name only the state counts: PushFilterByParams(true) matches every
            // enabled item of any account, while ("a", true) matches only enabled items whose
            // account equals "a".
            return mAccountName != null ?
                    item.getAccount().equals(mAccountName) && item.getState() == mState
                    :
                    item.getState() == mState;
        }
    }
}
