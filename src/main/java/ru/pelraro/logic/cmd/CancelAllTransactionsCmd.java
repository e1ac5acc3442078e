/*
 * Cancels every money attachment stored in the TO_CANCEL state. A database select runs first, and
 * its items are reduced to one per transaction id. Each item whose account matches a known profile
 * gets a server cancel command. Items with no match are marked CANCELED locally straight away.
 * Each cancel result that is OK or BAD_REQUEST also leads to a local CANCELED update. Any other
 * cancel result makes the group's final status ERROR, set in onExecutionComplete.
 */
package ru.pelraro.logic.cmd;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByState;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;

public class CancelAllTransactionsCmd extends CommandGroup {

    private final Context appContext;
    /**
     * Starts true and is only cleared by a failed cancel, so an empty selection or only local
     * updates still end in OK.
     */
    private boolean allSucceeded = true;

    public CancelAllTransactionsCmd(Context context) {
        appContext = context.getApplicationContext();
        addCommand(new SelectAttachMoneyByState(appContext, AttachMoney.State.TO_CANCEL));
    }

    @Nullable
    @Override
    protected <R> R onExecuteCommand(Command<?, R> cmd, ExecutorSelector executorSelector) throws JSONException {
        R result = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof SelectAttachMoneyByState) {
            AsyncDbHandler.CommonResponse<AttachMoney, ?> response = (AsyncDbHandler.CommonResponse<AttachMoney, ?>) ((SelectAttachMoneyByState) cmd).getResult();
            List<AttachMoney> attaches = response.getItems();
            if (attaches != null && !attaches.isEmpty()) {
                // Only one cancel is issued per transaction id, even when several stored items
                // share it.
                for (AttachMoney attachMoney : dedupeByTransactionId(attaches)) {
                    cancelTransaction(attachMoney);
                }
            }
        } else if (cmd instanceof CancelTransactionCmd) {
            CancelTransactionCmd cancelTransactionCmd = (CancelTransactionCmd) cmd;
            String transactionId = cancelTransactionCmd.getTransactionId();
            CommandStatus status = (CommandStatus) ((CancelTransactionCmd) cmd).getResult();
            // BAD_REQUEST is treated like success, so the transaction is still marked CANCELED
            // locally.
            boolean success = ServerCommandBase.statusOK(status) || isBadRequest(status);
            if (success) {
                allSucceeded = allSucceeded & true;
                addStateUpdate(transactionId);
            } else {
                allSucceeded = false;
            }
        }
        return result;
    }

    @NonNull
    private Iterable<AttachMoney> dedupeByTransactionId(List<AttachMoney> attaches) {
        // The TreeSet keeps the first of any items with equal transaction ids and orders the rest
        // by id, which sets the order in which cancels are queued.
        TreeSet<AttachMoney> result = new TreeSet<>(new Comparator<AttachMoney>() {
            @Override
            public int compare(AttachMoney first, AttachMoney second) {
                return compareByTransactionId(first, second);
            }

            public int compareByTransactionId(AttachMoney entry1, AttachMoney entry2) {
                return entry1.getTransactionId().compareTo(entry2.getTransactionId());
            }
        });
        result.addAll(attaches);
        return result;
    }

    private void addStateUpdate(String transactionId) {
        addCommand(new UpdateAttachMoneyInternalState(appContext, new UpdateAttachMoney.Params<>(transactionId, AttachMoney.State.CANCELED)));
    }

    @Override
    protected void onExecutionComplete() {
        // Runs after all queued children, including the state updates added while the group was
        // executing.
        CommandStatus result = allSucceeded ?
                new CommandStatus.OK<>() : new CommandStatus.ERROR<>();
        setResult(result);
    }

    private boolean isBadRequest(CommandStatus<?> status) {
        return status instanceof NetworkCommandStatus.BAD_REQUEST;
    }

    private void cancelTransaction(AttachMoney attachMoney) {
        MailboxContext mailboxContext = findMailboxContext(attachMoney.getAccount());
        if (mailboxContext != null) {
            addCommand(new CancelTransactionCmd(appContext, mailboxContext, attachMoney.getTransactionId()));
        } else {
            // With no matching mailbox profile no server call is made, and the item is marked
            // CANCELED directly.
            addStateUpdate(attachMoney.getTransactionId());
        }
    }

    @Nullable
    private MailboxContext findMailboxContext(@Nullable String account) {
        // A null account skips the profile search and yields null, so the item is handled by the
        // local-only branch.
        if (account != null) {
            CommonDataManager commonDataManager = CommonDataManager.getInstance(appContext);
            for (MailboxProfile profile : commonDataManager.getProfiles()) {
                if (TextUtils.equals(account, profile.getLogin())) {
                    return BaseMailboxContext.createFromAccount(new Account(account, "com.my.mail"), appContext);
                }
            }
        }
        return null;
    }
}
