/*
 * Adds a frame gap inside a carousel banner when the current provider has a frame whose stroke
 * color differs from its background and whose thickness is positive. The thickness in dp becomes a
 * pixel size. That size is added to all four margins of the cards content and to the bottom
 * margins of the body container and of the snippet text.
 */
package ru.pelraro.ui.fragments.adapter.style;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.utils.ViewUtils;

public class CarouselWithPaddingStylist implements BannerStylist<BannersAdapter.RbServerCarouselBannerHolder> {
    private final Context context;
    private final AdvertisingBanner banner;

    public CarouselWithPaddingStylist(AdvertisingBanner banner, Context context) {
        this.banner = banner;
        this.context = context;
    }

    public static CarouselWithPaddingStylist forBanner(@NonNull AdvertisingBanner banner, @NonNull Context context) {
        return new CarouselWithPaddingStylist(banner, context);
    }

    @Override
    public void stylize(BannersAdapter.RbServerCarouselBannerHolder holder) {
        AdsProvider adsProvider = banner.getCurrentProvider();
        AdsProviderWrapper providerWrapper = null;
        if (adsProvider != null) {
            providerWrapper = new AdsProviderWrapper(context, adsProvider);
        }
        // Skips the whole adjustment without a provider, when stroke and background colors are
        // equal (two nulls count as equal), or when the thickness is not above 0.
        if (providerWrapper != null && !Objects.equals(providerWrapper.strokeColor(), providerWrapper.bgColor()) && providerWrapper.getFrameThicknessSize() > 0) {

            int paddingSize = ViewUtils.dpToPx(providerWrapper.getFrameThicknessSize(), context);

            // The cards content margins are read as a Rect of left, top, right and bottom values.
            Rect adBannerRect = ViewUtils.getMargins(holder.getCardsContent());

            // Only the side margins decide whether to shift. Once they are at least paddingSize, a
            // repeat call with the same size changes nothing, so the bottom margins below are not
            // increased twice.
            if (adBannerRect.left < paddingSize || adBannerRect.right < paddingSize) {

                // Unlike the big banner, dy equals dx here, so all four margins grow: a 4 px frame
                // turns (0, 0, 0, 0) into (4, 4, 4, 4).
                adBannerRect.offset(paddingSize, paddingSize);

                ViewUtils.setMargins(holder.getCardsContent(), adBannerRect);

                RelativeLayout adTitleRow = holder.getAdBodyContainer();
                final ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) adTitleRow.getLayoutParams();
                titleLayoutParams.bottomMargin += paddingSize;
                adTitleRow.setLayoutParams(titleLayoutParams);

                // The snippet view also gets the extra bottom margin, so both text rows move clear
                // of the frame by the same amount; its layout params must be margin params for the
                // cast.
                TextView adDescriptionRow = holder.snippetView;
                final ViewGroup.MarginLayoutParams descriptionLayoutParams = (ViewGroup.MarginLayoutParams) adDescriptionRow.getLayoutParams();
                descriptionLayoutParams.bottomMargin += paddingSize;
                adDescriptionRow.setLayoutParams(descriptionLayoutParams);
            }
        }
    }
}
