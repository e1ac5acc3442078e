/*
 * Big banner provider for InteractedMyTargetAd. It fills the holder through the base provider and
 * then registers the banner's root view and its six content views with the ad, so that those views
 * handle the ad's clicks.
 */
package ru.pelraro.ui.fragments.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.logic.content.InteractedMyTargetAd;

public class BigMyTargetBannerContentProvider extends BigRbServerBannerContentProvider<InteractedMyTargetAd> {

    /**
     * Private, so instances come only from create.
     */
    private BigMyTargetBannerContentProvider(@NonNull InteractedMyTargetAd ad) {
        super(ad);
    }

    public static BigMyTargetBannerContentProvider create(@NonNull InteractedMyTargetAd ad) {
        return new BigMyTargetBannerContentProvider(ad);
    }

    @Override
    public void provide(@NonNull BannersAdapter.RbServerBigBannerHolder holder) {
        // Base filling runs first, so registration sees views that already have content.
        super.provide(holder);
        ArrayList<View> clickables = new ArrayList<>(Arrays.asList(
                holder.subjectView,
                holder.snippetView,
                holder.installButton,
                holder.adIcon,
                holder.adImage,
                holder.baseView));
        // The root view is also in the clickable list, together with text, button, icon and image.
        getAd().registerView(holder.baseView, clickables);
    }
}
