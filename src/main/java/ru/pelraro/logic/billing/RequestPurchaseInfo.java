/*
 * Queries the billing client for owned subscription purchases and reports them to the listener as
 * PurchaseInfo records. It reports failure instead when the response code is not OK.
 */
package ru.pelraro.logic.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.pelraro.logic.subscription.PurchaseInfo;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PlayBillingManager", logLevel = Level.D)
class RequestPurchaseInfo extends PlayBillingUseCase<List<PurchaseInfo>> {

    private final static Log log = Log.getLog(RequestPurchaseInfo.class);

    public RequestPurchaseInfo(BillingClient billingClient,
                               BillingManager.BillingListener<List<PurchaseInfo>> billingListener) {
        super(billingClient, billingListener);
    }

    @Override
    public void execute() {
        // The result comes back directly from the call, so the listener is notified before execute
        // returns.
        Purchase.PurchasesResult purchasesResult = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS);
        log.d("Purchased info was received (responseCode=" + purchasesResult.getResponseCode() +
                ",  purchases=" + purchasesResult.getPurchasesList() + ")");
        // A non-OK code skips mapping entirely and sends failure with no data.
        if (isResponseOk(purchasesResult.getResponseCode())) {
            // Each purchase contributes only its first SKU and its purchase time.
            notifySuccess(new PlaySubscriptionMapper().toPurchaseInfos(purchasesResult.getPurchasesList()));
        } else {
            notifyFailure();
        }
    }
}
