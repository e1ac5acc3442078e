package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.cmd.server.BatchSmartStatusCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

/**
 * Префетч писем папки с использованием общего пакетного запроса
 */
public class PrefetchSmartCommand extends SyncMailItemsCommand {

    /**
     * Passes false for the same flag the constructor signature of SyncMailItemsCommand takes.
     */
    public PrefetchSmartCommand(Context context, Params params, RequestInitiator requestInitiator) {
        super(context, params, requestInitiator, false);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Prefetches run on the executor registered under the "SYNC" key.
        return selector.getExecutor("SYNC");
    }

    /**
     * Стартуем отдельно для каждой папки
     */
    public static class Params extends LoadMailsParams<Long> {

        /**
         * The shared batch command; every folder command in one prefetch group holds the same
         * instance.
         */
        private final BatchSmartStatusCommand mBatchCmd;

        public Params(MailboxContext mailboxContext, Long containerId, int offset, int limit, long currentVersion, BatchSmartStatusCommand batchCmd) {
            super(mailboxContext, containerId, offset, limit, currentVersion);
            this.mBatchCmd = batchCmd;
        }

        public BatchSmartStatusCommand getBatchCmd() {
            return mBatchCmd;
        }

        /**
         * Equality adds the batch command to the base load params, so prefetches of one folder
         * belonging to different batches are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            return Objects.equals(mBatchCmd, params.mBatchCmd);
        }

        @Override
        public int hashCode() {

            return Objects.hash(super.hashCode(), mBatchCmd);
        }
    }

    @Override
    protected CheckNewBase createCheckNew(Context context, LoadMailsParams params, RequestInitiator initiator) {
        // The batch command comes from this command's own Params, while the load parameters passed
        // in are forwarded unchanged.
        return new PrefetchCheckNewSmart(context, params, initiator, ((Params) getParams()).getBatchCmd());
    }


    @Override
    public Object copy() {
        return duplicate();
    }

    public SyncMailItemsCommand duplicate() {
        // The duplicate reuses the same Params object, so it shares the batch command and sees any
        // result already stored on it.
        return new PrefetchSmartCommand(this.getContext(), (Params)getParams(), getInitiator());
    }
}
