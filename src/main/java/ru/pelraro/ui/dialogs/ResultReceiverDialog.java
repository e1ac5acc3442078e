/*
 * Base dialog fragment that delivers results in one of two ways. If a target fragment is set,
 * results go to its onActivityResult; otherwise they go to a hosting activity that implements
 * DialogResultReceiver and has a request code. Lifecycle events (attach, save, detach) are
 * recorded in receivedStates. The list is attached to results and allows delivery to a target that
 * is not added when only attach and save have happened. onPause and onResume bracket configuration
 * changes: a dismissal during one skips onDialogDismissed, and if the arguments ask for it the
 * dialog is cancelled.
 */
package ru.pelraro.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ResultReceiverDialog")
public class ResultReceiverDialog extends DialogFragment {

    private enum State {
        SAVE_STATE,
        RESTORE_STATE,
        ATTACH,
        DETACH
    }

    private static final Log LOG = Log.getLog(ResultReceiverDialog.class);

    private DialogResultReceiver resultReceiver;

    private RequestCode requestCode = RequestCode.UNKNOWN;
    private boolean changingConfig;

    /**
     * Keeps insertion order and ignores duplicates. It is cleared on every attach, so it describes
     * only the current attachment.
     */
    private final Set<String> receivedStates = new LinkedHashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so after recreation requestCode is still UNKNOWN there
        // and no activity receiver gets bound. This block restores the saved code and binds the
        // activity instead.
        if (savedInstanceState != null) {
            requestCode = RequestCode.from(savedInstanceState.getInt("request_code", 0));
            if (getTargetFragment() == null && getActivity() instanceof DialogResultReceiver
                    && requestCode != RequestCode.UNKNOWN) {
                resultReceiver = (DialogResultReceiver) getActivity();
            }
        }
    }

    private boolean shouldCancelAfterConfigChange() {
        final Bundle arguments = getArguments();
        return arguments != null && arguments.getBoolean("cancel_after_change_config", false);
    }

    protected void putCancelAfterConfigChange(Bundle args) {
        args.putBoolean("cancel_after_change_config", true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getTargetFragment() == null) {
            // Activity delivery needs both the interface and a request code other than UNKNOWN.
            // Otherwise a warning with a stack trace is logged, and sendResult does nothing while
            // no target fragment is set.
            if (activity instanceof DialogResultReceiver && requestCode != RequestCode.UNKNOWN) {
                resultReceiver = (DialogResultReceiver) activity;
            } else {
                LOG.w("You must call setTargetFragment(android.support.v4.app.Fragment fragment, RequestCode requestCode) or " +
                        "implement ResultReceiverDialog.DialogResultReceiver and call setRequestCode(RequestCode requestCode)", new Throwable());
            }
        }
        receivedStates.clear();
        receivedStates.add(State.ATTACH.toString());
        LOG.d("onAttach" + this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LOG.d("onViewStateRestored" + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference stops results from reaching a detached activity;
        // onCreate or the next onAttach binds it again.
        resultReceiver = null;
        receivedStates.add(State.DETACH.toString());
        LOG.d("onDetach" + this);
    }

    public void setRequestCode(RequestCode requestCode) {
        this.requestCode = requestCode;
    }

    public RequestCode getRequestCode() {
        return requestCode;
    }

    protected void sendOkResult() {
        sendResultCode(Activity.RESULT_OK);
    }

    protected void sendCancelResult() {
        // A cancel is reported only when the fragment shows as a dialog; embedded use sends
        // nothing.
        if (getShowsDialog()) {
            sendResultCode(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onPause() {
        Activity activity = getActivity();
        // isChangingConfigurations separates a configuration change from an ordinary pause. The
        // flag stays set until onResume clears it, so an onDismiss in between skips
        // onDialogDismissed.
        changingConfig = activity != null && activity.isChangingConfigurations();
        if (changingConfig && shouldCancelAfterConfigChange()) {
            onConfigChangeCancelled();
            dismissAllowingStateLoss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        changingConfig = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!changingConfig) {
            onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    protected void sendResultCode(int resultCode) {
        sendResult(resultCode, new Intent());
    }

    protected void sendResult(int resultCode, @NotNull Intent intent) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment == null) {
            if (resultReceiver != null) {
                resultReceiver.onDialogResult(requestCode, resultCode, intent);
            }
        } else if (getTargetFragment().isAdded() || isSaveStateOnly()) {
            LOG.d("sendResult" + this);

            intent.putExtra("state_meta_data_key", new ArrayList<>(receivedStates));
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the code after recreation; onCreate reads it back
        // with a default of 0.
        outState.putInt("request_code", requestCode.id());
        receivedStates.add(State.SAVE_STATE.toString());
        LOG.d("onSaveInstanceState" + this);
    }

    protected void onDialogDismissed() {
        // do nothing
    }

    protected void onConfigChangeCancelled() {
        // do nothing
    }

    protected DialogResultReceiver getResultReceiver() {
        return resultReceiver;
    }

    public void setTargetWithCode(Fragment fragment, RequestCode requestCode) {
        setTargetFragment(fragment, requestCode.id());
    }

    public interface DialogResultReceiver {

        void onDialogResult(RequestCode requestCode, int resultCode, Intent data);

    }

    /**
     * Example: an attach followed by a save gives [ATTACH, SAVE_STATE] and returns true. A
     * following detach adds a third entry and makes it false, as does any list of a different
     * length.
     */
    private boolean isSaveStateOnly() {
        List<String> states = new ArrayList<>(receivedStates);
        return states.size() == 2
                && states.get(0).equals(State.ATTACH.toString())
                && states.get(1).equals(State.SAVE_STATE.toString());
    }
}
