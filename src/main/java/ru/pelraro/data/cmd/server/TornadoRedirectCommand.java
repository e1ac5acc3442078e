/*
 * A send command fixed to an immediate send (SEND_NEW) with the default undo delay and no
 * follow-up command. The redirect id and the recipients must already be set in the params.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Redirects a message: the send request carries only the recipients and the id of the message to
 * resend ("redirect"); body and attachments are the server's copy of that message. Like any send it
 * waits the undo delay first.
 */
public class TornadoRedirectCommand extends TornadoSendCommand {

    public TornadoRedirectCommand(Context context, MailboxContext mailboxContext, TornadoSendEditableParams params) {
        super(context, mailboxContext, params, RequestStrategy.SEND_NEW, DelayResolver.DEFAULT, null);
    }
}
