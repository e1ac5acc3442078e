/*
 * Holds one offline change that has not yet reached the server, stored as a row of
 * pending_sync_actions through ORMLite. The row only points at its details: mActionType selects
 * the sync info table, and mActionId is the row id in that table. mLogin ties the change to the
 * account that made it. Once built, the fields are only read, through the getters.
 */
package ru.pelraro.data.entities.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

import ru.pelraro.logic.content.sync.SyncActionType;

/**
 * A change made offline that still has to reach the server. action_id is the id of the row in the
 * sync info table of the action type that holds the details; while status_undo is set the user
 * can still take the change back.
 */
@DatabaseTable(tableName = PendingSyncAction.TABLE_NAME)
public class PendingSyncAction implements Serializable {

    private static final long serialVersionUID = 5528719380441562167L;

    public static final String TABLE_NAME = "pending_sync_actions";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACTION_TYPE = "action_type";
    public static final String COL_NAME_LOGIN = "login";
    public static final String COL_NAME_ACTION_ID = "action_id";
    public static final String COL_NAME_STATUS_UNDO = "status_undo";

    /**
     * The database assigns the id when the row is created, so a new object holds 0 until it has
     * been stored.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = COL_NAME_ACTION_TYPE)
    private SyncActionType mActionType;

    @DatabaseField(columnName = COL_NAME_LOGIN)
    private String mLogin;

    @DatabaseField(columnName = COL_NAME_ACTION_ID)
    private int mActionId;

    /**
     * Rows inserted without a value get false, meaning the change can no longer be undone.
     */
    @DatabaseField(columnName = COL_NAME_STATUS_UNDO, defaultValue = "0")
    private boolean mStatusUndo;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows it reads.
     */
    PendingSyncAction() {
    }

    public PendingSyncAction(SyncActionType actionType, int actionId, String login, boolean statusUndo) {
        mActionType = actionType;
        mActionId = actionId;
        mLogin = login;
        mStatusUndo = statusUndo;
    }

    public int getId() {
        return mId;
    }

    public SyncActionType getActionType() {
        return mActionType;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getLogin() {
        return mLogin;
    }

    public boolean isStatusUndo() {
        return mStatusUndo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PendingSyncAction that = (PendingSyncAction) o;
        // The generated id takes part in the comparison, so an unsaved object (id 0) never equals
        // the stored row with the same content.
        return mId == that.mId
                && mActionId == that.mActionId
                && mStatusUndo == that.mStatusUndo
                && mActionType == that.mActionType
                && Objects.equals(mLogin, that.mLogin);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so the hash changes once the database assigns the
        // id; an object put in a hash set before it is stored will not be found there afterwards.
        return Objects.hash(mId, mActionType, mLogin, mActionId, mStatusUndo);
    }

    @Override
    public String toString() {
        return "PendingSyncAction{" +
                "mId=" + mId +
                ", mActionType=" + mActionType +
                ", mLogin='" + mLogin + '\'' +
                ", mActionId=" + mActionId +
                ", mStatusUndo=" + mStatusUndo +
                '}';
    }
}
