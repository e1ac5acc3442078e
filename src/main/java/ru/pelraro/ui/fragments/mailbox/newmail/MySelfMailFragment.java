/*
 * Builds the compose screen for sending shared content to oneself, and tells the host activity,
 * through MyselfMailListener, when a send starts, is cancelled, fails validation or completes. If
 * the fragment is detached when one of these events happens, a pending flag is set instead. That
 * flag is saved in the instance state and replayed once an activity is present again. A separate
 * modified flag feeds isEmptyDraft: a freshly created mail counts as an empty draft until the
 * activity has been notified at least once.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.registration.validator.UserDataValidator;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MySelfMailFragment")
public class MySelfMailFragment extends SharingMailFragment {

    /**
     * Set when the activity callback could not be delivered because the fragment was detached;
     * saved across recreation and replayed in onAttach, or in onActivityCreated when restored.
     */
    private boolean showMailFragmentPending = false;

    /**
     * False while the mail holds only what the share put in and has not been shown to the user;
     * closing it then asks nothing about a draft.
     */
    private boolean modified = true;

    /**
     * Arguments mark the mail as opened by sharing with oneself and pass HTML, then plain text, as
     * the content types.
     */
    public static MySelfMailFragment newInstance(NewMailParameters parameters) {
        MySelfMailFragment content = new MySelfMailFragment();
        content.setArguments(createArguments(parameters, WayToOpenNewEmail.SHARE_WITH_MYSELF, SelectMailContent.ContentType.HTML, SelectMailContent.ContentType.PLAIN_TEXT));
        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key matches the one written in onSaveInstanceState; if the key is absent, the flag
        // stays false.
        if (savedInstanceState != null) {
            showMailFragmentPending = savedInstanceState.getBoolean("send_show_mail_fragment", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A flag restored in onCreate is replayed here, once the activity has finished its own
        // onCreate; onAttach ran before the restore.
        replayPendingNotification();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        replayPendingNotification();
    }

    /**
     * The flag is cleared before notifying, so the notification cannot fire twice from onAttach
     * and onActivityCreated. If the activity is still null, notifyMyselfListener sets the flag
     * again, so the event is not lost.
     */
    private void replayPendingNotification() {
        if (showMailFragmentPending) {
            showMailFragmentPending = false;
            notifyMyselfListener();
        }
    }

    @Override
    protected boolean hasPredefinedContent() {
        return true;
    }

    @Analytics
    @Override
    protected void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        // Only a fresh creation clears the flag. After recreation it keeps its field default of
        // true, so a restored mail goes through the normal draft check.
        if (savedInstanceState == null) {
            setModified(false);
        }
        // Logs MailToMyself_Action with Action=Send whenever the arguments are read, and skips
        // logging when the context is a DummyContext.
        final Context context = getActivity();
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Send"));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MailToMyself_Action", params);
        }
    }


    @Override
    protected void showValidationError(UserDataValidator.Result result) {
        // The activity is notified before the error is shown.
        notifyMyselfListener();
        super.showValidationError(result);
    }

    @Override
    public void onCancelledSend() {
        notifyMyselfListener();
        super.onCancelledSend();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Only a cancelled PROGRESS request is handled here, and it is not passed to super. Every
        // other combination, including PROGRESS with RESULT_OK, goes to super.
        if (RequestCode.PROGRESS.equals(requestCode) && resultCode == Activity.RESULT_CANCELED) {
            notifyMyselfListener();
        } else {
            super.onRequestResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("send_show_mail_fragment", showMailFragmentPending);
    }

    /**
     * The host must implement MyselfMailListener; a non-null activity that does not implement it
     * throws ClassCastException at this cast.
     */
    private void notifyMyselfListener() {
        MyselfMailListener activity = (MyselfMailListener) getActivity();
        if (activity == null) {
            showMailFragmentPending = true;
        } else {
            setModified(true);
            activity.onMyselfMailAction();
        }
    }

    private void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    protected boolean isEmptyDraft() {
        // For example, with modified false this returns true whatever super says; with modified
        // true, super decides.
        return !modified || super.isEmptyDraft();
    }

    @Override
    public void sendMessage() {
        // The activity is notified before super.sendMessage runs.
        setModified(true);
        ((MyselfMailListener) getActivity()).onMyselfMailAction();
        super.sendMessage();
    }

    @Override
    public void onMessageSent(SendMessageParams params) {
        // Notifies after super has handled the sent message; the notification is deferred if the
        // fragment is detached.
        super.onMessageSent(params);
        notifyMyselfListener();
    }

    public interface MyselfMailListener {
        void onMyselfMailAction();
    }
}
