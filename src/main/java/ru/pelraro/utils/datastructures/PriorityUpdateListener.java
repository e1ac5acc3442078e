/*
 * Listener side of a priority change: it turns an element's notification into a move inside the
 * queue.
 */
package ru.pelraro.utils.datastructures;

/**
 * Told when a queued element's priority changes, so the queue can move the element.
 */
public interface PriorityUpdateListener<P, E extends Prioritized<P> & PriorityUpdatable<P, E>> {

    /**
     * Called by an element right after its priority changed from previousPriority to its current
     * one. The queue found the element under the old priority, so the old priority is put back
     * first and {@link #onPriorityUpdate} then moves the element to the new one.
     */
    default void onPriorityUpdated(P previousPriority, E element) {
        // The new priority must be read before the next line overwrites it. Example: an element
        // queued at 5 is updated to 2. This method gets previousPriority 5, reads 2, restores 5,
        // then calls onPriorityUpdate(2, element).
        P priority = element.getPriority();
        element.setPriority(previousPriority);
        onPriorityUpdate(priority, element);
    }

    /**
     * Moves the element, which still carries the priority it was queued with, to the given
     * priority.
     */
    void onPriorityUpdate(P priority, E element);
}
