/*
 * Styles the ad label of a banner holder. It colors the label text with the current provider's ad
 * mark color, then applies the configured visibility.
 */
package ru.pelraro.ui.fragments.adapter.style;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class BannerWithAdLabelStylist implements BannerStylist<BannersAdapter.BannerWithAdLabel> {

    @NonNull
    private final AdvertisingBanner banner;
    private final Context context;
    /**
     * Defaults to VISIBLE; setVisibility overrides it fluently before stylize runs.
     */
    private int visibility = View.VISIBLE;

    private BannerWithAdLabelStylist(@NonNull AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static BannerWithAdLabelStylist forBanner(@NonNull AdvertisingBanner banner, Context context) {
        return new BannerWithAdLabelStylist(banner, context);
    }

    public BannerWithAdLabelStylist setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    @Override
    public void stylize(BannersAdapter.BannerWithAdLabel holder) {
        AdsProvider adsProvider = banner.getCurrentProvider();
        // With no current provider the text color is left as the view already has it, but the
        // visibility below is still applied.
        if (adsProvider != null) {
            AdsProviderWrapper providerWrapper = new AdsProviderWrapper(context, adsProvider);
            holder.adLabelView.setTextColor(providerWrapper.adMarkTextColor());
        }
        holder.adLabelView.setVisibility(visibility);
    }
}
