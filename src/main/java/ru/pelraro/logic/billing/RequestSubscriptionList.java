/*
 * Asks the billing client asynchronously for the details of a given set of subscription SKUs. The
 * raw details are cached with the tracker delegate, and the listener receives them mapped to
 * Subscription objects. Failure is reported when the response code is not OK or the details list
 * is null. All notification happens inside the response callback, so execute returns before the
 * listener hears anything.
 */
package ru.pelraro.logic.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

import ru.pelraro.logic.subscription.Subscription;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PlayBillingManager", logLevel = Level.D)
class RequestSubscriptionList extends PlayBillingUseCase<List<Subscription>> {

    private final static Log log = Log.getLog(RequestSubscriptionList.class);

    /**
     * SKU ids passed unchanged into the query; only these products are returned.
     */
    private final List<String> skus;
    private final MyTrackerPurchaseDelegate purchaseDelegate;

    public RequestSubscriptionList(BillingClient billingClient,
                                   BillingManager.BillingListener<List<Subscription>> billingListener,
                                   List<String> skus, MyTrackerPurchaseDelegate purchaseDelegate) {
        super(billingClient, billingListener);
        this.skus = skus;
        this.purchaseDelegate = purchaseDelegate;
    }

    @Override
    public void execute() {
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skus)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The listener is called from this callback, not from execute itself.
        getBillingClient().querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                log.d("Sku details was received (responseCode=" + responseCode +
                        ",  skuDetailsList=" + skuDetailsList + ")");
                // Both conditions are needed, so an OK code with a null list is still reported as
                // failure.
                if (isResponseOk(responseCode) && skuDetailsList != null) {
                    // Details are cached before the listener is notified, so the delegate already
                    // holds every SKU the listener is about to receive.
                    purchaseDelegate.cacheSkuDetails(skuDetailsList);
                    notifySuccess(new PlaySubscriptionMapper().toSubscriptions(skuDetailsList));
                } else {
                    notifyFailure();
                }
            }
        });
    }
}
