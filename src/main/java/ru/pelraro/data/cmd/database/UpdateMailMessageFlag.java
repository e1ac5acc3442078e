/*
 * Marks a set of mails of one account with a MarkOperation result and reports the counter deltas.
 * collectDigest selects the requested ids whose target field still differs from the result and
 * records them for undo. It then adds one delta per row to the digest, sets the operation's bit in
 * the changes column, writes the result value, and finally runs MetaThreadUpdater for the params'
 * folder. Because every step reuses applyMailFilter, rows already at the target value are never
 * counted or rewritten.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "UpdateMailMessageFlag")
public class UpdateMailMessageFlag extends UpdateMailMessageBase<UpdateMailMessageFlag.Params> {

    private static final Log log = Log.getLog(UpdateMailMessageFlag.class);

    public UpdateMailMessageFlag(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected CountersChangesDigest collectDigest(Dao<MailMessage, Integer> dao) throws SQLException {
        CountersChangesDigest digest = new CountersChangesDigest();
        QueryBuilder<MailMessage, Integer> query = dao.queryBuilder();

        applyMailFilter(query);
        addUndoInfo("mail_message", MailMessage.class, query);
        // The DaoProvider routes the updater's DAO lookups and undo records through this command,
        // so its changes land in the same undo holder; update runs only after both column writes.
        MetaThreadUpdater metaThreadUpdater = new MetaThreadUpdater(new DbDaoProvider(), getParams().getLogin(), getParams().getFolderState().getFolderId(), getContext());

        // Deltas are counted before the writes. For example, UNREAD_SET on three ids, one of them
        // already at the result value, returns two rows and increments the secondary counter twice
        // for their thread and folder.
        for (MailMessage mail : query.query()) {
            accumulateDigest(digest, mail);
        }

        // The changes column is written before the flag column because the filter's ne clause
        // stops matching a row once its field holds the result; swapping these calls would leave
        // the changes bit unset.
        updateChangesColumn(dao);
        updateFlagColumn(dao);

        metaThreadUpdater.update();

        return digest;
    }

    /**
     * Returns the number of rows whose markable field was set to the operation result.
     */
    private int updateFlagColumn(Dao<MailMessage, Integer> mainDaoTable) throws SQLException {
        final UpdateBuilder<MailMessage, Integer> updateBuilder = mainDaoTable.updateBuilder();
        final String valueColumn = getParams().operation.getMarkableFieldName(MailMessage.stub());
        applyMailFilter(updateBuilder);
        updateBuilder.updateColumnValue(valueColumn, getParams().operation.getOperationResult());
        return updateBuilder.update();
    }

    // Sets the operation's bit in the "changes" column of the affected mails
    private int updateChangesColumn(Dao<MailMessage, Integer> mainDaoTable) throws SQLException {
        final UpdateBuilder<MailMessage, Integer> updateBuilder = mainDaoTable.updateBuilder();
        applyMailFilter(updateBuilder);
        updateBuilder.updateColumnExpression("changes", BaseThreadsAndMailsDbCmd.buildFlagExpression("changes", getParams().operation.getBitIndex(), true));
        log.d("updateStatement : " + updateBuilder.prepareStatementString());
        return updateBuilder.update();
    }

    // Restricts to the requested mails of the account whose field does not yet hold the target value
    private void applyMailFilter(StatementBuilder<MailMessage, Integer> builder) throws SQLException {
        final String valueColumn = getParams().operation.getMarkableFieldName(MailMessage.stub());
        builder.where().in("_id", (Object[]) getParams().mails)
                .and().eq("account", getParams().getLogin())
                .and().ne(valueColumn, getParams().operation.getOperationResult());
    }

    /**
     * Unread operations adjust the secondary counter and flag operations the tertiary one, each by
     * one per mail; any other operation leaves the digest unchanged.
     */
    private void accumulateDigest(CountersChangesDigest digest, MailMessage mail) {
        switch (getParams().operation) {
            case UNREAD_UNSET:
                digest.getSecondaryCounter().decrement(mail.getMailThreadId(), mail.getFolderId());
                break;
            case UNREAD_SET:
                digest.getSecondaryCounter().increment(mail.getMailThreadId(), mail.getFolderId());
                break;
            case FLAG_UNSET:
                digest.getTertiaryCounter().decrement(mail.getMailThreadId(), mail.getFolderId());
                break;
            case FLAG_SET:
                digest.getTertiaryCounter().increment(mail.getMailThreadId(), mail.getFolderId());
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so both methods can delegate to the enclosing command's getDao and addUndoInfo.
     */
    private class DbDaoProvider implements MetaThreadUpdater.DaoProvider {

        @Override
        public <T> Dao<T, Integer> getDao(Class<T> clazz) {
            return UpdateMailMessageFlag.this.getDao(clazz);
        }

        @Override
        public <V> void recordChange(String s, Class<V> clazz, QueryBuilder<V, ?> queryBuilder) throws SQLException {
            UpdateMailMessageFlag.this.addUndoInfo(s, clazz, queryBuilder);
        }
    }

    /**
     * mails must be non-null, since its length is read for the copy, and the copy keeps later
     * edits of the caller's array out of the command. Equality is order-sensitive: the same ids in
     * another order give unequal Params.
     */
    public static class Params extends ServerCommandBaseParams {
        final MarkOperation operation;
        final String[] mails;

        public Params(MarkOperation operation, String[] mails, String login, FolderState folderState) {
            super(login, folderState);
            this.operation = operation;
            this.mails = Arrays.copyOf(mails, mails.length);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Params)) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return Arrays.equals(mails, params.mails) && operation == params.operation;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (operation != null ? operation.hashCode() : 0);
            result = 31 * result + (mails != null ? Arrays.hashCode(mails) : 0);
            return result;
        }
    }
}
