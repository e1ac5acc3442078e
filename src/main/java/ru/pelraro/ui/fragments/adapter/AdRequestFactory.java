/*
 * Builds Google publisher ad requests from stored targeting data. The builder collects a
 * key-to-values map, single key-value pairs and an optional test device id. Each createAdRequest
 * call starts a fresh request builder, adds the map entries first and then the pairs, and adds the
 * test device only when its id is non-empty.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdRequestFactory {
    private final List<Pair<String, String>> customTargetingPairs;
    private final Map<String, List<String>> customTargeting;
    private final String testDeviceId;

    /**
     * The builder's collections are kept by reference, and later changes to them show up in
     * requests built afterwards.
     */
    private AdRequestFactory(Builder builder) {
        customTargetingPairs = builder.targetingPairs;
        customTargeting = builder.targeting;
        this.testDeviceId = builder.testDeviceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PublisherAdRequest createAdRequest() {
        final PublisherAdRequest.Builder request = new PublisherAdRequest.Builder();
        // A map entry adds one key with its list of values, while each pair below adds a key with
        // a single value.
        for (Map.Entry<String, List<String>> pair : customTargeting.entrySet()) {
            request.addCustomTargeting(pair.getKey(), pair.getValue());
        }

        for(Pair<String, String> pair : customTargetingPairs) {
            request.addCustomTargeting(pair.first, pair.second);
        }
        // A null or empty id adds no test device.
        if (!TextUtils.isEmpty(testDeviceId)) {
            request.addTestDevice(testDeviceId);
        }
        return request.build();
    }

    public static final class Builder {
        /**
         * The empty defaults let build() work without any setter; passing null to a setter instead
         * makes createAdRequest fail while iterating.
         */
        private List<Pair<String, String>> targetingPairs = Collections.emptyList();
        private Map<String, List<String>> targeting = Collections.emptyMap();
        private String testDeviceId = "";

        private Builder() {
        }

        public Builder setTargetingPairs(List<Pair<String, String>> targetingPairs) {
            this.targetingPairs = targetingPairs;
            return this;
        }

        public Builder setTargeting(Map<String, List<String>> targeting) {
            this.targeting = targeting;
            return this;
        }

        public Builder setTestDeviceId(String id) {
            this.testDeviceId = id;
            return this;
        }

        public AdRequestFactory build() {
            return new AdRequestFactory(this);
        }
    }
}
