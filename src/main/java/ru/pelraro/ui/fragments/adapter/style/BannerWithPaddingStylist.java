/*
 * Adds a frame gap around a big banner's image. This only happens when the current provider has a
 * frame whose stroke color differs from its background and whose thickness is positive. The
 * thickness in dp is converted to pixels. That value is added to the image's side margins and to
 * the bottom margin of the body container.
 */
package ru.pelraro.ui.fragments.adapter.style;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.ViewUtils;

public class BannerWithPaddingStylist implements BannerStylist<BannersAdapter.BigBannerHolder> {

    private AdvertisingBanner banner;
    private Context context;

    public BannerWithPaddingStylist(AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static BannerWithPaddingStylist forBanner(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new BannerWithPaddingStylist(banner, context);
    }

    @Override
    public void stylize(BannersAdapter.BigBannerHolder holder) {
        AdsProvider adsProvider = banner.getCurrentProvider();
        AdsProviderWrapper providerWrapper = null;
        if (adsProvider != null) {
            providerWrapper = new AdsProviderWrapper(context, adsProvider);
        }
        // Each part must hold: there is a provider, stroke and background colors differ
        // (Objects.equals also treats two nulls as equal), and the thickness is above 0, so an
        // invisible or zero-width frame skips the adjustment.
        if (providerWrapper != null && !Objects.equals(providerWrapper.strokeColor(), providerWrapper.bgColor()) && providerWrapper.getFrameThicknessSize() > 0) {

            int paddingSize = ViewUtils.dpToPx(providerWrapper.getFrameThicknessSize(), context);

            Rect adBannerRect = ViewUtils.getMargins(holder.getAdImage());

            // After the shift, both sides of a non-negative margin are at least paddingSize, so
            // stylizing the same holder again with the same size skips this block and the bottom
            // margin does not grow twice.
            if (adBannerRect.left < paddingSize || adBannerRect.right < paddingSize) {

                // Rect.offset adds dx to left and right and dy to top and bottom. With dy 0, only
                // the side margins grow: a 4 px frame turns margins (0, 8, 0, 8) into (4, 8, 4,
                // 8).
                adBannerRect.offset(paddingSize, 0);

                ViewUtils.setMargins(holder.getAdImage(), adBannerRect);

                RelativeLayout adTitleRow = holder.getAdBodyContainer();
                // The cast requires the container's layout params to be margin params.
                final ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) adTitleRow.getLayoutParams();
                titleLayoutParams.bottomMargin += paddingSize;
                adTitleRow.setLayoutParams(titleLayoutParams);
            }
        }
    }
}
