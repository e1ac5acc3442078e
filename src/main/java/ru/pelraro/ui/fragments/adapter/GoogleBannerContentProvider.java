/*
 * Fills a StaticBannerHolder's title, snippet and button text from a GoogleAdDecorator, then
 * passes itself to the decorator as the UnifiedHolderBinder. In bindAd, the holder's
 * UnifiedNativeAdView receives the native ad and has its headline, body and call-to-action views
 * set to those same holder views.
 */
package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ru.pelraro.ui.fragments.adapter.google.GoogleAdDecorator;

public class GoogleBannerContentProvider implements BannerContentProvider<BannersAdapter.StaticBannerHolder>, GoogleAdDecorator.UnifiedHolderBinder<BannersAdapter.StaticBannerHolder> {

	@NonNull
	private final GoogleAdDecorator adDecorator;

	public static GoogleBannerContentProvider create(@NonNull GoogleAdDecorator adDecorators) {
		return new GoogleBannerContentProvider(adDecorators);
	}

	private GoogleBannerContentProvider(@NonNull GoogleAdDecorator adDecorator) {
		this.adDecorator = adDecorator;
	}

	@Override
	public void provide(@NonNull BannersAdapter.StaticBannerHolder holder) {
		holder.subjectView.setText(adDecorator.getHeadline());
		holder.snippetView.setText(adDecorator.getBody());
		holder.installButton.setText(adDecorator.getCallToAction());

		// Runs after the texts are set; the decorator is given this provider as the binder for the
		// holder.
		adDecorator.bind(holder, this);
	}

	@Override
	public void bindAd(BannersAdapter.StaticBannerHolder holder, UnifiedNativeAd ad) {
		holder.adView.setNativeAd(ad);
		UnifiedNativeAdView adView = holder.adView;
		adView.setHeadlineView(holder.subjectView);
		adView.setBodyView(holder.snippetView);
		adView.setCallToActionView(holder.installButton);
	}
}
