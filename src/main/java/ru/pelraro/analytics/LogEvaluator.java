package ru.pelraro.analytics;

/**
 * Turns a value into the string reported with an analytics event.
 */
public interface LogEvaluator<T> {

    /**
     * Evaluators implement either format or evaluate; each of the two forwards to the other.
     */
    default String format(T t) {
        return evaluate(t);
    }

    default String evaluate(T t) {
        return format(t);
    }

    /**
     * While this is true, the analytics code builds the event but does not send it.
     */
    default boolean abort() {
        return false;
    }
}
