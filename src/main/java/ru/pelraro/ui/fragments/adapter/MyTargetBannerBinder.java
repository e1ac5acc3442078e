/*
 * Loads a myTarget native ad for one banner slot and binds it into a static-banner holder. loadAd
 * builds the NativeAd from the provider's placement id, attaches a listener that holds this binder
 * weakly, and logs a request event. The listener's onLoad and onNoAd reach onAdLoaded or
 * onAdError, which set the adLoaded or loadFailed flag and log a receive event. setupViews uses
 * those flags to hand off to bindAdView, bind the loaded ad, or report a bind error. Binding
 * registers per-holder-class stylists and content providers; onAttached registers the ad on the
 * base view and unbind unregisters it.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.MyTargetAdImpl;
import ru.pelraro.ui.fragments.adapter.style.AvatarBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithAdLabelStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithPaddingStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;

public class MyTargetBannerBinder extends ExternalProviderStaticBannerBinder<BannersAdapter.StaticBannerHolder> {

    /**
     * Created once per binder and reused for every load; the listener keeps only a weak reference,
     * so callbacks that arrive after the binder is collected are dropped.
     */
    private final TargetNativeAdListener listener = new TargetNativeAdListener(this);

    /**
     * Stays null until loadAd runs; isAdMissing is defined as this being null, so once a request
     * has started, prefetch and setupViews do not request again.
     */
    @Nullable
    private NativeAd nativeAd;

    /**
     * Set only in onAdLoaded, which runs only when the loaded ad has a banner, and never cleared
     * in this class.
     */
    private boolean adLoaded;
    /**
     * Set by onAdError for both a no-ad result and a load that returned no banner.
     */
    private boolean loadFailed;

    protected MyTargetBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner advertisingBanner, @NotNull AdLocation.Type type, OnAdLoadCompleteListener adLoadCompleteListener) {
        super(context, advertisingBanner, type, adLoadCompleteListener);
    }

    @Override
    protected String getAdTag() {
        // Returns the banner description when an ad with a banner exists, otherwise the fixed text
        // "ads_not_found".
        if (nativeAd != null) {
            NativePromoBanner banner = nativeAd.getBanner();
            if(banner != null) {
                return describeBanner(banner);
            }
        }
        return "ads_not_found";
    }

    @NonNull
    private String describeBanner(NativePromoBanner banner) {
        // Builds one line per field; a missing icon or image gives a null URL, which string
        // concatenation prints as "null".
        return "placementId: " + getBannerPlacementId() +
                "\ntitle: " + banner.getTitle() +
                "\nbody: " + banner.getDescription() +
                "\nbtnTitle: " + banner.getCtaText() +
                "\niconUrl: " + (banner.getIcon() == null ? null : banner.getIcon().getUrl()) +
                "\nimageUrl: " + (banner.getImage() == null ? null : banner.getImage().getUrl()) +
                "\nsubcategory: " + banner.getSubCategory() +
                "\nrating: " + banner.getRating();
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // Checked in order: no ad, then loaded and not timed out, then failed. With adLoaded true,
        // isTimedOut true and loadFailed false, no branch runs and only super.setupViews has
        // acted.
        if(isAdMissing()) {
            bindAdView();
        } else if(isAdLoaded() && !isTimedOut()) {
            bindLoadedAd();
        } else if(isLoadFailed()) {
            onBindError("loading");
        }
    }

    private void bindLoadedAd() {
        // With no holder attached the loaded ad is not bound here; onAdLoaded also skips styling
        // in that case.
        if(getHolder() != null) {
            attachHolderView(getHolder().itemRoot, getHolder());
            getHolder().hideProgress();
            // The timeout is cancelled only after the loaded view is attached and its progress
            // hidden.
            cancelTimeout();
            getHolder().installButton.setEnabled(isEnabled());
            getHolder().baseView.setEnabled(isEnabled());

            // Passes the provider type, the labels from getContentLabels and the placement id for
            // reporting on the bound view.
            reportBadAdView(getHolder(), getProvider().getType().name(), getContentLabels(), getBannerPlacementId());

            // Stylists and providers are registered again here, so a holder that appears after the
            // load still gets them.
            if(nativeAd != null) {
                applyStylists(nativeAd);
                applyContentProviders(nativeAd);
            }
        }
    }

    /**
     * Passes each banner field with its label to addIfMissing and joins the collected labels with
     * commas; when there is no ad or no banner, every value passed is null.
     */
    private String getContentLabels() {
        ArrayList<String> items = new ArrayList<>();
        NativePromoBanner banner = nativeAd == null ? null : nativeAd.getBanner();
        addIfMissing(items, banner == null ? null : banner.getTitle(), "title");
        addIfMissing(items, banner == null ? null : banner.getDescription(), "snippet");
        addIfMissing(items, banner == null ? null : banner.getCtaText(), "btnTitle");
        addIfMissing(items, banner == null ? null : banner.getIcon(), "icon");
        return TextUtils.join(",", items);
    }

    /**
     * The placement id comes from the provider as a string; loadAd parses it as an int, so a
     * non-numeric id makes Integer.parseInt throw NumberFormatException.
     */
    private String getBannerPlacementId() {
        return getProvider().getPlacementId();
    }

    /**
     * A prefetch requests an ad only while none exists, so an ad that is loading or loaded is
     * not requested twice.
     */
    @Override
    void onPrefetch() {
        if(isAdMissing()) {
            requestAd();
        }
    }

    private boolean isAdMissing() {
        return nativeAd == null;
    }

    private boolean isLoadFailed() {
        return loadFailed;
    }

    @Override
    protected void unbind() {
        // Unregisters the ad's view before the base unbind runs; with no ad there is nothing to
        // unregister.
        if(nativeAd != null) {
            nativeAd.unregisterView();
        }
        super.unbind();
    }

    @Override
    @Analytics
    protected void loadAd() {
        // Passes the application context rather than the binder's own context to the ad.
        nativeAd = new NativeAd(Integer.parseInt(getBannerPlacementId()), getContext().getApplicationContext());
        nativeAd.setListener(listener);
        // The result arrives later through the listener's onLoad or onNoAd, not from this call.
        nativeAd.load();

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        // A DummyContext skips analytics only; the ad request above is still made.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("Ad_MT_Request_Event", params);
        }
    }

    @Override
    protected boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Registers the ad on the holder's base view when the view is attached, but only if the ad has
     * loaded.
     */
    @Override
    public void onAttached() {
        BannersAdapter.StaticBannerHolder holder = getHolder();
        // Registration happens only after a successful load; attaching before that does nothing,
        // and nothing else here registers the view once the load finishes.
        if(isAdLoaded() && holder != null) {
            if(nativeAd != null) {
                nativeAd.registerView(holder.baseView);
            }
        }
    }

    @Analytics
    private void onAdLoaded(NativeAd nativeAd) {
        // The flag is set before the holder check, so a holder bound later is still handled by
        // setupViews as loaded.
        adLoaded = true;
        // Styling, content providers and the load notification all need a holder; without one only
        // the analytics below runs.
        if (getHolder() != null) {
            applyStylists(nativeAd);
            applyContentProviders(nativeAd);
            notifyAdLoaded();
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", "ok");
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("Ad_MT_Receive_Event", params);
        }
    }

    @Analytics
    private void onAdError(@Analytics.Param String errorCode, NativeAd nativeAd) {
        // Marks the failure first so a later setupViews takes the failed branch, then reports the
        // error at once.
        loadFailed = true;
        onBindError("loading");

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("status", "error");
        params.put("position", String.valueOf(getBannerIndex()));
        params.put("mediation", String.valueOf(getMediationPosition()));
        // String.valueOf turns a null error code into "null" rather than failing.
        params.put("error_code", String.valueOf(errorCode));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getInstance(context).logEvent("Ad_MT_Receive_Event", params);
        }
    }

    /**
     * Clicks are forwarded here by the listener but cause no action.
     */
    private void onAdClicked(NativeAd nativeAd) {
        // no operation
    }

    /**
     * The banner is non-null here: onLoad sends banner-less ads to onAdError, and adLoaded is only
     * set for ads with a banner.
     */
    private void applyStylists(NativeAd nativeAd) {
        NativePromoBanner banner = nativeAd.getBanner();
        ImageData icon = banner.getIcon();
        String iconUrl = icon == null ? null : icon.getUrl();
        // Registers one stylist for each of four holder classes; only the avatar stylist receives
        // the icon URL, which is null when the banner has no icon.
        getStylistPipeline()
                .register(BannersAdapter.StaticBannerHolder.class, DefaultBannerStylist.create(getBanner(), getContext())
                        .setBackgroundRes(getItemBackgroundRes())
                        .setButtonBgRes(getButtonBackgroundRes()))
                .register(BannersAdapter.AvatarHolder.class, AvatarBannerStylist.forBanner(getBanner())
                        .setAvatarUrl(iconUrl))
                .register(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelStylist.forBanner(getBanner(), getContext()))
                .register(BannersAdapter.BigBannerHolder.class, BannerWithPaddingStylist.forBanner(getBanner(), getContext()));
    }

    /**
     * Wraps the ad once and shares the wrapper among three providers; the ad-label provider takes
     * only a text resource.
     */
    private void applyContentProviders(NativeAd nativeAd) {
        MyTargetAdImpl wrappedAd = MyTargetAdImpl.wrap(nativeAd);
        getContentProviderPipeline()
                .addProvider(BannersAdapter.StaticBannerHolder.class, new MyTargetBannerContentProvider(wrappedAd))
                .addProvider(BannersAdapter.AvatarHolder.class, new MyTargetAvatarBannerContentProvider(wrappedAd))
                .addProvider(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelContentProvider.create()
                        .setTextResId(getLabelRes()))
                .addProvider(BannersAdapter.RbServerBigBannerHolder.class, BigMyTargetBannerContentProvider.create(wrappedAd));
    }

    /**
     * Static nested class, so it carries no implicit reference to the binder; the WeakReference is
     * its only link.
     */
    private static class TargetNativeAdListener implements NativeAd.NativeAdListener {

        private final WeakReference<MyTargetBannerBinder> binderRef;

        public TargetNativeAdListener(MyTargetBannerBinder binder) {
            this.binderRef = new WeakReference<>(binder);
        }

        @Override
        public void onLoad(NativeAd nativeAd) {
            MyTargetBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            // A load that returns no banner is reported as the error code "banner_is_null" instead
            // of as a success.
            if (nativeAd.getBanner() == null) {
                binder.onAdError("banner_is_null", nativeAd);
            } else {
                binder.onAdLoaded(nativeAd);
            }
        }

        @Override
        public void onNoAd(String reason, NativeAd nativeAd) {
            MyTargetBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            // The SDK's reason string becomes the error_code logged by onAdError.
            binder.onAdError(reason, nativeAd);
        }

        @Override
        public void onClick(NativeAd nativeAd) {
            MyTargetBannerBinder binder = binderRef.get();
            if (binder == null) {
                return;
            }
            binder.onAdClicked(nativeAd);
        }

        /**
         * Show and video callbacks are accepted but ignored.
         */
        @Override
        public void onShow(@NonNull NativeAd nativeAd) {
            // no operation
        }

        @Override
        public void onVideoComplete(@NonNull NativeAd nativeAd) {
            // no operation
        }

        @Override
        public void onVideoPause(@NonNull NativeAd nativeAd) {
            // no operation
        }

        @Override
        public void onVideoPlay(@NonNull NativeAd nativeAd) {
            // no operation
        }
    }
}
