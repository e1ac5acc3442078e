/*
 * Adds nothing to TornadoSendParams beyond a protected constructor; it is the params type that the
 * send and redirect commands accept.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * Send params that the send command factories fill in field by field (recipients, body, the id of
 * the message replied to ...) before the send command is built with them.
 */
public abstract class TornadoSendEditableParams extends TornadoSendParams {

    protected TornadoSendEditableParams(MailboxContext mailboxContext) {
        super(mailboxContext);
    }
}
