/*
 * A schedulable job that syncs a set of folders, each identified by a folder id and a profile id.
 * createCommand wraps the entries in a PushSyncCommand, a command group that adds one
 * SyncPushesFolderCommand per entry. The group passes itself as the PushSyncExecutor, so each
 * folder command calls back into syncPushes to queue the real message sync. Job equality and
 * hashing depend only on the entry set, so jobs built for the same folders compare equal.
 * SyncEntry is the serializable value carrying each folder id and profile id.
 */
package ru.pelraro.logic.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.logic.cmd.CallbackCommandGroup;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SyncMessagesCommand;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.util.scheduling.Job;

public class PushFolderSyncJob extends Job {

    private static final long serialVersionUID = -6100179455786331571L;

    /**
     * Filled from a new HashSet in the constructor, so later changes to the caller's set do not
     * reach the job, and entries equal by folder id and profile id collapse into one.
     */
    private final Set<SyncEntry> mSyncEntries;

    public PushFolderSyncJob(@NonNull Set<SyncEntry> syncEntries) {
        super("PushFolderSyncJob");
        mSyncEntries = new HashSet<>(syncEntries);
    }

    @Override
    protected Command<?, CommandStatus<?>> createCommand(Context context) {
        // The cast goes through the raw Command type because PushSyncCommand's own generic type
        // does not match the declared return type directly.
        return (Command<?, CommandStatus<?>>) (Command) new PushSyncCommand(context, mSyncEntries);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushFolderSyncJob that = (PushFolderSyncJob) o;

        // For example, two jobs each built from {(5, "a")} are equal and share a hash even as
        // distinct instances.
        return mSyncEntries != null ? mSyncEntries.equals(that.mSyncEntries) : that.mSyncEntries == null;
    }

    @Override
    public int hashCode() {
        return mSyncEntries != null ? mSyncEntries.hashCode() : 0;
    }

    /**
     * Command group for one job run; it is both the container of the per-folder commands and the
     * executor they call back into.
     */
    private static class PushSyncCommand extends CallbackCommandGroup implements PushSyncExecutor {

        private final Context context;
        private final SyncCommandBuilder commandBuilder;

        PushSyncCommand(@NonNull Context context, @NonNull Set<SyncEntry> syncEntries) {
            this.context = context;
            // The builder is set to the BACKGROUND initiator once here and reused for every
            // message command created in syncPushes.
            commandBuilder = SyncCommandBuilder.obtain(context).withInitiator(RequestInitiator.BACKGROUND);
            for (SyncEntry entry : syncEntries) {
                // Passing this lets each folder command reach syncPushes without knowing the
                // builder or the authorization wrapping.
                addCommand(new SyncPushesFolderCommand(context, entry.getFolderId(), entry.getProfileId(), this));
            }
        }

        @Override
        @Nullable
        protected Object onExecute(ExecutorSelector executorSelector) throws JSONException {
            // The return value of the group's own execution is discarded; once it returns, this
            // command reports OK whatever the child commands produced.
            super.onExecute(executorSelector);
            setResult(new CommandStatus.OK<>());
            return getResult();
        }

        @Override
        public void syncPushes(LoadMailsParams<Long> params, CallbackCommandGroup commandGroup, final PushSyncExecutor.Callback callback) {
            // The message command is wrapped in an authorized command for the params' login and
            // folder state. It is then added to the group the caller passes in, which need not be
            // this one.
            final SyncMessagesCommand command = commandBuilder.messagesCommand(params);
            commandGroup.addCommand(AuthorizedCommandImpl.create(context, MailboxContextUtil.getLogin(params.getMailboxContext()),
                    MailboxContextUtil.asFolderState(params.getMailboxContext()), command), new CallbackCommandGroup.Callback() {
                @Override
                public void onCommandComplete(CallbackCommandGroup.Host host, Command command, Object result) {
                    handleResult(host, (AuthorizedCommandImpl) command, result);
                }

                public void handleResult(CallbackCommandGroup.Host host, AuthorizedCommandImpl command, Object result) {
                    // The callback fires only when one was given and the result is a
                    // CommandStatus; any other result is dropped without notice.
                    if (callback != null && result instanceof CommandStatus) {
                        callback.onResult((CommandStatus<?>) result);
                    }
                }
            });
        }
    }

    /**
     * Value type for one folder to sync, compared by both folder id and profile id.
     */
    public static class SyncEntry implements Serializable {

        private static final long serialVersionUID = 5171899330725128724L;

        private final long mFolderId;
        private final String mProfileId;

        public SyncEntry(long folderId, @NonNull String profileId) {
            mFolderId = folderId;
            mProfileId = profileId;
        }

        long getFolderId() {
            return mFolderId;
        }

        @NonNull
        String getProfileId() {
            return mProfileId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SyncEntry entry = (SyncEntry) o;

            if (mFolderId != entry.mFolderId) return false;
            return mProfileId != null ? mProfileId.equals(entry.mProfileId) : entry.mProfileId == null;
        }

        @Override
        public int hashCode() {
            // Folds the long into an int by XORing its high and low 32 bits. Folder id 5 gives 5,
            // and the result is then 31 * 5 plus the profile id's hash.
            int result = (int) (mFolderId ^ (mFolderId >>> 32));
            result = 31 * result + (mProfileId != null ? mProfileId.hashCode() : 0);
            return result;
        }
    }
}
