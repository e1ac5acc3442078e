/*
 * Entry point of the logging chain. The level methods wrap their arguments in an Event, and log
 * runs it once through the current filtering strategy and hands the result to every configured
 * handler. commit is forwarded to each handler. Handlers and strategy are swapped as whole
 * volatile references, so a concurrent log call sees either the old setting or the new one.
 */
package ru.pelraro.util.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The first handler every log call reaches: it builds the event, lets the filtering strategy see
 * it and passes it on to each of its handlers in turn. Until setHandlers is called it writes to
 * android.util.Log at every level.
 */
class CascadeLogHandler implements LogHandler {

    /**
     * Replaced as a whole and never changed in place, which lets log and commit iterate without
     * locking.
     */
    private volatile List<LogHandler> mHandlers =
            Collections.singletonList(LogHandlers.newAdbLogHandler(Level.ALL));
    private volatile FilteringStrategy<Event> mFilteringStrategy =
            FilteringStrategies.getNonModifyingFilteringStrategy();

    void v(String tag, String message) {
        log(new Event(Level.V, tag, message, null));
    }

    void v(String tag, String message, Throwable e) {
        log(new Event(Level.V, tag, message, e));
    }

    void d(String tag, String message) {
        log(new Event(Level.D, tag, message, null));
    }

    void d(String tag, String message, Throwable e) {
        log(new Event(Level.D, tag, message, e));
    }

    void i(String tag, String message) {
        log(new Event(Level.I, tag, message, null));
    }

    void i(String tag, String message, Throwable e) {
        log(new Event(Level.I, tag, message, e));
    }

    void w(String tag, String message) {
        log(new Event(Level.W, tag, message, null));
    }

    void w(String tag, String message, Throwable e) {
        log(new Event(Level.W, tag, message, e));
    }

    void e(String tag, String message) {
        log(new Event(Level.E, tag, message, null));
    }

    void e(String tag, String message, Throwable e) {
        log(new Event(Level.E, tag, message, e));
    }

    @Override
    public void log(Event event) {
        // The strategy runs once per event, so all handlers receive the same filtered event.
        Event filtered = mFilteringStrategy.apply(event);
        // The loop reads the volatile field once, so a concurrent setHandlers does not affect an
        // event already being dispatched.
        for (LogHandler handler : mHandlers) {
            handler.log(filtered);
        }
    }

    @Override
    public void commit() {
        for (LogHandler handler : mHandlers) {
            handler.commit();
        }
    }

    /**
     * Replaces all handlers, the default one included; an empty list silences logging.
     */
    void setHandlers(List<LogHandler> handlers) {
        // The copy keeps later changes to the caller's list away from this handler, and the
        // unmodifiable wrapper keeps the list from being changed through this field.
        mHandlers = Collections.unmodifiableList(new ArrayList<>(handlers));
    }

    void setFilterStrategy(FilteringStrategy<Event> strategy) {
        mFilteringStrategy = strategy;
    }

    FilteringStrategy<Event> getFilteringStrategy() {
        return mFilteringStrategy;
    }
}
