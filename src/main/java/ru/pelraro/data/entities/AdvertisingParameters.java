/*
 * Holds one persisted row of advertising parameters (a segment string, a ttl and a last-refresh
 * time) in the ads_parameters table through ORMLite. Both constructors fix the id at 1, so every
 * instance they build maps to the same row key. copy() gives callers a detached duplicate to
 * change. Equality and hashing use the three data fields, while ordering treats all instances as
 * equal.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdvertisingParameters.TABLE_NAME)
@LogConfig(logTag = "AdvertisingParameters")
public class AdvertisingParameters implements BaseColumns, Serializable, Comparable<AdvertisingParameters> {

    private static final Log LOG = Log.getLog(AdvertisingParameters.class);
    public static final String TABLE_NAME = "ads_parameters";
    public static final String COL_LAST_REFRESH = "last_refresh";
    public static final String COL_SEGMENT = "segment";
    public static final String COL_TTL = "ttl";

    /**
     * Set to 1 by both constructors and used as the table's id column, so instances built here
     * share one row key.
     */
    @DatabaseField(columnName = _ID, id = true)
    private final int mId; // 1
    @DatabaseField(columnName = COL_SEGMENT)
    private String mSegment;
    @DatabaseField(columnName = COL_TTL)
    private long mTtl;
    @DatabaseField(columnName = COL_LAST_REFRESH)
    private long mLastRefresh;

    /**
     * No-arg constructor, as ORMLite needs for building rows; starts with an empty segment and
     * zero ttl and refresh time.
     */
    public AdvertisingParameters() {
        mId = 1;
        mSegment = "";
        mTtl = 0;
        mLastRefresh = 0;
    }

    /**
     * Copies the three data fields; the segment String is shared, and Strings can't change.
     */
    private AdvertisingParameters(AdvertisingParameters original) {
        mId = 1;
        mSegment = original.mSegment;
        mTtl = original.mTtl;
        mLastRefresh = original.mLastRefresh;
    }

    public void setSegment(String segment) {
        mSegment = segment;
    }

    public String getSegment() {
        return mSegment;
    }

    public void setTtl(long ttl) {
        mTtl = ttl;
    }

    public long getTtl() {
        return mTtl;
    }

    public void setLastRefresh(long lastRefresh) {
        mLastRefresh = lastRefresh;
    }

    public long getLastRefresh() {
        return mLastRefresh;
    }

    public AdvertisingParameters copy() {
        return new AdvertisingParameters(this);
    }

    /**
     * Because every pair compares as 0, a stable sort keeps input order, and a sorted set or map
     * holds at most one instance even when equals says two differ.
     */
    @Override
    public int compareTo(@NonNull AdvertisingParameters another) {
        // all parameter sets compare as equal
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvertisingParameters that = (AdvertisingParameters) o;

        // mId is left out of the comparison.
        if (mTtl != that.mTtl) return false;
        if (mLastRefresh != that.mLastRefresh) return false;
        return mSegment != null ? mSegment.equals(that.mSegment) : that.mSegment == null;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (mSegment != null ? mSegment.hashCode() : 0);
        // Folds each 64-bit long into an int by XORing its high half into its low half, the same
        // way Long.hashCode does.
        result = 31 * result + (int) (mTtl ^ (mTtl >>> 32));
        result = 31 * result + (int) (mLastRefresh ^ (mLastRefresh >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "AdvertisingParameters{" +
                "mId=" + mId +
                ", mSegment='" + mSegment + '\'' +
                ", mTtl=" + mTtl +
                ", mLastRefresh=" + mLastRefresh +
                '}';
    }
}
