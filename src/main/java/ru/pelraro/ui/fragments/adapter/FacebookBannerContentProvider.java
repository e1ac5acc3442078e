/*
 * Fills a StaticBannerHolder from a NativeAd: title, body and call-to-action text, an ad-choices
 * view, and the views the SDK treats as clickable.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class FacebookBannerContentProvider implements BannerContentProvider<BannersAdapter.StaticBannerHolder> {

    private final NativeAd nativeAd;

    public static FacebookBannerContentProvider create(@NonNull NativeAd nativeAd) {
        return new FacebookBannerContentProvider(nativeAd);
    }

    private FacebookBannerContentProvider(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Hides the generic ad label on holders that have one, since the ad-choices view added below
     * is shown instead.
     */
    @Override
    public void provide(@NonNull BannersAdapter.StaticBannerHolder holder) {
        String nativeAdTitle = nativeAd.getAdTitle();
        String nativeAdBody = nativeAd.getAdBody();
        String nativeAdBtnTitle = nativeAd.getAdCallToAction();

        holder.subjectView.setText(nativeAdTitle);
        holder.snippetView.setText(nativeAdBody);
        holder.installButton.setText(nativeAdBtnTitle);

        if (holder instanceof BannersAdapter.BannerWithAdLabel) {
            ((BannersAdapter.BannerWithAdLabel) holder).adLabelView.setVisibility(View.GONE);
        }

        // Appends to the container rather than replacing its children.
        AdChoicesView adChoicesView = new AdChoicesView(holder.adChoicesContainer.getContext(), nativeAd, true);
        holder.adChoicesContainer.setVisibility(View.VISIBLE);
        holder.adChoicesContainer.addView(adChoicesView);

        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.installButton);
        clickableViews.add(holder.snippetView);
        clickableViews.add(holder.subjectView);

        // Only the button, snippet and subject respond to ad clicks; the base view is registered
        // as the ad's container.
        nativeAd.registerViewForInteraction(holder.baseView, clickableViews);
    }
}
