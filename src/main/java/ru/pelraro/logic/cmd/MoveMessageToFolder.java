/*
 * Sends the moves that are pending locally for one target folder to the server. The constructor
 * queues a selection of changed mails that carry flag mode 4 and whose folder column equals the
 * target folder. The chunking base class's hooks are filled in: createMoveCommand builds a
 * transport move for a chunk of ids, and updateLocalFlags queues clearing of the same flag mode
 * for that chunk. Equality and hashing include the target folder.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectChangedMailsCommand;
import ru.pelraro.data.cmd.database.SetMessagesFlagCommand;
import ru.pelraro.data.cmd.server.MoveMessageBaseChunkbyMessageId;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.serverapi.FolderState;

public class MoveMessageToFolder extends MoveMessageBaseChunkbyMessageId<Command<?, ? extends CommandStatus<?>>> {
    private final MailBoxFolder folder;

    public MoveMessageToFolder(Context context, MailboxContext mailboxContext, MailBoxFolder folder,
                               boolean doClearSelection) {
        super(context, mailboxContext, doClearSelection);
        this.folder = folder;
        SelectMoveMailsCommand.Params params = new SelectMoveMailsCommand.Params(4,
               this.folder.getId(), getLogin(), getFolderState());
        addCommand(new SelectMoveMailsCommand(getContext(), params));
    }

    @Override
    protected void updateLocalFlags(String[] chunkOfIds) {
        SetMessagesFlagCommand.Params flagsParams = SetMessagesFlagCommand.Params
                .removeFlag(4, chunkOfIds, getLogin());
        addCommand(new SetMessagesFlagCommand(getContext(), flagsParams));
    }

    @Override
    protected Command<?, ? extends CommandStatus<?>> createMoveCommand(String... chunkOfIds) {
        return getMailboxContext().getTransport().moveMessages(getContext(), getMailboxContext(), this.folder, chunkOfIds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        MoveMessageToFolder that = (MoveMessageToFolder) o;

        return folder.equals(that.folder);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + folder.hashCode();
        return result;
    }

    /**
     * Narrows the base changed-mails query with an extra AND on the mFolder column.
     */
    static class SelectMoveMailsCommand extends SelectChangedMailsCommand {
        public SelectMoveMailsCommand(Context context, Params params) {
            super(context, params);
        }

        @Override
        protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {
            where.and().eq("mFolder", ((Params) getParams()).mFolder);
        }

        /**
         * Adds the folder id to the base params; equals and hashCode include it, so params that
         * differ only in folder are distinct.
         */
        public static class Params extends SelectChangedMailsCommand.Params {
            private final long mFolder;

            public Params(int requiredFlagMode, long folder, String accountName, FolderState state) {
                super(accountName, state, requiredFlagMode);
                mFolder = folder;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Params)) return false;
                if (!super.equals(o)) return false;

                Params params = (Params) o;

                return mFolder == params.mFolder;
            }

            @Override
            public int hashCode() {
                int result = super.hashCode();
                // Folds the 64-bit folder id into 32 bits by XOR of its two halves, the same way
                // Long.hashCode does.
                result = 31 * result + (int) (mFolder ^ (mFolder >>> 32));
                return result;
            }
        }

    }
}
