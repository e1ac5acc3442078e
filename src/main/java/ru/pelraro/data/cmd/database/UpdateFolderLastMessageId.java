/*
 * Stores a folder's last message id when the folder exists for the given account and the change is
 * allowed. A change is allowed when it is forced, when there is no previous id, or when the stored
 * id sorts after the new one. Before writing, the command records undo information for the folder
 * query. Every response carries the undo holder, and database errors are returned inside the
 * response instead of being thrown.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "UpdateFolderLastMessageId")
public class UpdateFolderLastMessageId extends DatabaseCommandBase<UpdateFolderLastMessageId.Params, MailBoxFolder, Integer> {

    private static final Log log = Log.getLog(UpdateFolderLastMessageId.class);

    /**
     * folderId and the login from the base params together pick the folder row; forceSet bypasses
     * the ordering check.
     */
    public static class Params extends ServerCommandBaseParams {
        final long folderId;
        final String lastMessageId;
        final boolean forceSet;

        public Params(long folderId, String lastMessageId, boolean forceSet, String login, FolderState state) {
            super(login, state);
            this.folderId = folderId;
            this.lastMessageId = lastMessageId;
            this.forceSet = forceSet;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (folderId != params.folderId) return false;
            if (forceSet != params.forceSet) return false;
            return !(lastMessageId != null ? !lastMessageId.equals(params.lastMessageId) : params.lastMessageId != null);

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit folderId into an int by XORing its high and low halves.
            result = 31 * result + (int) (folderId ^ (folderId >>> 32));
            result = 31 * result + (lastMessageId != null ? lastMessageId.hashCode() : 0);
            result = 31 * result + (forceSet ? 1 : 0);
            return result;
        }

        public boolean getForceSet() {
            return forceSet;
        }
    }

    public UpdateFolderLastMessageId(Context context, Params params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> execute(final Dao<MailBoxFolder, Integer> dao) {
        try {
            QueryBuilder<MailBoxFolder, Integer> builder = dao.queryBuilder();
            builder.where()
                    .eq("_id", getParams().folderId)
                    .and()
                    .eq("account", getParams().getLogin());

            // Filtering by account as well as id means a folder of another login with the same id
            // is not touched.
            MailBoxFolder folder = builder.queryForFirst();
            if (folder != null) {
                log.d("update folder id=" + folder.getId());
                if (getParams().getForceSet()
                        || folder.getLastMessageId() == null
                        || isNewer(folder.getLastMessageId(), getParams().lastMessageId)) {
                    // Called before the row is changed, so anything it reads through the builder's
                    // query sees the old last message id.
                    addUndoInfo("folder", MailBoxFolder.class, builder);
                    folder.setLastMessageId(getParams().lastMessageId);
                    int result = dao.update(folder);
                    log.d("set new last MessageId=" + getParams().lastMessageId);
                    return new AsyncDbHandler.CommonResponse<>(result, getUndoHolder());
                }
            }
            // Reached when the folder is missing or the checks refuse the change; reports 0 rows.
            return new AsyncDbHandler.CommonResponse<>(0, getUndoHolder());
        } catch (SQLException e) {
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    /**
     * Compares the ids as strings: stored "b" with new "a" gives a positive compareTo, so the
     * value is replaced, while stored "a" with new "b" leaves it as is.
     */
    private boolean isNewer(String oldMessageId, String newMessageId) {
        return oldMessageId.compareTo(newMessageId) > 0;
    }

}
