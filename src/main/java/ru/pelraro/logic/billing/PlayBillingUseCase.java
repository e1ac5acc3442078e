/*
 * Base of the billing requests. A subclass runs its request in execute with the client it was
 * given, then reports through notifySuccess or notifyFailure, which forward to the listener.
 */
package ru.pelraro.logic.billing;

import com.android.billingclient.api.BillingClient;

/**
 * One request to Google Play Billing whose outcome goes to the listener it was created with: the
 * result on success, a bare failure otherwise.
 */
abstract class PlayBillingUseCase<T> {

    private final BillingClient billingClient;
    private final BillingManager.BillingListener<T> billingListener;

    PlayBillingUseCase(BillingClient billingClient, BillingManager.BillingListener<T> billingListener) {
        this.billingClient = billingClient;
        this.billingListener = billingListener;
    }

    public abstract void execute();

    protected BillingClient getBillingClient() {
        return billingClient;
    }

    protected boolean isResponseOk(int responseCode) {
        // Only the OK code counts as success; every other response code is a failure for the
        // subclass to report.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    protected void notifySuccess(T result) {
        billingListener.onSuccess(result);
    }

    protected void notifyFailure() {
        billingListener.onFailure();
    }
}
