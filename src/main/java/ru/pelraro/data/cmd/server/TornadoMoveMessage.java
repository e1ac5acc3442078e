/*
 * Moves the messages named in the params to a target folder with one authorized POST. The message
 * ids and the rest of the request come from TornadoBaseMoveMessage. This class adds the target
 * folder id. It also keeps the mailbox context, so TornadoMoveMessageCommandGroup can build a
 * second move for the same account.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves messages to the folder "folder"; folder -1 removes them for good.
 */
@UrlPath(paths = {"api", "v1", "messages", "move"})
@LogConfig(logLevel = Level.I, logTag = "TornadoMoveMessage")
public class TornadoMoveMessage extends TornadoBaseMoveMessage<TornadoMoveMessage.Params> {

    public TornadoMoveMessage(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public static class Params extends TornadoBaseMoveMessage.Params {

        /**
         * Posted as a plain number; when it is -1, TornadoMoveMessageCommandGroup first queues a
         * move of the same ids to folder 500002.
         */
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderIdTo;

        /**
         * Not a request parameter: held only so new params can be built for the same account, and
         * left out of equals and hashCode.
         */
        private final MailboxContext mMailboxContext;

        public Params(MailboxContext mailboxContext, long folderIdTo, String... mailMessageIds) {
            super(mailboxContext, mailMessageIds);
            mFolderIdTo = folderIdTo;
            mMailboxContext = mailboxContext;
        }

        public long getFolderIdTo() {
            return mFolderIdTo;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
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
            // Equal params need the same ids and account, checked by super, and the same target
            // folder.
            return mFolderIdTo == params.mFolderIdTo;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit folder id into 32 bits by XORing its high and low halves, the same
            // way Long.hashCode does.
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            return result;
        }
    }
}
