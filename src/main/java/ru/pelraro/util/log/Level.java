/*
 * Maps each log level to its android.util.Log priority and compares levels by their declaration
 * order.
 */
package ru.pelraro.util.log;

/**
 * Log levels from the least to the most important. A handler set to a level takes the events of
 * that level and above; ALL stands below V, so a handler set to ALL takes every event.
 */
public enum Level {
    ALL(android.util.Log.VERBOSE),
    V(android.util.Log.VERBOSE),
    D(android.util.Log.DEBUG),
    I(android.util.Log.INFO),
    W(android.util.Log.WARN),
    E(android.util.Log.ERROR);

    private final int mPriority;

    Level(int priority) {
        mPriority = priority;
    }

    /**
     * The matching android.util.Log priority.
     */
    int getPriority() {
        return mPriority;
    }

    /**
     * Whether an event of the given level passes a threshold of this level.
     */
    boolean allows(Level eventLevel) {
        // Order decides, not priority: ALL and V share a priority but ALL has the lower ordinal.
        // Example: a W threshold (ordinal 4) rejects D (ordinal 2) and passes E (ordinal 5).
        return eventLevel.ordinal() >= ordinal();
    }
}
