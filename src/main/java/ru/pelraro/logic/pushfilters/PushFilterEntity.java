/*
 * Stores push filter items as ORMLite rows and carries them between screens as Parcelables. State
 * is the only field a setter changes after creation. The copy constructor leaves the row id null,
 * so the copy is inserted as a new row. The Parcel form writes and reads the fields in one fixed
 * order, with the type as its constant name.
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
 * One push filter item: a folder, social network or service whose notifications the user turns on
 * or off. Folder items belong to an account; the others have none. Rows are unique by account,
 * title, item id and type.
 */
@DatabaseTable(tableName = PushFilterEntity.TABLE_NAME)
public class PushFilterEntity implements PushFilterItem {

    public static final String TABLE_NAME = "push_filter_item";
    /**
     * Same URI as PushGroupFilterEntity.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_ITEM_ID = "id";
    public static final String COL_NAME_STATE = "state";
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String ACCOUNT_INDEX = "push_filter_index";

    /**
     * Rebuilds an item through the Parcel constructor, which reads in the order writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<PushFilterEntity> CREATOR = new Parcelable.Creator<PushFilterEntity>() {
        @Override
        public PushFilterEntity createFromParcel(Parcel in) {
            return new PushFilterEntity(in);
        }

        @Override
        public PushFilterEntity[] newArray(int size) {
            return new PushFilterEntity[size];
        }
    };

    /**
     * Null until the row is stored.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private Long mId;

    /**
     * Part of the unique combination, and also indexed on its own for queries by account.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccount;

    @DatabaseField(columnName = COL_NAME_TITLE, uniqueCombo = true)
    private String mTitle;

    @DatabaseField(columnName = COL_NAME_ITEM_ID, uniqueCombo = true)
    private Long mItemId;

    /**
     * Not in the unique combination, so two rows that differ only in state clash as duplicates.
     */
    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, uniqueCombo = true, dataType = DataType.ENUM_STRING)
    private PushFilter.Type mFilterType;

    PushFilterEntity() {
    }

    /**
     * The state starts false and the row id stays null until the row is stored. The item id comes
     * from a primitive, so it is never null here.
     */
    public PushFilterEntity(long itemId, PushFilter.Type filterType, String account, String title) {
        mItemId = itemId;
        mFilterType = filterType;
        mAccount = account;
        mTitle = title;
    }

    /**
     * Copies everything except the row id, so the copy is stored as a new row.
     */
    public PushFilterEntity(PushFilterEntity other) {
        mAccount = other.mAccount;
        mTitle = other.mTitle;
        mItemId = other.mItemId;
        mState = other.mState;
        mFilterType = other.mFilterType;
    }

    /**
     * Reads in writeToParcel's order: id, account, title, item id, state byte, type name.
     * readValue keeps null Longs, and a null type name gives a null type instead of reaching
     * valueOf.
     */
    protected PushFilterEntity(Parcel in) {
        mId = (Long) in.readValue(Long.class.getClassLoader());
        mAccount = in.readString();
        mTitle = in.readString();
        mItemId = (Long) in.readValue(Long.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel writes only 1 or 0.
        mState = in.readByte() != 0;
        String type = in.readString();
        mFilterType = type == null ? null : PushFilter.Type.valueOf(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeString(mAccount);
        dest.writeString(mTitle);
        dest.writeValue(mItemId);
        dest.writeByte((byte) (mState ? 1 : 0));
        // A null type is written as a null string, which the reading constructor turns back into
        // null.
        dest.writeString(mFilterType == null ? null : mFilterType.name());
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
    public Long getItemId() {
        return mItemId;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    @Override
    public PushFilter.Type getFilterType() {
        return mFilterType;
    }

    @Override
    public boolean equals(Object o) {
        // Every field counts, row id and state included. A stored item and its unstored copy are
        // therefore not equal, and neither are two items that differ only in state.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PushFilterEntity that = (PushFilterEntity) o;
        return mState == that.mState
                && Objects.equals(mId, that.mId)
                && Objects.equals(mAccount, that.mAccount)
                && Objects.equals(mTitle, that.mTitle)
                && Objects.equals(mItemId, that.mItemId)
                && mFilterType == that.mFilterType;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so the hash changes when setState or storing changes
        // them.
        return Objects.hash(mId, mAccount, mTitle, mItemId, mState, mFilterType);
    }

    @Override
    public String toString() {
        return "PushFilterEntity{" +
                "mId=" + mId +
                ", mAccount='" + mAccount + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mItemId=" + mItemId +
                ", mState=" + mState +
                ", mFilterType=" + mFilterType +
                '}';
    }
}
