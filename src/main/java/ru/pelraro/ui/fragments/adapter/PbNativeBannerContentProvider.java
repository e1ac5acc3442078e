/*
 * Fills a StaticBannerHolder from the banner's current ads provider: title, description,
 * call-to-action text and its visibility. It then puts one shared click listener on the row and
 * its text and button views. It is built with create and set up with chained setters before
 * provide is called.
 */
package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class PbNativeBannerContentProvider implements BannerContentProvider<BannersAdapter.StaticBannerHolder> {
    @NonNull
    private final AdvertisingBanner banner;
    @Nullable
    private View.OnClickListener clickListener;
    /**
     * Empty until setDefaultCtaText is called, so a provider without its own CTA title shows an
     * empty button.
     */
    private String defaultCtaText = "";

    private PbNativeBannerContentProvider(@NonNull AdvertisingBanner banner) {
        this.banner = banner;
    }

    public static PbNativeBannerContentProvider create(@NonNull AdvertisingBanner banner) {
        return new PbNativeBannerContentProvider(banner);
    }

    /**
     * Returns this so the setters can be chained after create.
     */
    public PbNativeBannerContentProvider setDefaultCtaText(@NonNull String ctaText) {
        this.defaultCtaText = ctaText;
        return this;
    }

    public PbNativeBannerContentProvider setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void provide(@NonNull BannersAdapter.StaticBannerHolder holder) {
        bindTexts(holder);
        bindClickListeners(holder);
    }

    private void bindTexts(BannersAdapter.StaticBannerHolder holder) {
        // The banner's current provider is read again for each field, so each provide call
        // reflects the provider current at that moment.
        String ctaTitle = currentProvider().getCtaTitle();

        holder.subjectView.setText(currentProvider().getTitle());
        holder.snippetView.setText(currentProvider().getDescription());
        // A null or empty CTA title falls back to defaultCtaText.
        holder.installButton.setText(TextUtils.isEmpty(ctaTitle) ? defaultCtaText : ctaTitle);
        // INVISIBLE rather than GONE keeps the button's space in the row.
        holder.installButton.setVisibility(currentProvider().isCtaVisible() ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindClickListeners(BannersAdapter.StaticBannerHolder holder) {
        // All four views share one listener; if none was set, null is passed and any earlier
        // listener on those views is removed.
        holder.baseView.setOnClickListener(clickListener);
        holder.snippetView.setOnClickListener(clickListener);
        holder.subjectView.setOnClickListener(clickListener);
        holder.installButton.setOnClickListener(clickListener);
    }

    private AdsProvider currentProvider() {
        return banner.getCurrentProvider();
    }
}
