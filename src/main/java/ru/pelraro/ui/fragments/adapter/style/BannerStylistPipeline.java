/*
 * Keeps stylists keyed by holder class in the base pipeline and, when the pipeline handles a
 * holder, calls the registered stylist's stylize on it.
 */
package ru.pelraro.ui.fragments.adapter.style;

import ru.pelraro.ui.fragments.adapter.BannerContentPipeline;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class BannerStylistPipeline extends BannerContentPipeline<BannerStylist> {

    /**
     * The generic bound ties each stylist to the holder class it is registered under; returns this
     * so registrations can be chained.
     */
    public <T extends BannersAdapter.BannerHolder> BannerStylistPipeline register(Class<T> holderClass,  BannerStylist<T> style) {
        registerHandler(holderClass, style);
        return this;
    }

    @Override
    protected void handle(BannersAdapter.BannerHolder holder, BannerStylist stylist) {
        stylist.stylize(holder);
    }
}
