/*
 * Fills the large-banner holder from a GoogleAdDecorator: star rating, icon and main image loaded
 * with the provider type's avatar downloader, age label, vote count, store name, and either the
 * media view or the image view depending on whether the ad has video. withBanner sets the
 * downloader used by provide, and create alone leaves it null. provide ends by handing the holder
 * to the decorator, and bindAd then registers the rating, image and store views with the holder's
 * ad view.
 */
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
	public void provide(@NonNull BannersAdapter.GoogleBigBannerHolder holder) {
		// A missing rating makes the bar INVISIBLE rather than GONE, so it keeps its space in the
		// layout.
		Double starRating = adDecorator.getStarRating();
		if (starRating != null) {
			holder.socialRating.setRating(starRating.floatValue());
			holder.socialRating.setVisibility(View.VISIBLE);
		} else {
			holder.socialRating.setVisibility(View.INVISIBLE);
		}
		holder.getErrorText().setVisibility(View.GONE);

		String imageUrl = adDecorator.getIconUri() != null ? adDecorator.getIconUri().toString() : null;
		loadImage(holder.adIcon, imageUrl, avatarDownloader);

		loadImageWithText(holder.adImage, getImageUrl(), holder.getErrorText(), avatarDownloader);
		// The headline is put into the snippet view only when the body is null or empty; otherwise
		// the snippet text is not changed here.
		if (TextUtils.isEmpty(adDecorator.getBody())) {
			holder.snippetView.setText(adDecorator.getHeadline());
		}

		if (!TextUtils.isEmpty(adDecorator.getAge())) {
			holder.ageRestriction.setVisibility(View.VISIBLE);
			holder.ageRestriction.setText(adDecorator.getAge());
		} else {
			holder.ageRestriction.setVisibility(View.GONE);
		}
		// A count of 12 becomes "(12)". A zero count leaves whatever text the recycled view
		// already holds.
		if (adDecorator.getVotes() != 0) {
			holder.voteNumber.setText(String.format("(%d)", adDecorator.getVotes()));
		}

		// Video
		VideoController videoController = adDecorator.getVideoController();
		// With video content, the media view is shown and the image view is hidden, and lifecycle
		// callbacks are attached for logging. Without video, the image view is shown instead.
		if (videoController.hasVideoContent()) {
			logger.d(String.format(Locale.getDefault(),
					"Ad contains a %.2f:1 video asset.",
					videoController.getAspectRatio()));
			videoController.setVideoLifecycleCallbacks(new GoogleVideoController());
			holder.adMedia.setVisibility(View.VISIBLE);
			holder.adImage.setVisibility(View.GONE);
		} else {
			logger.d("Ad does not contain a video content");
			holder.adMedia.setVisibility(View.GONE);
			holder.adImage.setVisibility(View.VISIBLE);
		}
		// The length limit of 90 is applied after the snippet text has been settled above.
		ViewUtils.limitLength(holder.snippetView, 90);
		holder.appType.setText(adDecorator.getStore());

		adDecorator.bind(holder, this);
	}

	/**
	 * URI of the first image, or null when the image list is null or empty.
	 */
	private String getImageUrl() {
		return adDecorator.getImages() != null && adDecorator.getImages().size() > 0 ?
				adDecorator.getImages().get(0).getUri().toString() : null;
	}

	@Override
	public void bindAd(BannersAdapter.GoogleBigBannerHolder holder, UnifiedNativeAd ad) {
		holder.adView.setStarRatingView(holder.socialRating);
		holder.adView.setImageView(holder.adImage);
		holder.adView.setStoreView(holder.appType);
		holder.socialRating.setVisibility(View.GONE);
		holder.voteNumber.setVisibility(View.GONE);
	}

	/**
	 * Only logs the start and end of playback before deferring to the default callbacks.
	 */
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
