/*
 * Builds the event filters that log events pass through. One returns every event as it is. One
 * replaces an event's message with what the added constraints turn it into. One throws when any
 * constraint would change the message. The two constraint-driven filters share a base that keeps a
 * thread-safe list of constraints and runs them in the order they were added, each on the previous
 * output. A find is detected only by comparing the final text with the original through equals, so
 * a constraint reports data solely by returning different text.
 */
package ru.pelraro.util.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each call returns a new strategy with no constraints of its own.
 */
public class FilteringStrategies {

    private FilteringStrategies() {
    }

    /**
     * Passes events through unchanged; constraints added to it are dropped.
     */
    public static FilteringStrategy<Event> getNonModifyingFilteringStrategy() {
        return new NonModifyingStrategy();
    }

    /**
     * Replaces the sensitive data the constraints find in event messages.
     */
    public static FilteringStrategy<Event> getFilterSensitiveDataStrategy() {
        return new FilterSensitiveDataStrategy();
    }

    /**
     * Throws as soon as a constraint finds sensitive data in an event message, so the leak is
     * noticed rather than hidden.
     */
    public static FilteringStrategy<Event> getFatalSensitiveDataStrategy() {
        return new FatalSensitiveDataStrategy();
    }

    private static class NonModifyingStrategy implements FilteringStrategy<Event> {

        @Override
        public Event apply(Event event) {
            return event;
        }

        @Override
        public void addConstraint(Constraint constraint) {
            // constraints have no effect here
        }
    }

    private abstract static class ConstrainedStrategy implements FilteringStrategy<Event> {

        /**
         * Log calls come from many threads while constraints are added.
         */
        private final List<Constraint> mConstraints = new CopyOnWriteArrayList<>();

        @Override
        public void addConstraint(Constraint constraint) {
            mConstraints.add(constraint);
        }

        /**
         * Constraints are applied in the order they were added, each one to the previous result.
         */
        String applyConstraints(String message) {
            // An event without a message yields null, and both subclasses treat null as nothing
            // found.
            if (message == null) {
                return null;
            }
            String result = message;
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a constraint added during the
            // loop is first used on the next message. Example: with constraints A then B, the
            // message "x" becomes B(A("x")).
            for (Constraint constraint : mConstraints) {
                result = constraint.apply(result);
            }
            return result;
        }
    }

    private static class FilterSensitiveDataStrategy extends ConstrainedStrategy {

        @Override
        public Event apply(Event event) {
            String message = event.getMessage();
            String filtered = applyConstraints(message);
            // The same event object is returned when no constraint changed the text, so no new
            // event is built. Otherwise the filtered text goes to withMessage and its result is
            // returned.
            if (filtered == null || filtered.equals(message)) {
                return event;
            }
            return event.withMessage(filtered);
        }
    }

    private static class FatalSensitiveDataStrategy extends ConstrainedStrategy {

        @Override
        public Event apply(Event event) {
            String message = event.getMessage();
            String filtered = applyConstraints(message);
            // The filtered text is used only to detect a change and is never passed on. A message
            // that no constraint alters leaves as the same event.
            if (filtered != null && !filtered.equals(message)) {
                // The message itself is left out, as it holds the data.
                throw new IllegalStateException("Sensitive data in a log message with tag " + event.getTag());
            }
            return event;
        }
    }
}
