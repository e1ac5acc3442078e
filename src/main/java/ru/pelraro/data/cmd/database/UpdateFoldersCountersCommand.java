/*
 * Copies the unread and total message counters from incoming MailBoxFolder objects onto the stored
 * folders with the same account and id. Each match is updated and the rows changed are summed.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

public class UpdateFoldersCountersCommand extends DatabaseCommandBase<UpdateFoldersCountersCommand.Params, MailBoxFolder, Long> {

    public static class Params {

        private final List<MailBoxFolder> folders;

        public Params(List<MailBoxFolder> folders) {
            this.folders = folders;
        }

    }

    public UpdateFoldersCountersCommand(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Long> execute(Dao<MailBoxFolder, Long> dao) throws SQLException {
        int updatedCount = 0;
        // Each folder is looked up separately; folders with no stored row are skipped, and an
        // empty list yields 0.
        for (MailBoxFolder newFolder : getParams().folders) {
            QueryBuilder<MailBoxFolder, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("account", newFolder.getAccountName())
                    .and()
                    .eq("_id", newFolder.getId());
            MailBoxFolder toUpdate = queryBuilder.queryForFirst();
            if (toUpdate != null) {
                updatedCount += applyCounters(newFolder, toUpdate, dao);
            }
        }
        return new AsyncDbHandler.CommonResponse<>(updatedCount);

    }

    /**
     * Only the two counters are taken from the incoming folder; updating the loaded row keeps
     * every other stored column as it was.
     */
    private int applyCounters(MailBoxFolder newFolder, MailBoxFolder folder, Dao<MailBoxFolder, Long> dao) throws SQLException {
        folder.setUnreadMessagesCount(newFolder.getUnreadMessagesCount());
        folder.setMessagesCount(newFolder.getMessagesCount());
        return dao.update(folder);
    }
}
