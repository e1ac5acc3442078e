/*
 * Binds a Flurry native ad into a static banner holder, showing either the ad or a fallback with a
 * progress indicator. setupViews picks the path: attach an ad that is already ready, start binding
 * now or once third-party libraries finish initializing, or fall back and report a bind error.
 * loadAd replaces any previous ad with a fresh one and fetches it; a listener holding only a weak
 * reference sends Flurry callbacks back here. A fetch sets up stylists and the content provider
 * before the views are attached, while an error records its type and retries before telling the
 * load listener. Request and receive analytics events are logged unless the context is a
 * DummyContext.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.style.AvatarBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;
import ru.pelraro.util.InitThirdPartyLibrariesManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "FlurryBannerBinder")
public class FlurryBannerBinder extends ExternalProviderStaticBannerBinder<BannersAdapter.StaticBannerHolder> {

    private static final Log log = Log.getLog(FlurryBannerBinder.class);
    /**
     * Null until loadAd runs with the libraries ready; each loadAd destroys and replaces it, and
     * unbind only removes its tracking view.
     */
    @Nullable
    private FlurryAdNative nativeAd;

    /**
     * Last error type reported by Flurry; while it is non-null isLoadPending is false, which stops
     * onPrefetch and sends setupViews to the fallback branch.
     */
    private FlurryAdErrorType errorType;
    /**
     * Errors seen so far, counted up by retryOrNotify to limit retries.
     */
    private int retryCount;
    /**
     * Reused by every ad createNativeAd builds; it holds the binder weakly, so an ad keeping this
     * listener does not keep the binder reachable.
     */
    private final OnCommandCompletedListener adListener = new OnCommandCompletedListener(this);
    /**
     * Used when the library is not yet initialized. It binds the views, which requests the ad
     * (loadAd creates and fetches it), and removes itself so it runs once.
     */
    private final InitThirdPartyLibrariesManager.InitThirdPartyLibrariesListener initListener = new InitThirdPartyLibrariesManager.InitThirdPartyLibrariesListener() {
        @Override
        public void onInitialized() {
            bindAdView();
            unregisterInitListener();
        }
    };

    protected FlurryBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener loadListener) {
        super(context, banner, type, loadListener);
    }

    /**
     * Builds an ad for the current placement and attaches the shared listener; nothing is fetched
     * here, loadAd does that.
     */
    private FlurryAdNative createNativeAd() {
        log.d("create mNativeAd");
        FlurryAdNative fan = new FlurryAdNative(getContext(), getPlacementId());
        fan.setListener(adListener);
        // The boolean defaults to false, so test-ad targeting is set only when the default shared
        // preferences hold true for this key.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("use_usa_location_secret_key", false)) {
            FlurryAdTargeting targeting = new FlurryAdTargeting();
            targeting.setEnableTestAds(true);
            fan.setTargeting(targeting);
        }
        return fan;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // A ready ad is attached at once without fetching again.
        if (isAdLoaded()) {
            onAdReceived();
        } else if (isLoadPending() && !isTimedOut()) {
            if (isThirdPartyReady()) {
                bindAdView();
            } else {
                // The listener binds and then unregisters itself, so it fires at most once per
                // registration.
                InitThirdPartyLibrariesManager.getInstance(getContext()).addListener(initListener);
            }
        } else {
            // Reached when an error was recorded or the timeout passed.
            showFallback();
            onBindError("loading");
        }
    }

    @Override
    protected void onBindError(String msg) {
        // With no holder bound, the init listener is left registered here.
        if (getHolder() != null) {
            unregisterInitListener();
        }
        super.onBindError(msg);
    }

    /**
     * Attaches the ad views only when a holder is bound and the timeout has not passed; after a
     * timeout the holder gets the fallback instead. The "ok" receive event is logged either way,
     * even with no holder.
     */
    @Analytics
    private void onAdReceived() {
        if (getHolder() != null) {
            if (!isTimedOut()) {
                log.d("onLoadComplete");
                attachHolderView(getHolder().itemRoot, getHolder());
                getHolder().hideProgress();
                // Cancels the pending timeout so it cannot later replace the ad that was just
                // shown.
                cancelTimeout();

                getHolder().installButton.setEnabled(isEnabled());
                getHolder().baseView.setEnabled(isEnabled());
            } else {
                showFallback();
            }
        }

        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("ok"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Flu_Receive_Event", params);
        }
    }


    /**
     * Dereferences the holder, so callers must have one bound; it resets the views and leaves the
     * progress indicator showing.
     */
    private void showFallback() {
        resetHolderViews(getHolder());
        attachHolderView(getHolder().itemRoot, getHolder());
        getHolder().showProgress();
    }

    private void setupStylists() {
        // Null when the ad or its "secHqImage" asset is missing, and then passed to the avatar
        // stylist as is.
        final String imageUrl = getAssetValue(nativeAd, "secHqImage");
        getStylistPipeline()
                .register(BannersAdapter.StaticBannerHolder.class, DefaultBannerStylist.create(getBanner(), getContext()).setButtonBgRes(getButtonBackgroundRes()).setBackgroundRes(getItemBackgroundRes()))
                .register(BannersAdapter.AvatarHolder.class, AvatarBannerStylist.forBanner(getBanner()).setAvatarUrl(imageUrl));
    }

    private void setupContentProvider() {
        // Must run after nativeAd is assigned, since the provider needs a non-null ad.
        getContentProviderPipeline().addProvider(BannersAdapter.StaticBannerHolder.class, FlurryBannerContentProvider.create(nativeAd));
    }

    @Nullable
    private static String getAssetValue(FlurryAdNative fan, String asset) {
        if (fan == null) {
            return null;
        }
        FlurryAdNativeAsset nativeAsset = fan.getAsset(asset);
        return nativeAsset == null ? null : nativeAsset.getValue();
    }

    @Override
    protected void unbind() {
        log.d("destroy mNativeAd");
        // The ad itself is not destroyed here; loadAd destroys it when it replaces it.
        if (nativeAd != null) {
            nativeAd.removeTrackingView();
        }
        unregisterInitListener();
        super.unbind();
    }

    @Override
    @Analytics
    protected void loadAd() {
        // Fetches only when no ready ad exists and the libraries are initialized; otherwise
        // nothing is requested.
        if (!isAdLoaded()) {
            if (isThirdPartyReady()) {
                if (nativeAd != null) {
                    // The previous ad is destroyed before the new one replaces the field.
                    nativeAd.destroy();
                }
                nativeAd = createNativeAd();
                nativeAd.fetchAd();
            }
        }

        // The request event is logged on every call, including calls that fetched nothing.
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Flu_Request_Event", params);
        }
    }

    @Override
    void onPrefetch() {
        // Reloads on prefetch only when the library is ready, the ad is not ready, and no error has
        // been recorded.
        if (isThirdPartyReady() && isLoadPending()) {
            requestAd();
        }
    }

    @Override
    protected boolean isAdLoaded() {
        // True once the current Flurry ad reports ready.
        return nativeAd != null && nativeAd.isReady();
    }

    /**
     * True while nothing is ready and no error has arrived.
     */
    protected boolean isLoadPending() {
        return !isAdLoaded() && errorType == null;
    }

    /**
     * Called from the listener's onFetched with the ad Flurry delivered.
     */
    public void onAdFetched(FlurryAdNative ad) {
        log.d("onFetched");
        // A fetch is ignored unless the current ad already reports ready, so no views are set up
        // for an ad that is not ready.
        if (!isAdLoaded()) {
            return;
        }

        // Stylists and the content provider read nativeAd, so it is assigned first and
        // onAdReceived attaches the views last.
        nativeAd = ad;
        setupStylists();
        setupContentProvider();
        onAdReceived();
    }

    /**
     * This and the following callbacks only log; none changes any state.
     */
    public void onShowFullscreen(FlurryAdNative fanAd) {
        log.d("onShowFullscreen");
    }

    public void onCloseFullscreen(FlurryAdNative fanAd) {
        log.d("onCloseFullscreen");
    }

    public void onAppExit(FlurryAdNative fanAd) {
        log.d("onAppExit");
    }

    public void onClicked(FlurryAdNative fanAd) {
        log.d("onClicked");
    }

    public void onImpressionLogged(FlurryAdNative fanAd) {
        log.d("onImpressionLogged");
    }

    public void onExpanded(FlurryAdNative fanAd) {
        log.d("onExpanded");
    }

    public void onCollapsed(FlurryAdNative fanAd) {
        log.d("onCollapsed");
    }

    /**
     * Uses the same event name as a successful receive but with status "error"; String.valueOf
     * writes "null" for a null type.
     */
    @Analytics
    private void reportError(@Analytics.Param final FlurryAdErrorType flurryAdErrorType) {
        final Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("error"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        params.put("error_msg", String.valueOf(flurryAdErrorType));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Flu_Receive_Event", params);
        }
    }

    public void onError(FlurryAdNative fanAd, FlurryAdErrorType adErrorType, int errorCode) {
        log.d("onError type : " + adErrorType + " i = " + errorCode);
        reportError(adErrorType);
        // The error is stored before retryOrNotify, so isLoadPending already returns false
        // during the retry.
        errorType = adErrorType;
        retryOrNotify();
    }

    private void retryOrNotify() {
        // The prefix increment limits retries: errors one to three bring retryCount to 1, 2 and 3
        // and reload, and the fourth brings it to 4 and notifies instead.
        if (!isAdLoaded() && ++retryCount < 4) {
            loadAd();
        } else {
            OnAdLoadCompleteListener listener = getLoadListener();
            // No failure callback is sent once the timeout has passed.
            if (listener != null && !isTimedOut()) {
                listener.onAdLoadFailed();
            }
        }
    }

    private String getPlacementId() {
        final String placementId = getBanner().getCurrentProvider().getPlacementId();
        // TextUtils.isEmpty is true for both null and "", and either one falls back to the fixed
        // placement string.
        return TextUtils.isEmpty(placementId) ? "YOUR_FLURRY_AD_SPACE" : placementId;
    }

    private void unregisterInitListener() {
        InitThirdPartyLibrariesManager.getInstance(getContext()).removeListener(initListener);
    }

    private boolean isThirdPartyReady() {
        return InitThirdPartyLibrariesManager.getInstance(getContext()).isInitialized();
    }

    /**
     * Lists the current ad's asset values for logging; missing assets print as "null".
     */
    @Override
    public String getAdTag() {
        final StringBuilder stringBuilder = new StringBuilder()
                .append("mNativeAd{")
                .append("headline=").append(getAssetValue(nativeAd, "headline"))
                .append(", summary=").append(getAssetValue(nativeAd, "summary"))
                .append(", source=").append(getAssetValue(nativeAd, "source"))
                .append(", secHqBrandingLogo=").append(getAssetValue(nativeAd, "secHqBrandingLogo"))
                .append(", secHqImage=").append(getAssetValue(nativeAd, "secHqImage"))
                .append(", videoUrl=").append(getAssetValue(nativeAd, "videoUrl"))
                .append(", callToAction=").append(getAssetValue(nativeAd, "callToAction"))
                .append(", secHqImage=").append(getAssetValue(nativeAd, "secHqImage"))
                .append(", secImage=").append(getAssetValue(nativeAd, "secImage"))
                .append(", secOrigImg=").append(getAssetValue(nativeAd, "secOrigImg"))
                .append(", secBrandingLogo=").append(getAssetValue(nativeAd, "secBrandingLogo"))
                .append(", secHqBrandingLogo=").append(getAssetValue(nativeAd, "secHqBrandingLogo"))
                .append(", downArrowImage=").append(getAssetValue(nativeAd, "downArrowImage"))
                .append(", upArrowImage=").append(getAssetValue(nativeAd, "upArrowImage"))
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Forwards each Flurry callback to the binder's public method of the same name, except
     * onFetched, which goes to onAdFetched. A callback is dropped when the binder has already been
     * garbage-collected.
     */
    private final static class OnCommandCompletedListener implements FlurryAdNativeListener {

        private final WeakReference<FlurryBannerBinder> binderRef;

        private OnCommandCompletedListener(FlurryBannerBinder binder) {
            this.binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onFetched(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onAdFetched(fanAd);
        }

        @Override
        public void onShowFullscreen(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onShowFullscreen(fanAd);
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onCloseFullscreen(fanAd);
        }

        @Override
        public void onAppExit(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onAppExit(fanAd);
        }

        @Override
        public void onClicked(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onClicked(fanAd);
        }

        @Override
        public void onImpressionLogged(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onImpressionLogged(fanAd);
        }

        @Override
        public void onExpanded(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onExpanded(fanAd);
        }

        @Override
        public void onCollapsed(FlurryAdNative fanAd) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onCollapsed(fanAd);
        }

        @Override
        public void onError(FlurryAdNative fanAd, FlurryAdErrorType adErrorType, int errorCode) {
            FlurryBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onError(fanAd, adErrorType, errorCode);
        }
    }
}
