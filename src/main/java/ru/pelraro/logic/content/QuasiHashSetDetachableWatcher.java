/*
 * A detachable watcher that does not register the same entry twice. addWithOptions wraps its
 * arguments in a DetachableEntry. If the base class already holds a matching entry, it returns
 * that entry's stored detachable instead of the one passed in; otherwise the base class adds the
 * new one.
 */
package ru.pelraro.logic.content;

import org.jetbrains.annotations.NotNull;

public class QuasiHashSetDetachableWatcher<T> extends DetachableWatcher<T> {

    public QuasiHashSetDetachableWatcher() {
        super(QuasiHashSetDetachableWatcher.class);
    }

    @Override
    public Detachable<T> addWithOptions(Detachable<T> detachable, SingleDetach detach, Recoverable recover) {
        return addEntry(detachable, detach, recover);
    }

    @NotNull
    private Detachable<T> addEntry(Detachable<T> detachable, SingleDetach detach, Recoverable recover) {
        DetachableEntry<T> entry = new DetachableEntry<>(detachable, detach, recover);
        if (hasEntry(entry)) {
            return getEntry(indexOfEntry(entry)).getDetachable();
        } else {
            return super.addWithOptions(detachable, detach, recover);
        }
    }
}
