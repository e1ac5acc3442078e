/*
 * Parcelable reply of the silent-login call, carrying an optional authorization code and an
 * OperationStatus code. New instances come only from the four factories, and only onSuccess can
 * carry a code. The parcel constructor and CREATOR rebuild the object on the receiving side of the
 * binder.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class OAuthLoginResult implements Parcelable {
    @Nullable
    private String mAuthCode;
    private int mStatus;

    private OAuthLoginResult(@Nullable String authCode, int status) {
        mAuthCode = authCode;
        mStatus = status;
    }

    /**
     * Reads in the same order writeToParcel writes, string first and then int; changing one side
     * alone would break the other.
     */
    protected OAuthLoginResult(Parcel in) {
        mAuthCode = in.readString();
        mStatus = in.readInt();
    }

    public static OAuthLoginResult onSuccess(@Nullable String authCode) {
        return new OAuthLoginResult(authCode, OperationStatus.RESULT_OK.getCode());
    }

    public static OAuthLoginResult onValidationFailed() {
        return new OAuthLoginResult(null, OperationStatus.ACCESS_DENIED.getCode());
    }

    public static OAuthLoginResult onNoAccounts() {
        return new OAuthLoginResult(null, OperationStatus.NO_ACCOUNTS.getCode());
    }

    public static OAuthLoginResult onRemoteError() {
        return new OAuthLoginResult(null, OperationStatus.REMOTE_ERROR.getCode());
    }

    @Nullable
    public String getAuthCode() {
        return mAuthCode;
    }

    public int getStatus() {
        return mStatus;
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAuthCode);
        dest.writeInt(mStatus);
    }

    public static final Creator<OAuthLoginResult> CREATOR = new Creator<OAuthLoginResult>() {
        @Override
        public OAuthLoginResult createFromParcel(Parcel in) {
            return new OAuthLoginResult(in);
        }

        @Override
        public OAuthLoginResult[] newArray(int size) {
            return new OAuthLoginResult[size];
        }
    };
}
