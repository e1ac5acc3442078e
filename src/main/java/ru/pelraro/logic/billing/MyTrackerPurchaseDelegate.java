/*
 * Caches store details by SKU in one map. Both methods are synchronized on the instance, so
 * caching and lookups from different threads do not interleave.
 */
package ru.pelraro.logic.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the store details of the subscriptions offered, by SKU, so that a purchase of one can be
 * reported to the tracker with its details.
 */
class MyTrackerPurchaseDelegate {

    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public synchronized void cacheSkuDetails(List<SkuDetails> skuDetailsList) {
        for (SkuDetails details : skuDetailsList) {
            // A SKU seen again replaces the details kept for it.
            skuDetails.put(details.getSku(), details);
        }
    }

    @Nullable
    public synchronized SkuDetails getSkuDetails(String sku) {
        // Null for a SKU never cached.
        return skuDetails.get(sku);
    }
}
