/*
 * Keeps pending pong URLs as database rows with a retry counter. The database assigns the id on
 * insert, and the URL and count are set once at construction, since there are no setters.
 */
package ru.pelraro.data.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A pong URL waiting to be requested, with the number of times sending it has already failed.
 */
@DatabaseTable(tableName = PongUrl.TABLE_NAME)
public class PongUrl implements Serializable {

    private static final long serialVersionUID = 2904721688516902743L;

    public static final String TABLE_NAME = "pong_url";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_RETRIES = "retries";

    /**
     * Null until the row is inserted.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true, unique = true)
    private Integer mId;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;

    /**
     * Boxed, with a column default of 0; the one-argument constructor also starts the count at 0.
     */
    @DatabaseField(columnName = COL_NAME_RETRIES, defaultValue = "0")
    private Integer mRetries;

    /**
     * No-argument constructor that ORMLite uses to build the rows it reads.
     */
    PongUrl() {
    }

    public PongUrl(String url) {
        this(url, 0);
    }

    public PongUrl(String url, int retries) {
        mUrl = url;
        mRetries = retries;
    }

    public Integer getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Integer getRetries() {
        return mRetries;
    }

    @Override
    public String toString() {
        return "PongUrl{" + "mId=" + mId + ", mUrl='" + mUrl + '\'' + ", mRetries=" + mRetries + '}';
    }
}
