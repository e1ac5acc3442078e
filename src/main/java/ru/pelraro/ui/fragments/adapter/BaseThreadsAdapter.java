/*
 * Thread-list adapter base that only narrows the item type to MailThreadItem and passes both
 * constructors on to MailItemsAdapter.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailThreadItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.MailItemViewHolderViews;

public abstract class BaseThreadsAdapter<V extends MailThreadItem<?>, T extends MailItemViewHolderViews> extends MailItemsAdapter<V, T> {
    public BaseThreadsAdapter(final Context context, OnMailItemSelectedListener listener) {
        super(context, listener);
    }

    /**
     * Passes the AccessCallBackHolder on to MailItemsAdapter unchanged.
     */
    public BaseThreadsAdapter(final Context context, OnMailItemSelectedListener listener, AccessCallBackHolder accessCallBackHolder) {
        super(context, listener, accessCallBackHolder);
    }
}
