/*
 * Builds the thread move request: ThreadPostBaseParams carries the mailbox context and thread
 * representations, and this Params adds the target folder id. Everything else, including how the
 * answer is handled, comes from ThreadPostServerRequest.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Collection;

import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Moves the threads, as they stand in their folders, to the folder "folder", through
 * api/v1/m/threads/move.
 */
@UrlPath(paths = {"api", "v1", "m", "threads", "move"})
@LogConfig(logLevel = Level.D, logTag = "MoveThread")
public class MoveThreadCommand extends ThreadPostServerRequest<MoveThreadCommand.Params> {

    public MoveThreadCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    public static class Params extends ThreadPostBaseParams {

        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderIdTo;

        public Params(MailboxContext mailboxContext, long folderIdTo, Collection<MailThreadRepresentation> representations) {
            super(mailboxContext, representations);
            mFolderIdTo = folderIdTo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof, unlike a getClass check, lets an instance of a subclass of Params
            // compare equal when its target folder and base params match.
            if (!(o instanceof Params)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            return mFolderIdTo == ((Params) o).mFolderIdTo;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // The folder id is folded from long to int by XOR-ing its high and low 32 bits, then
            // mixed into the base hash with 31.
            result = 31 * result + (int) (mFolderIdTo ^ (mFolderIdTo >>> 32));
            return result;
        }
    }
}
