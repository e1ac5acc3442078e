/*
 * Selects mail headers for the current profile's login, keeping only messages that have
 * attachments and sit in a folder whose access_type is 0. It does this by overriding applyFilter
 * of SelectMailHeadersCmd, passing the profile login and 20L to its Params. The folder condition
 * is a nested subquery, so one SQL statement does all the filtering.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailboxContext;

public class SelectMailsWithAttachmentsFromDb extends SelectMailHeadersCmd {

    private Dao<MailBoxFolder, Integer> folderDao;

    public SelectMailsWithAttachmentsFromDb(Context context, MailboxContext mailboxContext) {
        super(context, new Params(mailboxContext.getProfile().getLogin(), 20L));
        // Obtained once at construction and reused each time applyFilter builds the folder
        // subquery.
        folderDao = getDao3(MailBoxFolder.class);
    }

    // only messages with attachments in folders of access type 0
    @Override
    protected void applyFilter(Where<MailMessage, Integer> where) throws SQLException {
        where.eq("has_attach", true).and().in("mFolder", buildAccessibleFolderQuery());
    }

    /**
     * Builds a subquery that returns just the _id column of folders with access_type 0.
     * applyFilter places it inside an IN clause on mFolder, so folders are never loaded into
     * memory separately.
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
