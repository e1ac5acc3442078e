/*
 * Connects a Facebook Audience Network native ad to an avatar banner holder. provide registers the
 * holder's base view with the ad for interaction and marks the install button, snippet, subject
 * and avatar checkbox as clickable. Instances are made only through create.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.ads.NativeAd;

import java.util.ArrayList;

public class FacebookAvatarBannerContentProvider implements BannerContentProvider<BannersAdapter.AvatarHolder> {
    @NonNull
    private final NativeAd nativeAd;

    public static FacebookAvatarBannerContentProvider create(@NonNull NativeAd nativeAd) {
        return new FacebookAvatarBannerContentProvider(nativeAd);
    }

    private FacebookAvatarBannerContentProvider(@NonNull NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void provide(@NonNull BannersAdapter.AvatarHolder viewHolder) {
        ArrayList<View> clickableViews = new ArrayList<>();
        clickableViews.add(viewHolder.installButton);
        clickableViews.add(viewHolder.snippetView);
        clickableViews.add(viewHolder.subjectView);
        clickableViews.add(viewHolder.avatarCheckbox);

        // The ad receives the whole banner view together with the four child views that should
        // respond to clicks.
        nativeAd.registerViewForInteraction(viewHolder.baseView, clickableViews);
    }
}
