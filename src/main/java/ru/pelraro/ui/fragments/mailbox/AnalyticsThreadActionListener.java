/*
 * Wraps another thread action listener. Each action first logs a "ThreadEdit_Action" analytics
 * event naming the action and where it was triggered, then delegates; canToggleFlag passes
 * straight through. The place is fixed by the factory used: "header" or "toolbar".
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.fragments.view.ThreadActionListener;

public class AnalyticsThreadActionListener implements ThreadActionListener {
    private final Context context;
    /**
     * Every call is forwarded here after logging, so it must not be null.
     */
    private ThreadActionListener delegate;
    private final String place;

    public static ThreadActionListener createForHeader(Context context, ThreadActionListener delegate) {
        return new AnalyticsThreadActionListener(context, delegate, "header");
    }

    public static ThreadActionListener createForToolbar(Context context, ThreadActionListener delegate) {
        return new AnalyticsThreadActionListener(context, delegate, "toolbar");
    }

    private AnalyticsThreadActionListener(Context context, ThreadActionListener delegate, String place) {
        this.context = context;
        this.delegate = delegate;
        this.place = place;
    }

    @Override
    public void onToggleFlagAction() {
        // canToggleFlag is read before delegating, so the event names the action taken: Unflag when
        // the item was flagged.
        logAction(context, canToggleFlag() ? "Unflag" : "Flag", place);
        delegate.onToggleFlagAction();
    }

    @Override
    public void onMoveAction() {
        logAction(context, "Move", place);
        delegate.onMoveAction();
    }

    @Override
    public void onSpamAction() {
        logAction(context, "Spam", place);
        delegate.onSpamAction();
    }

    @Override
    public void onDeleteAction() {
        logAction(context, "Delete", place);
        delegate.onDeleteAction();
    }

    @Override
    public void onArchiveAction() {
        logAction(context, "Archive", place);
        delegate.onArchiveAction();
    }

    /**
     * The LinkedHashMap keeps Action before Place; a toolbar delete logs {Action=Delete,
     * Place=toolbar}. Nothing is sent when the context is a DummyContext.
     */
    @Analytics
    private void logAction(Context context, @Analytics.Param String action, @Analytics.Param String place) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(action));
        params.put("Place", String.valueOf(place));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ThreadEdit_Action", params);
        }
    }

    @Override
    public boolean canToggleFlag() {
        return delegate.canToggleFlag();
    }
}
