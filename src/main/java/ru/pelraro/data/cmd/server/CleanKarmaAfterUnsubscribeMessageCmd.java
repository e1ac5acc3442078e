/*
 * Runs as a CommandGroup of database commands. If the sender is known, a single
 * CleanDeleteActionCommand is queued straight away. Otherwise CollectSendersCommand runs first,
 * and its answer decides what is added next. onExecuteCommand inspects each finished child: a
 * successful sender lookup queues the clean step with the senders found, and a failed lookup sets
 * ERROR. The clean step's answer sets OK or ERROR. The result starts as NOT_EXECUTED and stays so
 * if neither child sets it.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.karma.CleanDeleteActionCommand;
import ru.pelraro.data.cmd.database.karma.CollectSendersCommand;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Once the user has unsubscribed from a sender, the delete actions the karma keeps for that
 * sender are dropped. The sender is the one given, or, without one, the senders of the given
 * messages as the database knows them. The result is OK when the actions are cleaned, ERROR when
 * a database step failed.
 */
public class CleanKarmaAfterUnsubscribeMessageCmd extends CommandGroup {

    private final Context context;
    private final String account;

    public CleanKarmaAfterUnsubscribeMessageCmd(Context context, MailboxContext mailboxContext, @Nullable String sender,
                                                List<String> messageIds) {
        this.context = context;
        // The login of the account keys both database commands.
        this.account = mailboxContext.getProfile().getLogin();
        // Stays NOT_EXECUTED unless a finished child below replaces it.
        setResult(new CommandStatus.NOT_EXECUTED<>());
        if (sender != null) {
            addCleanCommand(Collections.singletonList(sender));
        } else {
            // Without a sender, the clean command is only added once the senders of these messages
            // have been collected.
            addCommand(new CollectSendersCommand(context, account, messageIds));
        }
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        // The group runs the child first, and its result is then inspected by the child's type.
        T result = super.onExecuteCommand(command, selector);
        if (command instanceof CollectSendersCommand) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            if (response != null && response.isSuccess()) {
                // The senders come as the payload list (or, failing that, as the items).
                Object payload = response.getPayload();
                List<?> found = payload instanceof List ? (List<?>) payload : response.getItems();
                // Every entry becomes text through String.valueOf, so a null entry becomes the
                // string "null".
                List<String> senders = new ArrayList<>();
                if (found != null) {
                    for (Object sender : found) {
                        senders.add(String.valueOf(sender));
                    }
                }
                // An empty list still queues a clean command, just with no emails.
                addCleanCommand(senders);
            } else {
                // A null or failed lookup adds no clean step, so nothing later replaces this
                // ERROR.
                setResult(new CommandStatus.ERROR<>());
            }
        } else if (command instanceof CleanDeleteActionCommand) {
            AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
            // The clean step decides the final result: OK on a successful response, and ERROR on a
            // null or failed one.
            setResult(response != null && response.isSuccess() ? new CommandStatus.OK<>() : new CommandStatus.ERROR<>());
        }
        return result;
    }

    /**
     * Delete actions are kept by the bare email of the sender.
     */
    private void addCleanCommand(List<String> senders) {
        List<String> emails = new ArrayList<>(senders.size());
        for (String sender : senders) {
            // Each sender string is parsed and only its email part is kept.
            emails.add(new ParsedAddress(sender).getEmail());
        }
        addCommand(new CleanDeleteActionCommand(context, new CleanDeleteActionCommand.DeleteActionParams(account, emails)));
    }
}
