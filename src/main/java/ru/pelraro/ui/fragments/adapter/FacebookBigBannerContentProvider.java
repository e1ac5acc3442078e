/*
 * Fills a FacebookBigBannerHolder from a NativeAd: social context, icon, cover image with error
 * text, a snippet fallback, and six clickable views.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.utils.ViewUtils;

public class FacebookBigBannerContentProvider extends BigBannerContentProvider<BannersAdapter.FacebookBigBannerHolder> {

    @NonNull
    private final NativeAd nativeAd;

    private ImageDownloader avatarDownloader;

    public static FacebookBigBannerContentProvider create(@NonNull NativeAd nativeAd) {
        return new FacebookBigBannerContentProvider(nativeAd);
    }

    private FacebookBigBannerContentProvider(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Must be called before provide, or avatarDownloader stays null when images load.
     */
    public FacebookBigBannerContentProvider withBanner(@NonNull AdvertisingBanner banner) {
        avatarDownloader = banner.getCurrentProvider().getType().getAvatarDownloader();
        return this;
    }

    @Override
    public void provide(@NonNull BannersAdapter.FacebookBigBannerHolder holder) {
        holder.socialContext.setText(nativeAd.getAdSocialContext());
        holder.getErrorText().setVisibility(View.GONE);
        // A missing icon object passes a null URL instead of failing.
        loadImage(holder.adIcon, nativeAd.getAdIcon() != null ? nativeAd.getAdIcon().getUrl() : null, avatarDownloader);
        loadImageWithText(holder.adImage2, nativeAd.getAdCoverImage().getUrl(), holder.getErrorText(), avatarDownloader);
        // With an empty body the snippet shows the title instead; either text is then cut to 72
        // characters.
        if (TextUtils.isEmpty(nativeAd.getAdBody())) {
            holder.snippetView.setText(nativeAd.getAdTitle());
        }
        ViewUtils.limitTextLength(holder.snippetView, 72);
        bindClickableViews(holder);
    }

    /**
     * Registers every visible content view, including the images and social context, as clickable
     * for the ad.
     */
    private void bindClickableViews(BannersAdapter.FacebookBigBannerHolder holder) {
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.installButton);
        clickableViews.add(holder.snippetView);
        clickableViews.add(holder.subjectView);
        clickableViews.add(holder.adIcon);
        clickableViews.add(holder.adImage2);
        clickableViews.add(holder.socialContext);
        nativeAd.registerViewForInteraction(holder.baseView, clickableViews);
    }
}
