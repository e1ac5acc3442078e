/*
 * Carries a mail account's public profile across a binder call as a Parcelable, and builds the
 * Bundle answers of getOAuthAccounts. Every answer holds an int status code under KEY_STATUS. Only
 * the success answer adds the account list under KEY_ACCOUNTS, so a reader checks the status first
 * and reads the list only when it is RESULT_OK. writeToParcel and the Parcel constructor must list
 * the fields in the same order, because CREATOR relies on it to rebuild each account on the other
 * side.
 */
package ru.pelraro.mailapp.service.oauth;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;

/**
 * One mail account as getOAuthAccounts gives it to another app. The answer itself is a Bundle:
 * the status code under "status" and, on success, the accounts under "accounts".
 */
public class OAuthAccountInfo implements Parcelable {

    static final String KEY_STATUS = "status";
    static final String KEY_ACCOUNTS = "accounts";

    /**
     * Marks a null birthday, since a Parcel long cannot hold null; the writing code and the
     * reading code both compare against it.
     */
    private static final long NO_BIRTHDAY = Long.MIN_VALUE;

    private final String mLogin;
    @Nullable
    private final String mFirstName;
    @Nullable
    private final String mLastName;
    private final String mAvatarUrl;
    private final int mLoginCount;
    private final int mMessageCount;
    @Nullable
    private final Date mBirthday;
    @Nullable
    private final String mPhone;
    private final String mAccountButtonTitle;

    public OAuthAccountInfo(String login, @Nullable String firstName, @Nullable String lastName, String avatarUrl,
                            int loginCount, int messageCount, @Nullable Date birthday, @Nullable String phone,
                            String accountButtonTitle) {
        mLogin = login;
        mFirstName = firstName;
        mLastName = lastName;
        mAvatarUrl = avatarUrl;
        mLoginCount = loginCount;
        mMessageCount = messageCount;
        mBirthday = birthday;
        mPhone = phone;
        mAccountButtonTitle = accountButtonTitle;
    }

    /**
     * Reads must follow writeToParcel's order.
     */
    protected OAuthAccountInfo(Parcel in) {
        mLogin = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mAvatarUrl = in.readString();
        mLoginCount = in.readInt();
        mMessageCount = in.readInt();
        long birthday = in.readLong();
        // Any other value is the birthday in milliseconds since the epoch, as Date.getTime wrote
        // it.
        mBirthday = birthday == NO_BIRTHDAY ? null : new Date(birthday);
        mPhone = in.readString();
        mAccountButtonTitle = in.readString();
    }

    /**
     * The list must be an ArrayList because Bundle.putParcelableArrayList takes one; each account
     * in it is parcelled through its own writeToParcel.
     */
    public static Bundle onSuccess(ArrayList<OAuthAccountInfo> accounts) {
        Bundle bundle = createWithStatus(OperationStatus.RESULT_OK);
        bundle.putParcelableArrayList(KEY_ACCOUNTS, accounts);
        return bundle;
    }

    /**
     * Error answers carry only the status, so a reader finds nothing under KEY_ACCOUNTS.
     */
    public static Bundle onNoAccounts() {
        return createWithStatus(OperationStatus.NO_ACCOUNTS);
    }

    public static Bundle onAccessDenied() {
        return createWithStatus(OperationStatus.ACCESS_DENIED);
    }

    public static Bundle onRemoteError() {
        return createWithStatus(OperationStatus.REMOTE_ERROR);
    }

    /**
     * Stores the enum's int code rather than the enum itself, so the receiver maps it back with
     * OperationStatus.from, where an unknown code becomes REMOTE_ERROR.
     */
    private static Bundle createWithStatus(OperationStatus status) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_STATUS, status.getCode());
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A missing birthday is written as Long.MIN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLogin);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mAvatarUrl);
        dest.writeInt(mLoginCount);
        dest.writeInt(mMessageCount);
        dest.writeLong(mBirthday == null ? NO_BIRTHDAY : mBirthday.getTime());
        dest.writeString(mPhone);
        dest.writeString(mAccountButtonTitle);
    }

    public static final Creator<OAuthAccountInfo> CREATOR = new Creator<OAuthAccountInfo>() {
        @Override
        public OAuthAccountInfo createFromParcel(Parcel in) {
            return new OAuthAccountInfo(in);
        }

        @Override
        public OAuthAccountInfo[] newArray(int size) {
            return new OAuthAccountInfo[size];
        }
    };
}
