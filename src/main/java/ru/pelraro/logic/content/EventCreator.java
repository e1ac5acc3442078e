/*
 * A single factory method that takes the owner and the params and returns the event.
 */
package ru.pelraro.logic.content;

/**
 * Builds an access event for its owner from the params the event is keyed by; called only when no
 * such event is registered yet.
 */
public interface EventCreator<T, P, E> {

    E create(T owner, P params);
}
