/*
 * Base for database commands that change MailMessage rows, and these commands run on the executor
 * named "DATABASE". execute gets a CountersChangesDigest from the subclass's collectDigest. It
 * passes that digest with the account login to applyFolderChanges, refreshAccountCounters and
 * applyThreadChanges, in that order, and returns it with the undo holder. Any SQLException becomes
 * an error response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.CountersChangesDigest;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBaseParams;

public abstract class UpdateMailMessageBase<P extends ServerCommandBaseParams> extends BaseThreadsAndMailsDbCmd<P, MailMessage, Integer> {

    protected UpdateMailMessageBase(Context context, P params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> mainDaoTable) {
        try {
            CountersChangesDigest digest = collectDigest(mainDaoTable);
            String login = getParams().getLogin();

            applyFolderChanges(digest, login);
            refreshAccountCounters(login);
            applyThreadChanges(digest, login);

            return new AsyncDbHandler.CommonResponse<>(digest, getUndoHolder());
        } catch (SQLException e) {
            e.printStackTrace();
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }


    /**
     * An SQLException thrown here skips all three follow-up steps, so no counters are touched and
     * the caller receives the error response.
     */
    protected abstract CountersChangesDigest collectDigest(Dao<MailMessage, Integer> mainDaoTable) throws SQLException;
}
