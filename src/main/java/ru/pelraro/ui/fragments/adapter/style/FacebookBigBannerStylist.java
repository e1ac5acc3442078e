/*
 * Colors a big banner's title according to whether the current provider highlights its ad label. A
 * highlighted label uses the inverse text color over a drawable background. Otherwise the title
 * gets the ad text color and no background.
 */
package ru.pelraro.ui.fragments.adapter.style;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.my.mail.R;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;

public class FacebookBigBannerStylist implements BannerStylist<BannersAdapter.FacebookBigBannerHolder> {

    private final AdvertisingBanner banner;
    private final Context context;

    public static FacebookBigBannerStylist forBanner(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new FacebookBigBannerStylist(banner, context);
    }

    private FacebookBigBannerStylist(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        this.banner = banner;
        this.context = context;
    }

    @Override
    public void stylize(BannersAdapter.FacebookBigBannerHolder holder) {
        AdsProvider adsProvider = banner.getCurrentProvider();
        // Without a current provider, neither color nor background is touched, so the title keeps
        // whatever it was showing before.
        if (adsProvider != null) {
            if (adsProvider.isAdLabelHighlighted()) {
                holder.adTitle.setTextColor(ContextCompat.getColor(context, R.color.color_text_inverse));
                holder.adTitle.setBackground(context.getResources().getDrawable(2131231047));
            } else {
                holder.adTitle.setTextColor(ContextCompat.getColor(context, R.color.big_ad_banner_advertisement_text_color));
                // Clearing the background makes sure a highlighted background set on this view
                // earlier does not stay under the plain-colored title.
                holder.adTitle.setBackground(null);
            }
        }
    }
}
