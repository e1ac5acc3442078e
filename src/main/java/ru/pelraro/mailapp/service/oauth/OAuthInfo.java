/*
 * Parcelable answer for one login, built only through three factories that fix the status. Only
 * onSuccess fills the text and the avatar; the failure answers leave both null. The status travels
 * as the int code of OperationStatus.
 */
package ru.pelraro.mailapp.service.oauth;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Parcelable answer of getOAuthInfoForLogin: the status, and on success the text the login button
 * shows for the account (its name or login) and its avatar, when cached.
 */
public class OAuthInfo implements Parcelable {

    @Nullable
    private final String mUserInfo;
    @Nullable
    private final Bitmap mAvatar;
    /**
     * Raw code rather than the enum; the receiver decodes it with OperationStatus.from.
     */
    private final int mStatus;

    private OAuthInfo(@Nullable String userInfo, @Nullable Bitmap avatar, int status) {
        mUserInfo = userInfo;
        mAvatar = avatar;
        mStatus = status;
    }

    /**
     * Reads must follow writeToParcel's order: the string, the bitmap, then the status.
     */
    protected OAuthInfo(Parcel in) {
        mUserInfo = in.readString();
        // Bitmap is itself Parcelable, so it is read with its own class loader; a null written by
        // writeParcelable reads back as null.
        mAvatar = in.readParcelable(Bitmap.class.getClassLoader());
        mStatus = in.readInt();
    }

    public static OAuthInfo onSuccess(String userInfo, @Nullable Bitmap avatar) {
        return new OAuthInfo(userInfo, avatar, OperationStatus.RESULT_OK.getCode());
    }

    public static OAuthInfo onNoAccounts() {
        return new OAuthInfo(null, null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    /**
     * A failed validation is sent with the ACCESS_DENIED code, so by its status alone the receiver
     * cannot tell it from a denied access.
     */
    public static OAuthInfo onValidationFailed() {
        return new OAuthInfo(null, null, OperationStatus.ACCESS_DENIED.getCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserInfo);
        dest.writeParcelable(mAvatar, flags);
        dest.writeInt(mStatus);
    }

    public static final Creator<OAuthInfo> CREATOR = new Creator<OAuthInfo>() {
        @Override
        public OAuthInfo createFromParcel(Parcel in) {
            return new OAuthInfo(in);
        }

        @Override
        public OAuthInfo[] newArray(int size) {
            return new OAuthInfo[size];
        }
    };
}
