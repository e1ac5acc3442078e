/*
 * Output sink for filtered log events, written one at a time through log and written out through
 * commit.
 */
package ru.pelraro.util.log;

/**
 * Receives every event that passes the filtering strategy of Log; each handler decides itself
 * which levels it keeps.
 */
public interface LogHandler {

    void log(Event event);

    /**
     * Writes out whatever the handler still buffers.
     */
    void commit();
}
