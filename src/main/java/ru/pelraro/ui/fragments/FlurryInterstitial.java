/*
 * Wraps a Flurry interstitial. The constructor keeps the activity only weakly and gives the
 * application context to the base class, then builds an ad for the placement id. load() fetches,
 * onFetched adopts the fetched ad object and reports success, and show() displays the ad only once
 * it reports ready. A FETCH error rebuilds the ad and fetches again, with at most nine retries,
 * before failure is reported. Display, click and error events are logged with source FLURRY, and
 * listener callbacks stop once the wrapper is cancelled.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.mailbox.OnInterstitialLoadListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FlurryInterstitial", logLevel = Level.D)
public class FlurryInterstitial extends ExternalInterstitial implements FlurryAdInterstitialListener {

    private static final Log log = Log.getLog(FlurryInterstitial.class);
    /**
     * Held weakly, so this wrapper does not keep the activity in memory after the activity is
     * gone.
     */
    private final WeakReference<FragmentActivity> activityRef;
    /**
     * Counts FETCH errors for the life of this instance. Nothing shown resets it, so the retry
     * limit applies once per wrapper, not once per load() call.
     */
    private int retryCount;
    @NotNull
    private FlurryAdInterstitial flurryAd;

    public FlurryInterstitial(@NotNull FragmentActivity context, @NotNull Interstitial interstitial,
                              @Nullable OnInterstitialLoadListener listener) {
        // The base class gets the application context, so analytics and preference reads do not
        // depend on the activity staying alive.
        super(context.getApplicationContext(), interstitial, listener);
        activityRef = new WeakReference<>(context);
        flurryAd = createAd();
    }

    private FlurryAdInterstitial createAd() {
        FragmentActivity activity = activityRef.get();
        // If the activity has been collected, the application context is passed so the ad can
        // still be built.
        FlurryAdInterstitial flurryAd = new FlurryAdInterstitial(activity != null ? activity : getContext(), getPlacementIdOrDefault());
        flurryAd.setListener(this);
        // When the shared preference use_usa_location_secret_key is true, targeting turns on test
        // ads. A missing key counts as false.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAdTargeting flurryAdTargeting = new FlurryAdTargeting();
            flurryAdTargeting.setEnableTestAds(true);
            flurryAd.setTargeting(flurryAdTargeting);
        }
        return flurryAd;
    }

    @Override
    public void load() {
        log.d("load");
        // The result comes back through onFetched or onError, not through a return value.
        flurryAd.fetchAd();
    }

    @Override
    public void show() {
        // A show request made before the ad is ready is dropped, and the listener is not called.
        if (isAdReady()) {
            flurryAd.displayAd();
        }
    }

    private boolean isAdReady() {
        return flurryAd.isReady();
    }

    @Override
    public void onFetched(FlurryAdInterstitial adObject) {
        log.d("onFetched");
        // Adopting the object from the callback makes sure the instance that holds the fetched
        // content is the one show() displays.
        flurryAd = adObject;
        OnInterstitialLoadListener listener = getListener();
        if (listener != null && !isCancelled()) {
            listener.onAdLoadSuccess();
        }
    }

    @Override
    public void onRendered(FlurryAdInterstitial adObject) {
        log.d("onRendered");
    }

    @Override
    @Analytics
    public void onDisplay(FlurryAdInterstitial adObject) {
        log.d("onDisplay");
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FLURRY"));
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_View", map);
        }
    }

    @Override
    public void onClose(FlurryAdInterstitial adObject) {
        log.d("onClose");
        OnInterstitialLoadListener listener = getListener();
        if (listener != null && !isCancelled()) {
            // The host is told the ad closed before the ad is destroyed. When the wrapper is
            // cancelled, neither step happens here.
            listener.onInterstitialClosed();
            flurryAd.destroy();
        }
    }

    @Override
    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
        log.d("onAppExit");
    }

    @Override
    @Analytics
    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
        log.d("onClicked");
        OnInterstitialLoadListener listener = getListener();
        if (listener != null && !isCancelled()) {
            // A click is reported to the host as a close, but on this path the ad is not
            // destroyed.
            listener.onInterstitialClosed();
        }
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FLURRY"));
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_Click_Action", map);
        }
    }

    @Override
    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
        log.d("onVideoCompleted");
    }

    @Override
    @Analytics
    public void onError(FlurryAdInterstitial flurryAdInterstitial, @Analytics.Param FlurryAdErrorType flurryAdErrorType, int i) {
        log.d("onError : " + flurryAdErrorType + " i = " + i);
        log.d("onError mRetryCount : " + retryCount);
        // Only FETCH errors are retried, and because && short-circuits, other error types do not
        // increment retryCount. The first nine fetch errors move retryCount from 1 to 9, and each
        // one rebuilds the ad and fetches again. The tenth makes it 10, which fails the test and
        // reports failure. Any non-FETCH error reports failure at once.
        if (flurryAdErrorType == FlurryAdErrorType.FETCH && ++retryCount < 10) {
            // A fresh ad is built instead of refetching the failed one, so the retry uses the
            // activity if it is still alive.
            flurryAd = createAd();
            flurryAd.fetchAd();
        } else {
            OnInterstitialLoadListener listener = getListener();
            if (listener != null && !isCancelled()) {
                listener.onAdLoadFailed();
            }
        }
        // Every error is logged, including those about to be retried, so one failed load can
        // produce up to ten error events.
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FLURRY"));
        map.put("errorReason", String.valueOf(flurryAdErrorType));
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_Error", map);
        }
    }

    private String getPlacementIdOrDefault() {
        String placementId = getInterstitial().getCurrent().getPlacementId();
        // A null or empty placement id falls back to a fixed default placement name.
        return TextUtils.isEmpty(placementId) ? "Android - myMail App Start" : placementId;
    }
}
