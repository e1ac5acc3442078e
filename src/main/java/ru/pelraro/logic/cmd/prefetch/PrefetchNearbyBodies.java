/*
 * Prefetches the messages next to a given mail. It first loads the mail's stored content and reads
 * its next and previous message ids. For each real neighbour it queues a background
 * GetMailMessageCmd, and for each neighbour that loads successfully it queues a
 * GlideSaveImagesCommand to save its images. All follow-up work is queued from onExecuteCommand as
 * each command finishes.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.cmd.fs.GlideSaveImagesCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.GetMailMessageCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class PrefetchNearbyBodies extends OrdinaryPrefetch {

    private final Context context;
    private final GlideParamsProvider paramsProvider;

    public PrefetchNearbyBodies(Context context, MailboxContext profile, GlideParamsProvider paramsProvider, String mailId) {
        super(context, profile);
        this.context = context;
        addCommand(new SelectMailContent(this.context, new SelectMailContent.Params(mailId, getLogin())));
        this.paramsProvider = paramsProvider;
    }

    @CheckForNull
    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> cmd, ExecutorSelector executorSelector) throws JSONException {
        T response = super.onExecuteCommand(cmd, executorSelector);
        if (cmd instanceof SelectMailContent) {
            // A null response or missing content ends the prefetch with nothing more queued.
            if (response != null) {
                AsyncDbHandler.CommonResponse<MailMessageContent, Integer> resp =
                        (AsyncDbHandler.CommonResponse<MailMessageContent, Integer>) response;
                MailMessageContent currentMessage = resp.getItem();
                if (currentMessage != null) {
                    // An id of null or "0" means there is no neighbour on that side; the next
                    // message is queued before the previous one.
                    if (currentMessage.getNextMessageId() != null && !currentMessage.getNextMessageId().equals("0")) {
                        loadMessage(currentMessage.getNextMessageId());
                    }
                    if (currentMessage.getPrevMessageId() != null && !currentMessage.getPrevMessageId().equals("0")) {
                        loadMessage(currentMessage.getPrevMessageId());
                    }
                }
            }
        } else if (cmd instanceof GetMailMessageCmd) {
            GetMailMessageCmd getMailMessageCmd = (GetMailMessageCmd) cmd;
            if (getMailMessageCmd.isSuccessful()) {
                MailMessageContent messageContent =
                        (MailMessageContent) ((CommandStatus.OK) getMailMessageCmd.getResult()).getData();
                if (messageContent != null) {
                    // Image parameters come from the provider passed to the constructor.
                    addCommand(new GlideSaveImagesCommand(getContext(), paramsProvider.buildParams(messageContent)));
                }
            }
        }
        return response;
    }

    /**
     * Queues a background-initiated load of one message, using this prefetch's login and mailbox
     * context.
     */
    private void loadMessage(String mailId) {
        GetMailMessageCmd.Params params = new GetMailMessageCmd.Params(mailId, getLogin());
        addCommand(new GetMailMessageCmd(context, getMailboxContext(), params, RequestInitiator.BACKGROUND));
    }
}
