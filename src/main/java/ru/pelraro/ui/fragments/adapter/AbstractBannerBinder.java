/*
 * Binds one advertising banner to a BannersAdapter.BannerHolder and gives subclasses default hooks
 * and helpers. bind releases any previous holder and stores the new one. It then points the holder
 * at this banner, runs the subclass setupViews, and dispatches the styling pipeline and then the
 * content pipeline on the holder. Further helpers attach a static holder's view to a container,
 * clear a native ad view's asset slots, find the banner's index among its siblings, and report a
 * badly formed ad view to analytics.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.ui.fragments.adapter.style.BannerStylistPipeline;

public abstract class AbstractBannerBinder<T extends BannersAdapter.BannerHolder> {
    private T holder;
    private boolean enabled = true;

    @NonNull
    private final Context context;
    @NonNull
    private final AdvertisingBanner banner;
    @NonNull
    private AdLocation.Type adLocationType;
    private BannerStylistPipeline stylistPipeline = new BannerStylistPipeline();
    private BannerContentProviderPipeline contentProviderPipeline = new BannerContentProviderPipeline();

    protected AbstractBannerBinder(@NonNull Context context, @NonNull AdvertisingBanner banner, @NonNull AdLocation.Type adLocationType) {
        // Only the application context is kept, so the binder holds no reference to an activity
        // passed in.
        this.context = context.getApplicationContext();
        this.banner = banner;
        this.adLocationType = adLocationType;
    }

    public void bind(T holder) {
        // unbind runs only when a holder was already bound, so a subclass override of unbind sees
        // only real rebinds.
        if (this.holder != null) {
            unbind();
        }
        this.holder = holder;
        this.holder.banner = this.banner;
        setupViews();
        // Both pipelines are dispatched after setupViews, so a subclass can add to them through
        // the getters from within setupViews.
        stylistPipeline.dispatch(holder);
        contentProviderPipeline.dispatch(holder);
    }

    protected abstract void setupViews();

    public T getHolder() {
        return holder;
    }

    public void onHolderBound(T holder) {

    }

    protected BannerStylistPipeline getStylistPipeline() {
        return stylistPipeline;
    }

    protected BannerContentProviderPipeline getContentProviderPipeline() {
        return contentProviderPipeline;
    }

    public boolean isClickable() {
        return true;
    }

    public void onAttached() {

    }


    protected final void attachHolderView(ViewGroup containerView, BannersAdapter.StaticBannerHolder holder) {
        ViewGroup parent = (ViewGroup) holder.baseView.getParent();
        // The view is added only when it is not already in the container; it is first removed from
        // any other parent.
        if (parent != containerView) {
            if (parent != null) {
                parent.removeView(holder.baseView);
            }
            containerView.addView(holder.baseView);
        }
    }

    protected abstract String getAdTag();

    @StringRes
    protected int getLabelRes() {
        return R.string.advertising;
    }

    protected void resetHolderViews(BannersAdapter.StaticBannerHolder holder) {
        // A holder without a native ad view is left untouched. Otherwise every asset view slot is
        // cleared to null.
        if (holder.adView != null) {
            holder.adView.setImageView(null);
            holder.adView.setHeadlineView(null);
            holder.adView.setBodyView(null);
            holder.adView.setCallToActionView(null);
            holder.adView.setIconView(null);
            holder.adView.setStoreView(null);
            holder.adView.setStarRatingView(null);
        }
    }

    void onPrefetch() {

    }

    protected void unbind() {
        holder = null;
    }

    public boolean canShowPlaceholder() {
        return true;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public AdvertisingBanner getBanner() {
        return banner;
    }

    public int getBannerIndex() {
        // Does a linear search of the banner's own content list with equals. A banner third in
        // that list returns 2, and one not in the list returns -1.
        int i = 0;
        for (AdvertisingBanner banner : getBanner().getBannersContent().getBanners()) {
            if (banner.equals(getBanner())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public int getMediationPosition() {
        return getBanner().getCurrentMediationPosition();
    }

    protected boolean isCloseable() {
        return true;
    }

    @NonNull
    public AdLocation.Type getAdLocationType() {
        return adLocationType;
    }

    @DrawableRes
    protected int getItemBackgroundRes() {
        return R.drawable.selectable_item_bg_border;
    }

    @DrawableRes
    protected int getButtonBackgroundRes() {
        return R.drawable.banner_button_bg;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    AdsProvider getProvider() {
        return getBanner().getCurrentProvider();
    }

    <T> void addIfMissing(List<String> missing, T value, String component) {
        // Only a null value records the component name, so one call per required asset collects
        // the names of those that are absent.
        if (value != null) {
            return;
        }
        missing.add(component);
    }

    /**
     * Passes the value through unchanged while noting whether it was null or empty.
     * reportBadAdView reads that note after formatting.
     */
    static class MissingResEvaluator implements LogEvaluator<String> {
        private boolean missing;

        @Override
        public String format(String value) {
            missing = TextUtils.isEmpty(value);
            return value;
        }

        public boolean isMissing() {
            return missing;
        }
    }

    @Analytics
    void reportBadAdView(BannersAdapter.StaticBannerHolder holder, @Analytics.Param String Ad_Provider, @Analytics.Param String MissingResource, @Analytics.Param String PlacementID) {
        final Context context = getContext();
        final Map<String, String> params = new LinkedHashMap<>();
        String RB_ID = String.valueOf("34314");
        params.put("RB_ID", RB_ID);
        params.put("Ad_Provider", String.valueOf(Ad_Provider));
        MissingResEvaluator Missing_Resource = new MissingResEvaluator();
        params.put("Missing_Resource", String.valueOf(Missing_Resource.format(MissingResource)));
        boolean MissingRes = Missing_Resource.isMissing();
        params.put("PlacementID", String.valueOf(PlacementID));
        // The event is sent only when MissingResource is non-empty and the context is not a
        // DummyContext.
        if (!(context instanceof DummyContext) && !MissingRes) {
            AnalyticsLogger.getEventLogger(context).logEvent("Bad_Ad_View", params);
        }
    }
}
