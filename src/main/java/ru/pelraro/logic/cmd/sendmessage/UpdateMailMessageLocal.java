/*
 * Sets a boolean flag to true in the local database for one mail message and for the thread
 * entries that show it. Subclasses only name the two columns. execute first updates the message
 * row matched by account and server id. It then updates thread-representation rows through a raw
 * SQL condition built from the same two values, and returns the sum of both row counts.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateMailMessageLocal")
public abstract class UpdateMailMessageLocal extends DatabaseCommandBase<AccountAndIDParams<String>, MailMessage, String>{

    private static final Log log = Log.getLog(UpdateMailMessageLocal.class);

    /**
     * Builds a WHERE clause for thread-representation rows with two conditions. Their mail_thread
     * must be the id of a mail_thread row of the account whose _id equals the message's
     * mail_thread_id. Their folder_id must equal the message's mFolder. The text is first written
     * with placeholder names, then rewritten to the real table and column names by plain string
     * replacement.
     */
    private static String buildThreadFolderQuery(String messageSrvId, String account) {
        String query = " view.thread_row_id IN " +
                "        ( SELECT thread.row_id FROM thread.table WHERE thread.account = 'accountValue' " +
                "AND thread.server_id IN " +
                "            ( SELECT msg.thread_id FROM msg.table " +
                "                WHERE msg.server_id = 'msgIdValue' AND msg.account = 'accountValue') ) " +
                " AND view.folder_id IN " +
                "  ( SELECT msg.folder_id FROM msg.table " +
                "       WHERE msg.server_id = 'msgIdValue' AND msg.account = 'accountValue') ";
        //convert to View
        query = query.replace("view.folder_id", "folder_id").replace("view.thread_row_id", "mail_thread");
        //convert MailThreadRepresentation
        query = query.replace("thread.row_id", "id").replace("thread.table", "mail_thread").replace
                ("thread.account", "account").replace("thread.server_id", "_id");
        //convert thread subquery to MailMessage
        query = query.replace("msg.thread_id", "mail_thread_id").replace("msg.table", "mail_message").replace
                ("msg.server_id", "_id").replace("msg.account", "account").replace
                ("msg.folder_id", "mFolder");
        //replace values, escaping quotes for the SQL literals
        query = query.replace("msgIdValue", messageSrvId.replace("'", "''"))
                .replace("accountValue", account.replace("'", "''"));

        return query;
    }

    abstract String getMessageFlagColumn();

    abstract String getThreadFlagColumn();

    public UpdateMailMessageLocal(Context context, AccountAndIDParams<String> params) {
        super(context, MailMessage.class, params);
    }

    /**
     * The two updates run one after the other with no check between them; for example, one
     * matching message plus two thread entries gives a count of 3.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        int updatedRows = updateMessageFlag(dao);
        updatedRows += updateThreadFlag();
        return new AsyncDbHandler.CommonResponse<>(updatedRows);
    }

    /**
     * The params id is compared with the account column and the params value with the message _id,
     * so a row must match on both.
     */
    private int updateMessageFlag(Dao<MailMessage, String> dao) throws SQLException {
        UpdateBuilder<MailMessage, String> builder = dao.updateBuilder();
        builder.updateColumnValue(getMessageFlagColumn(), true)
                .where()
                .eq("account", getParams().getId())
                .and()
                .eq("_id", getParams().getValue());
        return builder.update();
    }

    /**
     * Uses a DAO for MailThreadRepresentation from the base class, so it changes a different table
     * from the DAO that execute receives. The raw clause looks up the message row, so if no such
     * row exists, no thread rows match.
     */
    private int updateThreadFlag() throws SQLException {
        UpdateBuilder builder = getDao(MailThreadRepresentation.class).updateBuilder();
        String subQuery = buildThreadFolderQuery(this.getParams().getValue(), this.getParams().getId());
        builder.updateColumnValue(getThreadFlagColumn(), true)
                .where()
                .raw(subQuery);
        return builder.update();
    }
}
