/*
 * Static banner variant of the external-provider binder. Setup resets the holder's views. Each
 * bind with a holder clears the base view's click listener, attaches the holder root, shows
 * progress, requests the ad at most once and starts a new timeout.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;

public abstract class ExternalProviderStaticBannerBinder<T extends BannersAdapter.StaticBannerHolder> extends ExternalProviderBannerBinder<T> {
    protected ExternalProviderStaticBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type locationType, OnAdLoadCompleteListener loadListener) {
        super(context, banner, locationType, loadListener);
    }

    @Override
    protected void setupViews() {
        resetHolderViews(getHolder());
    }

    @Override
    protected void bindAdView() {
        if (getHolder() != null) {
            // Removes any earlier click handling so clicks are left to the ad content.
            getHolder().baseView.setOnClickListener(null);
            attachHolderView(getHolder().itemRoot, getHolder());
            getHolder().showProgress();
            requestAd();
            // The timeout is scheduled on every bind, while requestAd loads only the first time.
            scheduleTimeout();
        }
    }
}
