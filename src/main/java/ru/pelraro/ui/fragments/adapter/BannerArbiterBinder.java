/*
 * Arbitrates a banner among its ad providers by keeping one binder per provider and delegating
 * binding, tags, placeholders, prefetch and clicks to whichever provider the banner currently
 * points at. On construction, it builds the binders and then advances the banner to a provider
 * whose binder is closeable. Non-parallax binders report their load results back here. A success
 * rebinds the holder and informs the load listener. A failure unbinds the holder and moves the
 * banner on, telling the switch listener. When no provider remains, it reports the failure and
 * logs an analytics event instead.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;

public class BannerArbiterBinder extends AbstractBannerBinder implements OnAdLoadCompleteListener {

    /**
     * Keyed by the banner's providers; getCurrentBinder looks up the banner's current provider
     * here.
     */
    private final Map<AdsProvider, AbstractBannerBinder> binders = new HashMap<>();

    /**
     * Receives the final load outcome: a success, or a failure once no provider is left.
     */
    private OnAdLoadCompleteListener adLoadListener;

    /**
     * Told when a load failure has moved the banner on to another provider.
     */
    private AdsProviderSwitchListener providerSwitchListener;

    public interface AdsProviderSwitchListener {
        void onProviderSwitch(BannerArbiterBinder binder);
    }

    public BannerArbiterBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type placeType) {
        super(context, banner, placeType);
        // Binders must exist before advancing, because the advance step reads getCurrentBinder.
        createProviderBinders(context, activity, banner, placeType);
        advanceToAvailableProvider(banner);
    }

    public void setAdLoadCompleteListener(OnAdLoadCompleteListener listener) {
        this.adLoadListener = listener;
    }

    public void setProviderSwitchListener(AdsProviderSwitchListener providerSwitchListener) {
        this.providerSwitchListener = providerSwitchListener;
    }

    @Override
    public void bind(BannersAdapter.BannerHolder holder) {
        // The base binder handles the holder first, and then the current provider's binder binds
        // its own content.
        super.bind(holder);
        getCurrentBinder().bind(holder);
    }

    /**
     * Moves the banner to the next provider while the current provider's binder
     * is not closeable and more providers remain.
     */
    private void advanceToAvailableProvider(AdvertisingBanner banner) {
        // With no current provider yet, a single moveToNext selects the first one. If that returns
        // false, the loop never runs. Example: for providers P1 (not closeable) and P2
        // (closeable), the first move lands on P1 and the loop moves once more to P2.
        boolean forward = banner.getCurrentProvider() == null
                ? banner.moveToNext() : true;
        while (forward && !getCurrentBinder().isCloseable()) {
            forward = banner.moveToNext();
        }
    }

    private void createProviderBinders(@NotNull Context context, @Nullable Activity activity,
                                       @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type placeType) {
        for (AdsProvider provider : getBanner().getAdsProviders()) {
            AdsProvider.Type type = provider.getType();
            AbstractBannerBinder binder;
            // Parallax binders are built without this arbiter as their load listener, so only the
            // other binders call back into onAdLoadSuccess and onAdLoadFailed.
            if (provider.getBannerType() == AdsProvider.BannerType.PARALLAX) {
                binder = type.getBinderFactory().createParallaxBannerBinder(context, banner, placeType);
            } else {
                binder = type.getBinderFactory().createBannerBinder(context, activity, banner, placeType, this);
            }
            binders.put(provider, binder);
        }
    }

    @Override
    protected void setupViews() {
        // Pushes the enabled state down before binding, so the delegate binds with the arbiter's
        // current setting.
        getCurrentBinder().setEnabled(isEnabled());
        getCurrentBinder().bind(getHolder());
    }

    @Override
    protected void unbind() {
        // The delegate is released before the base binder clears its own state.
        getCurrentBinder().unbind();
        super.unbind();
    }

    @Override
    protected String getAdTag() {
        return getCurrentBinder().getAdTag();
    }

    @Override
    public boolean canShowPlaceholder() {
        return getCurrentBinder().canShowPlaceholder();
    }

    private AbstractBannerBinder getCurrentBinder() {
        AdsProvider currentProvider = getBanner().getCurrentProvider();
        return binders.get(currentProvider);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        getCurrentBinder().onAttached();
    }

    @Override
    public void onAdLoadSuccess() {
        // Without a holder, only the listener is told. With one, the current binder is rebound so
        // the loaded ad appears.
        if (getHolder() != null) {
            getCurrentBinder().setEnabled(isEnabled());
            getCurrentBinder().bind(getHolder());
        }
        notifyAdLoaded();
    }

    @Override
    public void onAdLoadFailed() {
        // Nothing happens when no holder is bound, not even a notification. When another provider
        // is available, only the switch listener hears of the failure, and the load listener does
        // not.
        if (getHolder() != null) {
            unbind();

            if (getBanner().moveToNext()) {
                notifyProviderSwitch();
            } else {
                notifyAdLoadFailed();
                logSpinnerError();
            }
        }
    }

    /**
     * Logs a spinner-error event carrying the banner's position. The event is skipped when the
     * context is a DummyContext.
     */
    @Analytics
    private void logSpinnerError() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("position", String.valueOf(getBannerIndex()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Spinner_Error", params);
        }
    }

    private void notifyProviderSwitch() {
        if (providerSwitchListener != null) {
            providerSwitchListener.onProviderSwitch(this);
        }
    }

    private void notifyAdLoaded() {
        if (adLoadListener != null) {
            adLoadListener.onAdLoadSuccess();
        }
    }

    private void notifyAdLoadFailed() {
        if (adLoadListener != null) {
            adLoadListener.onAdLoadFailed();
        }
    }


    @Override
    void onPrefetch() {
        getCurrentBinder().onPrefetch();
    }

    @Override
    public boolean isClickable() {
        return getCurrentBinder().isClickable();
    }
}
