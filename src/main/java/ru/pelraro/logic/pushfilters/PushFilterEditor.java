/*
 * Action builder for push filter changes that forwards each edit to the common data manager.
 */
package ru.pelraro.logic.pushfilters;

import android.content.Context;

import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;

public class PushFilterEditor extends ActionBuilderImpl<PushFilterEditor> {

    public PushFilterEditor(Context context, CommonDataManager dataManager) {
        super(context, dataManager);
    }

    public void mark(PushFilter filter, boolean state) {
        getDataManager().setPushFilterEnabled(filter, state);
    }

    public void markGroup(PushFilter filter, boolean state) {
        // Only filters with a non-negative id are muted or unmuted; for other ids the call does
        // nothing.
        if (filter.getId() >= 0) {
            getDataManager().setPushFilterMuted(filter, state);
        }
    }

    public FilterAccessor getAccessor() {
        // Returns a new default accessor with empty lists and disabled groups, not filters loaded
        // from storage.
        return new FilterAccessor();
    }
}
