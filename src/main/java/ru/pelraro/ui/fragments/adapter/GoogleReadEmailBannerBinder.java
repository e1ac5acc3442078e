/*
 * Binds a Google Ad Manager medium-rectangle banner to a surface on the read-email screen. It
 * requests the ad and tracks loads, failures, clicks and manually recorded impressions. Call
 * setParameters before attachSurface, because attachSurface configures the view and immediately
 * calls requestAd with the stored parameters. requestAd schedules the view to hide after the
 * provider's delay timeout; a successful load cancels that hide and starts impression checking.
 * ImpressionHandler records one impression per load, once the ad has been at least half visible
 * for 500 ms. Each tracking method also sends an analytics event unless the context is a
 * DummyContext.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.logic.content.AdParamsKeysResolver;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.util.UiTaskScheduler;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "GoogleReadEmailBannerBinder", logLevel = Level.D)
public class GoogleReadEmailBannerBinder implements ReadEmailBannerBinder {

    private static final Log LOG = Log.getLog(GoogleReadEmailBannerBinder.class);

    private final AdvertisingBanner banner;
    private final Context context;
    private final AdsManager adsManager;
    private final UiTaskScheduler uiScheduler;
    /**
     * Null until setParameters is called; requestAd and the listener callbacks pass it to the
     * analytics evaluators, which read its segment.
     */
    private AdvertisingParameters adParameters;
    /**
     * The view and position provider are null until attachSurface; the listener, the hide task and
     * the visibility check all dereference them.
     */
    private PublisherAdView adView;
    private AdPositionProvider positionProvider;
    /**
     * Set by scheduleHide inside requestAd; trackAdReceived cancels it so a loaded ad stays on
     * screen, and release cancels it when the binder is dropped.
     */
    private UiTaskScheduler.CancellationToken hideToken;
    private final ImpressionHandler impressionHandler;
    private final AdParamsKeysResolver keysResolver;

    public GoogleReadEmailBannerBinder(@NonNull Context context, @NonNull AdsManager adsManager,
                                       @NonNull AdvertisingBanner banner) {
        this.banner = banner;
        this.context = context;
        this.adsManager = adsManager;
        // The scheduler is looked up through the Locator for this context and runs both the hide
        // task and the 500 ms impression check.
        this.uiScheduler = Locator.from(context).locate(UiTaskScheduler.class);
        impressionHandler = new ImpressionHandler();
        keysResolver = new AdParamsKeysResolver(context);
    }

    @Override
    public void setParameters(AdvertisingParameters adParameters) {
        this.adParameters = adParameters;
    }

    @Override
    public void attachSurface(Surface surface) {
        // The surface's view must be a PublisherAdView, or this cast throws ClassCastException.
        adView = (PublisherAdView) surface.getView();
        positionProvider = surface.getPositionProvider();
        adView.setAdUnitId(banner.getCurrentProvider().getPlacementId());
        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdViewListener());
        // With manual impressions on, the SDK counts an impression only when trackImpression calls
        // recordManualImpression.
        adView.setManualImpressionsEnabled(true);
        // The correlator is chosen per provider; when none is returned, the view keeps its own.
        final Correlator newCorrelator = CorrelatorProvider.getCorrelator(banner.getCurrentProvider());
        if (newCorrelator != null) {
            adView.setCorrelator(newCorrelator);
            LOG.d("Correlator on ad view is " + newCorrelator.toString());
        }
        // The request is sent right away with whatever parameters were stored, plus the surface's
        // stylization parameters as targeting.
        requestAd(banner, adParameters, surface.getParams());
    }

    @Override
    public ReadEmailBannerBinder.ImpressionHandler getImpressionHandler() {
        return impressionHandler;
    }

    @Override
    public void release() {
        // Only the pending hide is cancelled here; a scheduled impression check is left as is.
        if (hideToken != null) {
            hideToken.cancel();
        }
    }

    private void scheduleHide() {
        // If no load callback cancels this first, the view is set to GONE once the provider's
        // delay timeout passes.
        hideToken = uiScheduler.schedule(banner.getCurrentProvider().getDelayTimeout(), new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(View.GONE);
            }
        });
    }

    private class AdViewListener extends AdListener {

        @Override
        public void onAdLoaded() {
            trackAdReceived(banner, adParameters);
        }

        @Override
        public void onAdOpened() {
            trackAdClick(banner, adParameters);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failure is reported as a provider error for this banner's content id; the
            // scheduled hide is not cancelled, so the empty view is hidden when the timeout ends.
            adsManager.createLocationTracker(AdLocation.Type.MESSAGE)
                    .trackId(banner.getBannersContent().getId()).trackProviderError();
        }
    }

    @SuppressWarnings("WeakerAccess")
    private class ImpressionHandler implements ReadEmailBannerBinder.ImpressionHandler {

        /**
         * True once an impression has fired for the current load; reset clears it.
         */
        private boolean impressionLogged;
        private UiTaskScheduler.CancellationToken pendingCheck;
        /**
         * Reused buffer that measureView fills with the on-screen part of the ad view.
         */
        private RectF visibleRect = new RectF();

        /**
         * Called on every ad load, so each newly loaded ad can be counted once.
         */
        void reset() {
            impressionLogged = false;
            cancelScheduled();
        }

        @Override
        public void onImpression() {
            if (impressionLogged) {
                return;
            }

            // Visibility dropping below the threshold cancels the pending timer, and a later call
            // has to start a new 500 ms wait.
            if (!isVisibleEnough()) {
                cancelScheduled();
                return;
            }

            // Repeated calls while the timer is running, such as during scrolling, don't restart
            // it.
            if (!isScheduled()) {
                scheduleImpression();
            }
        }

        private void scheduleImpression() {
            // The timer does not check visibility again; it fires unless an onImpression call in
            // the meantime found the ad too hidden and cancelled it.
            pendingCheck = uiScheduler.schedule(500L, new Runnable() {
                @Override
                public void run() {
                    fireImpression();
                }
            });
        }

        private void cancelScheduled() {
            if (pendingCheck != null) {
                pendingCheck.cancel();
                pendingCheck = null;
            }
        }

        private boolean isScheduled() {
            return pendingCheck != null && !pendingCheck.isCancelled();
        }

        private void fireImpression() {
            impressionLogged = true;
            trackImpression(banner, adParameters);
        }

        // The ad counts as visible once it has loaded and at least half of its height is on screen
        private boolean isVisibleEnough() {
            // For example, a 250 px tall view with 125 px on screen passes (125 >= 125), while 124
            // px fails.
            positionProvider.measureView(adView, visibleRect);
            return !adView.isLoading() && visibleRect.height() >= adView.getHeight() * 0.5f;
        }
    }

    @Analytics
    private void requestAd(@Analytics.Param AdvertisingBanner banner,
                           @Analytics.Param AdvertisingParameters parameters,
                           Map<String, List<String>> stylizationParams) {
        // Targeting combines the surface's stylization map with the key pairs that keysResolver
        // collects from the context.
        final PublisherAdRequest adRequest = AdRequestFactory.builder().setTargeting(stylizationParams)
                .setTargetingPairs(keysResolver.collectAdParams()).build().createAdRequest();
        AdsLoaderStrategyResolver.getDefaultStrategy(getContext()).loadBanner(adView, adRequest);
        // The hide is scheduled only after loadBanner has been started, so hideToken is set on
        // every request.
        scheduleHide();
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        // "location" and "adIndex" both carry the fixed value "message".
        eventParams.put("location", String.valueOf("message"));
        eventParams.put("adIndex", String.valueOf("message"));
        AdSourceEvaluator adSourceLogEvaluator = new AdSourceEvaluator();
        eventParams.put("adSource", String.valueOf(adSourceLogEvaluator.format(banner)));
        boolean adSourceFiltered = adSourceLogEvaluator.isFiltered();
        AdJSONNameEvaluator adJSONNameLogEvaluator = new AdJSONNameEvaluator();
        eventParams.put("adJSONname", String.valueOf(adJSONNameLogEvaluator.format(parameters)));
        boolean adJSONnameFiltered = adJSONNameLogEvaluator.isFiltered();
        // Both evaluators here always return false from isFiltered, so in practice only the
        // DummyContext check can stop the event.
        boolean filtered = adSourceFiltered || adJSONnameFiltered;
        if (!(context instanceof DummyContext) && !filtered)
            AnalyticsLogger.getEventLogger(context).logEvent("AdGooRequest_Event",
                    eventParams);
    }

    @Analytics
    private void trackAdReceived(@Analytics.Param AdvertisingBanner banner,
                                 @Analytics.Param AdvertisingParameters parameters) {
        hideToken.cancel();
        // Resetting and then checking at once starts the visibility wait for the new ad, in case
        // it is already on screen.
        impressionHandler.reset();
        impressionHandler.onImpression();
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("location", String.valueOf("message"));
        eventParams.put("adIndex", String.valueOf("message"));
        AdSourceEvaluator adSourceLogEvaluator = new AdSourceEvaluator();
        eventParams.put("adSource", String.valueOf(adSourceLogEvaluator.format(banner)));
        boolean adSourceFiltered = adSourceLogEvaluator.isFiltered();
        AdJSONNameEvaluator adJSONNameLogEvaluator = new AdJSONNameEvaluator();
        eventParams.put("adJSONname", String.valueOf(adJSONNameLogEvaluator.format(parameters)));
        boolean adJSONnameFiltered = adJSONNameLogEvaluator.isFiltered();
        boolean filtered = adSourceFiltered || adJSONnameFiltered;
        if (!(context instanceof DummyContext) && !filtered)
            AnalyticsLogger.getEventLogger(context).logEvent("AddGooReceive_Event",
                    eventParams);
    }

    @Analytics
    private void trackAdClick(@Analytics.Param AdvertisingBanner banner,
                              @Analytics.Param AdvertisingParameters parameters) {
        // A click is reported to the location tracker through trackShow with the current provider
        // as model, the same call trackImpression makes.
        adsManager.createLocationTracker(AdLocation.Type.MESSAGE)
                .withModels(new TrackModel[]{this.banner.getCurrentProvider()}).trackShow();
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("location", String.valueOf("message"));
        eventParams.put("adIndex", String.valueOf("message"));
        AdSourceEvaluator adSourceLogEvaluator = new AdSourceEvaluator();
        eventParams.put("adSource", String.valueOf(adSourceLogEvaluator.format(banner)));
        boolean adSourceFiltered = adSourceLogEvaluator.isFiltered();
        AdJSONNameEvaluator adJSONNameLogEvaluator = new AdJSONNameEvaluator();
        eventParams.put("adJSONname", String.valueOf(adJSONNameLogEvaluator.format(parameters)));
        boolean adJSONnameFiltered = adJSONNameLogEvaluator.isFiltered();
        boolean filtered = adSourceFiltered || adJSONnameFiltered;
        if (!(context instanceof DummyContext) && !filtered)
            AnalyticsLogger.getEventLogger(context).logEvent("AdClick_Event",
                    eventParams);
    }

    @Analytics
    private void trackImpression(@Analytics.Param AdvertisingBanner banner,
                                 @Analytics.Param AdvertisingParameters parameters) {
        // This records the impression with the SDK; it only takes effect because manual
        // impressions were enabled in attachSurface.
        adView.recordManualImpression();
        adsManager.createLocationTracker(AdLocation.Type.MESSAGE)
                .withModels(new TrackModel[]{this.banner.getCurrentProvider()}).trackShow();
        Context context = getContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        eventParams.put("location", String.valueOf("message"));
        eventParams.put("adIndex", String.valueOf("message"));
        AdSourceEvaluator adSourceLogEvaluator = new AdSourceEvaluator();
        eventParams.put("adSource", String.valueOf(adSourceLogEvaluator.format(banner)));
        boolean adSourceFiltered = adSourceLogEvaluator.isFiltered();
        AdJSONNameEvaluator adJSONNameLogEvaluator = new AdJSONNameEvaluator();
        eventParams.put("adJSONname", String.valueOf(adJSONNameLogEvaluator.format(parameters)));
        boolean adJSONnameFiltered = adJSONNameLogEvaluator.isFiltered();
        boolean filtered = adSourceFiltered || adJSONnameFiltered;
        if (!(context instanceof DummyContext) && !filtered)
            AnalyticsLogger.getEventLogger(context).logEvent("AdImpressions_Event",
                    eventParams);
    }

    private Context getContext() {
        return context;
    }

    public static class AdSourceEvaluator implements LogEvaluator<AdvertisingBanner> {
        @Override
        public String format(AdvertisingBanner advertisingBanner) {
            // The provider type's string form is lowercased, so a type printing as "GOOGLE" is
            // logged as "google".
            return advertisingBanner.getCurrentProvider().getType().toString().toLowerCase();
        }

        public boolean isFiltered() {
            // Always false, so an adSource value never suppresses the event.
            return false;
        }
    }

    public static class AdJSONNameEvaluator implements LogEvaluator<AdvertisingParameters> {
        @Override
        public String format(AdvertisingParameters advertisingParameters) {
            // The parameters' segment is logged as-is; with null parameters this call throws
            // NullPointerException.
            return advertisingParameters.getSegment();
        }

        public boolean isFiltered() {
            return false;
        }
    }
}
