/*
 * Persists PushFilterAction as ORMLite rows. The clicked row id is indexed for queries by filter,
 * and the type is stored as the enum constant's name. The public constructor creates new actions;
 * ORMLite uses the package-private no-argument one when reading rows back.
 */
package ru.pelraro.logic.pushfilters;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A click on a push filter not yet sent to the server, with the state the filter had before it, so
 * the click can be rolled back. item_id is the row id of the item or group filter clicked.
 */
@DatabaseTable(tableName = PushFilterActionEntity.TABLE_NAME)
public class PushFilterActionEntity implements PushFilterAction, Serializable {

    /**
     * Keeps the Serializable form stable while this value stays the same.
     */
    private static final long serialVersionUID = 7423563802617090121L;

    public static final String TABLE_NAME = "filter_action";
    public static final String COL_NAME_ITEM_ID = "item_id";
    public static final String COL_NAME_PREVIOUS_STATE = "previous_state";
    public static final String COL_NAME_ACTION_TYPE = "action_type";
    public static final String ITEM_ID_INDEX = "push_filter_action_index";

    /**
     * Set by the database on insert; null on a new action until it is stored.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true, unique = true)
    private Long mId;

    /**
     * Not unique, so several pending clicks on one filter make several rows.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_ID, indexName = ITEM_ID_INDEX)
    private Long mItemId;

    @DatabaseField(columnName = COL_NAME_PREVIOUS_STATE)
    private boolean mPreviousState;

    /**
     * Stored as the constant's name, so renaming a constant leaves earlier rows unreadable as that
     * constant.
     */
    @DatabaseField(columnName = COL_NAME_ACTION_TYPE, dataType = DataType.ENUM_STRING)
    private PushFilterAction.Type mType;

    /**
     * For ORMLite, which builds rows through a no-argument constructor.
     */
    PushFilterActionEntity() {
    }

    public PushFilterActionEntity(Long itemId, PushFilterAction.Type type, boolean previousState) {
        mItemId = itemId;
        mType = type;
        mPreviousState = previousState;
    }

    /**
     * The action's own row id, which differs from getItemId, the row id of the clicked filter.
     */
    public Long getGeneratedId() {
        return mId;
    }

    @Override
    public Long getItemId() {
        return mItemId;
    }

    @Override
    public PushFilterAction.Type getType() {
        return mType;
    }

    @Override
    public boolean getPreviousState() {
        return mPreviousState;
    }

    @Override
    public String toString() {
        return "PushFilterActionEntity{" +
                "mId=" + mId +
                ", mItemId=" + mItemId +
                ", mPreviousState=" + mPreviousState +
                ", mType=" + mType +
                '}';
    }
}
