/*
 * Holds a thread-safe map of extra analytics parameters that get copied into outgoing event
 * parameter maps. Instances come only from the two factories: one is seeded with defaults and one
 * is empty.
 */
package ru.pelraro.util.analytics.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdditionalAnalyticsParamsProvider {

    private final Map<String, String> params = new ConcurrentHashMap<>();

    private AdditionalAnalyticsParamsProvider() {}

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Clears every entry, including any added through addParam, and then restores the two default
     * keys. It returns this so createDefault can chain it.
     */
    public AdditionalAnalyticsParamsProvider reset() {
        params.clear();
        addParam("behaviorname", "default");
        addParam("_segments_state", "default");
        return this;
    }

    public void appendTo(Map<String, String> dst) {
        dst.putAll(params);
    }

    public static AdditionalAnalyticsParamsProvider createDefault() {
        return new AdditionalAnalyticsParamsProvider().reset();
    }

    public static AdditionalAnalyticsParamsProvider createEmpty() {
        return new AdditionalAnalyticsParamsProvider();
    }

}
