/*
 * Narrows the bodyless-thread-mail query to mails whose folder is among the account's folders with
 * access_type 0. The folder list is read from the database each time the thread condition is
 * built.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;

public class SelectBodylessMailsInThreadIdAccessibleFolders extends SelectBodylessMailsInThread {

    public SelectBodylessMailsInThreadIdAccessibleFolders(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected void addThreadCondition(Where<MailMessage, String> where) throws SQLException {
        // The parent conditions are added first, so the folder filter is joined to them with
        // and().
        super.addThreadCondition(where);
        where.and().in("mFolder", getAccessibleFolderIds());
    }

    /**
     * Collects the ids of the account's folders whose access_type column is 0; an account with no
     * such folder yields an empty list.
     */
    private List<Long> getAccessibleFolderIds() throws SQLException {
        Dao<MailBoxFolder, String> folderDao = getDao(MailBoxFolder.class);
        List<Long> result = new ArrayList<>();
        for (MailBoxFolder folder : folderDao.queryBuilder().where()
                .eq("account", getParams().getAccountName())
                .and()
                .eq("access_type", 0)
                .query()) {
            result.add(folder.getId());
        }
        return result;
    }
}
