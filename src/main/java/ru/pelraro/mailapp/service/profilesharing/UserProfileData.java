/*
 * A user profile record that is both an ORMLite row in the profile_data table and a Parcelable
 * that the sharing service returns over Binder. The stored columns come from the DatabaseField
 * annotations. The avatar URL is not stored; it is set after loading, yet it is written into the
 * parcel. The Parcel constructor and writeToParcel must handle the same fields in the same order
 * and types, or every field after the first mismatch is read wrongly.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UserProfileData.TABLE_NAME)
public class UserProfileData implements Parcelable {
    public static final String TABLE_NAME = "profile_data";
    public static final String COL_NAME_EMAIL = "email";
    public static final String COL_NAME_NAME = "name";
    public static final String COL_NAME_SURNAME = "surname";
    public static final String COL_NAME_BIRTHDATE = "birthdate";
    public static final String COL_NAME_PHONE = "phone";
    public static final String COL_NAME_IS_PHONE_VERIFIED = "is_phone_verified";

    /**
     * The proxy's createTypedArrayList uses this to rebuild each list element from the reply
     * parcel.
     */
    public static final Creator<UserProfileData> CREATOR = new Creator<UserProfileData>() {
        @Override
        public UserProfileData createFromParcel(Parcel in) {
            return new UserProfileData(in);
        }

        @Override
        public UserProfileData[] newArray(int size) {
            return new UserProfileData[size];
        }
    };

    /**
     * ORMLite assigns the id on insert, so it stays 0 on objects that have not been stored.
     */
    @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
    private int mId;
    /**
     * The unique constraint makes a second row with an email that is already stored fail at the
     * database.
     */
    @DatabaseField(columnName = COL_NAME_EMAIL, unique = true)
    private String mEmail;
    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;
    @DatabaseField(columnName = COL_NAME_SURNAME)
    private String mSurname;
    @DatabaseField(columnName = COL_NAME_BIRTHDATE)
    private long mBirthdate = Long.MIN_VALUE;
    @DatabaseField(columnName = COL_NAME_PHONE)
    private String mPhone;
    @DatabaseField(columnName = COL_NAME_IS_PHONE_VERIFIED)
    private boolean mIsPhoneVerified;

    /**
     * Not a database field, so it is never persisted; it travels only through the parcel.
     */
    private String mAvatar;

    /** Empty constructor (for ORMLite DAO) */
    public UserProfileData() {
    }

    /*package*/ UserProfileData(Parcel aParcel) {
        mId = aParcel.readInt();
        mEmail = aParcel.readString();
        mName = aParcel.readString();
        mSurname = aParcel.readString();
        mBirthdate = aParcel.readLong();
        mPhone = aParcel.readString();
        // Only a byte of 1 reads as true, which matches the 1 or 0 that writeToParcel writes.
        mIsPhoneVerified = aParcel.readByte() == 1;
        mAvatar = aParcel.readString();
    }

    /**
     * Leaves mId at 0 and mAvatar null until the row is stored or setAvatar is called.
     */
    public UserProfileData(String aEmail, String aName, String aSurname, long aBirthdate,
                           String aPhone, boolean aIsPhoneVerified) {
        mEmail = aEmail;
        mName = aName;
        mSurname = aSurname;
        mBirthdate = aBirthdate;
        mPhone = aPhone;
        mIsPhoneVerified = aIsPhoneVerified;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public int getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getSurname() {
        return mSurname;
    }

    public void setAvatar(String aUrl) {
        mAvatar = aUrl;
    }

    public long getBirthdate() {
        return mBirthdate;
    }

    public String getPhone() {
        return mPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mEmail);
        dest.writeString(mName);
        dest.writeString(mSurname);
        dest.writeLong(mBirthdate);
        dest.writeString(mPhone);
        // A Parcel has no single-boolean writer here, so the flag is stored as a byte, 1 for true
        // and 0 for false.
        dest.writeByte((byte) (mIsPhoneVerified ? 1 : 0));
        dest.writeString(mAvatar);
    }

    /**
     * Field-for-field copy, including id and avatar; the fields are primitives or immutable
     * strings, so changing the copy through its setters does not affect this object.
     */
    public UserProfileData copy() {
        UserProfileData aUserProfileData = new UserProfileData();
        aUserProfileData.mId = this.mId;
        aUserProfileData.mEmail = this.mEmail;
        aUserProfileData.mName = this.mName;
        aUserProfileData.mSurname = this.mSurname;

        aUserProfileData.mBirthdate = this.mBirthdate;
        aUserProfileData.mPhone = this.mPhone;
        aUserProfileData.mIsPhoneVerified = this.mIsPhoneVerified;
        aUserProfileData.mAvatar = this.mAvatar;

        return aUserProfileData;
    }

}
