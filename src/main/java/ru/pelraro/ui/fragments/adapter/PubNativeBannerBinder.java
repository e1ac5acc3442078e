/*
 * Binds a native-ad banner into a static banner holder. setupViews binds the holder, attaches its
 * root view, then calls refreshBanner. refreshBanner clears the holder's extras, registers
 * stylists and content providers on the first call only, syncs the enabled state of the root and
 * install button, and reports missing ad fields. Each pipeline keeps one entry per holder class.
 * Clicks go to PubNativeOnClickListener, which prefers the deep link over the track link, passes a
 * TrackAction to the holder's click listener, then opens the link by banner type.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.chrometabs.CustomTab;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.style.AvatarBannerStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithAdLabelStylist;
import ru.pelraro.ui.fragments.adapter.style.BannerWithPaddingStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;

public class PubNativeBannerBinder extends AbstractBannerBinder<BannersAdapter.StaticBannerHolder> {
    /**
     * A weak reference, so the binder does not keep the activity alive; it may be null from the
     * start.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Set after the first initBinders call, so repeated refreshBanner calls do not register the
     * pipelines again.
     */
    private boolean initialized = false;

    protected PubNativeBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type type) {
        super(context, banner, type);
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected void setupViews() {
        bind(getHolder());
        attachHolderView(getHolder().itemRoot, getHolder());
        refreshBanner();
    }

    @Override
    protected void unbind() {
        // Drops the click listener first, so a recycled view no longer calls back into this
        // binder.
        getHolder().baseView.setOnClickListener(null);
        super.unbind();
    }

    public void refreshBanner() {
        BannersAdapter.StaticBannerHolder holder = getHolder();
        holder.clearExtras();
        initBinders();
        holder.baseView.setEnabled(isEnabled());
        holder.installButton.setEnabled(isEnabled());
        // The field list lists the provider fields reported as missing, joined with commas, for
        // example "title,iconUrl".
        reportBadAdView(holder, "PubNative", collectTrackedFields(), getProvider().getPlacementId());
    }

    private void initBinders() {
        if (!initialized) {
            initStylists();
            initContentProviders();
            initialized = true;
        }
    }

    @Nullable
    Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Registers one stylist per holder class. The static holder's stylist takes its background and
     * button resources from this binder's overridable getters. The method is package-private so
     * the carousel subclass can replace the whole set.
     */
    void initStylists() {
        getStylistPipeline()
                .register(BannersAdapter.StaticBannerHolder.class,
                        DefaultBannerStylist.create(getBanner(), getContext())
                                .setBackgroundRes(getItemBackgroundRes()).setButtonBgRes(getButtonBackgroundRes()))
                .register(BannersAdapter.AvatarHolder.class,
                        AvatarBannerStylist.forBanner(getBanner())
                                .setAvatarUrl(getBanner().getCurrentProvider().getIconUrl()))
                .register(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelStylist.forBanner(getBanner(), getContext()))
                .register(BannersAdapter.BigBannerHolder.class, BannerWithPaddingStylist.forBanner(getBanner(), getContext()))
        ;

    }

    void initContentProviders() {
        // One listener instance serves both the static and the avatar holders.
        PubNativeOnClickListener clickListener = new PubNativeOnClickListener();
        getContentProviderPipeline()
                .addProvider(BannersAdapter.StaticBannerHolder.class, PbNativeBannerContentProvider.create(getBanner())
                        .setDefaultCtaText(getContext().getString(R.string.install))
                        .setClickListener(clickListener))
                .addProvider(BannersAdapter.AvatarHolder.class, new PbNativeAvatarBannerContentProvider(clickListener))
                .addProvider(BannersAdapter.BannerWithAdLabel.class, BannerWithAdLabelContentProvider.create()
                        .setTextResId(getLabelRes()))
                .addProvider(BannersAdapter.RbServerBigBannerHolder.class, new BigRbServerBannerContentProvider(getBanner().getCurrentProvider()));


    }

    /**
     * NATIVE banners send the link through the ads manager's link tracker with the provider's
     * extern id. NATIVE_WEB banners open it in a custom tab. Any other banner type does nothing.
     */
    void openProviderLink(AdsProvider adsProvider, String link) {
        if (adsProvider.getBannerType() == AdsProvider.BannerType.NATIVE) {
            final CommonDataManager commonDataManager = CommonDataManager.getInstance(getContext());
            commonDataManager.getAdsManager().createLinkTracker(link).withUrl(adsProvider.getExternId());
        } else if (adsProvider.getBannerType() == AdsProvider.BannerType.NATIVE_WEB) {
            Activity activity = getActivity();
            Context context = activity;
            CustomTab tab = CustomTab.create(link);
            // Once the activity is gone, the tab opens from the binder's context. Starting an
            // activity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
            if (context == null) {
                context = getContext();
                tab.withIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            tab.open(context);
        }
    }

    /**
     * Passes each of the four provider fields to addIfMissing with its label, then joins the
     * collected labels with commas. The result is empty when the list is empty.
     */
    private String collectTrackedFields() {
        List<String> result = new ArrayList<>();
        addIfMissing(result, getProvider().getTitle(), "title");
        addIfMissing(result, getProvider().getDescription(), "description");
        addIfMissing(result, getProvider().getIconUrl(), "iconUrl");
        addIfMissing(result, getProvider().getTrackLink(), "trackLink");
        return TextUtils.join(",", result);
    }

    @Override
    protected String getAdTag() {
        // Builds a multi-line description of the provider's fields; the carousel subclass appends
        // its own fields to it.
        return "placementId: " + getProvider().getPlacementId() + "\n" +
                "title: " + getProvider().getTitle() + "\n" +
                "body: " + getProvider().getDescription() + "\n" +
                "iconUrl" + getProvider().getIconUrl() + "\n" +
                "buttonColorRes: " + getProvider().getCtaColor() + "\n" +
                "trackLink: " + getProvider().getTrackLink() + "\n" +
                "externId: " + getProvider().getExternId() + "\n" +
                "rating: " + getProvider().getRating() + "\n" +
                "delayTimeout: " + getProvider().getDelayTimeout() + "\n" +
                "urlScheme: " + getProvider().getUrlScheme();
    }

    @Override
    protected int getItemBackgroundRes() {
        return R.drawable.google_banner_list_item_bg;
    }

    /**
     * Inner class, so it reads the binder's current holder and banner at click time rather than at
     * creation.
     */
    class PubNativeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BannersAdapter.StaticBannerHolder holder = getHolder();
            // Returns when there is no holder or no current provider. With neither a deep link nor
            // a track link, nothing is reported or opened.
            if (holder == null) {
                return;
            }
            AdsProvider adsProvider = getBanner().getCurrentProvider();
            if (adsProvider == null) {
                return;
            }
            if(!TextUtils.isEmpty(adsProvider.getDeepLink())) {
                TrackAction action = new TrackAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_DEEP_LINK_CLICK);
                holder.clickListener.onBannerItemClick(holder, action);
                openProviderLink(adsProvider, adsProvider.getDeepLink());
            } else if (!TextUtils.isEmpty(adsProvider.getTrackLink())) {
                TrackAction action = new TrackAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
                holder.clickListener.onBannerItemClick(holder, action);
                openProviderLink(adsProvider, adsProvider.getTrackLink());
            }
        }
    }
}
