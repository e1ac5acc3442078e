/*
 * Narrows the thread query of SelectMessagesInThreadDbCmd to messages that have attachments and
 * belong to folders with access_type 0. The extra conditions are chained onto the base thread
 * condition with AND. The folder check is an IN over a subquery, so the database resolves it in
 * the same statement.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

public class SelectMailsWithAttachmentsInThreadFromDb extends SelectMessagesInThreadDbCmd {

    private final Dao<MailBoxFolder, Integer> folderDao;

    /**
     * Package-private, so only code in the prefetch package can create it with thread Params.
     */
    SelectMailsWithAttachmentsInThreadFromDb(Context context, Params params) {
        super(context, params);
        folderDao = getDao3(MailBoxFolder.class);
    }

    @Override
    protected void addThreadCondition(Where<MailMessage, String> where) throws SQLException {
        // The base thread condition must be added first: the and() calls below join onto it.
        // Without it, the query would match every attachment-bearing message instead of one
        // thread's messages.
        super.addThreadCondition(where);
        where
                .and().eq("has_attach", true)
                .and().in("mFolder", buildAccessibleFolderQuery());
    }

    /**
     * Returns an _id-only subquery of folders with access_type 0, for use as the operand of the IN
     * on mFolder.
     */
    private QueryBuilder<MailBoxFolder, Integer> buildAccessibleFolderQuery() throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> builder = folderDao.queryBuilder();
        builder.selectColumns("_id");
        Where<MailBoxFolder, Integer> folderWhere = builder.where();
        folderWhere.eq("access_type", 0);
        builder.setWhere(folderWhere);
        return builder;
    }
}
