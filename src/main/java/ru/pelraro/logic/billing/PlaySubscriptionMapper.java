/*
 * Converts Play Billing results into the app's own subscription types. SkuDetails become
 * Subscription objects with a mapped period, and Purchase objects become PurchaseInfo records.
 * Both public methods build a new list that keeps the input order. The class holds no fields, so
 * callers can create a fresh instance for each mapping.
 */
package ru.pelraro.logic.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.logic.subscription.PurchaseInfo;
import ru.pelraro.logic.subscription.Subscription;
import ru.pelraro.logic.subscription.SubscriptionPeriod;

class PlaySubscriptionMapper {

    public List<Subscription> toSubscriptions(@NonNull List<SkuDetails> skuDetailsList) {
        // Sized to the input so the list never grows; an empty input gives an empty list.
        List<Subscription> subscriptions = new ArrayList<>(skuDetailsList.size());
        for (SkuDetails skuDetails : skuDetailsList) {
            subscriptions.add(toSubscription(skuDetails));
        }
        return subscriptions;
    }

    private Subscription toSubscription(SkuDetails details) {
        // Title and subtitle are both filled from the description.
        return new Subscription.Builder<>()
                .setProductId(details.getSku())
                .setTitle(details.getDescription())
                .setSubtitle(details.getDescription())
                .setPrice(details.getPrice())
                .setPeriod(toSubscriptionPeriod(details))
                .build();
    }

    private SubscriptionPeriod toSubscriptionPeriod(SkuDetails details) {
        // Matches exact ISO 8601 duration strings, so "P3M" gives THREE_MONTHS. Any other value,
        // such as "P2M", falls through to SEASON.
        switch (details.getSubscriptionPeriod()) {
            case "P1W":
                return SubscriptionPeriod.WEEK;
            case "P1M":
                return SubscriptionPeriod.MONTH;
            case "P3M":
                return SubscriptionPeriod.THREE_MONTHS;
            case "P6M":
                return SubscriptionPeriod.HALF_YEAR;
            case "P1Y":
                return SubscriptionPeriod.YEAR;
            default:
                return SubscriptionPeriod.SEASON;
        }
    }

    public List<PurchaseInfo> toPurchaseInfos(List<Purchase> purchases) {
        List<PurchaseInfo> purchaseInfoList = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Only the first SKU of each purchase is kept, paired with that purchase's time.
            purchaseInfoList.add(new PurchaseInfo(purchase.getSkus().get(0), purchase.getPurchaseTime()));
        }
        return purchaseInfoList;
    }
}
