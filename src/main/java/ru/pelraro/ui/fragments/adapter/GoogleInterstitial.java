/*
 * Loads and shows a full-screen publisher interstitial. The constructor sets the ad unit from the
 * interstitial's current provider, using the banner placement fallback, and installs
 * GoogleAdListener. load requests geo bubbles, and their callback posts loadAd to the main looper,
 * where the request is built with geo targeting and resolver key pairs and handed to the default
 * AdsLoaderStrategyResolver strategy. Load results reach the OnInterstitialLoadListener unless the
 * interstitial was cancelled. Closing the ad dismisses it and detaches the SDK listener. Showing,
 * failing and opening each log an analytics event when ad-location evaluation is disabled.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.AdParamsKeysResolver;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.ExternalInterstitial;
import ru.pelraro.ui.fragments.mailbox.GeoBubblesRequester;
import ru.pelraro.ui.fragments.mailbox.OnInterstitialLoadListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GoogleInterstitial")
public class GoogleInterstitial extends ExternalInterstitial {

    private static final Log logger = Log.getLog(GoogleInterstitial.class);

    /**
     * loadAd always runs on the main looper through this handler, whichever thread delivers the
     * geo-bubble result.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GeoBubblesRequester.GeoBubblesCompleteListener geoBubblesListener = new GeoBubblesRequester.GeoBubblesCompleteListener() {
        @Override
        public void onBubblesLoaded(@NonNull Map<String, List<String>> customAttributes) {
            postLoadAd(customAttributes);
        }
    };

    @NonNull
    private final PublisherInterstitialAd interstitialAd;
    private final GeoBubblesRequester geoBubblesRequester;
    private final AdParamsKeysResolver adParamsKeysResolver;

	public GoogleInterstitial(Context context, Interstitial interstitial, OnInterstitialLoadListener listener) {
        super(context, interstitial, listener);

        interstitialAd = new PublisherInterstitialAd(context);
        geoBubblesRequester = new GeoBubblesRequester(geoBubblesListener);
		adParamsKeysResolver = new AdParamsKeysResolver(context);

        interstitialAd.setAdUnitId(GoogleBannerBinder.getPlacementId(interstitial.getCurrent()));
        interstitialAd.setAdListener(new GoogleAdListener());
    }

	@Override
	public void load() {
		geoBubblesRequester.requestGeoBubbles(getContext());
    }

    private void postLoadAd(@NonNull final Map<String, List<String>> customAttributes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadAd(customAttributes);
            }
        });
    }

    private void loadAd(@NonNull Map<String, List<String>> customAttributes) {
        // A load is ignored while another is in progress or an ad is already loaded, so repeated
        // load calls do not stack requests.
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }
        PublisherAdRequest adRequest = AdRequestFactory.builder()
                .setTestDeviceId("BF5A070F81BEBF4C98835795A36F77FE")
				.setTargeting(customAttributes)
				.setTargetingPairs(adParamsKeysResolver.collectAdParams())
                .build()
                .createAdRequest();
        AdsLoaderStrategyResolver.getDefaultStrategy(getContext()).loadInterstitial(interstitialAd, adRequest);
    }

    @Analytics
    @Override
    public void show() {
        // The ad is shown only if loaded, but the view event below is logged in either case.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

		// Logging
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		ExternalInterstitial.AdLocationEvaluator locationEvaluator = new ExternalInterstitial.AdLocationEvaluator();
		params.put("adLocation", String.valueOf(locationEvaluator.format(getInterstitial())));
		final boolean adLocationEnabled = locationEvaluator.isAdLocationEnabled();
		params.put("adSource", String.valueOf("GOOGLE"));
		// Logged only when ad-location evaluation is disabled and the context is not a
		// DummyContext.
		if (!adLocationEnabled) {
			if (!(context instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(context).logEvent("Ad_Interstitial_View", params);
			}
		}
    }

    @Override
    protected void notifyDismissed() {
        super.notifyDismissed();
        // After dismissal the SDK listener is removed, so later ad callbacks no longer reach this
        // object.
        interstitialAd.setAdListener(null);
    }

    private class GoogleAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            logger.d("onAdClosed");
            super.onAdClosed();
            // A closed ad counts as dismissed, which also detaches this listener.
            notifyDismissed();
        }

        @Override
        @Analytics
        public void onAdFailedToLoad(@Analytics.Param int errorCode) {
            logger.d("onAdFailedToLoad " + errorCode);
            super.onAdFailedToLoad(errorCode);
            OnInterstitialLoadListener listener = getListener();
            // Failure is reported only to a present listener and only if the interstitial was not
            // cancelled; the error event is still logged either way.
            if (listener != null && !isCancelled()) {
                listener.onAdLoadFailed();
            }

			// Logging
			Context context = GoogleInterstitial.this.getContext();
			Map<String, String> params = new LinkedHashMap<>();
			ExternalInterstitial.AdLocationEvaluator locationEvaluator = new ExternalInterstitial.AdLocationEvaluator();
			params.put("adLocation", String.valueOf(locationEvaluator.format(getInterstitial())));
			final boolean adLocationEnabled = locationEvaluator.isAdLocationEnabled();
			params.put("adSource", String.valueOf("GOOGLE"));
			params.put("errorReason", String.valueOf(errorCode));
			if (!adLocationEnabled) {
				if (!(context instanceof DummyContext)) {
					AnalyticsLogger.getEventLogger(context).logEvent("Ad_Interstitial_Error", params);
				}
			}
        }

        @Override
        public void onAdLeftApplication() {
            logger.d("onAdLeftApplication");
            super.onAdLeftApplication();
        }

        @Override
        @Analytics
        public void onAdOpened() {
            logger.d("onAdOpened");
            super.onAdOpened();
			// Logging
			Context context = GoogleInterstitial.this.getContext();
			Map<String, String> params = new LinkedHashMap<>();
			ExternalInterstitial.AdLocationEvaluator locationEvaluator = new ExternalInterstitial.AdLocationEvaluator();
			params.put("adLocation", String.valueOf(locationEvaluator.format(getInterstitial())));
			final boolean adLocationEnabled = locationEvaluator.isAdLocationEnabled();
			params.put("adSource", String.valueOf("GOOGLE"));
			if (!adLocationEnabled) {
				if (!(context instanceof DummyContext)) {
					AnalyticsLogger.getEventLogger(context).logEvent("Ad_Interstitial_Click_Action", params);
				}
			}
        }

        @Override
        public void onAdLoaded() {
            logger.d("onAdLoaded");
            super.onAdLoaded();
            OnInterstitialLoadListener listener = getListener();
            // Success is forwarded under the same listener and cancellation checks as failure.
            if (listener != null && !isCancelled()) {
                listener.onAdLoadSuccess();
            }
        }
    }
}
