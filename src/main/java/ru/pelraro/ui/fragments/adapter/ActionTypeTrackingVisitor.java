/*
 * Turns an ActionType dispatch into a tracking call on one tracker. A click calls trackClick, a
 * deep-link click calls trackOpen, and the tracker's return value is passed back.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.AdsTracker;

public class ActionTypeTrackingVisitor implements ActionType.Visitor {

    private final AdsTracker<?> tracker;

    public ActionTypeTrackingVisitor(@NonNull AdsTracker<?> tracker) {
        this.tracker = tracker;
    }

    @Override
    public Object visitClick() {
        return getClickTracker();
    }

    @Override
    public Object visitDeepLinkClick() {
        return getDeepLinkTracker();
    }

    public AdsTracker<?> getClickTracker() {
        // Each call records once more on the same tracker and returns whatever trackClick returns.
        return tracker.trackClick();
    }

    public AdsTracker<?> getDeepLinkTracker() {
        return tracker.trackOpen();
    }
}
