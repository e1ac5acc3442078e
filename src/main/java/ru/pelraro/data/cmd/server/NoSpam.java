/*
 * Variant of MoveMessage that adds the GET parameter nospam=1 and always targets folder 0. Since
 * the folder is never -1, its getRemove and getConfirm return null. Everything else, including
 * response handling and access-denied marking, is inherited. The constructor logs the params at
 * debug level.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import java.util.Arrays;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.Param;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "NoSpam")
public class NoSpam extends MoveMessage {

    private static final Log log = Log.getLog(NoSpam.class);

    public static class Params extends MoveMessage.Params {

        @Param(method = HttpMethod.GET, name = "nospam")
        private static final String NO_SPAM = String.valueOf(1);

        public Params(MailboxContext mailboxProfile, String... mailMessageIds) {
            // Folder 0 is fixed here, so callers pass only the mailbox context and the ids.
            super(mailboxProfile, 0L, mailMessageIds);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Mixes in the constant's hash, so a NoSpam.Params hashes differently from a
            // MoveMessage.Params with the same fields.
            result = 31 * result + NO_SPAM.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Extends the parent text with the ids, e.g. "mFolderIdTo = 0 mMessageIds = [a, b]".
            return super.toString() + " mMessageIds = " + Arrays.toString(mIdsToMove);
        }

    }

    public NoSpam(Context context, Params params) {
        super(context, params);
        log.d("NoSpam params= " + params.toString());
    }
}
