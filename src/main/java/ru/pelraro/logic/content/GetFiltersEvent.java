/*
 * Loads the mail filters of one account for a fragment and passes the result to a subclass hook.
 * access asks the data manager to load filters for the stored account and passes this event as the
 * receiver. getCallHandler builds a listener for a given fragment whose success path calls
 * onFiltersLoadingCompleted with that fragment. A null list arrives at the hook as an empty one.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.Filter;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;

public abstract class GetFiltersEvent<T extends AbstractAccessFragment> extends FragmentAccessEvent<T, DataManager.GetFiltersListener> {
    private static final long serialVersionUID = -2495225151232597907L;

    /**
     * The account whose filters are requested. It is fixed at construction and is the only
     * argument besides this event that loadFilters receives.
     */
    private final String mAcc;

    protected GetFiltersEvent(T fragment, String acc) {
        super(fragment);
        mAcc = acc;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        getDataManagerOrThrow().loadFilters(mAcc, this);
    }

    @NonNull
    @Override
    protected DataManager.GetFiltersListener getCallHandler(@NonNull T fragment) {
        return new DataManager.GetFiltersListener() {
            @Override
            public void onFiltersLoaded(List<Filter> filters) {
                // A null list becomes Collections.emptyList() so the hook's @NonNull contract
                // holds. A non-null list is passed through as is, even when it is empty.
                onFiltersLoadingCompleted(fragment, filters == null ? Collections.<Filter>emptyList() : filters);
            }

            @Override
            public void onFiltersFailed() {
            }
        };
    }

    /**
     * Receives the fragment the handler was built for and a list that is never null, though it may
     * be empty.
     */
    protected abstract void onFiltersLoadingCompleted(@NonNull T fragment, @NonNull List<Filter> list);
}
