/*
 * Fills a static banner holder from a Flurry native ad: headline, summary and call-to-action text
 * go into the subject, snippet and install-button views. The install button becomes the ad's
 * tracking view, and the base view's click listener is cleared. Assets the ad lacks are shown as
 * empty text.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;

public class FlurryBannerContentProvider implements BannerContentProvider<BannersAdapter.StaticBannerHolder> {
    @NonNull
    private final FlurryAdNative ad;

    /**
     * The ad must be non-null, since provide reads its assets without a check.
     */
    public static FlurryBannerContentProvider create(@NonNull FlurryAdNative ad) {
        return new FlurryBannerContentProvider(ad);
    }

    private FlurryBannerContentProvider(@NonNull FlurryAdNative ad) {
        super();
        this.ad = ad;
    }

    @Override
    public void provide(@NonNull BannersAdapter.StaticBannerHolder holder) {
        String headline = getAssetValue("headline");
        String summary = getAssetValue("summary");
        String callToAction = getAssetValue("callToAction");

        handleSubjectView(holder, headline);
        handleSnippetView(holder, summary);
        handleInstallButton(holder, callToAction);
        handleTrackingViews(holder);
    }

    /**
     * Clicks are tracked through the install button only; FlurryBannerBinder.unbind removes this
     * tracking view again.
     */
    private void handleTrackingViews(@NonNull BannersAdapter.StaticBannerHolder holder) {
        holder.baseView.setOnClickListener(null);
        ad.setTrackingView(holder.installButton);
    }

    private void handleInstallButton(@NonNull BannersAdapter.StaticBannerHolder holder,
                                     String callToAction) {
        holder.installButton.setText(callToAction);
    }

    private void handleSnippetView(@NonNull BannersAdapter.StaticBannerHolder holder,
                                   String summary) {
        holder.snippetView.setText(summary);
    }

    private void handleSubjectView(@NonNull BannersAdapter.StaticBannerHolder holder,
                                   String headline) {
        holder.subjectView.setText(headline);
    }

    private String getAssetValue(@NonNull String name) {
        final FlurryAdNativeAsset asset = ad.getAsset(name);
        // A missing asset gives "" rather than null, so each view gets empty text.
        return asset != null ? asset.getValue() : "";
    }
}
