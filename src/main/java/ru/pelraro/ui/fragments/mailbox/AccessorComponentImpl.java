/*
 * Keeps a watcher of Detachable callbacks and forwards access events to a SimpleAccessor that is
 * set and cleared from outside. Events posted while no accessor is set are logged and dropped.
 * Otherwise each event is first registered with the watcher, with its own recoverable flag, and
 * then run. The lifecycle calls split the watcher's work: suspend only detaches callbacks, resume
 * detaches and then clears them, and saveState and onAccessEvent save and restore them. Visitors
 * are passed straight to the watcher.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.BaseAccessEvent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.DetachableWatcher;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.util.log.Log;

public class AccessorComponentImpl<T> implements AccessStateVisitorAcceptor, AccessEventOwnerHolder<T>, AccessorComponent {

    private final static Log log = Log.getLog(AbstractAccessFragment.class);

    private final DetachableWatcher<T> watcher;
    private SimpleAccessor accessor;

    public AccessorComponentImpl(Class<?> clazz) {
        watcher = new DetachableWatcher<T>(clazz);
    }

    @Override
    public void attachFromIntent(Intent data, TransitionDetachableFactory factory) {
        watcher.attachFromIntent(data, factory);
    }

    @Override
    public void attach(Detachable onLogin) {
        watcher.add(onLogin);
    }

    @Override
    public void attachWithPolicy(Detachable onFeedbackFormCallback, SingleDetach detach) {
        // Callbacks attached this way are always marked recoverable, whatever detach policy the
        // caller passes.
        watcher.addWithOptions(onFeedbackFormCallback, detach, new Recoverable.True());
    }

    @Override
    public void postEvent(BaseAccessEvent event) {
        dispatchEvent(event, new SingleDetach.False());
    }

    @Override
    public void postEventDetaching(BaseAccessEvent event) {
        dispatchEvent(event, new SingleDetach.True());
    }

    /**
     * Shared by postEvent (SingleDetach.False) and postEventDetaching (SingleDetach.True), which
     * differ only in the detach option given to the watcher.
     */
    private void dispatchEvent(BaseAccessEvent event, SingleDetach singleDetach) {
        if (accessor == null) {
            log.w("Event '" + event + "' tries to be executed while accessor component is detached");
            return;
        }
        // Registration comes before access, so the watcher already tracks the event when the
        // accessor starts on it. The event is passed as both arguments of access.
        watcher.addWithOptions(event, singleDetach, event.isRecoverable());
        accessor.access(event, event);
    }

    protected DetachableWatcher<T> getWatcher() {
        return watcher;
    }

    protected SimpleAccessor getAccessor() {
        return accessor;
    }

    @Override
    @Deprecated
    public void detachLegacy(Detachable onLogin) {
        watcher.removeLater(onLogin);
    }

    @Override
    public void detach(Detachable event) {
        watcher.removeNow(event);
    }

    @Override
    public void resume() {
        watcher.detachAll();
        watcher.clearAll();
    }

    public void setAccessor(SimpleAccessor accessor) {
        this.accessor = accessor;
    }

    public void clearAccessor() {
        accessor = null;
    }

    public void suspend() {
        watcher.detachAll();
    }

    public void saveState(Bundle outState) {
        watcher.saveState(outState);
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        watcher.acceptVisitor(visitor);
    }

    @Override
    public void onAccessEvent(T owner, @Nullable Bundle arguments) {
        watcher.restoreCallbacks(owner, arguments);
    }
}
