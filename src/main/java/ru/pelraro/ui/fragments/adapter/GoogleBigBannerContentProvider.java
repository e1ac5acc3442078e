package ru.pelraro.ui.fragments.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Locale;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.ui.fragments.adapter.google.GoogleAdDecorator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ViewUtils;

@LogConfig(logLevel = Level.D, logTag = "GoogleBannerBinder")
public class GoogleBigBannerContentProvider extends BigBannerContentProvider<BannersAdapter.GoogleBigBannerHolder>
		implements GoogleAdDecorator.UnifiedHolderBinder<BannersAdapter.GoogleBigBannerHolder> {

	private static final Log logger = Log.getLog(GoogleBigBannerContentProvider.class);

	@NonNull
	private final GoogleAdDecorator adDecorator;

	private ImageDownloader avatarDownloader;

	public static GoogleBigBannerContentProvider create(@NonNull GoogleAdDecorator adDecorator) {
		return new GoogleBigBannerContentProvider(adDecorator);
	}

	private GoogleBigBannerContentProvider(@NonNull GoogleAdDecorator adDecorator) {
		this.adDecorator = adDecorator;
	}

	public GoogleBigBannerContentProvider withBanner(@NonNull AdvertisingBanner banner) {
		avatarDownloader = banner.getCurrentProvider().getType().getAvatarDownloader();
		return this;
	}

	@Override
	public void bind(@NonNull BannersAdapter.GoogleBigBannerHolder holder) {
		Double starRating = adDecorator.getStarRating();
		if (starRating != null) {
			holder.ratingBar.setRating(starRating.floatValue());
			holder.ratingBar.setVisibility(View.VISIBLE);
		} else {
			holder.ratingBar.setVisibility(View.INVISIBLE);
		}
		holder.getImageOverlay().setVisibility(View.GONE);

		String imageUrl = adDecorator.getIconUri() != null ? adDecorator.getIconUri().toString() : null;
		loadImage(holder.icon, imageUrl, avatarDownloader);

		loadImageWithText(holder.image, getImageUrl(), holder.getImageOverlay(), avatarDownloader);
		// With an empty body, the headline is shown in the snippet instead, so the text area is
		// not left blank.
		if (TextUtils.isEmpty(adDecorator.getBody())) {
			holder.snippet.setText(adDecorator.getHeadline());
		}

		if (!TextUtils.isEmpty(adDecorator.getAge())) {
			holder.age.setVisibility(View.VISIBLE);
			holder.age.setText(adDecorator.getAge());
		}
		// A vote count of 0 leaves whatever text the votes view already holds.
		if (adDecorator.getVotes() != 0) {
			holder.votes.setText(String.format("(%d)", adDecorator.getVotes()));
		}

		// Video
		VideoController videoController = adDecorator.getVideoController();
		// A video hides the static image and shows the media view; otherwise the reverse. Exactly
		// one of the two is visible.
		if (videoController.hasVideoContent()) {
			logger.d(String.format(Locale.getDefault(),
					"Ad contains a %.2f:1 video asset.",
					videoController.getAspectRatio()));
			videoController.setVideoLifecycleCallbacks(new GoogleVideoController());
			holder.mediaView.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.GONE);
		} else {
			logger.d("Ad does not contain a video content");
			holder.mediaView.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
		}
		// Snippet capped at 90 characters after any headline fallback.
		ViewUtils.limitLength(holder.snippet, 90);
		holder.store.setText(adDecorator.getStore());

		adDecorator.bind(holder, this);
	}

	private String getImageUrl() {
		// The first image is used. Its URI is available because the request asked for image URLs;
		// the result is null when there are no images.
		return adDecorator.getImages() != null && adDecorator.getImages().size() > 0 ?
				((NativeAd.Image) adDecorator.getImages().get(0)).getUri().toString() : null;
	}

	@Override
	public void bindUnifiedAd(BannersAdapter.GoogleBigBannerHolder holder, UnifiedNativeAd ad) {
		holder.nativeAdView.setStarRatingView(holder.ratingBar);
		holder.nativeAdView.setImageView(holder.image);
		holder.nativeAdView.setStoreView(holder.store);
		// Once bound as a unified ad, the rating and votes views are hidden, overriding the
		// visibility set earlier in bind.
		holder.ratingBar.setVisibility(View.GONE);
		holder.votes.setVisibility(View.GONE);
	}

	private static class GoogleVideoController extends VideoController.VideoLifecycleCallbacks {

		@Override
		public void onVideoStart() {
			logger.d("Video playback is started.");
			super.onVideoStart();
		}

		@Override
		public void onVideoEnd() {
			logger.d("Video playback is finished.");
			super.onVideoEnd();
		}
	}
}
