/*
 * Value object, built through the nested Builder, that names what to clear for one login. Only the
 * login is required. Each optional selector stays null unless its setter was called, so the
 * non-null getters show which scope was chosen.
 */
package ru.pelraro.util.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Which new-mail notifications of an account to clear: those of given letters, of one thread, of
 * one folder, or, with nothing more set, all of them.
 */
public class ClearNotificationParams {

    @NonNull
    private final String mLogin;
    @Nullable
    private final String[] mMessageIds;
    @Nullable
    private final String mThreadId;
    @Nullable
    private final Long mFolderId;

    /**
     * The message id array is taken by reference, so later changes to the array passed to
     * setMessageIds show through getMessageIds.
     */
    private ClearNotificationParams(Builder builder) {
        mLogin = builder.mLogin;
        mMessageIds = builder.mMessageIds;
        mThreadId = builder.mThreadId;
        mFolderId = builder.mFolderId;
    }

    @NonNull
    public String getLogin() {
        return mLogin;
    }

    @Nullable
    public String[] getMessageIds() {
        return mMessageIds;
    }

    @Nullable
    public String getThreadId() {
        return mThreadId;
    }

    @Nullable
    public Long getFolderId() {
        return mFolderId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the ids rather than the array identity, and prints null for a
        // missing array.
        return "ClearNotificationParams{" +
                "mLogin='" + mLogin + '\'' +
                ", mMessageIds=" + Arrays.toString(mMessageIds) +
                ", mThreadId='" + mThreadId + '\'' +
                ", mFolderId=" + mFolderId +
                '}';
    }

    public static class Builder {

        private final String mLogin;
        private String[] mMessageIds;
        private String mThreadId;
        private Long mFolderId;

        public Builder(@NonNull String login) {
            mLogin = login;
        }

        /**
         * A call with no arguments stores an empty array, not null, so the message selector counts
         * as set even though it names no letters.
         */
        public Builder setMessageIds(String... messageIds) {
            mMessageIds = messageIds;
            return this;
        }

        public Builder setThreadId(String threadId) {
            mThreadId = threadId;
            return this;
        }

        /**
         * Takes a primitive that is boxed into mFolderId, so once set the folder id cannot be
         * cleared back to null through the builder.
         */
        public Builder setFolderId(long folderId) {
            mFolderId = folderId;
            return this;
        }

        public ClearNotificationParams build() {
            return new ClearNotificationParams(this);
        }
    }
}
