package ru.pelraro.ui.fragments.adapter;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ru.pelraro.ui.fragments.adapter.google.GoogleAdDecorator;

public class GoogleBannerContentProvider implements BannerContentProvider<BannersAdapter.StaticBannerHolder>, GoogleAdDecorator.UnifiedHolderBinder {

	@NonNull
	private final GoogleAdDecorator adDecorator;

	public static GoogleBannerContentProvider create(@NonNull GoogleAdDecorator adDecorators) {
		return new GoogleBannerContentProvider(adDecorators);
	}

	private GoogleBannerContentProvider(@NonNull GoogleAdDecorator adDecorator) {
		this.adDecorator = adDecorator;
	}

	@Override
	public void bind(@NonNull BannersAdapter.StaticBannerHolder holder) {
		holder.title.setText(adDecorator.getHeadline());
		holder.snippet.setText(adDecorator.getBody());
		holder.ctaButton.setText(adDecorator.getCallToAction());

		adDecorator.bind(holder, this);
	}

	@Override
	public void bindUnifiedAd(BannersAdapter.StaticBannerHolder holder, UnifiedNativeAd ad) {
		// The views are registered after setNativeAd; the holder's title, snippet and CTA are the
		// views the SDK tracks.
		holder.nativeAdView.setNativeAd(ad);
		UnifiedNativeAdView adView = holder.nativeAdView;
		adView.setHeadlineView(holder.title);
		adView.setBodyView(holder.snippet);
		adView.setCallToActionView(holder.ctaButton);
	}
}
