/*
 * Carousel form of the native banner binder. It replaces the stylists and content providers so the
 * carousel holder gets a provider with a load listener and three click handlers: card, disclaimer
 * button and close. Card clicks follow the base banner click but use each card's own links and
 * provider. Disclaimer clicks log an analytics event and, when description text exists, log an
 * open event and show the disclaimer view. The banner as a whole reports itself not clickable.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.ui.fragments.adapter.style.CarouselWithPaddingStylist;
import ru.pelraro.ui.fragments.adapter.style.DefaultBannerStylist;
import ru.pelraro.utils.CastUtils;

public class PubNativeCarouselBannerBinder extends PubNativeBannerBinder {
    /**
     * Given only to the carousel content provider, which reports load completion through it.
     */
    private OnAdLoadCompleteListener loadListener;

    protected PubNativeCarouselBannerBinder(@NotNull Context context, @Nullable Activity activity, @NotNull AdvertisingBanner banner, @NotNull AdLocation.Type type, @NotNull OnAdLoadCompleteListener loadListener) {
        super(context, activity, banner, type);
        this.loadListener = loadListener;
    }

    /**
     * Replaces the base set: only the static and carousel holders get stylists here.
     */
    @Override
    void initStylists() {
        getStylistPipeline()
                .register(BannersAdapter.StaticBannerHolder.class,
                        DefaultBannerStylist.create(getBanner(), getContext())
                                .setBackgroundRes(getItemBackgroundRes()).setButtonBgRes(getButtonBackgroundRes()))
                .register(BannersAdapter.RbServerCarouselBannerHolder.class, CarouselWithPaddingStylist.forBanner(getBanner(), getContext()));
    }

    /**
     * Unlike the base binder, the static holder's provider gets no default call-to-action text.
     * The avatar provider shares the same default click listener.
     */
    @Override
    void initContentProviders() {
        PubNativeOnClickListener defaultClickListener = new PubNativeOnClickListener();
        OnCarouselCardItemClickListener itemClickListener = new OnCarouselCardItemClickListener();
        OnDisclaimerButtonClickListener disclaimerClickListener = new OnDisclaimerButtonClickListener();
        OnCloseButtonClickListener closeClickListener = new OnCloseButtonClickListener();

        getContentProviderPipeline()
                .addProvider(BannersAdapter.StaticBannerHolder.class, PbNativeBannerContentProvider.create(getBanner())
                        .setClickListener(defaultClickListener))
                .addProvider(BannersAdapter.AvatarHolder.class, new PbNativeAvatarBannerContentProvider(defaultClickListener))
                .addProvider(BannersAdapter.RbServerCarouselBannerHolder.class, RbCarouselBannerContentProvider
                        .create(getContext(), getBanner(), loadListener)
                        .setItemClickListener(itemClickListener)
                        .setDisclaimerClickListener(disclaimerClickListener)
                        .setCloseClickListener(closeClickListener))
                ;
    }

    @Override
    protected String getAdTag() {
        // Adds the disclaimer, advertising-label and age-restriction fields to the base tag.
        return new StringBuilder(super.getAdTag())
                .append("\ndisclaimerTitle: ").append(getProvider().getDisclaimerTitle())
                .append("\ndisclaimerDescription: ").append(getProvider().getDisclaimerDescription())
                .append("\nadvertisingLabel:").append(getProvider().getAdvertisingLabel())
                .append("\nageRestrictions: ").append(getProvider().getAgeRestrictions())
                .toString();
    }

    private class OnDisclaimerButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BannersAdapter.StaticBannerHolder holder = getHolder();
            if (holder == null) {
                return;
            }
            AdsProvider adsProvider = getBanner().getCurrentProvider();
            if (adsProvider == null) {
                return;
            }

            String disclaimerDescription = adsProvider.getDisclaimerDescription();

            // The click is logged even when there is no description. The open event is logged only
            // when the disclaimer is actually shown.
            logDisclaimerClick();

            if (!TextUtils.isEmpty(disclaimerDescription)) {
                showDisclaimer(disclaimerDescription);
            }
        }

        private void showDisclaimer(String disclaimerDescription) {
            // This assumes the holder is a carousel holder, which the carousel content provider
            // binds these listeners to.
            BannersAdapter.RbServerCarouselBannerHolder holder =
                    CastUtils.cast(getHolder(), BannersAdapter.RbServerCarouselBannerHolder.class);

            logDisclaimerOpen();

            holder.disclaimerDescription.setText(disclaimerDescription);
            holder.disclaimerDialog.setVisibility(View.VISIBLE);
        }
    }

    private class OnCloseButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BannersAdapter.StaticBannerHolder holder = getHolder();

            if (holder == null) {
                return;
            }

            // Hands the banner to the holder's lifecycle controller; the close button does nothing
            // else.
            holder.getLifecycleController().bind(getBanner());
        }
    }

    private class OnCarouselCardItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(Object item, View view) {
            // Every item passed to this listener must be an AdsCard, or the cast throws.
            AdsCard cardItem = (AdsCard) item;

            onCardClick(cardItem, view);
        }

        public void onCardClick(AdsCard cardItem, View view) {
            BannersAdapter.StaticBannerHolder holder = getHolder();
            if (holder == null) {
                return;
            }

            // A card's deep link wins over its track link. A card with neither link is neither
            // reported nor opened.
            if(!TextUtils.isEmpty(cardItem.getDeepLink())) {
                TrackAction action = new TrackAction(cardItem, ActionType.ON_CARD_DEEP_LINK_CLICK);
                holder.clickListener.onBannerItemClick(holder, action);
                openProviderLink(cardItem.getAdsProvider(), cardItem.getDeepLink());
            } else if (!TextUtils.isEmpty(cardItem.getTrackLink())) {
                TrackAction action = new TrackAction(cardItem, ActionType.ON_CARD_CLICK);
                holder.clickListener.onBannerItemClick(holder, action);
                openProviderLink(cardItem.getAdsProvider(), cardItem.getTrackLink());
            }
        }
    }

    /**
     * Returns false because clicks are handled only by the inner card, disclaimer and close
     * listeners.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Analytics
    public void logDisclaimerClick() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Click"));
        // No event is logged while the binder holds a DummyContext.
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("CarouselBanner_Disclaimer_Action", params);
        }
    }

    @Analytics
    public void logDisclaimerOpen() {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Open"));
        // Same event name as the click log, told apart only by the "Action" value "Open".
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("CarouselBanner_Disclaimer_Action", params);
        }
    }
}
