/*
 * Wraps an Audience Network interstitial. The constructor builds the ad from a placement id
 * resolved for the interstitial's current provider and registers this object for ad and impression
 * callbacks. load() starts the fetch, and onAdLoaded tells the listener that the ad is ready for
 * show(). Load success, errors, dismissal and clicks reach the listener unless the wrapper is
 * cancelled. Display, error and click also log analytics events with source FACEBOOK and the ad
 * location. cancel() destroys the ad and detaches this listener before the base class marks the
 * wrapper cancelled.
 */
package ru.pelraro.ui.fragments;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.ui.fragments.adapter.FacebookBannerBinder;
import ru.pelraro.ui.fragments.mailbox.OnInterstitialLoadListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "FacebookInterstitial", logLevel = Level.D)
public class FacebookInterstitial extends ExternalInterstitial implements InterstitialAdListener, ImpressionListener {
    private static final Log log = Log.getLog(FacebookInterstitial.class);
    /**
     * Built once in the constructor and never replaced, so once cancel() destroys it this wrapper
     * has no other ad to load or show.
     */
    @NotNull
    private final InterstitialAd interstitialAd;

    public FacebookInterstitial(@NotNull Context context, @NotNull Interstitial interstitial,
                                @Nullable OnInterstitialLoadListener listener) {
        super(context, interstitial, listener);
        // The placement id is resolved from the interstitial's current provider entry, using the
        // context given to the constructor.
        interstitialAd = new InterstitialAd(getContext(), FacebookBannerBinder.resolvePlacementId(getContext(), interstitial.getCurrent()));
        interstitialAd.setAdListener(this);
        // Audience Network 4.14.1 reports impressions to a separate listener.
        interstitialAd.setImpressionListener(this);
    }

    @Override
    public void load() {
        log.d("start load");
        AdsProvider current = getInterstitial().getCurrent();
        if (current != null && !TextUtils.isEmpty(current.getBid())) {
            // Audience Network 4.14.1 has no loading from a bid, so the bid is not used.
            interstitialAd.loadAd();
        } else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void show() {
        log.d("show");
        // There is no readiness check here, so the caller has to wait for onAdLoaded before
        // calling show().
        interstitialAd.show();
    }

    @Override
    public void cancel() {
        log.d("cancel");
        // The first call releases the ad before super.cancel() sets the flag, so a second call
        // does not release it again.
        if (!isCancelled()) {
            interstitialAd.destroy();
            // Clearing the ad listener after destroy means later ad callbacks no longer reach this
            // wrapper.
            interstitialAd.setAdListener((InterstitialAdListener) null);
        }
        super.cancel();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        log.d("onLoggingImpression");
    }

    @Override
    @Analytics
    public void onInterstitialDisplayed(Ad ad) {
        log.d("onInterstitialDisplayed");
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        // format() gives the location type's name or "unknown". skipLogging is false because
        // isAdLocationEnabled always returns false.
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FACEBOOK"));
        // The display event is dropped only when the context is a DummyContext.
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_View", map);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        log.d("onInterstitialDismissed");
        // Dismissal reports "closed" to the listener unless cancelled, which lets the host
        // continue.
        notifyDismissed();
    }

    @Override
    @Analytics
    public void onError(Ad ad, @Analytics.Param AdError error) {
        log.d("onError : " + ad + " AdError : " + error.getErrorMessage() + " code : " + error.getErrorCode());
        OnInterstitialLoadListener listener = getListener();
        // The listener hears of the failure only while the wrapper is not cancelled, but the error
        // event below is logged either way.
        if (listener != null && !isCancelled()) {
            listener.onAdLoadFailed();
        }
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FACEBOOK"));
        // String.valueOf turns a null error message into the text "null", so errorReason always
        // has a value.
        map.put("errorReason", String.valueOf(error.getErrorMessage()));
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_Error", map);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        log.d("onAdLoaded");
        OnInterstitialLoadListener listener = getListener();
        if (listener != null && !isCancelled()) {
            // This is the only point where the host learns that the ad can be shown.
            listener.onAdLoadSuccess();
        }
    }

    @Override
    @Analytics
    public void onAdClicked(Ad ad) {
        log.d("onAdClicked");
        // A click ends the interstitial as a dismissal would: the clicked ad is destroyed, and the
        // host is told the ad closed unless the wrapper is cancelled.
        ad.destroy();
        notifyDismissed();
        Context applicationContext = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        ExternalInterstitial.AdLocationEvaluator evaluator = new ExternalInterstitial.AdLocationEvaluator();
        map.put("adLocation", String.valueOf(evaluator.format(getInterstitial())));
        boolean skipLogging = evaluator.isAdLocationEnabled();
        map.put("adSource", String.valueOf("FACEBOOK"));
        if (!(applicationContext instanceof DummyContext) && !skipLogging) {
            AnalyticsLogger.getEventLogger(applicationContext).logEvent("Ad_Interstitial_Click_Action", map);
        }
    }
}
