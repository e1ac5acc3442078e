/*
 * Keeps a list of detachable callbacks for one client and moves them through its lifecycle. add
 * registers them, detachAll clears their owner references, restoreCallbacks reattaches them, and
 * saveState together with restoreCallbacks carries them across a state Bundle. Entries are
 * deduplicated by their detachable's equals, and each carries a SingleDetach flag (drop on the
 * next detachAll) and a Recoverable flag (include in saveState). A separate map caches reusable
 * detachables keyed by class plus parameter, so a repeated request returns the same instance,
 * reattached. Bundle keys come from the serialization class's canonical name, so two watchers
 * built with the same class share Bundle slots.
 */
package ru.pelraro.logic.content;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.ui.fragments.mailbox.TransitionDetachableFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Function;

@LogConfig(logLevel = Level.D, logTag = "DetachableWatcher")
public class DetachableWatcher<T> implements AccessStateVisitorAcceptor {

    private static final Log log = Log.getLog(DetachableWatcher.class);

    private final String accessKey;
    private final String detectorKey;
    /**
     * A CopyOnWriteArrayList lets detachAll remove entries while looping, because its iterators
     * walk a snapshot.
     */
    private final List<DetachableEntry<T>> entries = new CopyOnWriteArrayList<>();
    private final List<DetachableEntry<T>> removedEntries = new CopyOnWriteArrayList<>();
    /**
     * This is the cache for obtainReusable. Its values are also detached by detachAll and dropped
     * by removeNow.
     */
    private final Map<ReusableEventKey, Detachable<T>> reusableDetachables = new HashMap<>();

    public DetachableWatcher(Class<?> serializationKey) {
        accessKey = "access_callback_" + serializationKey.getCanonicalName();
        detectorKey = "serialization_detector_" + serializationKey.getCanonicalName();
    }

    private List<DetachableEntry<T>> getEntries() {
        return entries;
    }

    @SuppressWarnings("unchecked")
    public <E extends Detachable<T>, F, P extends Serializable> E obtainReusable(T client, Class<F> cls, P param, Function<P, Detachable<T>> detachableFactory) {
        Detachable<T> event;
        ReusableEventKey key = new ReusableEventKey(cls, param);
        // On a miss, the factory builds the detachable, which is stored and returned without an
        // onAttach call here. Only a cache hit is reattached to client. Example: two calls with
        // the same class and param return one instance, and the second call runs onAttach(client)
        // first.
        if ((event = reusableDetachables.get(key)) == null) {
            event = detachableFactory.apply(param);
            reusableDetachables.put(key, event);
        } else {
            event.onAttach(client);
        }
        // The cast is unchecked: E is whatever the caller asks for, so a mismatch surfaces as a
        // ClassCastException at the call site.
        return (E) event;
    }

    /**
     * Restores recoverable callbacks from the given state bundle (if it is not null) and attaches
     * all registered callbacks to the client.
     */
    public void restoreCallbacks(T client, Bundle bundleOfState) {
        // A null bundle means a fresh start, so only the entries already registered get attached.
        if (bundleOfState != null) {
            restoreFromBundle(bundleOfState);
        }
        // This runs after restoreFromBundle, so restored entries receive the client too.
        for (DetachableEntry<T> entry : entries) {
            entry.getDetachable().onAttach(client);
            log.d("restore and add callback + '" + entry + "' to list");
        }
    }

    private void restoreFromBundle(Bundle bundleOfState) {
        log.d("serialize detachable callbacks");
        DetachableHolder<T> callbackHolder = (DetachableHolder<T>) bundleOfState.getSerializable(accessKey);
        if (callbackHolder != null) {
            for (DetachableEntry<T> entry : callbackHolder.mDetachables) {
                log.d("restore and add callback + '" + entry + "' to list");
                // addDefault skips the requireAttached check and resets each entry's flags to not
                // single-detach and recoverable, whatever they were when saved.
                addDefault(entry.getDetachable());
            }
            SerializationDetector detector = (SerializationDetector) bundleOfState.getSerializable(detectorKey);
            // The reusable map is restored only when the detector saved alongside it reports no
            // serialization; a missing detector also skips it.
            if (detector != null && !detector.wasSerialized()) {
                reusableDetachables.putAll(callbackHolder.mReusableEventKey);
            }
        }
    }

