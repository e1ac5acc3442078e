/*
 * Drives a poll-then-send loop over stored pong URLs. The constructor queues one poll command, and
 * each successful poll that yields a PongUrl queues a send command built for that URL. After every
 * send, whether it succeeded or not, another poll is queued, so the group keeps draining stored
 * URLs until a poll fails or returns no URL. A failed send first re-stores its URL with the retry
 * count raised by one, up to a cap. The context is kept so each follow-up command can be built.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;
import android.net.Uri;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.InsertPongUrlCommand;
import ru.pelraro.data.cmd.database.PollPongUrlCommand;
import ru.pelraro.data.cmd.server.PingPongHostProvider;
import ru.pelraro.data.cmd.server.SendPongCmd;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public class SendPongCommandGroup extends CommandGroup {

    private final Context context;

    public SendPongCommandGroup(Context context) {
        this.context = context;
        addCommand(new PollPongUrlCommand(this.context));
    }

    @Nullable
    @CheckForNull
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
        // The base class runs the command first, and every follow-up decision below depends on its
        // result.
        final T result = super.onExecuteCommand(command, executorSelector);
        if (command instanceof PollPongUrlCommand && DatabaseCommandBase.isSuccessful(result)) {
            // The URL is read from the poll command's own stored result, not from the returned
            // value. A null payload means nothing is left to send, so no command is added and the
            // loop ends.
            final PongUrl pongUrl = (PongUrl) ((AsyncDbHandler.CommonResponse) ((PollPongUrlCommand) command).getResult()).getPayload();
            if (pongUrl != null) {
                addCommand(createSendCommand(pongUrl));
            }
        } else if (command instanceof SendPongCmd) {
            if (result instanceof CommandStatus.OK) {
                addCommand(new PollPongUrlCommand(context));
            } else {
                // The retry insert is added before the next poll command.
                scheduleRetry(((SendPongCmd) command).getParams().getPongUrl());
                addCommand(new PollPongUrlCommand(context));
            }
        }
        return result;
    }

    private void scheduleRetry(PongUrl pongUrl) {
        // Re-storing is allowed only below 3 retries. For example, a URL at 0, 1 or 2 retries
        // comes back as 1, 2 or 3, and one already at 3 is dropped.
        if (pongUrl.getRetries().intValue() < 3) {
            addCommand(new InsertPongUrlCommand(context,
                    new PongUrl(pongUrl.getUrl(), pongUrl.getRetries().intValue() + 1)));
        }
    }

    private SendPongCmd createSendCommand(PongUrl pongUrl) {
        // The host provider is built from the stored URL parsed as a Uri, while the params carry
        // the whole PongUrl, retry count included, which scheduleRetry later reads back.
        final PingPongHostProvider hostProvider =
                new PingPongHostProvider(context, Uri.parse(pongUrl.getUrl()));
        final SendPongCmd.PongCommandParams params =
                new SendPongCmd.PongCommandParams(pongUrl);
        return new SendPongCmd(context, params, hostProvider);
    }
}
