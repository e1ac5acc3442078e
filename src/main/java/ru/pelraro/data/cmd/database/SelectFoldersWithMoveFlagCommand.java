/*
 * Lists the folders of one account that hold at least one message whose changes bitmask has bit 4
 * set. The params string is the account. execute builds a correlated EXISTS subquery over
 * mail_message, joined on folder._id = mail_message.mFolder. It then appends a placeholder folder
 * with id -1 when some message has mFolder -1.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

public class SelectFoldersWithMoveFlagCommand extends DatabaseCommandBase<String, MailBoxFolder, Long> {

    public SelectFoldersWithMoveFlagCommand(Context context, String params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Long> execute(Dao<MailBoxFolder, Long> dbHandler) throws SQLException {
        // Bit 4 is 1 << 4 = 16, so a changes value of 17 (16 + 1) matches while 15 does not.
        String condition = String.format("(%s.%s & (1 << %s)) != 0", "mail_message", "changes", 4);
        String joinCondition = String.format("%s.%s = %s.%s", "folder", "_id", "mail_message", "mFolder");
        QueryBuilder<MailMessage, ?> subQueryBuilder = getDao(MailMessage.class).queryBuilder();
        // The join condition refers to the outer folder table, which makes the EXISTS check run
        // per folder row.
        subQueryBuilder.where().eq("account", getParams()).and().raw(condition).and().raw(joinCondition).prepare();
        Where<MailBoxFolder, Long> queryBuilder = dbHandler.queryBuilder().where();
        queryBuilder.eq("account", getParams()).and().exists(subQueryBuilder);
        List<MailBoxFolder> resultList = queryBuilder.query();
        if (hasMessagesWithoutFolder()) {
            // The result is copied into an ArrayList so it can be extended whatever list type the
            // query returned.
            resultList = new ArrayList<MailBoxFolder>(resultList);
            resultList.add(createVirtualFolder());
        }
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Long>(resultList);
    }

    private boolean hasMessagesWithoutFolder() throws SQLException {
        Where<MailMessage, ?> where = getDao(MailMessage.class).queryBuilder().where();
        // This check has no account condition, so it matches mFolder -1 messages of any account.
        return where.eq("mFolder", -1L).queryForFirst() != null;
    }

    /**
     * The placeholder holds only id -1 and the account name; other fields keep MailBoxFolder
     * defaults.
     */
    private MailBoxFolder createVirtualFolder() {
        MailBoxFolder folder = new MailBoxFolder();
        folder.setId(-1L);
        folder.setAccountName(getParams());
        return folder;
    }
}
