/*
 * Push transport that registers nothing and holds no token. register reports failure and the token
 * getters return null. Unregistering, clearing the token and the recovery notification do nothing.
 * The object serves as its own availability result, which says the transport is unavailable and
 * not user-recoverable.
 */
package ru.pelraro.util.push.stub;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.util.push.PushMessagesTransport;

/**
 * Stub that does not do anything.
 */
public class StubbedPushMessagesTransport extends PushMessagesTransport implements PushMessagesTransport.AvailabilityCheckResult {

    public StubbedPushMessagesTransport(Context context) {
        super(context);
    }

    @Override
    public boolean register() {
        return false;
    }

    @Override
    public void unregister() {
    }

    @Override
    public void clearToken() {
    }

    @Nullable
    @Override
    public String getExpiredToken() {
        return null;
    }

    /**
     * Returning this makes isAvailable and isUserRecoverable below the answers callers receive.
     */
    @Override
    public AvailabilityCheckResult getAvailability() {
        return this;
    }

    @Nullable
    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void showUserRecoveryNotification(Context context) {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean isUserRecoverable() {
        return false;
    }
}
