/*
 * Base dialog fragment that keeps an accessor component in step with the fragment lifecycle.
 * onAttach gives the component the accessor of the host, cast to BaseMailActivity, and onDetach
 * clears it. onDestroy suspends the component. Component state goes out through
 * onSaveInstanceState and comes back through the bundle passed to onAccessEvent in onCreate. The
 * component and visitor handling are exposed to other code. The error delegate is taken from the
 * host only when it is a BaseMailActivity.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.accessevent.ExtendedAccessorComponent;
import ru.pelraro.accessevent.ExtendedAccessorComponentImpl;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.CastUtils;

@LogConfig(logTag = "AbstractAccessDialogFragment", logLevel = Level.D)
public abstract class AbstractAccessDialogFragment extends ResultReceiverDialog implements AccessorComponentProvider, AccessStateVisitorAcceptor, AccessibilityErrorDelegateProvider {

    private static final Log log = Log.getLog(AbstractAccessFragment.class);

    /**
     * One component per fragment instance. It is created with the field, so it exists before any
     * lifecycle callback uses it.
     */
    private final ExtendedAccessorComponentImpl accessorComponent = new ExtendedAccessorComponentImpl(AbstractAccessDialogFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and receives null on first creation, or the bundle written by
        // saveState after recreation.
        accessorComponent.onAccessEvent(this, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log.d("onAttach " + this);
        BaseMailActivity baseMailActivity = CastUtils.cast(activity, BaseMailActivity.class);
        // Set on every attach and cleared in onDetach, so the accessor is available only while the
        // fragment is attached.
        accessorComponent.setAccessor(baseMailActivity.getSimpleAccessor());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accessorComponent.clearAccessor();
        log.d("onDetach " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.d("onDestroy " + this);
        // Suspends the component's work when the fragment is destroyed. The accessor itself is
        // released separately in onDetach.
        accessorComponent.suspend();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the component's state so that onAccessEvent in onCreate can restore it after
        // recreation.
        accessorComponent.saveState(outState);
    }

    @NonNull
    @Override
    public ExtendedAccessorComponent getAccessorComponent() {
        return accessorComponent;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        // Visitors see the component's access state rather than the fragment itself.
        accessorComponent.acceptVisitor(visitor);
    }

    @Nullable
    @Override
    public AccessibilityErrorDelegate getErrorDelegate() {
        FragmentActivity activity = getActivity();
        // Uses instanceof, so this returns null when the fragment is detached (getActivity is
        // null) or the host is another activity type.
        return activity instanceof BaseMailActivity ? ((BaseMailActivity) activity).getAccessibilityErrorDelegate() : null;
    }
}
