/*
 * Maps one row of an ORMLite table recording a mark operation on a folder for a login, together
 * with a local time, under a database-generated integer id. The login, folder id, operation and
 * time can be set only through the four-argument constructor; only the id has a setter. equals and
 * hashCode use those four values and leave out the id.
 */
package ru.pelraro.data.entities.sync.folders;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.data.cache.Copyable;
import ru.pelraro.data.cmd.database.sync.MarkSyncOperation;
import ru.pelraro.data.entities.Identifier;

@DatabaseTable(tableName = ChangeFolderMarkSyncInfo.TABLE_NAME)
public class ChangeFolderMarkSyncInfo implements BaseColumns, Serializable, Copyable<ChangeFolderMarkSyncInfo>, Identifier<Integer> {
    public static final String TABLE_NAME = "change_folder_mark_sync_info";
    public static final String COL_NAME_LOGIN = "login";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    private static final String COL_NAME_MARK_OPERATION = "mark_operation";
    private static final String COL_NAME_MARK_TIME = "mark_time";

    @DatabaseField(generatedId = true, columnName = "id")
    private int mId;

    /**
     * Stays 0 for instances made with the no-argument constructor and not yet loaded from the
     * database.
     */
    @DatabaseField(columnName = COL_NAME_MARK_TIME)
    private long mLocalMarkTime = 0;

    @DatabaseField(columnName = COL_NAME_LOGIN)
    private String mLogin;

    @DatabaseField(columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    /**
     * ENUM_STRING stores the constant's name as text, so stored rows depend on the constant names
     * in MarkSyncOperation staying the same.
     */
    @DatabaseField(columnName = COL_NAME_MARK_OPERATION, dataType = DataType.ENUM_STRING)
    private MarkSyncOperation mOperation;

    /**
     * ORMLite needs this constructor to build instances from query results.
     */
    public ChangeFolderMarkSyncInfo() {
    }

    public ChangeFolderMarkSyncInfo(String login, long folderId, MarkSyncOperation operation, long localMarkTime) {
        mLogin = login;
        mFolderId = folderId;
        mOperation = operation;
        mLocalMarkTime = localMarkTime;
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

    public MarkSyncOperation getOperation() {
        return mOperation;
    }

    public long getLocalMarkTime() {
        return mLocalMarkTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeFolderMarkSyncInfo that = (ChangeFolderMarkSyncInfo) o;
        // The id is not compared, so a stored row and an unsaved object with the same four values
        // are equal; the operation can be compared with == because each enum constant is a single
        // instance.
        return mFolderId == that.mFolderId &&
                mLocalMarkTime == that.mLocalMarkTime &&
                Objects.equals(mLogin, that.mLogin) &&
                mOperation == that.mOperation;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares.
        return Objects.hash(mLogin, mFolderId, mOperation, mLocalMarkTime);
    }

    @Override
    public ChangeFolderMarkSyncInfo copy() {
        // Copies the id as well as the four values that equals uses.
        ChangeFolderMarkSyncInfo info = new ChangeFolderMarkSyncInfo();
        info.mId = mId;
        info.mFolderId = mFolderId;
        info.mLocalMarkTime = mLocalMarkTime;
        info.mLogin = mLogin;
        info.mOperation = mOperation;
        return info;
    }
}
