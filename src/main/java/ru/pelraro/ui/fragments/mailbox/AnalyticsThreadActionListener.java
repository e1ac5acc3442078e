package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.ui.fragments.view.ThreadActionListener;

/**
 * Decorator that logs an analytics event and then forwards each action to the delegate; place
 * tells header from toolbar.
 */
public class AnalyticsThreadActionListener implements ThreadActionListener {
    private final Context context;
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
    public void onFlag() {
        // isFlagged is read before delegating, so the event names the action taken: Unflag when
        // the item was flagged.
        logAction(context, isFlagged() ? "Unflag" : "Flag", place);
        delegate.onFlag();
    }

    @Override
    public void onMove() {
        logAction(context, "Move", place);
        delegate.onMove();
    }

    @Override
    public void onSpam() {
        logAction(context, "Spam", place);
        delegate.onSpam();
    }

    @Override
    public void onDelete() {
        logAction(context, "Delete", place);
        delegate.onDelete();
    }

    @Override
    public void onArchive() {
        logAction(context, "Archive", place);
        delegate.onArchive();
    }

    @Analytics
    private void logAction(Context context, @Analytics.Param String action, @Analytics.Param String place) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(action));
        params.put("Place", String.valueOf(place));
        // No event is sent for a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ThreadEdit_Action", params);
        }
    }

    @Override
    public boolean isFlagged() {
        return delegate.isFlagged();
    }
}
