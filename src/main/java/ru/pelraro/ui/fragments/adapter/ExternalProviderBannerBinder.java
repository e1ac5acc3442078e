/*
 * Base binder for ad banners loaded from an external provider. Subclasses call requestAd, which
 * loads at most once per binder, and scheduleTimeout, which after the provider's delay marks the
 * binder timed out and reports an error unless cancelled first. Success and failure go to the
 * optional load listener only while a holder is bound, and failures are also logged as an
 * analytics event. Once the ad is loaded, the item background and placeholder both change.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ExternalProviderBannerBinder", logLevel = Level.D)
public abstract class ExternalProviderBannerBinder<T extends BannersAdapter.BannerHolder> extends AbstractBannerBinder<T> {
    private static final Log log = Log.getLog(ExternalProviderBannerBinder.class);
    /**
     * Does nothing after the holder is unbound, so a late timeout does not report a failure for a
     * recycled view.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getHolder() != null) {
                markTimedOut();
                onBindError("timeout");
            }
        }
    };
    private final Handler handler;
    private OnAdLoadCompleteListener loadListener;
    private boolean adRequested;
    private boolean timedOut;

    protected ExternalProviderBannerBinder(@NotNull Context context, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type locationType, OnAdLoadCompleteListener loadListener) {
        super(context, banner, locationType);
        // The no-argument Handler uses the constructing thread's Looper, so binders must be
        // created on a looper thread, and the timeout runs there.
        this.handler = new Handler();
        this.loadListener = loadListener;
    }

    protected void scheduleTimeout() {
        handler.postDelayed(timeoutRunnable, getProvider().getDelayTimeout());
    }

    protected void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    protected void unbind() {
        // Cancelled before unbinding so the timeout cannot fire for the old holder.
        cancelTimeout();
        super.unbind();
    }

    @Override
    protected int getItemBackgroundRes() {
        if (isAdLoaded()) {
            return R.drawable.google_banner_list_item_bg;
        }
        return super.getItemBackgroundRes();
    }

    @Nullable
    OnAdLoadCompleteListener getLoadListener() {
        return loadListener;
    }

    private void clearLoadListener() {
        loadListener = null;
    }

    @Override
    public boolean canShowPlaceholder() {
        // A placeholder is allowed only after the ad has loaded.
        return isAdLoaded();
    }

    @Analytics
    protected void onBindError(@Analytics.Param String description) {
        if (getLoadListener() != null && getHolder() != null) {
            getLoadListener().onAdLoadFailed();
            // Clearing the listener means a failure is reported only once. A success leaves the
            // listener set.
            clearLoadListener();
        }
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Bind_Error", String.valueOf(description));
        // DummyContext skips analytics logging.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Bad_Ad_Error", params);
        }
    }

    protected void notifyAdLoaded() {
        if (getLoadListener() != null && getHolder() != null) {
            getLoadListener().onAdLoadSuccess();
        }
    }

    protected abstract boolean isAdLoaded();

    protected final void requestAd() {
        log.d("load ad requested");
        // adRequested is never reset, so loadAd runs at most once per binder, even across rebinds.
        if (!adRequested) {
            adRequested = true;
            log.d("load ad applied");
            loadAd();
        }
    }

    protected abstract void loadAd();

    protected abstract void bindAdView();

    public boolean isTimedOut() {
        return timedOut;
    }

    public void markTimedOut() {
        timedOut = true;
    }
}
