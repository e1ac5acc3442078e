/*
 * Turns send-progress statuses into snackbars through a SnackbarUpdater. onStatusUpdated stores
 * each status as currentStatus and, depending on its notification type, shows, replaces or
 * dismisses a snackbar. snackbarParams remembers the snackbar on screen and decides whether a new
 * one is shown or the old one replaced. The three click listeners read currentStatus when clicked,
 * so they act on the latest status and do nothing once it is cleared. Clearing also removes the
 * status kept in the application's SendMessageProgressReceiver, so it is not replayed later.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.my.mail.R;

import ru.pelraro.logic.sendmessage.NotificationType;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.utils.Locator;

public class SendingMessageSnackBarUpdater {
    private SnackbarUpdater snackBarUpdater;
    private SendMessageProgressDetachableStatus currentStatus;
    private SnackbarParams snackbarParams;
    private View.OnClickListener checkAccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentStatus != null) {
                Context context = getContext();
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // activity; setPackage keeps the intent inside this app.
                context.startActivity(SplashScreenActivity.createIntent(getContext())
                        .setAction("check_access")
                        .putExtra("account_login", currentStatus.getLogin())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setPackage(getContext().getPackageName()));
                dismissSnackbar();
            }
        }
    };
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry leaves both the status and the snackbar in place.
            if (currentStatus != null) {
                getContext().startService(new Intent("com.my.mail.RETRY_MAIL")
                        .putExtra("notification_type", currentStatus.getNotificationType())
                        .putExtra("account", currentStatus.getLogin())
                        .putExtra("notification_id", currentStatus.getNotificationId())
                        .setPackage(getContext().getPackageName()));
            }
        }
    };
    private View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also registered as the dismiss listener of the waiting and error snackbars, so it
            // can run from the action button or from a dismissal.
            if (currentStatus != null) {
                getContext().startService(new Intent("com.my.mail.EDIT_NEW_MAIL")
                        .putExtra("extra_from_snackbar", true)
                        .putExtra("extra_send_type", currentStatus.getSendType())
                        .putExtra("sending_message_id", currentStatus.getSendingMessageId())
                        .putExtra("params_id", currentStatus.getParamsId())
                        .putExtra("notification_type", currentStatus.getNotificationType())
                        .putExtra("account", currentStatus.getLogin())
                        .putExtra("notification_id", currentStatus.getNotificationId())
                        .setPackage(getContext().getPackageName()));
                // Clearing first makes any further call of this listener do nothing until a new
                // status arrives.
                clearCurrentStatus();
                dismissSnackbar();
            }
        }
    };

    private Context getContext() {
        return snackBarUpdater.getContext();
    }

    private void dismissSnackbar() {
        // Does nothing when no snackbar is tracked; otherwise passes the current params to
        // bindAction and forgets them.
        if (snackbarParams != null) {
            snackBarUpdater.bindAction(snackbarParams);
            snackbarParams = null;
        }
    }

    private void showSnackbar(SnackbarParams params) {
        snackbarParams = params;
        snackBarUpdater.show(snackbarParams);
    }

    private void replaceSnackbar(SnackbarParams params) {
        // The old params are passed before the field is overwritten, so the updater gets both the
        // snackbar being replaced and its successor.
        snackBarUpdater.replace(snackbarParams, params);
        snackbarParams = params;
    }

    private void showOrReplaceSnackbar(SnackbarParams params) {
        if (snackbarParams != null) {
            replaceSnackbar(params);
        } else {
            showSnackbar(params);
        }
    }

    public SendingMessageSnackBarUpdater(SnackbarUpdater snackBarUpdater) {
        this.snackBarUpdater = snackBarUpdater;
    }

    public void reset() {
        // Only a SENT status is removed from the receiver; other statuses stay there and reach the
        // next listener again.
        if (isSentStatus()) {
            Locator.from(getContext()).locate(SendMessageProgressReceiver.class).clearStatus();
        }
        currentStatus = null;
    }

    private boolean isSentStatus() {
        return currentStatus != null && currentStatus.getNotificationType() == NotificationType.SENT;
    }

    public void onStatusUpdated(SendMessageProgressDetachableStatus status) {
        Log.d("SnackbarTest", "updateSnackBarView. State: " + status.getNotificationType().name());
        // A logout never becomes the current status; it only dismisses the snackbar when the
        // current status has the same login.
        if (status.getNotificationType() == NotificationType.LOGOUT) {
            if (currentStatus != null && currentStatus.getLogin() != null && currentStatus.getLogin().equals(status.getLogin())) {
                dismissSnackbar();
            }
            return;
        }
        // A type not listed below is still stored, but it leaves the snackbar as it is.
        currentStatus = status;
        switch (status.getNotificationType()) {
            case ERROR:
            case SKIPPABLE_ERROR:
                showErrorStatus();
                break;
            case SENDING:
                showSendingStatus();
                break;
            case WAITING:
                showWaitingStatus();
                break;
            case SENT:
                showSentStatus();
                break;
            case OUTDATED:
                onOutdated();
                break;
        }
    }

    private void onOutdated() {
        dismissSnackbar();
    }

    private void showSentStatus() {
        // Shows the confirmation only while the status is younger than the inactive delay, 3000 ms
        // by default. A status created 1200 ms ago is shown for the close delay; one created 5000
        // ms ago dismisses any snackbar instead.
        if (System.currentTimeMillis() - currentStatus.getCreationTime() < getInactiveSnackBarDelay()) {
            int resId = currentStatus.getNotificationContext().isDraft() ? R.string.saved_in_drafts : R.string.message_sent_successful;
            // When this snackbar is dismissed, RemoveLastMessageStatusCallback clears the status.
            showOrReplaceSnackbar(new SnackbarParams()
                    .setCallback(new RemoveLastMessageStatusCallback())
                    .setText(getContext().getString(resId))
                    .setDuration(getCloseSnackBarDelay()));
        } else {
            dismissSnackbar();
        }
        // The send trace is stopped in both branches.
        PerformanceMonitor.fromContext(getContext()).getSendMessageTrace().stop();
    }

    private int getInactiveSnackBarDelay() {
        // Both delays are milliseconds read from the default shared preferences, with 3000 as the
        // fallback.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("inactive_snack_bar_delay", 3000);
    }

    private int getCloseSnackBarDelay() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("close_snack_bar_delay", 3000);
    }

    private void showWaitingStatus() {
        int message = currentStatus.getNotificationContext().isDraft() ? R.string.no_internet_conection_draft : R.string.no_internet_conection;
        // Persistent and indefinite, with retry as the action and the editor opened on dismissal.
        showOrReplaceSnackbar(new SnackbarParams().setText(getString(message))
                .setAction(getString(R.string.no_internet_conection_btn), retryListener)
                .setDismissListener(editListener)
                .makePersistent().setIndefinite());
    }

    private void showSendingStatus() {
        showOrReplaceSnackbar(new SnackbarParams().setAction(getString(R.string.sending_message_btn), editListener).setText(getSendingText()).setIndefinite());
    }

    private String getSendingText() {
        // With a count of 3 the formatted string receives 2; counts of 0 or 1 use the text without
        // a number.
        if (currentStatus.getCount() > 1) {
            int resId = currentStatus.getNotificationContext().isDraft() ? R.string.sending_draft_with_count : R.string.sending_message_with_count;
            return getContext().getString(resId, currentStatus.getCount() - 1);
        } else {
            return getString(currentStatus.getNotificationContext().isDraft() ? R.string.sending_draft : R.string.sending_message);
        }
    }

    private void showErrorStatus() {
        showOrReplaceSnackbar(createErrorParams().setDismissListener(editListener).setIndefinite());
        // Error states end the send trace, just as the sent state does.
        PerformanceMonitor.fromContext(getContext()).getSendMessageTrace().stop();
    }

    private SnackbarParams createErrorParams() {
        // No-auth wins over editable, which wins over the generic error; only the generic error is
        // persistent and offers retry.
        if (currentStatus.getNotificationContext().isNoAuth()) {
            return createAuthErrorParams();
        }
        if (currentStatus.getNotificationContext().isEditable()) {
            return createInvalidRecipientParams();
        }
        return createGenericErrorParams();
    }

    private SnackbarParams createAuthErrorParams() {
        String text = getContext().getString(R.string.no_auth, currentStatus.getLogin());
        return new SnackbarParams().setAction(getString(R.string.no_auth_btn), checkAccessListener).setText(text);
    }

    private SnackbarParams createInvalidRecipientParams() {
        // The text comes from the notification context's sub text, not from a resource.
        return new SnackbarParams().setAction(getString(R.string.invalid_recipient_btn), editListener).setText(currentStatus.getNotificationContext().getSubText());
    }

    private SnackbarParams createGenericErrorParams() {
        return new SnackbarParams().setAction(getString(R.string.sending_error_btn), retryListener).makePersistent().setText(getString(R.string.sending_error));
    }

    private String getString(int stringId) {
        return getContext().getString(stringId);
    }

    private void clearCurrentStatus() {
        // The receiver is looked up only when a context is available; currentStatus is reset
        // either way.
        if (getContext() != null) {
            Locator.from(getContext()).locate(SendMessageProgressReceiver.class).clearStatus();
        }
        currentStatus = null;
    }

    /**
     * Attached only to the sent snackbar, so its dismissal drops the finished status both here and
     * in the receiver.
     */
    private class RemoveLastMessageStatusCallback implements SnackbarHolder.SnackbarCallback {

        @Override
        public void onDismissed() {
            clearCurrentStatus();
        }

        @Override
        public void onShown() {
            // do nothing
        }
    }
}
