/*
 * Confirmation dialog for cancelling a money transaction, carrying the transaction id and a
 * message type in its arguments. newInstance sets the title, the text and the delete and cancel
 * labels. Opening, cancelling and confirming each log a MoneyTransfer_Compose_Action event with
 * the matching action and the message type, and skip logging when the context is a DummyContext.
 * Confirming asks the data manager to cancel the transaction without a completion callback and
 * sends RESULT_OK with the id to the result receiver.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;

public class CancelMoneyTransactionDialog extends AlertResultReceiverDialog {

    /**
     * value is stored as the message type reported to analytics; if it is null, String.valueOf
     * records the text "null".
     */
    public static AlertResultReceiverDialog newInstance(String trId, String value) {
        AlertResultReceiverDialog dialog = new CancelMoneyTransactionDialog();
        Bundle b = createResArgumentsWithButtons(R.string.cancel_transaction_title, R.string.cancel_transaction_text, R.string.delete, R.string.cancel);
        b.putString("extra_tr_id", trId);
        b.putString("extra_message_type", value);
        dialog.setArguments(b);
        return dialog;
    }

    @Keep
    private String getMessageType() {
        Bundle args = getArguments();
        return args.getString("extra_message_type");
    }

    @Analytics
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Context context = getActivity();
        Map<String, String> analyticParams = new LinkedHashMap<>();
        analyticParams.put("Action", String.valueOf("DeletionAttempt"));
        analyticParams.put("Mail", String.valueOf(getMessageType()));

        //NOTE check emulated analytics
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MoneyTransfer_Compose_Action", analyticParams);
        }
        return dialog;
    }


    @Override
    @Analytics
    protected void onDeletionCanceled() {
        super.onDeletionCanceled();
        Context context = getActivity();
        Map<String, String> analyticParams = new LinkedHashMap<>();
        analyticParams.put("Action", String.valueOf("DeletionCanceled"));
        analyticParams.put("Mail", String.valueOf(getMessageType()));

        //NOTE check emulated analytics
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MoneyTransfer_Compose_Action", analyticParams);
        }
    }

    @Override
    @Analytics
    protected void onDeletionConfirmed() {
        // The cancel request is started before the result is sent, and sendResult does not wait
        // for it to finish.
        String trId = getArguments().getString("extra_tr_id");
        CommonDataManager.getInstance(getContext()).cancelMoneyTransaction(trId, (OnCommandCompleted) null);
        sendResult(Activity.RESULT_OK, new Intent().putExtra("extra_tr_id", trId));
        Context context = getActivity();
        Map<String, String> analyticParams = new LinkedHashMap<>();
        analyticParams.put("Action", String.valueOf("DeletionConfirmed"));
        analyticParams.put("Mail", String.valueOf(getMessageType()));

        //NOTE check emulated analytics
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MoneyTransfer_Compose_Action", analyticParams);
        }
    }

    /**
     * Returning false stops the base class from dismissing the dialog on confirm.
     */
    @Override
    protected boolean shouldDismissOnConfirm() {
        return false;
    }

}
