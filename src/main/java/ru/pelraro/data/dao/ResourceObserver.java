/*
 * Base class for listeners keyed by content type strings. Subclasses override only the callbacks
 * they need; the default bodies do nothing.
 */
package ru.pelraro.data.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listens for changes of the content types given to the constructor. ResourceObservable calls an
 * observer only when one of the types it reports matches one of these.
 */
public abstract class ResourceObserver {

    private final Set<String> observerTypes;

    public ResourceObserver(String... observerTypes) {
        // Keeps the order given and drops duplicates, so ("a", "b", "a") is held as [a, b]; the
        // set cannot be changed afterwards.
        this.observerTypes = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(observerTypes)));
    }

    public Set<String> getObserverTypes() {
        return observerTypes;
    }

    /**
     * Data of a watched type has changed.
     */
    public void onChanged() {
    }

    /**
     * Data of a watched type is no longer valid and has to be read again.
     */
    public void onInvalidated() {
    }

    /**
     * Data of a watched type has been removed.
     */
    public void onCleanedUp() {
    }
}
