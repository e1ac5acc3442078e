/*
 * Posts a cancel for one money transaction and ignores the answer's content, returning an
 * EmptyResult once the request succeeds. Params carries the login and folder state of the mailbox
 * plus the transaction id, which the @Param annotation sends as the POST field "id". equals and
 * hashCode add that id on top of the base params, so two cancels of the same transaction for the
 * same mailbox compare equal.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Cancels a money transfer sent with a message ("id": its transaction id), through
 * api/v1/money/transactions/cancel.
 */
@UrlPath(paths = {"api", "v1", "money", "transactions", "cancel"})
public class CancelTransactionRequest extends PostServerRequest<CancelTransactionRequest.Params, EmptyResult> {

    public CancelTransactionRequest(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // Authorization kind this request asks the base class for.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // Any successful answer counts as done, and its content is not parsed.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.POST, name = "id")
        private final String mTransactionId;

        public Params(MailboxContext mailboxContext, String transactionId) {
            // Login and folder state come from the mailbox context, so the request is bound to
            // that mailbox.
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mTransactionId = transactionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Null-safe: two params with null ids are equal when their base params are equal.
            return mTransactionId != null ? mTransactionId.equals(params.mTransactionId) : params.mTransactionId == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mTransactionId != null ? mTransactionId.hashCode() : 0);
            return result;
        }
    }
}
