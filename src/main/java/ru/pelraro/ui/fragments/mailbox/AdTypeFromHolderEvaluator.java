/*
 * Labels a banner holder "parallax" when it is a ParallaxBannerHolder, and with an empty string
 * otherwise, including null.
 */
package ru.pelraro.ui.fragments.mailbox;

import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class AdTypeFromHolderEvaluator implements LogEvaluator<BannersAdapter.BannerHolder> {

    @Override
    public String evaluate(BannersAdapter.BannerHolder param) {
        return param instanceof BannersAdapter.ParallaxBannerHolder ? "parallax" : "";
    }

    public boolean isIgnored() {
        return false;
    }
}
