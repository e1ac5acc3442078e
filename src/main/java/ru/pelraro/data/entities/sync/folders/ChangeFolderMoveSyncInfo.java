/*
 * Maps one row of an ORMLite table recording that a folder is moved to a destination folder for a
 * login, with a local time, under a database-generated integer id. Only the id has a setter; the
 * other fields come from the four-argument constructor or from the database. equals and hashCode
 * use the login, both folder ids and the time, and leave out the id.
 */
package ru.pelraro.data.entities.sync.folders;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.entities.Identifier;

@DatabaseTable(tableName = ChangeFolderMoveSyncInfo.TABLE_NAME)
public class ChangeFolderMoveSyncInfo implements BaseColumns, Serializable, Copyable<ChangeFolderMoveSyncInfo>, Identifier<Integer> {
    public static final String TABLE_NAME = "change_folder_move_sync_info";
    public static final String COL_NAME_LOGIN = "login";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    private static final String COL_NAME_FOLDER_DESTINATION_ID = "folder_destination_id";
    private static final String COL_NAME_MOVE_TIME = "move_time";

    /**
     * Set by ORMLite on insert; 0 before then.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    @DatabaseField(columnName = COL_NAME_MOVE_TIME)
    private long mLocalMoveTime = 0;

    @DatabaseField(columnName = COL_NAME_LOGIN)
    private String mLogin;

    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    @DatabaseField(columnName = COL_NAME_FOLDER_DESTINATION_ID)
    private long mFolderDestinationId;

    /**
     * ORMLite needs this constructor to build instances from query results.
     */
    public ChangeFolderMoveSyncInfo() {
    }

    public ChangeFolderMoveSyncInfo(String login, long folderId, long folderDestinationId, long localMoveTime) {
        mLogin = login;
        mFolderId = folderId;
        mFolderDestinationId = folderDestinationId;
        mLocalMoveTime = localMoveTime;
    }

    @Override
    public Integer getId() {
        return mId;
    }

    @Override
    public void setId(Integer id) {
        mId = id;
    }

    public String getLogin() {
        return mLogin;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public long getLocalMoveTime() {
        return mLocalMoveTime;
    }

    public long getFolderDestinationId() {
        return mFolderDestinationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeFolderMoveSyncInfo that = (ChangeFolderMoveSyncInfo) o;
        // Two rows with the same login, source, destination and time are equal even if their ids
        // differ.
        return mFolderId == that.mFolderId &&
                mFolderDestinationId == that.mFolderDestinationId &&
                mLocalMoveTime == that.mLocalMoveTime &&
                Objects.equals(mLogin, that.mLogin);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps hashing consistent with
        // equality.
        return Objects.hash(mLogin, mFolderId, mFolderDestinationId, mLocalMoveTime);
    }

    @Override
    public ChangeFolderMoveSyncInfo copy() {
        // Duplicates every field, including the id that equals ignores.
        ChangeFolderMoveSyncInfo info = new ChangeFolderMoveSyncInfo();
        info.mId = mId;
        info.mFolderId = mFolderId;
        info.mFolderDestinationId = mFolderDestinationId;
        info.mLocalMoveTime = mLocalMoveTime;
        info.mLogin = mLogin;
        return info;
    }
}
