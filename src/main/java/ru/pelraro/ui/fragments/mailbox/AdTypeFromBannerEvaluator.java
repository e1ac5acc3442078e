/*
 * Gives the lower-cased string form of the current provider's banner type for analytics, or an
 * empty string when no provider is set.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdvertisingBanner;

public class AdTypeFromBannerEvaluator implements LogEvaluator<AdvertisingBanner> {

    @Override
    public String evaluate(AdvertisingBanner param) {
        return param.getCurrentProvider() != null ? param.getCurrentProvider().getBannerType().toString().toLowerCase() : "";
    }

    public boolean isIgnored() {
        return false;
    }
}
