/*
 * Element side of a priority change. setPriority changes the priority silently, update changes it
 * and notifies, and the other two methods attach and detach the queue's listener. The
 * self-referencing bound on E hands the listener the element's own type.
 */
package ru.pelraro.utils.datastructures;

/**
 * An element whose priority may change while a queue holds it. The queue registers itself as the
 * listener on insert and removes itself when the element leaves.
 */
public interface PriorityUpdatable<P, E extends Prioritized<P> & PriorityUpdatable<P, E>> {

    /**
     * Changes the priority without telling the listener; queues use it to re-key an element.
     */
    void setPriority(P priority);

    /**
     * Changes the priority and tells the listener, so the holding queue can reorder the element.
     */
    void update(P priority);

    void setPriorityUpdateListener(PriorityUpdateListener<P, E> listener);

    void removePriorityUpdateListener(PriorityUpdateListener<P, E> listener);
}
