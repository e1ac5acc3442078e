/*
 * Adds the receive_newsletters flag as a GET parameter to a user edit. Equality needs the base
 * params and the flag to match.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;

/**
 * A user edit that says whether the user agrees to receive the service's newsletters; sent as
 * receive_newsletters.
 */
public class ReceiveNewslettersUserEditParams extends UserEditCommand.Params {

    @Param(method = HttpMethod.GET, name = "receive_newsletters")
    private final boolean mReceive;

    ReceiveNewslettersUserEditParams(MailboxContext mailboxContext, boolean receive) {
        super(mailboxContext);
        mReceive = receive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        return mReceive == ((ReceiveNewslettersUserEditParams) o).mReceive;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The base hash is scaled by 31 and 1 is added when the user agrees, 0 when not, so edits
        // that differ only in the choice hash apart.
        result = 31 * result + (mReceive ? 1 : 0);
        return result;
    }
}