    public void saveState(Bundle stateBundle) {
        log.d("serialize detachable callbacks");
        // The reusable map is copied, so later changes to the live map don't alter the holder
        // placed in the Bundle. Non-recoverable entries are left out.
        DetachableHolder<T> callbackHolder = new DetachableHolder<>(collectRecoverable(), new HashMap<>(reusableDetachables));
        stateBundle.putSerializable(accessKey, callbackHolder);
        // A new detector is stored on each save, paired with the holder for the check in
        // restoreFromBundle.
        stateBundle.putSerializable(detectorKey, new SerializationDetector());
    }

    private List<DetachableEntry<T>> collectRecoverable() {
        List<DetachableEntry<T>> callbackList = new ArrayList<>();
        for (DetachableEntry<T> entry : entries) {
            if (entry.getRestorable().isRecoverable()) {
                log.d("Callback " + entry.getDetachable() + " is going to be serialized");
                callbackList.add(entry);
            }
        }
        return callbackList;
    }

    public void detachAll() {
        for (DetachableEntry<T> entry : entries) {
            log.d("detach callback = " + entry.getDetachable());
            entry.getDetachable().onDetach();
            // Single-detach entries are dropped right after their onDetach, so a later
            // restoreCallbacks won't reattach them.
            if (entry.getSingleDetach().isSingleDetach()) {
                log.d("remove callback = " + entry.getDetachable());
                entries.remove(entry);
            }
        }

        // Entries given to removeLater are no longer in entries, but they keep receiving onDetach
        // here on every detachAll until clearAll empties this list.
        for (DetachableEntry<T> removed : removedEntries) {
            removed.getDetachable().onDetach();
        }

        for (Detachable<T> detachable : reusableDetachables.values()) {
            detachable.onDetach();
        }
    }

    /**
     * This guards the public add methods by rejecting a detachable that has no owner, as reported
     * by isEmpty.
     */
    private static <T> void requireAttached(Detachable<T> detachable) {
        if (detachable.isEmpty()) {
            throw new IllegalArgumentException("Dangerous! Detachable = " + detachable + " class = " + detachable.getClass() + " without reference!");
        }
    }

    public final void attachFromIntent(Intent intent, final TransitionDetachableFactory<T> detachableFactory) {
        for (Detachable<T> detachable : detachableFactory.getDetachables(intent)) {
            // Only TransitionAccessEvent instances are accepted. The first detachable of another
            // type throws, and the ones before it from the same intent stay added.
            if (detachable instanceof TransitionAccessEvent) {
                addDefault(detachable);
            } else {
                throw new IllegalArgumentException("detachable = " + detachable + " must be extended from TransitionAccessEvent. Current class = " + detachable.getClass());
            }
        }
    }

    public Detachable<T> add(Detachable<T> detachable) {
        requireAttached(detachable);
        // The defaults keep the entry across detachAll and include it in saveState.
        return addEntry(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    public Detachable<T> addWithOptions(Detachable<T> detachable, SingleDetach singleDetach, Recoverable recoverable) {
        requireAttached(detachable);
        return addEntry(detachable, singleDetach, recoverable);
    }

    private Detachable<T> addDefault(Detachable<T> detachable) {
        return addEntry(detachable, new SingleDetach.False(), new Recoverable.True());
    }

    private Detachable<T> addEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable recoverable) {
        DetachableEntry<T> entry = new DetachableEntry<>(detachable, singleDetach, recoverable);
        // contains uses DetachableEntry.equals, which compares only the detachable. Re-adding the
        // same detachable with other flags therefore keeps the first entry and its flags.
        if (!entries.contains(entry)) {
            log.d("add detachable" + entry.getDetachable());
            entries.add(entry);
        }
        return detachable;
    }

    public boolean hasEntry(DetachableEntry<T> entry) {
        return entries.contains(entry);
    }

    protected DetachableEntry<T> getEntry(int position) {
        return getEntries().get(position);
    }

    protected int indexOfEntry(DetachableEntry<T> entry) {
        return getEntries().indexOf(entry);
    }

    @Deprecated
    public void removeLater(Detachable<T> detachable) {
        log.d("remove detachable = " + detachable);

        removedEntries.add(new DetachableEntry<>(detachable));
        // A fresh entry wrapping the same detachable matches the stored one, because equality
        // ignores the flags.
        entries.remove(new DetachableEntry<>(detachable));
    }


    public void removeNow(Detachable<T> detachable) {
        log.d("remove detachable now = " + detachable);
        // Unlike removeLater, this detaches at once and also evicts every reusable-cache key whose
        // value equals the detachable.
        detachable.onDetach();
        entries.remove(new DetachableEntry<>(detachable));
        removeFromReusable(detachable);
    }

    private void removeFromReusable(Detachable<T> detachable) {
        Iterator<Map.Entry<ReusableEventKey, Detachable<T>>> iterator = reusableDetachables.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ReusableEventKey, Detachable<T>> entry = iterator.next();
            if (entry.getValue().equals(detachable)) {
                iterator.remove();
            }
        }
    }

