/*
 * Priority queue whose elements can change priority while queued: offerPrioritized registers the
 * queue as the element's listener, pollHead unregisters it, and onPriorityUpdate moves the
 * element.
 */
package ru.pelraro.utils.datastructures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UpdatableBlockingPriorityQueue<
        P extends Comparable<P>, E extends Prioritized<P> & PriorityUpdatable<P, E>>
        extends BlockingPriorityQueue<P, E>
        implements PriorityUpdateListener<P, E> {

    @Override
    public boolean offer(@NonNull E element) {
        return offerPrioritized(element);
    }

    @Override
    public E poll() {
        return pollHead();
    }

    @Override
    public boolean offerPrioritized(@Nullable E element) {
        element.setPriorityUpdateListener(this);
        return super.offerPrioritized(element);
    }

    @Nullable
    @Override
    public E pollHead() {
        E e = super.pollHead();
        if (e != null) {
            e.removePriorityUpdateListener(this);
        }
        return e;
    }

    @Override
    public void onPriorityUpdate(P priority, E element) {
        // The remove must come before setPriority, because remove finds the element's queue by its
        // current priority; the re-offer then puts it at the tail of the new priority's queue.
        if (!priority.equals(element.getPriority())) {
            // Update element place in the queue
            boolean queued = this.remove(element);
            element.setPriority(priority);
            if (queued) {
                this.offerPrioritized(element);
            }
        }
    }
}
