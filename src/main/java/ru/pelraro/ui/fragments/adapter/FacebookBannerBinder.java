/*
 * Loads a Facebook NativeAd for one advertising banner and binds it into a StaticBannerHolder. SDK
 * callbacks reach handleAdLoaded, handleError, handleAdClicked and onImpression through a weakly
 * held listener. On load, stylists and content providers keyed by holder class are registered,
 * then bindHolder attaches the view and cancels the timeout. On error, the first AdError is kept
 * and the banner is marked failed. setupViews replays whatever state nativeAd and adError are in
 * when a holder is bound later, and unbind releases the ad's view registration.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.style.AvatarBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerStylistPipeline;
import ru.pelraro.ui.fragments.adapter.style.BannerWithAdLabelStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithPaddingStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.FacebookBigBannerStylist;
import ru.pelraro.util.FacebookAppChecker;
import ru.pelraro.util.analytics.Distributors;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "FacebookBannerBinder", logLevel = Level.D)
public class FacebookBannerBinder extends ExternalProviderStaticBannerBinder<BannersAdapter.StaticBannerHolder> {

    private static final Log log = Log.getLog(FacebookBannerBinder.class);

    /**
     * Null until loadAd runs, and replaced by each later loadAd call; bindHolder, collectAdFields
     * and getAdTag read it without a null check.
     */
    private NativeAd nativeAd;
    /**
     * First error reported for this binder; once set, setupViews replays it and getLabelRes falls
     * back to the base label.
     */
    private AdError adError;

    /**
     * One instance serves both ad and impression callbacks for every NativeAd this binder creates.
     */
    private final OnCommandCompletedListener commandListener;
    private final FacebookAppChecker appChecker;

    public FacebookBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner advertisingBanner,
                                @NotNull AdLocation.Type adLocationType, OnAdLoadCompleteListener loadCompleteListener) {
        super(context, advertisingBanner, adLocationType, loadCompleteListener);
        appChecker = Locator.from(context).locate(FacebookAppChecker.class);
        commandListener = new OnCommandCompletedListener(this);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // With no ad object yet, only the base ad view is bound. A request is started elsewhere,
        // for example from onPrefetch.
        if (isNativeAdMissing()) {
            bindAdView();
        } else if (!isNativeAdLoaded() || isTimedOut()) {
            // A pending or timed-out load leaves the view alone unless an error was stored; then
            // handleError runs again, logging another error event and rebinding the error text.
            if (hasError()) {
                handleError(adError);
            }
        } else {
            bindHolder();
        }
    }

    private boolean hasError() {
        return adError != null;
    }

    /**
     * Dereferences nativeAd, so callers test it for null first; isAdLoaded is the null-safe form.
     */
    boolean isNativeAdLoaded() {
        return nativeAd.isAdLoaded();
    }

    private boolean isNativeAdMissing() {
        return nativeAd == null;
    }

    /**
     * Logs Ad_Fb_Receive_Event with status "error", banner index, mediation position and the SDK
     * message, in that insertion order; skipped under a DummyContext.
     */
    @Analytics
    private void sendErrorEvent(@Analytics.Param AdError error) {
        Context context = getContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("error"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        params.put("error_msg", String.valueOf(error.getErrorMessage()));

        if(!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Fb_Receive_Event", params);
        }
    }

    /**
     * The event and onBindError fire on every call, but only the first error is stored and marks
     * the banner failed, so a replayed error is not tracked twice. The bind message is "loading"
     * joined directly to the SDK text, so "timeout" gives "loadingtimeout".
     */
    public void handleError(AdError error) {
        sendErrorEvent(error);

        if(adError == null) {
            log.d("onError" + (error == null ? "" : (", errorCode = " + error.getErrorCode())));

            adError = error;
            markBannerFailed();
            log.d("Ad error value: " + nativeAd);
        }
        log.d("getPlacementId: " + getPlacementId());

        String errorMessage = "loading";
        if (error != null) {
            errorMessage += error.getErrorMessage();
        }
        onBindError(errorMessage);
    }

    /**
     * Tracks a provider error for this banner's content id under its ad location type; the
     * application context must be a MailApplication or the cast throws.
     */
    private void markBannerFailed() {
        ((MailApplication) getContext().getApplicationContext())
                .getDataManager()
                .getAdsManager()
                .createLocationTracker(getAdLocationType())
                .trackId(getBanner().getBannersContent().getId())
                .trackProviderError();
    }

    /**
     * Stylists and content providers are registered before bindHolder and notifyAdLoaded run, then
     * an "ok" receive event is logged unless the context is a DummyContext.
     */
    @Analytics
    public void handleAdLoaded() {
        log.d("onAdLoaded");
        applyStylists();
        applyContentProviders();
        bindHolder();

        notifyAdLoaded();

        Context context = getContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", String.valueOf("ok"));
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));

        if(!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Fb_Receive_Event", params);
        }
    }

    /**
     * Returns early without a holder or after a timeout, so a load finishing late leaves the view
     * untouched. Otherwise it attaches the root, hides progress, cancels the timeout, applies the
     * enabled state and reports missing fields.
     */
    private void bindHolder() {
        if (getHolder() == null || isTimedOut()) {
            return;
        }

        attachHolderView(getHolder().itemRoot, getHolder());

        getHolder().hideProgress();
        cancelTimeout();

        log.d("Subject : " + nativeAd.getAdTitle());
        log.d("Snippet : " + nativeAd.getAdBody());

        getHolder().installButton.setEnabled(isEnabled());
        getHolder().baseView.setEnabled(isEnabled());

        log.d("mNativeAd.getAdChoicesLinkUrl() = " + nativeAd.getAdChoicesLinkUrl());

        reportBadAdView(getHolder(), "Facebook", collectAdFields(), getPlacementId());
    }

    /**
     * The avatar URL is the icon's URL or null without an icon; the ad label shows only when the
     * provider marks it highlighted.
     */
    private void applyStylists() {
        NativeAd.Image image = nativeAd.getAdIcon();
        String avatarUrl = image != null ? image.getUrl() : null;

        BannerStylistPipeline stylistPipeline = getStylistPipeline();
        stylistPipeline.register(BannersAdapter.StaticBannerHolder.class, DefaultBannerStylist.create(getBanner(), getContext())
                .setBackgroundRes(getItemBackgroundRes())
                .setButtonBgRes(getButtonBackgroundRes())
                .setAdLabelVisibility(getProvider().isAdLabelHighlighted() ? View.VISIBLE : View.GONE))
                .register(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelStylist.forBanner(getBanner(), getContext()))
                .register(BannersAdapter.AvatarHolder.class, AvatarBannerStylist.forBanner(getBanner()).setAvatarUrl(avatarUrl))
                .register(BannersAdapter.BigBannerHolder.class, BannerWithPaddingStylist.forBanner(getBanner(), getContext()))
                .register(BannersAdapter.FacebookBigBannerHolder.class, FacebookBigBannerStylist.forBanner(getBanner(), getContext()));
    }

    /**
     * Each provider wraps the current nativeAd, so this must run after loadAd created it; the
     * big-banner provider also takes the banner to pick its avatar downloader.
     */
    private void applyContentProviders() {
        getContentProviderPipeline()
                .addProvider(BannersAdapter.StaticBannerHolder.class, FacebookBannerContentProvider.create(nativeAd))
                .addProvider(BannersAdapter.AvatarHolder.class, FacebookAvatarBannerContentProvider.create(nativeAd))
                .addProvider(BannersAdapter.FacebookBigBannerHolder.class, FacebookBigBannerContentProvider.create(nativeAd).withBanner(getBanner()));
    }

    /**
     * Checks fields in a fixed order: title, body, btnTitle, then "adIcon" for a null icon (its
     * URL is not read) or iconUrl otherwise, then choicesLinkUrl. If addIfMissing flags only the
     * body and the icon is null, the result is "body,adIcon"; with nothing added it is empty.
     */
    private String collectAdFields() {
        List<String> adFields = new ArrayList<>();

        addIfMissing(adFields, nativeAd.getAdTitle(), "title");
        addIfMissing(adFields, nativeAd.getAdBody(), "body");
        addIfMissing(adFields, nativeAd.getAdCallToAction(), "btnTitle");

        if (nativeAd.getAdIcon() == null) {
            adFields.add("adIcon");
        } else {
            addIfMissing(adFields, nativeAd.getAdIcon().getUrl(), "iconUrl");
        }

        addIfMissing(adFields, nativeAd.getAdChoicesLinkUrl(), "choicesLinkUrl");

        return TextUtils.join(",", adFields);
    }

    @Override
    protected int getLabelRes() {
        if (hasError()) {
            return super.getLabelRes();
        } else {
            return R.string.fb_ad_choice;
        }
    }

    private void handleAdClicked() {
        log.d("onAdClicked");
        getHolder().onBannerClick();
    }

    @Override
    public void onAttached() {
        // Only an ad that passes the readiness check is handed the holder's base view on attach.
        if (nativeAd != null && isNativeAdLoaded()) {
            nativeAd.registerViewForInteraction(getHolder().baseView);
        }
    }

    /**
     * The ad's view registration is released before the base class unbinds.
     */
    @Override
    protected void unbind() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
        super.unbind();
    }

    /**
     * The WeakReference means registering this listener with the ad does not by itself keep the
     * binder reachable; each callback returns silently once the binder is collected.
     */
    private static class OnCommandCompletedListener implements AdListener, ImpressionListener {

        private final WeakReference<FacebookBannerBinder> binderRef;

        private OnCommandCompletedListener(FacebookBannerBinder binder) {
            binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.handleError(adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.handleAdLoaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.handleAdClicked();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            FacebookBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onImpression();
        }
    }

    /**
     * Newline-separated description of the loaded ad; requires nativeAd to be set, and the icon
     * URL prints as null without an icon.
     */
    @Override
    protected String getAdTag() {
        StringBuilder sb = new StringBuilder();
        sb.append("placementId: " + getPlacementId());
        sb.append("\n");
        sb.append("title: " + nativeAd.getAdTitle());
        sb.append("\n");
        sb.append("body: " + nativeAd.getAdBody());
        sb.append("\n");
        sb.append("btnTitle: " + nativeAd.getAdCallToAction());
        sb.append("\n");
        sb.append("iconUrl: " + (nativeAd.getAdIcon() != null ? nativeAd.getAdIcon().getUrl() : null));
        sb.append("\n");
        sb.append("choicesLinkUrl: " + nativeAd.getAdChoicesLinkUrl());
        sb.append("\n");
        sb.append("id: " + nativeAd.getId());
        sb.append("\n");
        sb.append("subtitle: " + nativeAd.getAdSubtitle());
        sb.append("\n");
        sb.append("socialContext: " + nativeAd.getAdSocialContext());

        return sb.toString();
    }

    /**
     * Each call builds a fresh NativeAd, replacing any earlier one, and sets the listeners before
     * loading so no callback is missed; a request event follows unless the context is a
     * DummyContext.
     */
    @Override
    @Analytics
    protected void loadAd() {
        nativeAd = new NativeAd(getContext(), getPlacementId());
        nativeAd.setAdListener(commandListener);
        // Audience Network 4.14.1 reports impressions to a separate listener.
        nativeAd.setImpressionListener(commandListener);

        AdsProvider provider = getProvider();
        if (provider == null || TextUtils.isEmpty(provider.getBid())) {
            nativeAd.loadAd();
        } else {
            // Audience Network 4.14.1 has no loading from a bid, so the bid is not used.
            nativeAd.loadAd();
        }

        Context context = getContext();

        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));

        if(!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Fb_Request_Event", params);
        }
    }

    @Override
    protected boolean isAdLoaded() {
        return nativeAd != null && isNativeAdLoaded();
    }

    @Override
    void onPrefetch() {
        // An ad is requested only once per binder; an existing ad object is kept on a later
        // prefetch.
        if (nativeAd == null) {
            requestAd();
        }
    }

    /**
     * Closeable when the Facebook app check is off in configuration, or when it is on and the app
     * is installed.
     */
    @Override
    protected boolean isCloseable() {
        return !Locator.from(getContext()).locate(ConfigurationRepository.class).getConfiguration().isFacebookAppCheckEnabled()
                || appChecker.isInstalled();
    }

    public void onImpression() {

    }

    @Keep
    private String getPlacementId() {
        return findPlacementId(getContext(), getProvider());
    }

    /**
     * A non-empty distribution-wide placement id wins; otherwise the provider-then-distributor
     * lookup applies, which getPlacementId uses without this override.
     */
    public static String resolvePlacementId(Context context, AdsProvider provider) {
        String distributionName = Distributors.getDistributionPlacementId();
        if (TextUtils.isEmpty(distributionName)) {
            return findPlacementId(context, provider);
        } else {
            return distributionName;
        }
    }

    /**
     * A null provider and an empty provider id both fall back to the distributor's Facebook
     * placement id.
     */
    @NotNull
    private static String findPlacementId(@NotNull Context context, @Nullable AdsProvider provider) {
        if (provider == null) {
            return Distributors.getDistributor(context).getFacebookPlacementId(context);
        } else {
            String placementId = provider.getPlacementId();
            if (TextUtils.isEmpty(placementId)) {
                return Distributors.getDistributor(context).getFacebookPlacementId(context);
            }
            return placementId;
        }
    }

}
