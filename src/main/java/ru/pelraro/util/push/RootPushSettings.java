/*
 * Takes a snapshot of one mailbox's push settings at construction from a FilterAccessor. For every
 * PushFilter.Type it stores the group filter's state and the ids of the items that the accessor's
 * selection keeps. The fields never change afterwards, and equals and hashCode cover all of them,
 * so two snapshots can be compared to find out whether the settings changed.
 */
package ru.pelraro.util.push;

import android.content.Context;

import org.apache.commons.collections4.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;

/**
 * The push settings of one mailbox for one registration id: whether it gets pushes and, per
 * filter type, whether the filter is on and which items of that type it lets through. Folder
 * items are those of this mailbox; social and service items are common to all mailboxes.
 */
public class RootPushSettings {

    private final boolean mEnabled;
    private final String mLogin;
    private final String mRegId;
    /**
     * After the constructor both maps hold an entry for every type, so lookups by a type never
     * return null.
     */
    private final Map<PushFilter.Type, Boolean> mFilterStates = new EnumMap<>(PushFilter.Type.class);
    private final Map<PushFilter.Type, List<Long>> mEnabledItems = new EnumMap<>(PushFilter.Type.class);

    public RootPushSettings(Context context, boolean enabled, String login, String regId, FilterAccessor filterAccessor) {
        mEnabled = enabled;
        mLogin = login;
        mRegId = regId;
        for (PushFilter.Type type : PushFilter.Type.values()) {
            PushFilter groupFilter = filterAccessor.getGroupFilter(type);
            // A type without a group filter counts as switched off.
            mFilterStates.put(type, groupFilter != null && groupFilter.getState());
            // Only for FOLDER is the login passed as the account to the selection; for every other
            // type null is passed.
            mEnabledItems.put(type, collectEnabledItems(filterAccessor.get(type), type == PushFilter.Type.FOLDER ? login : null));
        }
    }

    private static List<Long> collectEnabledItems(List<PushFilterItem> items, String account) {
        // With no items the type gets an immutable empty list, never null.
        if (items == null) {
            return Collections.emptyList();
        }
        List<Long> result = new ArrayList<>();
        // The predicate is given the account and true; the ids of the items it accepts are
        // collected in list order.
        for (PushFilterItem item : ListUtils.select(items, new FilterAccessor.PushFilterByParams(account, true))) {
            result.add(item.getItemId());
        }
        return result;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getRegId() {
        return mRegId;
    }

    public boolean isFilterEnabled(PushFilter.Type type) {
        // The map holds every type, so the unboxing never meets null.
        return mFilterStates.get(type);
    }

    /**
     * The item ids (folder ids for folders) of the type that are switched on.
     */
    public List<Long> getEnabledItems(PushFilter.Type type) {
        // The stored list itself is returned; for a type that had no items it is the immutable
        // empty list.
        return mEnabledItems.get(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RootPushSettings that = (RootPushSettings) o;

        if (mEnabled != that.mEnabled) return false;
        if (mLogin != null ? !mLogin.equals(that.mLogin) : that.mLogin != null) return false;
        if (mRegId != null ? !mRegId.equals(that.mRegId) : that.mRegId != null) return false;
        if (!mFilterStates.equals(that.mFilterStates)) return false;
        return mEnabledItems.equals(that.mEnabledItems);
    }

    @Override
    public int hashCode() {
        int result = (mEnabled ? 1 : 0);
        result = 31 * result + (mLogin != null ? mLogin.hashCode() : 0);
        result = 31 * result + (mRegId != null ? mRegId.hashCode() : 0);
        result = 31 * result + mFilterStates.hashCode();
        result = 31 * result + mEnabledItems.hashCode();
        return result;
    }

    /**
     * The registration id is left out, as it identifies the device.
     */
    @Override
    public String toString() {
        return "RootPushSettings{" +
                "mEnabled=" + mEnabled +
                ", mLogin='" + mLogin + '\'' +
                ", mFilterStates=" + mFilterStates +
                ", mEnabledItems=" + mEnabledItems +
                '}';
    }
}
