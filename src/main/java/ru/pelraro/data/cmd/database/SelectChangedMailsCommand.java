/*
 * Selects the messages of one account whose changes column shares at least one bit with the
 * bitmask in Params, using the executor named DATABASE. execute combines an account condition, an
 * optional subclass condition from applyFilter and a raw bitwise clause, then wraps the rows in a
 * Result. Params adds the bitmask to the login and folder state of its base class. Result exposes
 * the messages and their ids as read-only lists.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SelectChangedMailsCommand")
public class SelectChangedMailsCommand extends DatabaseCommandBase<SelectChangedMailsCommand.Params, MailMessage, Integer> {

    private static final Log log = Log.getLog(SelectChangedMailsCommand.class);

    public SelectChangedMailsCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    private String buildBitmaskClause() {
        // If getBits() returns 5, the clause reads (changes & 5) != 0: a row with changes 4
        // matches, and a row with changes 2 does not.
        return String.format("(%s & %d) != 0", "changes", getParams().getBitmask().getBits());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(final Dao<MailMessage, Integer> dao) throws SQLException {
        List<MailMessage> changedMails = new ArrayList<>();
        String originQuery = buildBitmaskClause();
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();
        Where<MailMessage, Integer> where = builder.where();
        where.eq("account", getParams().getLogin());
        // The subclass hook runs after the account condition and before the bitmask clause is
        // appended; the default implementation adds nothing.
        applyFilter(where);
        where.and().raw(originQuery);
        List<MailMessage> result = builder.query();
        changedMails.addAll(result);
        return new AsyncDbHandler.CommonResponse<>(new Result(changedMails));
    }

    protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {

    }

    public static class Params extends ServerCommandBaseParams {

        private final ChangesBitmask mBitmask;

        public Params(String login, FolderState state, int... bits) {
            super(login, state);
            // The mask is built once from the given bits, each set to true, and it takes part in
            // equals and hashCode.
            mBitmask = new ChangesBitmask.Builder().setBits(bits, true).build();
        }

        public ChangesBitmask getBitmask() {
            return mBitmask;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            return mBitmask.equals(params.mBitmask);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + mBitmask.hashCode();
            return result;
        }
    }

    public static class Result {

        private final List<MailMessage> mails;

        private final List<String> ids;

        public Result(List<MailMessage> mails) {
            // unmodifiableList is a read-only view over the passed list, while ids is computed
            // once here, so later changes to that list would not show up in ids.
            this.mails = Collections.unmodifiableList(mails);
            List<String> ids = new ArrayList<>();
            for (MailMessage mail : this.mails) {
                ids.add(mail.getId());
            }
            this.ids = Collections.unmodifiableList(ids);
        }

        public List<String> getIds() {
            return ids;
        }

        public List<MailMessage> getMails() {
            return mails;
        }
    }
}
