/*
 * Buffers radar events in memory and, on flush, passes a copy of the buffer to the store's save
 * command, executed through the selector, and then empties the buffer. add and flush lock the same
 * instance, so no event can be added between the copy and the clear.
 */
package ru.pelraro.util.analytics.logger.radar;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class RadarEventCollection {
    private List<RadarEvent> events = new ArrayList<>();
    private RadarEventStore store;
    private ExecutorSelector selector;

    public RadarEventCollection(RadarEventStore store, ExecutorSelector selector) {
        this.store = store;
        this.selector = selector;
    }

    public synchronized void add(RadarEvent event) {
        events.add(event);
    }

    public synchronized void flush() {
        List<RadarEvent> events = snapshot();
        if (!events.isEmpty()) {
            store.createSaveCommand(events).execute(selector);
            // The save command holds its own copy of the list, so clearing the buffer here leaves
            // the events being saved untouched.
            this.events.clear();
        }
    }

    private List<RadarEvent> snapshot() {
        return new ArrayList<>(events);
    }
}
