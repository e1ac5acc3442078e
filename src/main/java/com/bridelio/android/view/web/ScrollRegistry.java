/*
 * Fans each scroll of a MailMessageContainer out to one listener per Position and prunes the
 * listeners that say they are done. Callers register listeners, pass the registry to the container
 * as its scroll listener, and may call invalidate to run every listener once with no movement.
 */
package com.bridelio.android.view.web;

import androidx.annotation.NonNull;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands the scrolling of a mail message container on to listeners registered per position, in
 * the order of the positions. A listener that answers COMPLETED is dropped and hears no further
 * scrolls; registering at a taken position replaces the listener there.
 */
public class ScrollRegistry implements MailMessageContainer.OnScrollListener {

    public enum Position {
        TOOLBAR,
        MESSAGE_SHOWED,
        TOP_AD_BLOCK,
        ITALIA_AD,
        BOTTOM_AD_BLOCK
    }

    public enum ListenerState {
        LISTENING,
        COMPLETED
    }

    public interface OnScrollListener {
        @NonNull
        ListenerState onScrolled(MailMessageContainer container, int dx, int dy);
    }

    /**
     * EnumMap walks its keys in the declaration order of Position, so TOOLBAR always hears a
     * scroll before MESSAGE_SHOWED, and BOTTOM_AD_BLOCK hears it last.
     */
    private final Map<Position, OnScrollListener> listeners = new EnumMap<>(Position.class);

    public void register(@NonNull Position position, @NonNull OnScrollListener listener) {
        listeners.put(position, listener);
    }

    @Override
    public void onScrolled(MailMessageContainer container, int dx, int dy) {
        Iterator<OnScrollListener> iterator = listeners.values().iterator();
        while (iterator.hasNext()) {
            // The listener is removed through the iterator, so the walk goes on over the remaining
            // positions without skipping one.
            if (iterator.next().onScrolled(container, dx, dy) == ListenerState.COMPLETED) {
                iterator.remove();
            }
        }
    }

    /**
     * Lets every listener look at the container again without a scroll, for example once the
     * message has been laid out.
     */
    public void invalidate(MailMessageContainer container) {
        // A zero scroll still counts, so a listener that answers COMPLETED here is removed just as
        // after a real scroll.
        onScrolled(container, 0, 0);
    }
}
