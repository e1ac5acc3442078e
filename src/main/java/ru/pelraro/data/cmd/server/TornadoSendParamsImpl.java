/*
 * The only concrete form of the editable send params here, with no fields or behaviour of its own.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;

/**
 * The send params of one message of the account of the mailbox context.
 */
public class TornadoSendParamsImpl extends TornadoSendEditableParams {

    public TornadoSendParamsImpl(MailboxContext mailboxContext) {
        super(mailboxContext);
    }
}
