/*
 * Holds the message ids for subclasses that post a request on a set of messages; the ids go
 * through the Param annotation, and equality covers the base params and the ids. Subclasses add
 * the request itself.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;

/**
 * Base of the old API requests that act on a set of messages (movemsg, spamabuse): the message
 * ids are posted as repeated "id" fields.
 */
public abstract class BaseMoveMessageRequest extends PostServerRequest<BaseMoveMessageRequest.Params, Object> {

    public BaseMoveMessageRequest(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends ServerCommandBaseParams {

        /**
         * The array passed in is kept, not copied, so changing it after construction changes both
         * the request and the result of equals and hashCode.
         */
        @Param(method = HttpMethod.POST, name = "id", type = Param.Type.COLLECTION)
        final String[] mIdsToMove;

        /**
         * Zero ids give an empty array.
         */
        public Params(MailboxContext mailboxContext, String... ids) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mIdsToMove = ids;
        }

        public String[] getIdsToMove() {
            return mIdsToMove;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            // Compared by content in order, so the same ids in another order make params that are
            // not equal.
            return Arrays.equals(mIdsToMove, params.mIdsToMove);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Arrays.hashCode matches the content comparison of equals.
            result = 31 * result + Arrays.hashCode(mIdsToMove);
            return result;
        }
    }
}
