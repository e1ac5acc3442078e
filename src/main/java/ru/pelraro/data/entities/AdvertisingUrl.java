/*
 * ORMLite table of advertising URLs, each stored with its action message and the number of
 * attempts made so far. The fields are plain values read and written through getters and setters.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An advertising tracking URL waiting to be sent; the row stays until the request succeeds or the
 * attempts run out, and attempt_count counts the failed tries.
 */
@DatabaseTable(tableName = AdvertisingUrl.TABLE_NAME)
public class AdvertisingUrl implements BaseColumns, Serializable {

    private static final long serialVersionUID = 6301958853452961107L;

    public static final String TABLE_NAME = "advertising";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACTION_MESSAGE = "action_message";
    public static final String COL_NAME_ATTEMPT_COUNT = "attempt_count";
    public static final String COL_NAME_URL = "url";

    /**
     * An Integer so that it stays null until ORMLite generates it on insert.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mId;

    @DatabaseField(columnName = COL_NAME_ACTION_MESSAGE)
    private String mActionMessage;

    /**
     * A primitive, so a new row starts at 0 attempts.
     */
    @DatabaseField(columnName = COL_NAME_ATTEMPT_COUNT)
    private int mAttemptCount;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getActionMessage() {
        return mActionMessage;
    }

    public void setActionMessage(String actionMessage) {
        mActionMessage = actionMessage;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        mAttemptCount = attemptCount;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return "AdvertisingUrl{" +
                "mId=" + mId +
                ", mUrl='" + mUrl + '\'' +
                ", mAttemptCount=" + mAttemptCount +
                ", mActionMessage='" + mActionMessage + '\'' +
                '}';
    }
}
