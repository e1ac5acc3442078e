/*
 * Reports an ad location once the banner in a mail message has come far enough into view through
 * scrolling or loading. Scroll callbacks and successful ad loads run the same check. A subclass
 * first fills in the banner's visible rectangle. When at least half the banner's height is on
 * screen, the ad manager records the current provider through trackProviderError. After that, or
 * after a failed load, the state becomes COMPLETED, and every later onScrolled returns it.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.graphics.RectF;

import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.ScrollRegistry;

import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.fragments.adapter.BannerArbiterBinder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.OnAdLoadCompleteListener;

abstract class AdBlockScrollListener implements ScrollRegistry.OnScrollListener, OnAdLoadCompleteListener {

    private final RectF visibleRect = new RectF();
    private final AdLocation.Type location;
    private final BannerArbiterBinder binder;
    private final DataManager dataManager;

    /**
     * Starts as LISTENING and only ever changes to COMPLETED, so tracking fires at most once per
     * listener.
     */
    private ScrollRegistry.ListenerState listenerState = ScrollRegistry.ListenerState.LISTENING;

    AdBlockScrollListener(Context context, AdLocation.Type location,
                          BannerArbiterBinder binder) {
        this.location = location;
        this.binder = binder;
        binder.setAdLoadCompleteListener(this);
        dataManager = CommonDataManager.getInstance(context);
    }

    @Override
    public ScrollRegistry.ListenerState onScrolled(MailMessageContainer webView, int dx, int dy) {
        trackAdIfVisible();
        return listenerState;
    }

    private void trackAdIfVisible() {
        BannersAdapter.BannerHolder bannerHolder = binder.getHolder();
        if (bannerHolder != null) {
            // This runs before the state check, so subclasses still get the visible area after
            // tracking has completed.
            onBannerVisible(bannerHolder, visibleRect);
            if (isListening() && isEnoughVisible()) {
                dataManager.getAdsManager()
                        .createLocationTracker(location)
                        .withModels(new TrackModel[]{binder.getBanner().getCurrentProvider()})
                        .trackProviderError();
                listenerState = ScrollRegistry.ListenerState.COMPLETED;
            }
        }
    }

    private boolean isListening() {
        return listenerState == ScrollRegistry.ListenerState.LISTENING;
    }

    /**
     * Needs the placeholder to be allowed and a visible height of at least half the item height.
     * For a 300 px item, a visible height of 150 passes and 149 does not.
     */
    private boolean isEnoughVisible() {
        return binder.canShowPlaceholder()
                && visibleRect.height() >= binder.getHolder().itemView.getHeight() * 0.5;
    }

    abstract void onBannerVisible(BannersAdapter.BannerHolder bannerHolder, RectF visibleRect);

    @Override
    public void onAdLoadSuccess() {
        trackAdIfVisible();
    }

    @Override
    public void onAdLoadFailed() {
        listenerState = ScrollRegistry.ListenerState.COMPLETED;
    }
}
