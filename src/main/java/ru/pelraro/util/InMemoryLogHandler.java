/*
 * Keeps the string form of logged events in a first-in first-out buffer and caps their total
 * character count at sizeLimit by dropping the oldest messages first. log appends and then trims
 * under the instance lock, and getLogs returns a copy taken under the same lock.
 */
package ru.pelraro.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.pelraro.util.log.Event;
import ru.pelraro.util.log.LogHandler;

public class InMemoryLogHandler implements LogCollector, LogHandler {
    private final Queue<String> messages = new LinkedList<>();
    /**
     * Sum of the lengths of all queued messages, kept in step by addEvent and trimToSizeLimit.
     */
    private int currentSize = 0;
    private final int sizeLimit;

    public InMemoryLogHandler(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    @Override
    public synchronized void log(Event event) {
        addEvent(event);
        trimToSizeLimit();
    }

    private void addEvent(Event event) {
        final String message = event.toString();
        currentSize += message.length();
        messages.offer(message);
    }

    private void trimToSizeLimit() {
        // Example: with a limit of 10, queued lengths 6 then 6 total 12, so the first is polled
        // and 6 remains. A single message longer than the limit evicts itself, leaving the queue
        // empty and the size 0.
        while (currentSize > sizeLimit && !messages.isEmpty()) {
            final String message = messages.poll();
            currentSize -= message.length();
        }
    }

    @Override
    public synchronized List<String> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    @Override
    public void commit() {

    }
}
