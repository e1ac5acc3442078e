/*
 * Caches one value that is reported to a listener and forwards it through the Updater only when it
 * changes. The FieldDescriptor hashes, compares, copies and describes each value. updateValue
 * always forwards the first value and later forwards a value only when its hash or equality
 * differs from the cached one. notifyCached replays the stored value to any listener, and clear
 * forgets it.
 */
package ru.pelraro.logic.eventcache;

import ru.pelraro.logic.eventcache.descriptor.BaseFieldDescriptor;
import ru.pelraro.logic.eventcache.descriptor.FieldDescriptor;
import ru.pelraro.util.log.Log;

public class CacheField<T, L> {

    private final Updater<T, L> updater;
    private T value;
    private boolean hasValue;
    private final FieldDescriptor<T> descriptor;
    private final String label;
    private int valueHash;

    public CacheField(String label, Updater<T, L> updater) {
        this.label = label;
        this.descriptor = new BaseFieldDescriptor<T>();
        this.updater = updater;
    }

    public CacheField(String label, FieldDescriptor<T> descriptor, Updater<T, L> updater) {
        this.label = label;
        this.descriptor = descriptor;
        this.updater = updater;
    }

    // Notifies the listener only if the new value differs from the cached one
    public boolean updateValue(Log log, L l, T newValue) {
        int hash = descriptor.hash(newValue);
        if (!hasValue) {
            hasValue = true;
            storeAndNotify(log, l, newValue, hash);
            return true;
        }

        // Suppose the cached value has hash 7. A new value with hash 7 for which isEqual returns
        // true gives false and no callback. A new value with hash 8 is stored and forwarded
        // without isEqual being called.
        if (valueHash == hash && descriptor.isEqual(value, newValue)) {
            log.d("Value of " + label + " is the same. Listener won't be notified.");
            return false;
        } else {
            storeAndNotify(log, l, newValue, hash);
            return true;
        }
    }

    public void notifyCached(Log log, L l) {
        if (hasValue) {
            log.d("Notify listener of cached value: " + label + " = " + descriptor.describe(value));
            updater.update(l, value);
        }
    }

    private void storeAndNotify(Log log, L l, T newValue, int hash) {
        // The descriptor's copy is what gets cached and passed to the updater, not the caller's
        // newValue object.
        value = descriptor.copy(newValue);
        valueHash = hash;
        log.d("Value of " + label + " is changed. Notify listener: " + label + " = " + descriptor.describe(value));
        updater.update(l, value);
    }

    public void clear(Log log) {
        log.d("Value of " + label + " is cleared");
        // With hasValue reset, the next updateValue takes the first-value branch and always
        // notifies. Until that happens, notifyCached does nothing.
        hasValue = false;
        value = null;
        valueHash = 0;
    }

}
