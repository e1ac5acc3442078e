/*
 * Pairs the unsubscribe path with the TornadoBaseMoveMessage base, which builds the request from
 * the params; this class chooses only the authorization type, and its LogConfig sets level I.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Unsubscribes from the newsletters the messages came from and removes the messages, through
 * api/v1/messages/unsubscribe; the ids are posted as the JSON array "ids".
 */
@UrlPath(paths = {"api", "v1", "messages", "unsubscribe"})
@LogConfig(logLevel = Level.I, logTag = "UnsubscribeMessageCommand")
public class UnsubscribeMessageCommand extends TornadoBaseMoveMessage<UnsubscribeMessageCommand.Params> {

    public UnsubscribeMessageCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    // Gives the command a Params type of its own without adding fields: the mailbox context and
    // the ids are passed to the base params unchanged, and the varargs signature also accepts zero
    // ids.
    public static class Params extends TornadoBaseMoveMessage.Params {

        public Params(MailboxContext mailboxContext, String... mailIds) {
            super(mailboxContext, mailIds);
        }
    }
}
