/*
 * Loads full message bodies for a list of mails in the background, one message at a time. The
 * constructor queues the subclass's selection command. When it finishes, extractMails turns its
 * result into a queue. Each finished GetMailMessageCmd saves that message's images through Glide
 * and starts the next load, until the queue is empty or the group is cancelled.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import ru.pelraro.data.cmd.fs.GlideParamsProvider;
import ru.pelraro.data.cmd.fs.GlideSaveImagesCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.GetMailMessageCmd;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public abstract class BaseBodiesPrefetch extends OrdinaryPrefetch {

    private List<MailMessage> pendingMails;
    private Command<?, ?> mainCommand;
    private GlideParamsProvider glideParamsProvider;

    public BaseBodiesPrefetch(Context context, GlideParamsProvider glideParamsProvider, MailboxContext mailboxContext,
                              Command<?, ?> mainCommand) {
        super(context, mailboxContext);
        this.mainCommand = mainCommand;
        // Queued from the constructor, so the selection runs first when the group executes.
        addCommand(this.mainCommand);
        this.glideParamsProvider = glideParamsProvider;
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
        T result = super.onExecuteCommand(command, selector);
        if (command == mainCommand && (result != null)) {
            pendingMails = new LinkedList<>(extractMails(result));
            loadNextBody();
        } else if (command instanceof GetMailMessageCmd) {
            GetMailMessageCmd messageCommand = (GetMailMessageCmd) command;
            // Images are saved only after a successful load, but the chain continues either way,
            // so one failed message does not stop the rest.
            if (messageCommand.isSuccessful()) {
                MailMessageContent content = (MailMessageContent) ((CommandStatus.OK<?>) messageCommand.getResult()).getData();
                addCommand(new GlideSaveImagesCommand(getContext(), glideParamsProvider.buildParams(content)));
            }
            onMessageLoaded();
            loadNextBody();
        }
        return result;
    }

    /**
     * Hook called after each message attempt, whether it succeeded or not; it does nothing here.
     */
    void onMessageLoaded() {
        // no-op
    }

    private void loadNextBody() {
        // pendingMails is set only when the selection returns non-null, and every
        // GetMailMessageCmd that reaches here was queued after that.
        if (!pendingMails.isEmpty() && !isCancelled()) {
            GetMailMessageCmd.Params params = new GetMailMessageCmd.Params(pendingMails.remove(0).getId(), getLogin());
            addCommand(new GetMailMessageCmd(context, getMailboxContext(), params, RequestInitiator.BACKGROUND));
        }
    }

    @NotNull
    protected abstract List<MailMessage> extractMails(@NotNull Object response);
}