    public void clearAll() {
        log.d("clear detachables");
        // The reusable cache is left as it is.
        entries.clear();
        removedEntries.clear();
    }

    public int size() {
        return entries.size();
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        for (DetachableEntry<T> entry : entries) {
            entry.acceptVisitor(visitor);
        }
    }

    /**
     * Pairs a detachable with its flags. Equality and hash come from the detachable alone, which
     * lets a bare entry look up a stored one.
     */
    static class DetachableEntry<T> implements Serializable, AccessStateVisitorAcceptor {
        private static final long serialVersionUID = -4169745635089849L;
        private final Detachable<T> mDetachable;
        private final SingleDetach mSingleDetach;
        private final Recoverable mRestorable;

        DetachableEntry(Detachable<T> detachable, SingleDetach singleDetach, Recoverable restorable) {
            mDetachable = detachable;
            mSingleDetach = singleDetach;
            mRestorable = restorable;
        }

        DetachableEntry(Detachable<T> detachable) {
            this(detachable, new SingleDetach.False(), new Recoverable.True());
        }

        public Detachable<T> getDetachable() {
            return mDetachable;
        }

        public SingleDetach getSingleDetach() {
            return mSingleDetach;
        }

        public Recoverable getRestorable() {
            return mRestorable;
        }

        @Override
        public void acceptVisitor(Visitor visitor) {
            // Detachables that don't accept visitors are skipped without any error.
            if (mDetachable instanceof AccessStateVisitorAcceptor) {
                ((AccessStateVisitorAcceptor) mDetachable).acceptVisitor(visitor);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (o instanceof DetachableEntry) {
                return mDetachable.equals(((DetachableEntry) o).getDetachable());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mDetachable.hashCode();
        }
    }

    /**
     * This is the payload saveState puts into the Bundle. Java serialization of it requires the
     * entries, their detachables and the reusable values to be serializable.
     */
    static class DetachableHolder<T> implements Serializable {
        private static final long serialVersionUID = -7072210233513719718L;
        public final Collection<DetachableEntry<T>> mDetachables;
        public final HashMap<ReusableEventKey, Detachable<T>> mReusableEventKey;

        DetachableHolder(Collection<DetachableEntry<T>> detachables, HashMap<ReusableEventKey, Detachable<T>> reusableEventKey) {
            mDetachables = detachables;
            mReusableEventKey = reusableEventKey;
        }
    }

    /**
     * This is the cache key. Two keys match when their class and parameter are equal by
     * Objects.equals, so a null parameter matches another null.
     */
    private static class ReusableEventKey implements Serializable {
        private static final long serialVersionUID = 6372943305358253319L;
        private final Class mClass;
        private final Serializable mParams;

        private ReusableEventKey(Class aClass, Serializable params) {
            mClass = aClass;
            mParams = params;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ReusableEventKey)) return false;
            ReusableEventKey that = (ReusableEventKey) o;
            return Objects.equals(mClass, that.mClass) &&
                    Objects.equals(mParams, that.mParams);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mClass, mParams);
        }
    }
}
