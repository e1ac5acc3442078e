/*
 * Enumerates four mark operations: set and clear unread, and set and clear flagged. Each constant
 * bundles a logger name, a server method string, a bit index, an EntityMarker that tests and
 * applies the change on a Markable, and a factory for the thread-level database command. The
 * public methods delegate to the marker or the factory, so callers use one MarkOperation value for
 * both messages and threads.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.Serializable;

import ru.pelraro.data.cmd.database.threads.mark.MarkFlagThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkReadThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkThreadsDbCmd;
import ru.pelraro.data.cmd.database.threads.mark.MarkUnFlagThreadsDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public enum MarkOperation {
    UNREAD_SET("Unread", "set", 0, new ReadEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return true;
        }
    }, new MarkUnreadThread()),
    UNREAD_UNSET("Read", "unset", 0, new ReadEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return false;
        }
    }, new MarkReadThread()),
    FLAG_SET("Flag", "set", 1, new FlagEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return true;
        }
    }, new MarkFlagThread()),
    FLAG_UNSET("Unflag", "unset", 1, new FlagEntityMarker() {
        @Override
        protected boolean getOperationResult() {
            return false;
        }
    }, new MarkUnflagThread());

    /**
     * setValue writes only when the current state differs from the target. It returns whether it
     * changed anything, so callers can tell real changes from no-ops.
     */
    private static abstract class EntityMarker implements Serializable {
        public boolean setValue(Markable markable) {
            final boolean needChangeValue = needChangeValue(markable);

            if (needChangeValue) {
                setValueInternal(markable);
            }
            return needChangeValue;
        }

        protected abstract boolean needChangeValue(Markable markable);

        /**
         * The target state for this operation: true for the set constants, false for the unset
         * ones.
         */
        protected abstract boolean getOperationResult();

        protected abstract String getMarkableFieldName(Markable markable);

        protected abstract void setValueInternal(Markable markable);
    }

    private static abstract class ReadEntityMarker extends EntityMarker {
        @Override
        protected String getMarkableFieldName(Markable markable) {
            return markable.getReadMarkableFieldName();
        }

        @Override
        protected void setValueInternal(Markable markable) {
            markable.setUnread(getOperationResult());
        }

        @Override
        protected boolean needChangeValue(Markable markable) {
            // XOR is true only when the current and target states differ. For example, with
            // isUnread false, UNREAD_SET (target true) gives true, so setUnread(true) runs; with
            // isUnread already true it gives false.
            return markable.isUnread() ^ getOperationResult();
        }
    }

    private static abstract class FlagEntityMarker extends EntityMarker {

        @Override
        protected void setValueInternal(Markable markable) {
            markable.setFlagged(getOperationResult());
        }

        @Override
        protected String getMarkableFieldName(Markable markable) {
            return markable.getFlagMarkableFieldName();
        }

        @Override
        protected boolean needChangeValue(Markable markable) {
            // Same test as the unread marker, but on isFlagged. For example, FLAG_UNSET (target
            // false) on a flagged item gives true.
            return markable.isFlagged() ^ getOperationResult();
        }
    }

    /**
     * Builds the thread command only when getThreadRepresentationMarkCommand is called, not when
     * the enum is initialised.
     */
    public interface LazyMarkCommandFactory {
        MarkThreadsDbCmd createThreadsCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.Params params);
    }


    private final String mNameForLogger;
    private final String method;
    /**
     * 0 for the unread pair and 1 for the flag pair. MarkMailsCmd passes it to
     * SetMessagesFlagCommand.Params.removeFlag.
     */
    private final int bitIndex;
    private final EntityMarker mEntityMarker;
    /**
     * Assigned once in the constructor; each constant holds its own factory instance.
     */
    private LazyMarkCommandFactory markThreadsLazyCommand;

    MarkOperation(String nameForLogger, String method, int bitIndex, EntityMarker entityMarker, LazyMarkCommandFactory markThreadsLazyCommand) {
        mNameForLogger = nameForLogger;
        this.method = method;
        this.bitIndex = bitIndex;
        mEntityMarker = entityMarker;
        this.markThreadsLazyCommand = markThreadsLazyCommand;
    }

    @Keep
    public String getNameForLogger() {
        return mNameForLogger;
    }

    public String getMethod() {
        return method;
    }

    public boolean setValue(Markable markable) {
        return mEntityMarker.setValue(markable);
    }

    public int getBitIndex() {
        return bitIndex;
    }

    public boolean needChangeValue(Markable markable) {
        return mEntityMarker.needChangeValue(markable);
    }

    public String getMarkableFieldName(Markable markable) {
        return mEntityMarker.getMarkableFieldName(markable);
    }

    public boolean getOperationResult() {
        return mEntityMarker.getOperationResult();
    }

    /**
     * The parameter order differs from the factory's, which takes mailboxContext before params.
     */
    public MarkThreadsDbCmd getThreadRepresentationMarkCommand(Context context, MarkThreadsDbCmd.Params params, MailboxContext mailboxContext) {
        return markThreadsLazyCommand.createThreadsCommand(context, mailboxContext, params);
    }

    private static class MarkUnreadThread implements LazyMarkCommandFactory {
        @Override
        public MarkThreadsDbCmd createThreadsCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.Params params) {
            return new MarkReadThreadsDbCmd(context, params);
        }
    }

    private static class MarkReadThread implements LazyMarkCommandFactory {
        @Override
        public MarkThreadsDbCmd createThreadsCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.Params params) {
            return new MarkReadThreadsDbCmd(context, params);
        }
    }

    /**
     * The only factory that passes mailboxContext on to the command it builds.
     */
    private static class MarkUnflagThread implements LazyMarkCommandFactory {
        @Override
        public MarkThreadsDbCmd createThreadsCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.Params params) {
            return new MarkUnFlagThreadsDbCmd(context, params, mailboxContext);
        }
    }

    private static class MarkFlagThread implements LazyMarkCommandFactory {
        @Override
        public MarkThreadsDbCmd createThreadsCommand(Context context, MailboxContext mailboxContext, MarkThreadsDbCmd.Params params) {
            return new MarkFlagThreadsDbCmd(context, params);
        }
    }
}
