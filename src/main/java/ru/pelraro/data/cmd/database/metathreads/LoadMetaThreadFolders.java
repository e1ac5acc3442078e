/*
 * A database command that returns MailBoxFolder rows only when all three conditions hold: the id
 * is in the given list, the account matches, and the metathread flag is set. Params acts as the
 * command's key, and its equals and hashCode compare the copied id list and the account.
 */
package ru.pelraro.data.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Loads those of the given folders of the account that are meta-thread folders. An empty id list
 * gives an empty result without a query.
 */
public class LoadMetaThreadFolders extends DatabaseCommandBase<LoadMetaThreadFolders.Params, MailBoxFolder, Integer> {

    public LoadMetaThreadFolders(Context context, Collection<Long> folderIds, String account) {
        super(context, MailBoxFolder.class, new Params(folderIds, account));
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // The early return skips the database entirely when no id is given to match.
        if (getParams().getFolderIds().isEmpty()) {
            return new AsyncDbHandler.CommonResponse<>(new ArrayList<MailBoxFolder>());
        }
        // Folders of another account, or without the meta-thread flag, are dropped even if their
        // id was passed. Ids with no row are ignored, so the result can be shorter than the list.
        List<MailBoxFolder> folders = dao.queryBuilder()
                .where()
                .in("_id", getParams().getFolderIds())
                .and()
                .eq("account", getParams().getAccount())
                .and()
                .eq("metathread", true)
                .query();
        return new AsyncDbHandler.CommonResponse<>(folders);
    }

    public static class Params {
        /**
         * A list, not a set: duplicate ids are kept. They do not change the IN result, but they do
         * change equality.
         */
        private final List<Long> folderIds;
        private final String account;

        /**
         * The ids are copied, so the caller may keep changing its collection.
         */
        public Params(Collection<Long> folderIds, String account) {
            this.folderIds = new ArrayList<>(folderIds);
            this.account = account;
        }

        public List<Long> getFolderIds() {
            return folderIds;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // List equality depends on order, so the same ids in another order make unequal
            // params.
            return Objects.equals(folderIds, params.folderIds) &&
                    Objects.equals(account, params.account);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, keeping the two consistent.
            return Objects.hash(folderIds, account);
        }
    }
}
