/*
 * Base fragment that binds an accessor component, a lifecycle tracker and a processor state to the
 * hosting activity's accessor. onAttach gives the activity's accessor to the component and the
 * processor state, and onDetach takes it back in reverse order. onCreate feeds the saved state to
 * the lifecycle tracker and then attaches the component from the activity intent.
 * onSaveInstanceState saves both into the outgoing bundle. Each lifecycle callback also appends
 * its name to a log that toString prints. The class resolves a dialog result receiver from the
 * activity and reports failures through the error reporter, choosing the message by network
 * availability.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.accessevent.AccessProcessorStateImpl;
import ru.pelraro.accessevent.AccessorComponentProvider;
import ru.pelraro.accessevent.ExtendedAccessorComponent;
import ru.pelraro.accessevent.ExtendedAccessorComponentImpl;
import ru.pelraro.accessevent.Lifecycle;
import ru.pelraro.accessevent.LifecycleImpl;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityErrorDelegateProvider;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.dialogs.ResultReceiverDialog.DialogResultReceiver;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.NetworkUtils;

@LogConfig(logTag = "AbstractAccessFragment", logLevel = Level.D)
public abstract class AbstractAccessFragmentCore extends BaseMailFragment implements AccessorComponentProvider, AccessStateVisitorAcceptor
        , AccessibilityErrorDelegateProvider {

    private static final Log log = Log.getLog(AbstractAccessFragmentCore.class);
    /**
     * Also returned by getAccessEventOwner, so the access event owner and the accessor component
     * are the same object.
     */
    private final ExtendedAccessorComponentImpl accessorComponent =
            new ExtendedAccessorComponentImpl(AbstractAccessFragmentCore.class);
    private final LifecycleImpl lifecycle = new LifecycleImpl();
    private final AccessProcessorStateImpl processorState = new AccessProcessorStateImpl();
    /**
     * Gains one entry per lifecycle callback and is never trimmed in this class; only toString
     * reads it, e.g. "Lifecycle_log: {onAttach to X, onCreate, onStart, onResume}".
     */
    private List<String> lifecycleLog = new ArrayList<String>();
    /**
     * Set in onAttach, resolved again in onActivityCreated if still null, and cleared in onDetach.
     */
    private DialogResultReceiver resultReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onCreate(savedInstanceState);
        lifecycleLog.add("onCreate");
        processIntent();
    }

    protected Lifecycle provideLifecycle() {
        return lifecycle;
    }

    protected AccessProcessorStateImpl getProcessorState() {
        return processorState;
    }

    /**
     * Does nothing when no activity is attached; otherwise attaches the component from the
     * activity intent using the factory from createTransitionFactory.
     */
    protected void processIntent() {
        if (getActivity() != null) {
            getAccessorComponent().attachFromIntent(getActivity().getIntent(), createTransitionFactory());
        }
    }

    @NonNull
    public TransitionDetachableFactory createTransitionFactory() {
        return new TransitionDetachableFactory.Core();
    }

    @Override
    @NonNull
    public ExtendedAccessorComponent getAccessorComponent() {
        return accessorComponent;
    }

    public AccessEventOwnerHolder<AccessibilityErrorDelegateProvider> getAccessEventOwner() {
        return accessorComponent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lifecycleLog.add("onAttach to " + activity);
        log.d("onAttach " + this);
        // The accessor reaches the component and the processor state only while attached; onDetach
        // resets and clears them again.
        accessorComponent.setAccessor(getAccessor(activity));
        processorState.onAccessorSet(getAccessor(activity));
        resultReceiver = resolveResultReceiver(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retries resolution here if onAttach left the receiver null.
        if (resultReceiver == null) {
            resultReceiver = resolveResultReceiver(getActivity());
        }
    }

    protected DialogResultReceiver resolveResultReceiver(Activity activity) {
        // By default the receiver is the hosting activity itself, cast to BaseMailActivity.
        return getMailActivity(activity);
    }

    protected SimpleAccessor getAccessor(Activity activity) {
        return getMailActivity(activity).getSimpleAccessor();
    }

    private BaseMailActivity getMailActivity(Activity activity) {
        return CastUtils.cast(activity, BaseMailActivity.class);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        lifecycleLog.add("onDetach from " + getActivity());
        log.d("onDetach " + this);
        // Undoes onAttach in reverse order: receiver, then processor state, then component.
        resultReceiver = null;
        processorState.onAccessorReset();
        accessorComponent.clearAccessor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
        lifecycleLog.add("onDestroy");
        log.d("onDestroy " + this);
        accessorComponent.suspend();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        lifecycle.onSaveState(outState);
        lifecycleLog.add("onSaveInstanceState");
        // The component saves into the same bundle the lifecycle tracker has just written to.
        accessorComponent.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleLog.add("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleLog.add("onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleLog.add("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleLog.add("onPause");
    }

    protected DialogResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        // The visitor sees the processor state first, then the accessor component.
        processorState.acceptVisitor(visitor);
        accessorComponent.acceptVisitor(visitor);
    }

    @Override
    public String toString() {
        return super.toString() + " Lifecycle_log: {" + TextUtils.join(", ", lifecycleLog) + "}";
    }

    @Override
    @Nullable
    public AccessibilityErrorDelegate getErrorDelegate() {
        Activity activity = getActivity();
        // The instanceof check also rejects a null activity, so this returns null when detached or
        // hosted by another activity type.
        if (activity instanceof BaseMailActivity) {
            return ((BaseMailActivity) activity).getAccessibilityErrorDelegate();
        }
        return null;
    }

    public void showFailureSnackbar(@Nullable SnackbarHolder snackbarHolder) {
        // With a network available, the failure is reported as an error; without one, it becomes
        // the no-internet warning.
        boolean available = NetworkUtils.isNetworkAvailable(getActivity());
        if (available) {
            showOperationFailed(snackbarHolder);
        } else {
            showNoInternet(snackbarHolder);
        }
    }

    private void showOperationFailed(@Nullable SnackbarHolder snackbarHolder) {
        ErrorReporter.getInstance(getActivity()).createBuilder()
                .withMessage(getString(R.string.operation_unsuccess))
                .withSnackbarHolder(snackbarHolder)
                .error()
                .show();
    }

    /**
     * Public, so callers can show the warning directly without the connectivity check.
     */
    public void showNoInternet(@Nullable SnackbarHolder snackbarHolder) {
        ErrorReporter.getInstance(getActivity()).createBuilder()
                .withSnackbarHolder(snackbarHolder)
                .withMessage(getString(R.string.mapp_restore_inet))
                .warning()
                .show();
    }
}
