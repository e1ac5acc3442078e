/*
 * Sets the is_synced column of an account's folders whose _id is in the given list, using one
 * UPDATE statement. The updated row count is returned. Params is an immutable holder that copies
 * the id collection.
 */
package ru.pelraro.data.cmd.database.folders;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailBoxFolder;

public class UpdateFolderSyncStatusDbCmd extends DatabaseCommandBase<UpdateFolderSyncStatusDbCmd.Params, MailBoxFolder, Integer> {

    public UpdateFolderSyncStatusDbCmd(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // The filter is built on a query builder and then attached to the update builder through
        // setWhere.
        Where<MailBoxFolder, Integer> where =
                dao.queryBuilder().where().eq("account", getParams().getAccount()).and()
                        .in("_id", getParams().getFolderIds());
        UpdateBuilder<MailBoxFolder, Integer> folderUpdateBuilder = dao.updateBuilder();
        folderUpdateBuilder.setWhere(where);
        folderUpdateBuilder.updateColumnValue("is_synced", getParams().isSynced());
        int updatedCount = folderUpdateBuilder.update();
        return new AsyncDbHandler.CommonResponse<>(updatedCount);
    }

    public static class Params {
        private final String account;
        private final List<Long> folderIds;
        private final boolean synced;

        public Params(String account, Collection<Long> folderIds, boolean synced) {
            this.account = account;
            // The collection is copied, so later changes by the caller do not affect this command;
            // a Set is copied in its iteration order.
            this.folderIds = new ArrayList<>(folderIds);
            this.synced = synced;
        }

        public String getAccount() {
            return account;
        }

        public List<Long> getFolderIds() {
            return folderIds;
        }

        public boolean isSynced() {
            return synced;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Requires the exact same class, so a subclass instance never equals a Params.
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // folderIds is compared in order, so ids [1,2] and [2,1] give unequal Params even
            // though they update the same rows.
            return synced == params.synced &&
                    Objects.equals(account, params.account) &&
                    Objects.equals(folderIds, params.folderIds);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, folderIds, synced);
        }
    }
}
