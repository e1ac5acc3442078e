/*
 * Shows a non-cancelable alert about queued outgoing mails that have become outdated, giving the
 * user a choice to send them or delete them. The message combines the outdated count from the
 * arguments with a day count taken from the configured cache lifetime. Each button calls the
 * matching SendMailService action and dismisses the dialog. It then logs
 * "OutdateSendingConfirmation_Action" with action "send" or "discard", unless the activity is a
 * DummyContext.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.uikit.dialog.AlertDialog;

public class OperationOnOutdatedSendingMailsDialog extends AbstractAccessDialogFragment {

    /**
     * The count is kept in the arguments so the message can be rebuilt after the fragment is
     * recreated.
     */
    public static OperationOnOutdatedSendingMailsDialog createWithCount(int outdatedCount) {
        OperationOnOutdatedSendingMailsDialog dialog = new OperationOnOutdatedSendingMailsDialog();
        Bundle args = new Bundle();
        args.putInt("extra_outdated_mails_count", outdatedCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back press and outside taps do nothing and the dialog closes only
        // through one of the two buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.outdated_mail_sending)
                .setMessage(buildMessage())
                .setPositiveButton(R.string.send_outdated, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendOutdatedMails();
                    }
                })
                .setNegativeButton(R.string.delete_outdated, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        discardOutdatedMails();
                    }
                })
                .create()
                .getDialog();
    }

    @Analytics
    private void sendOutdatedMails() {
        // The service call and the dismiss come before logging, so the analytics event is recorded
        // only after the action has been issued.
        SendMailService.sendOutdated(getContext());
        dismiss();
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("action", String.valueOf("send"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("OutdateSendingConfirmation_Action", parameters);
        }
    }

    @Analytics
    private void discardOutdatedMails() {
        // Same order as sending: delete, dismiss, then log with action "discard".
        SendMailService.deleteOutdated(getContext());
        dismiss();
        FragmentActivity activity = getActivity();
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("action", String.valueOf("discard"));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(activity)
                    .logEvent("OutdateSendingConfirmation_Action", parameters);
        }
    }

    private int getOutdatedCount() {
        return getArguments().getInt("extra_outdated_mails_count");
    }

    private int getOutdatedDays() {
        // The cache TTL is in seconds and toDays truncates, so 172800 gives 2 and 100000 gives 1.
        // Any TTL under a day gives 0.
        return (int) TimeUnit.SECONDS
                .toDays(ConfigurationRepository.getInstance(getContext()).getConfiguration().getCacheTtl());
    }

    private String buildMessage() {
        int count = getOutdatedCount();
        int days = getOutdatedDays();
        // The count both selects the plural form and fills the format argument. For example, count
        // 3 and days 2 produce the two plural sentences joined by a space and ending with a
        // period.
        String resultMessage = getResources().getQuantityString(R.plurals.outdated_mail_sendings, count, count) + " ";
        resultMessage += getResources().getQuantityString(R.plurals.outdated_days, days, days) + ".";
        return resultMessage;
    }
}
