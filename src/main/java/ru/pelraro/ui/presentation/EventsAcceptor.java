/*
 * Receives the events that show rules count. The interface fixes only the set of events; what each
 * one changes is up to the implementation.
 */
package ru.pelraro.ui.presentation;

/**
 * Takes the events of a promotional plate's life (and of the app's use) that its show rules
 * count.
 */
public interface EventsAcceptor {

    void onEvent(Event event);

    enum Event {
        /** A calendar day passed. */
        CALENDAR_DAY,
        /** A day on which the app was used. */
        USAGE_DAY,
        /** The app was launched (counted once per session). */
        LAUNCH,
        /** The plate was shown. */
        IMPRESSION,
        /** The plate's action was taken. */
        ACTION,
        /** The plate was closed without its action. */
        ABANDONED,
        /** The plate was put off for later. */
        POSTPONED
    }
}
