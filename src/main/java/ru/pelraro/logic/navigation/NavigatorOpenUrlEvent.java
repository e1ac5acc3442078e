/*
 * Fragment access event that finds the Navigator through Locator and asks it for an action for the
 * stored URL. The result is received on the main thread. If the owning fragment is still attached,
 * the action runs against its Activity through an ActivityContextExecutor, and the event is then
 * marked complete.
 */
package ru.pelraro.logic.navigation;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.navigation.executor.ActivityContextExecutor;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragmentCore;
import ru.pelraro.utils.Locator;

public class NavigatorOpenUrlEvent<T extends AbstractAccessFragmentCore> extends FragmentAccessEvent<T, EmptyCallHandler> {

    private static final long serialVersionUID = 2480243390492898931L;
    @NonNull
    private final String mUrl;

    public NavigatorOpenUrlEvent(@NonNull T owner, @NonNull String url) {
        super(owner);
        mUrl = url;
    }

    @Override
    public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
        // Observing on Schedulers.mainThread() lets handleAction touch the fragment and start
        // activities from the UI thread.
        Locator.from(getAppContextOrThrow()).locate(Navigator.class).findAction(mUrl).observe(Schedulers.mainThread(), new NavigatorObserver());
    }

    private class NavigatorObserver implements ObservableFuture.Observer {

        @Override
        public void onDone(Object value) {
            handleAction((NavigatorPendingAction) value);
        }

        @Override
        public void onError(Exception error) {

        }

        @Override
        public void onCancelled() {

        }

        public void handleAction(NavigatorPendingAction action) {
            final AbstractAccessFragmentCore owner = getOwner();
            // The fragment may have been detached while the lookup ran. Without this check,
            // getActivity() could return no Activity to launch from.
            if (owner != null && owner.isAdded()) {
                action.execute(new ActivityContextExecutor(owner.getActivity()));
            }
            // Called whether or not the action ran, so the event finishes even when the owner is
            // gone.
            onEventComplete();
        }
    }

    @Override
    @NonNull
    protected EmptyCallHandler getCallHandler(@NonNull T accessFragment) {
        return new EmptyCallHandler();
    }
}
