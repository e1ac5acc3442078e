/*
 * Lets a context hand out the event logger that analytics events are sent through.
 */
package ru.pelraro.analytics;

/**
 * A context that provides the event logger; AnalyticsLogger looks for it on the context and its
 * application context.
 */
public interface AnalyticsService {

    EventLogger getAnalyticsLogger();
}
