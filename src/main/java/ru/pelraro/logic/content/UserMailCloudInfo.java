/*
 * An immutable snapshot of a user's cloud account: login, account type, status flags and byte
 * counts, created only through Builder. The one mutable field, lastInfoRefreshFailed, is set after
 * construction and starts as false.
 */
package ru.pelraro.logic.content;

public class UserMailCloudInfo {

    private final String login;
    private final AccountType accountType;
    private final boolean blocked;
    private final boolean exists;
    private final boolean frozen;
    private final long totalBytes;
    private final long usedBytes;
    /**
     * Stored as the builder gives it, not derived from usedBytes and totalBytes.
     */
    private final boolean overQuota;

    /**
     * Not taken from Builder, so each built object starts with false.
     */
    private boolean lastInfoRefreshFailed;

    /**
     * Copies every builder field, so later changes to the builder do not affect this object.
     */
    private UserMailCloudInfo(Builder builder) {
        this.login = builder.login;
        this.accountType = builder.accountType;
        this.blocked = builder.blocked;
        this.exists = builder.exists;
        this.frozen = builder.frozen;
        this.totalBytes = builder.totalBytes;
        this.usedBytes = builder.usedBytes;
        this.overQuota = builder.overQuota;
    }

    public String getLogin() {
        return login;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    /**
     * True for PDD, BIZ, SOCIAL and EXTERNAL, and false for REGULAR and UNKNOWN. A null type,
     * which is the Builder default when setAccountType is not called, also counts as special.
     */
    public boolean isSpecialAccount() {
        return accountType != AccountType.REGULAR && accountType != AccountType.UNKNOWN;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public boolean isOverQuota() {
        return overQuota;
    }

    public boolean isLastInfoRefreshFailed() {
        return lastInfoRefreshFailed;
    }

    public void setLastInfoRefreshFailed(boolean lastInfoRefreshFailed) {
        this.lastInfoRefreshFailed = lastInfoRefreshFailed;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names.
        return "UserMailCloudInfo{" +
                "mLogin='" + login + '\'' +
                ", mAccountType=" + accountType +
                ", mIsBlocked=" + blocked +
                ", mIsExists=" + exists +
                ", mIsFrozen=" + frozen +
                ", mTotalBytes=" + totalBytes +
                ", mUsedBytes=" + usedBytes +
                ", mIsOverQuota=" + overQuota +
                ", mIsLastInfoRefreshFailed=" + lastInfoRefreshFailed +
                '}';
    }

    public static Builder builder() {
        return new Builder();
    }

    public enum AccountType {
        REGULAR, PDD, BIZ, SOCIAL, EXTERNAL, UNKNOWN
    }

    /**
     * Unset fields keep Java defaults: null login and type, false flags and zero byte counts. Each
     * setter returns the builder for chaining. build can be called more than once, and each call
     * makes a new object from the builder's current values.
     */
    public static class Builder {

        private String login;
        private AccountType accountType;
        private boolean blocked;
        private boolean exists;
        private boolean frozen;
        private long totalBytes;
        private long usedBytes;
        private boolean overQuota;

        /**
         * Private, so a Builder can only be obtained through UserMailCloudInfo.builder().
         */
        private Builder() {}

        public Builder setLogin(String init) {
            this.login = init;
            return this;
        }

        public Builder setAccountType(AccountType init) {
            this.accountType = init;
            return this;
        }

        public Builder setBlocked(boolean init) {
            this.blocked = init;
            return this;
        }

        public Builder setExists(boolean init) {
            this.exists = init;
            return this;
        }

        public Builder setFrozen(boolean init) {
            this.frozen = init;
            return this;
        }

        public Builder setTotalBytes(long init) {
            this.totalBytes = init;
            return this;
        }

        public Builder setUsedBytes(long init) {
            this.usedBytes = init;
            return this;
        }

        public Builder setOverQuota(boolean init) {
            this.overQuota = init;
            return this;
        }

        public UserMailCloudInfo build() {
            return new UserMailCloudInfo(this);
        }
    }
}
