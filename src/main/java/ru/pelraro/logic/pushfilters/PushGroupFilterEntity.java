/*
 * Stores the on/off switch of each filter type as an ORMLite row and passes it between screens as
 * a Parcelable. State is the only field a setter changes after creation. The Parcel form writes
 * id, type name and state in that order, and the reading constructor follows it.
 */
package ru.pelraro.logic.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * The switch of a whole push filter type: while it is on, only the items of that type that are on
 * let notifications through. There is one row per type.
 */
@DatabaseTable(tableName = PushGroupFilterEntity.TABLE_NAME)
public class PushGroupFilterEntity implements PushFilter {

    public static final String TABLE_NAME = "push_filter_group";
    /**
     * Same URI as PushFilterEntity.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_STATE = "state";

    public static final Parcelable.Creator<PushGroupFilterEntity> CREATOR = new Parcelable.Creator<PushGroupFilterEntity>() {
        @Override
        public PushGroupFilterEntity createFromParcel(Parcel in) {
            return new PushGroupFilterEntity(in);
        }

        @Override
        public PushGroupFilterEntity[] newArray(int size) {
            return new PushGroupFilterEntity[size];
        }
    };

    /**
     * Null until the row is stored.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private Long mId;

    /**
     * Unique, so the database refuses a second row for the same type. The enum is stored as its
     * constant name.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, unique = true, dataType = DataType.ENUM_STRING)
    private PushFilter.Type mFilterType;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * For ORMLite, which builds rows through a no-argument constructor.
     */
    PushGroupFilterEntity() {
    }

    public PushGroupFilterEntity(PushFilter.Type filterType, boolean state) {
        mFilterType = filterType;
        mState = state;
    }

    protected PushGroupFilterEntity(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
        String type = in.readString();
        // A null type name reads back as a null type instead of reaching valueOf.
        mFilterType = type == null ? null : PushFilter.Type.valueOf(type);
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        mState = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mFilterType == null ? null : mFilterType.name());
        dest.writeByte((byte) (mState ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public PushFilter.Type getFilterType() {
        return mFilterType;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PushGroupFilterEntity that = (PushGroupFilterEntity) o;
        // Row id, type and state all count. A switch read back with its id equals the stored one,
        // while a new unstored switch of the same type and state does not, since its id is null.
        return mState == that.mState && Objects.equals(mId, that.mId) && mFilterType == that.mFilterType;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so the hash changes with setState or once the row id
        // is set.
        return Objects.hash(mId, mFilterType, mState);
    }

    @Override
    public String toString() {
        return "PushGroupFilterEntity{" + "mId=" + mId + ", mFilterType=" + mFilterType + ", mState=" + mState + '}';
    }
}
