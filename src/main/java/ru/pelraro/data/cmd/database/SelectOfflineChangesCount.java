/*
 * Counts the local changes of one account still waiting to be sent, as a single sum. Four counts
 * are added: messages with positive changes, thread representations with nonzero changes in the
 * account's threads, all stored push filter actions, and pending sync actions for the login. The
 * command runs on the executor named DATABASE. Any SQLException turns the whole result into 0.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SelectChangedMailsCommand")
public class SelectOfflineChangesCount extends DatabaseCommandBase<ServerCommandBaseParams, MailMessage, Integer> {

    private static final Log LOG = Log.getLog(SelectOfflineChangesCount.class);

    public SelectOfflineChangesCount(Context context, ServerCommandBaseParams params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Picks the executor by the key "DATABASE" instead of the default selection.
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dbHandler) {
        try {
            String login = getParams().getLogin();
            int mailsChanges = countChangedMessages(dbHandler, login);
            // For example, 3 changed messages, 2 representations, 1 filter action and 0 sync
            // actions give 6.
            int representationChanges = countChangedRepresentations(login);
            int actionsCount = countPushFilterActions();
            int syncChanges = countPendingSyncActions(login);
            return new AsyncDbHandler.CommonResponse<>(mailsChanges + representationChanges + actionsCount + syncChanges);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failure in any one count yields 0 overall, so partial sums are never returned.
            return new AsyncDbHandler.CommonResponse<>(0);
        }
    }

    private int countChangedRepresentations(String login) throws SQLException {
        QueryBuilder<MailThreadRepresentation, ?> builder = getDao(MailThreadRepresentation.class).queryBuilder();
        Where<MailThreadRepresentation, ?> where = builder.where();
        where.ne("changes", 0)
                .and().in("mail_thread", buildThreadIdsQuery(login));
        // countOf on the builder runs a count with this where clause.
        return (int) builder.countOf();
    }

    private QueryBuilder<MailThread, ?> buildThreadIdsQuery(String login) throws SQLException {
        QueryBuilder<MailThread, ?> threadIdsQuery = getDao(MailThread.class).queryBuilder();
        threadIdsQuery.selectColumns("id");
        threadIdsQuery.where().eq("account", login);
        return threadIdsQuery;
    }

    private int countChangedMessages(Dao<MailMessage, Integer> dao, String login) throws SQLException {
        QueryBuilder<MailMessage, Integer> subQuery = dao.queryBuilder()
                .setCountOf(true);
        Where<MailMessage, Integer> where = subQuery.where();
        where.gt("changes", 0);
        where.and().eq("account", login);
        PreparedQuery<MailMessage> prepare = subQuery.prepare();
        return (int) dao.countOf(prepare);
    }

    private int countPushFilterActions() throws SQLException {
        // Counts push filter actions of all accounts, with no login condition.
        return (int) getDao(PushFilterActionEntity.class).countOf();
    }

    private int countPendingSyncActions(String login) throws SQLException {
        QueryBuilder<PendingSyncAction, ?> actionsBuilder = getDao(
                PendingSyncAction.class).queryBuilder();
        actionsBuilder.where()
                .eq("login", login);
        return (int) actionsBuilder.countOf();
    }
}
