/*
 * Specializes BaseThreadsAdapter for MailThreadRepresentation items. Both access checks route
 * through acceptsThread, which here accepts every thread. Header matching compares thread ids.
 * Rows come from a ThreadsViewTypeFactory wired with the base class's click listeners.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.folders.MailThreadIdMatcher;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ThreadsViewTypeFactory;
import ru.pelraro.ui.fragments.adapter.mailholders.viewtype.factory.ViewTypeFactory;

public class ThreadsAdapter extends BaseThreadsAdapter {

    public ThreadsAdapter(Context context, OnMailItemSelectedListener mSelectedListener) {
        super(context, mSelectedListener);
    }

    @Override
    protected boolean isItemAccessible(MailListItem mailItem) {
        // The cast assumes every item in this adapter is a MailThreadRepresentation; any other
        // type throws ClassCastException.
        return acceptsThread((MailThreadRepresentation) mailItem);
    }

    @Override
    protected boolean checkItemAccess(MailItem mailItem) {
        // Same filter as isItemAccessible, so both answers always agree for a given item.
        return acceptsThread((MailThreadRepresentation) mailItem);
    }

    @Override
    protected Matcher<MailThreadRepresentation> createHeaderMatcher(@NotNull HeaderInfo headerInfo) {
        // The header matches the thread whose id equals headerInfo.getThreadId().
        return new MailThreadIdMatcher(headerInfo.getThreadId());
    }

    @Override
    protected ViewTypeFactory createViewTypeFactory(AccessCallBackHolder accessCallBackHolder) {
        // Passes this adapter and the base class's listener fields, so the factory's rows report
        // clicks through them.
        return new ThreadsViewTypeFactory(getContext(), this, avatarClickListener, viewLongClickListener, itemClickListener,
                itemLongClickListener);
    }

    /**
     * Single filter hook shared by isItemAccessible and checkItemAccess, so overriding it changes
     * both.
     */
    protected boolean acceptsThread(MailThreadRepresentation mailItem) {
        return true;
    }
}
