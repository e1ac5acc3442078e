/*
 * Serializable contract that deduplicates mail-view analytics by event id and tag.
 */
package ru.pelraro.ui.fragments.mailbox;

import java.io.Serializable;

/**
 * Gets the analytics events of the mail view and sends each at most once per mail; the tag is the
 * id of the mail the event belongs to.
 */
public interface AnalyticsEventListener extends Serializable {

    /**
     * The implementation decides, from the id and tag, whether to call the event's sendAnalytics.
     */
    void onAnalyticsEvent(AnalyticEventId eventId, AnalyticEvent event, String tag);

    /**
     * Forgets that the event was sent, unless it was sent for the mail of this tag.
     */
    void resetAnalyticsEventState(AnalyticEventId eventId, String tag);

    /**
     * Tells whether the event is recorded as sent for the given tag.
     */
    boolean isEventHappened(AnalyticEventId eventId, String tag);
}
