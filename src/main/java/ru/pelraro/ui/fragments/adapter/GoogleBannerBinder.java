/*
 * Loads one native ad through the Google Mobile Ads AdLoader for a banner slot and binds it into a
 * recycled StaticBannerHolder. loadAd first asks GeoBubblesRequester for targeting attributes, and
 * its callback builds and sends the request with geo targeting, resolver key pairs and an optional
 * correlator. A loaded UnifiedNativeAd arrives through OnCommandCompleteListener, is wrapped in a
 * UnifiedNativeDecorator, and stylists and content providers are registered before notifyAdLoaded.
 * Failures arrive through AdInternalListener, whose adFailed flag, together with whether a
 * decorator is held, decides in setupViews whether to show the ad, report an error or keep
 * waiting. Both listeners reach the binder only through weak references.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.AdParamsKeysResolver;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.google.GoogleAdDecorator;
import ru.pelraro.ui.fragments.adapter.google.UnifiedNativeDecorator;
import ru.pelraro.ui.fragments.adapter.style.AvatarBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithAdLabelStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithPaddingStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;
import ru.pelraro.ui.fragments.mailbox.GeoBubblesRequester;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleBannerBinder")
public class GoogleBannerBinder extends ExternalProviderStaticBannerBinder<BannersAdapter.StaticBannerHolder> {

	private static final Log logger = Log.getLog(GoogleBannerBinder.class);

	/**
	 * Geo-bubble completion is the only path into loadAdInternal; the attributes it delivers
	 * become the request's custom targeting.
	 */
	private final GeoBubblesRequester.GeoBubblesCompleteListener geoBubblesListener = new GeoBubblesRequester.GeoBubblesCompleteListener() {
		@Override
		public void onBubblesLoaded(@NonNull Map<String, List<String>> customAttributes) {
			loadAdInternal(customAttributes);
		}
	};
	/**
	 * A single listener per binder, shared by every load; it holds the adFailed flag read by
	 * isLoadPending and the position and mediation values written into its receive events.
	 */
	private final AdInternalListener adInternalListener = new AdInternalListener(this);
	private final OnCommandCompleteListener commandCompleteListener = new OnCommandCompleteListener(this);
	private final GeoBubblesRequester geoBubblesRequester = new GeoBubblesRequester(geoBubblesListener);
	private final AdParamsKeysResolver adParamsKeysResolver;

	/**
	 * Null until onNativeAdLoaded runs. isAdLoaded reports whether it is set, and refreshBanner,
	 * bindAdViews, getAdTag and buildAdFieldsSummary read it without checking for null.
	 */
	private GoogleAdDecorator adDecorator;

	protected GoogleBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner banner,
								 @NotNull AdLocation.Type locationType, OnAdLoadCompleteListener listener) {
		super(context, banner, locationType, listener);
		adParamsKeysResolver = new AdParamsKeysResolver(context);
	}

	/**
	 * A null provider, or one whose placement id is null or empty, gets the fixed default unit
	 * path; any non-empty id is returned as is. GoogleInterstitial also uses this method to set
	 * its ad unit.
	 */
	@Keep
	public static String getPlacementId(@Nullable AdsProvider provider) {
		if (provider == null) {
			return "/6499/example/native";
		}
		String id = provider.getPlacementId();
		if (TextUtils.isEmpty(id)) {
			id = "/6499/example/native";
		}
		return id;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		getHolder().showProgress();
		// Three outcomes once progress is showing. With a decorator held, the banner is refreshed.
		// With no load pending (a failure was reported) or the timeout passed, a bind error is
		// raised. Otherwise a load is still in flight: for example, a null decorator, adFailed
		// false and no timeout lead to bindAdView.
		if (isAdLoaded()) {
			refreshBanner();
		} else if (!isLoadPending() || isTimedOut()) {
			onBindError("loading");
		} else {
			bindAdView();
		}
	}

	/**
	 * After a timeout, a late ad is not shown: the holder is reset and reattached to its own root
	 * with progress visible. Otherwise progress and the timeout are cleared, the base view loses
	 * its click listener, the decorator's content is shown, the enabled state is copied to the
	 * button and the base view, and the ad views are attached.
	 */
	private void refreshBanner() {
		if (getHolder() != null) {
			if (isTimedOut()) {
				resetHolderViews(getHolder());
				attachHolderView(getHolder().itemRoot, getHolder());
				getHolder().showProgress();
			} else {
				getHolder().hideProgress();
				cancelTimeout();
				getHolder().baseView.setOnClickListener(null);
				adDecorator.showContent(getHolder());
				getHolder().installButton.setEnabled(isEnabled());
				getHolder().baseView.setEnabled(isEnabled());

				bindAdViews();
			}
		}
	}

	@Override
	protected void unbind() {
		// The holder's views are reset before the superclass unbind runs.
		resetHolderViews(getHolder());
		super.unbind();
	}

	@Override
	protected void loadAd() {
		// Loading is two-step: geo bubbles are requested first, and the ad request is sent from
		// their callback.
		geoBubblesRequester.requestGeoBubbles(getContext());
	}

	@Analytics
	private void loadAdInternal(@NonNull Map<String, List<String>> customAttributes) {
		// Video starts muted. Image assets are returned as URLs, which the decorator exposes as
		// the icon and image URIs used by the stylists and the big-banner provider.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setReturnUrlsForImageAssets(true)
				.setVideoOptions(videoOptions)
				.build();

		logger.d("loadAdInternal");

		AdLoader.Builder builder = new AdLoader.Builder(getContext(), getPlacementId(getProvider()));

		builder
				.forUnifiedNativeAd(commandCompleteListener)
				.withNativeAdOptions(adOptions)
				.withAdListener(getAdListener(getBannerIndex(), getMediationPosition()));

		// A correlator is attached only when CorrelatorProvider returns one for this provider.
		Correlator correlator = CorrelatorProvider.getCorrelator(getProvider());
		if(correlator != null) {
			builder.withCorrelator(correlator);
			logger.d("Correlator on ad view is " + correlator.toString());
		}

		// Request targeting merges the geo-bubble attributes with the key pairs collected by
		// AdParamsKeysResolver.
		PublisherAdRequest request = AdRequestFactory.builder()
				.setTargeting(customAttributes)
				.setTargetingPairs(adParamsKeysResolver.collectAdParams())
				.build()
				.createAdRequest();

		AdLoader loader = builder.build();
		loader.loadAd(request);

		// Logging
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		params.put("position", String.valueOf(getBannerIndex()));
		params.put("mediation", String.valueOf(getMediationPosition()));
		// No analytics event is sent when the context is a DummyContext.
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(context).logEvent("Ad_Goo_Request_Event", params);
		}
	}

	@Override
	protected boolean isAdLoaded() {
		return adDecorator != null;
	}

	/**
	 * True only while no ad is held and no failure has been reported. For example, once
	 * onAdFailedToLoad sets adFailed, this stays false until a later onAdLoaded clears the flag.
	 */
	protected boolean isLoadPending() {
		return !isAdLoaded() && !adInternalListener.adFailed;
	}

	/**
	 * Returns the same listener object each time, so each call overwrites the position and
	 * mediation recorded by the previous one.
	 */
	@NonNull
	private AdListener getAdListener(int position, int meditation) {
		return adInternalListener.setPositionAndMediation(position, meditation);
	}

	/**
	 * Attaches the decorator's container to the holder, logs the ad fields and missing-field
	 * summary, and then applies the margin rules in onHolderBound.
	 */
	protected void bindAdViews() {
		BannersAdapter.StaticBannerHolder holder = getHolder();
		attachHolderView(adDecorator.getContainer(holder), holder);
		logDecoratorInfo(adDecorator);
		onHolderBound(holder);
	}

	/**
	 * The avatar URL is the icon URI as a string, or null when there is no icon. The default
	 * stylist's ad label is INVISIBLE after a timeout and VISIBLE otherwise. The label of the
	 * BannerWithAdLabel holder is always hidden.
	 */
	private void setupBannerStylists() {
		String imageUrl = adDecorator.getIconUri() != null ? adDecorator.getIconUri().toString() : null;
		int visibility = isTimedOut() ? View.INVISIBLE : View.VISIBLE;
		getStylistPipeline()
				.register(BannersAdapter.StaticBannerHolder.class, DefaultBannerStylist.create(getBanner(), getContext()).setBackgroundRes(getItemBackgroundRes()).setButtonBgRes(getButtonBackgroundRes()).setAdLabelVisibility(visibility))
				.register(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelStylist.forBanner(getBanner(), getContext()).setVisibility(View.GONE))
				.register(BannersAdapter.AvatarHolder.class, AvatarBannerStylist.forBanner(getBanner()).setAvatarUrl(imageUrl))
				.register(BannersAdapter.BigBannerHolder.class, BannerWithPaddingStylist.forBanner(getBanner(), getContext()));
	}

	/**
	 * Providers are keyed by holder class. The static and big-banner providers read the freshly
	 * set decorator, and the big one also takes the avatar downloader for the banner's current
	 * provider type.
	 */
	private void setupContentProviders() {
		getContentProviderPipeline()
				.addProvider(BannersAdapter.StaticBannerHolder.class, GoogleBannerContentProvider.create(adDecorator))
				.addProvider(BannersAdapter.AvatarHolder.class, new GoogleAvatarBannerContentProvider())
				.addProvider(BannersAdapter.GoogleBigBannerHolder.class, GoogleBigBannerContentProvider.create(adDecorator).withBanner(getBanner()));
	}

	/**
	 * After the debug lines, the bad-view report is given the summary of missing fields and the
	 * placement id.
	 */
	private void logDecoratorInfo(@NotNull GoogleAdDecorator decorator) {
		logger.d("Subject : " + decorator.getHeadline());
		logger.d("Snippet : " + decorator.getBody());
		if(decorator.getImages() != null) {
			logger.d("images url : " + Arrays.toString(decorator.getImages().toArray()));
		}
		if (decorator.getIconUri() != null) {
			logger.d("icon url : " + decorator.getIconUri());
		}
		reportBadAdView(getHolder(), "Google", buildAdFieldsSummary(), getPlacementId(getProvider()));
	}

	@Override
	protected String getAdTag() {
		return "placementId: " + getPlacementId(getProvider()) + "\n" + adDecorator.describe();
	}

	/**
	 * Checks title, snippet, btnTitle and icon in that order, collects the labels addIfMissing
	 * adds, and joins them with commas. For example, if only the snippet and icon labels are
	 * added, the result is "snippet,icon".
	 */
	private String buildAdFieldsSummary() {
		ArrayList<String> list = new ArrayList<>();
		addIfMissing(list, adDecorator.getHeadline(), "title");
		addIfMissing(list, adDecorator.getBody(), "snippet");
		addIfMissing(list, adDecorator.getCallToAction(), "btnTitle");
		addIfMissing(list, adDecorator.getIconUri(), "icon");
		return TextUtils.join(",", list);
	}

	protected static int getMarginTopDelta(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_top_delta);
	}

	protected static int getMarginBottomDelta(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.google_banner_margin_bottom_delta);
	}

	/**
	 * Zero until an ad is loaded, so a holder bound before that gets no title top margin and no
	 * snippet bottom margin.
	 */
	private int getMarginTop() {
		return !isAdLoaded() ? 0 : getMarginTopDelta(getContext());
	}

	private int getMarginBottom() {
		return !isAdLoaded() ? 0 : getMarginBottomDelta(getContext());
	}

	/**
	 * For every provider type except GOOGLE_BIG, the title's top and the snippet's bottom margin
	 * (0 in the banner layouts) are set to a delta scaled by the holder's factor. For example, a
	 * delta of 4px with factor 2 gives 8px. The view's current layout params are updated in place,
	 * so its other margins and parent rules stay, and binding a recycled holder again does not add
	 * the delta twice.
	 */
	@Override
	public void onHolderBound(BannersAdapter.StaticBannerHolder holder) {
		AdvertisingBanner banner = getBanner();
		if (banner.getCurrentProvider().getType() != AdsProvider.Type.GOOGLE_BIG) {
			int topDelta = getMarginTop() * holder.getMarginFactor();
			int bottomDelta = getMarginBottom() * holder.getMarginFactor();
			View titleView = holder.subjectView;
			ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
			lp1.topMargin = topDelta;
			titleView.setLayoutParams(lp1);
			TextView bodyView = holder.snippetView;
			ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) bodyView.getLayoutParams();
			lp2.bottomMargin = bottomDelta;
			bodyView.setLayoutParams(lp2);
			bodyView.setLines(holder.getSnippetLinesCount());
		}
	}

	/**
	 * The decorator must be set before the stylists and content providers are built, because both
	 * read it. notifyAdLoaded comes last, so anything it triggers sees isAdLoaded as true with
	 * both pipelines ready.
	 */
	public void onNativeAdLoaded(UnifiedNativeAd ad){
		logger.d("onUnifiedNativeAdLoaded");
		adDecorator = new UnifiedNativeDecorator(ad);

		setupBannerStylists();
		setupContentProviders();
		notifyAdLoaded();
	}

	/**
	 * Reached from AdInternalListener.onAdOpened and forwarded to the holder as a banner click.
	 */
	private void onAdOpened() {
		getHolder().onBannerClick();
	}

	private DataManager getDataManager() {
		return CommonDataManager.getInstance(getContext());
	}

	@Override
	void onPrefetch() {
		// Prefetching re-requests only while no ad is held and no failure was reported. A second
		// prefetch during that window issues another request.
		if (isLoadPending() && !isAdLoaded()) {
			requestAd();
		}
	}

	/**
	 * Holds the binder weakly; if the binder has been collected, the loaded ad is dropped.
	 */
	private static final class OnCommandCompleteListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

		private final WeakReference<GoogleBannerBinder> binderRef;

		private OnCommandCompleteListener(GoogleBannerBinder binder) {
			this.binderRef = new WeakReference<>(binder);
		}

		@Override
		public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
			GoogleBannerBinder binder = binderRef.get();
			if (binder == null) {
				return;
			}
			binder.onNativeAdLoaded(unifiedNativeAd);
		}
	}

	private static class AdInternalListener extends AdListener {

		private final WeakReference<GoogleBannerBinder> binderRef;

		/**
		 * Set by a load failure and cleared by a later successful load.
		 */
		private boolean adFailed;
		private int position;
		private int mediation;

		private AdInternalListener(GoogleBannerBinder binder) {
			this.binderRef = new WeakReference<>(binder);
		}

		public AdInternalListener setPositionAndMediation(int position, int mediation) {
			this.position = position;
			this.mediation = mediation;
			return this;
		}

		public int getPosition() {
			return position;
		}

		public int getMediation() {
			return mediation;
		}

		@Analytics
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			// Clears a failure recorded for an earlier request.
			adFailed = false;
			Context context = getContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("status", String.valueOf("ok"));
			params.put("position", String.valueOf(getPosition()));
			params.put("mediation", String.valueOf(getMediation()));
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(context).logEvent("Ad_Goo_Receive_Event", params);
			}
		}

		@Analytics
		@Override
		public void onAdFailedToLoad(@Analytics.Param int errorCode) {
			super.onAdFailedToLoad(errorCode);
			logger.d("onAdFailedToLoad errorCode = " + errorCode);
			// The flag is set before onBindError, so isLoadPending is already false during error
			// handling. The provider error is tracked under the banner content id for this
			// location type.
			adFailed = true;
			GoogleBannerBinder binder = binderRef.get();
			if (binder != null) {
				binder.getDataManager().getAdsManager()
						.createLocationTracker(binder.getAdLocationType())
						.trackId(binder.getBanner().getBannersContent().getId())
						.trackProviderError();
				binder.onBindError("loading");
			}

			// Logging
			Context context = getContext();
			Map<String, String> params = new LinkedHashMap<>();
			params.put("status", String.valueOf("error"));
			params.put("position", String.valueOf(getPosition()));
			params.put("mediation", String.valueOf(getMediation()));
			params.put("error_code", String.valueOf(errorCode));
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(context).logEvent("Ad_Goo_Receive_Event", params);
			}
		}

		@Override
		public void onAdOpened() {
			GoogleBannerBinder binder = binderRef.get();
			if(binder != null) {
				binder.onAdOpened();
			}
		}

		/**
		 * When the binder has been collected, a new DummyContext is returned, and the analytics
		 * checks then skip logging.
		 */
		Context getContext() {
			GoogleBannerBinder binder = binderRef.get();
			return binder == null ? new DummyContext() : binder.getContext();
		}
	}
}
