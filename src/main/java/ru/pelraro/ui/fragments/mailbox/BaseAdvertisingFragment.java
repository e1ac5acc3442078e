/*
 * Shows advertising banners inside the mail list and measures how long each banner stays on
 * screen. loadAds asks the AdsManager for banners. The AdvertisingEvent listener passes the result
 * to showBanners, which attaches MailsListItemDecorator to the RecyclerView and gives the content
 * to the AdapterEventsService reached through the adapter chain. On each draw the decorator reads
 * the visible range and adds up on-screen time per banner id. It calls the fragment through
 * onBannerShown once a banner passes its predicate. flushSeenBanners reports the remaining
 * on-screen ids and wipes the decorator's timing state, and lifecycle, refresh, error and click
 * paths call it before the banners change. Analytics events for scrolling, mail clicks, ad state
 * and banner clicks are built through small evaluator classes.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.util.Predicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdsTracker;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Detachable;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.ui.fragments.BannerOnScreenListener;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.ActionType;
import ru.pelraro.ui.fragments.adapter.ActionTypeTrackingVisitor;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.EndlessAdapter;
import ru.pelraro.ui.fragments.adapter.OnBannerDismissListener;
import ru.pelraro.ui.fragments.adapter.OnBannerItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadMailItemViewHolderViews;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Log;

/**
 * Subclasses supply the folder statistic name and the AdLocation, whose type selects the tracker
 * for every ads call here. The fragment is both the decorator's on-screen listener and the factory
 * for banner close listeners.
 */
public abstract class BaseAdvertisingFragment extends MailsAbstractFragment implements BannerOnScreenListener, BannerActionsFactory {

    /**
     * One decorator per fragment. Its listener follows onAttach/onDetach, while attachDecorator
     * and detachDecorator add it to and remove it from the RecyclerView. Its timing state survives
     * those steps until flushSeenBanners clears it.
     */
    protected MailsListItemDecorator decorator = new MailsListItemDecorator();

    @Override
    public void onPause() {
        super.onPause();
        // Reports banners that already met the on-screen rule and clears their timing, so time
        // measured before the pause is not carried into the next resume.
        flushSeenBanners();
        getAdsManager().createLocationTracker(getAdLocation().getType()).syncAdvertising();
        updateAnalyticsOnPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The decorator only calls onBannerShown while a listener is set; onDetach drops it, so a
        // detached fragment gets no more callbacks.
        decorator.attachListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        decorator.detachListener();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Logs how far the list was scrolled, using the highest last-visible position the
        // decorator has seen.
        logScrollEvent(decorator.getVisibleCount());
    }

    /**
     * Sends MessageListScroll_Event with the count in buckets (see ScrollAnalyticsEvaluator).
     * Nothing is sent for a count of 0, which getVisibleCount returns only when the last draw saw
     * no items, nor when the activity is a DummyContext.
     */
    @Analytics
    public void logScrollEvent(@Analytics.Param Integer visibleCount) {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        ScrollAnalyticsEvaluator evaluator = new ScrollAnalyticsEvaluator();
        params.put("messagesScrolled", String.valueOf(evaluator.evaluate(visibleCount)));
        boolean skip = evaluator.isAtTop();
        if (!((Object) activity instanceof DummyContext) && !skip) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageListScroll_Event", params);
        }
    }

    /**
     * After the base click handling, logs MessageList_Action with the controller's click event
     * name, the folder statistic name and the holder's position; HolderEvaluator's abort result
     * can suppress it.
     */
    @Override
    @Analytics
    public void onItemClick(@Analytics.Param MailHeaderViewHolder<ThreadMailItemViewHolderViews, ? extends MailItem<?>> holder) {
        super.onItemClick(holder);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf(getClickEventName()));
        params.put("Folder", String.valueOf(getFolderStatisticName()));
        MailsAbstractFragment.HolderEvaluator evaluator = new MailsAbstractFragment.HolderEvaluator();
        params.put("position", String.valueOf(evaluator.evaluate(holder)));
        boolean skip = evaluator.abort();
        if (!((Object) activity instanceof DummyContext) && !skip) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Action", params);
        }
    }

    /**
     * Read from the current controller each time, so the Action value follows whichever controller
     * is attached.
     */
    protected String getClickEventName() {
        return getController().getClickEventName();
    }

    /**
     * Each close listener gets its own tracker whose only model is this banner's current provider,
     * so closing reports just that provider.
     */
    @Override
    public View.OnClickListener createClickListener(AdvertisingBanner banner) {
        return new DeleteBannerAction(banner, getAdapterEventsService(),
                getAdsManager().createLocationTracker(getAdLocation().getType()).withModels(new TrackModel[]{banner.getCurrentProvider()}));
    }

    /**
     * Banners are reloaded with the mail list, and the decorator is taken off the RecyclerView.
     * Within this class only showBanners, on a successful load, adds it back.
     */
    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        loadAds();
        detachDecorator();
    }

    @Override
    protected void onEditModeEnabled(@Nullable EnablingEditModeReason reason, boolean isImmediate) {
        super.onEditModeEnabled(reason, isImmediate);
        getAdapterEventsService().setEditMode(true, isImmediate);
    }

    @Override
    protected void onEditModeDisabled(@Nullable DisablingEditModeReason reason, boolean isImmediate) {
        super.onEditModeDisabled(reason, isImmediate);
        getAdapterEventsService().setEditMode(false, isImmediate);
    }

    @Override
    protected void onControllerDetached(@NotNull BaseMessagesController controller) {
        super.onControllerDetached(controller);
        // Banners in the adapter are reset whenever the messages controller goes away.
        getAdapterEventsService().resetBanners();
    }

    private AdsManager getAdsManager() {
        return getDataManager().getAdsManager();
    }

    /**
     * Order matters here. Seen banners are reported before the banners are hidden and reset. The
     * scroll event is logged from maxVisible before resetMaxVisible sets it to 0, so the next list
     * counts from scratch.
     */
    protected void clearMailList() {
        flushSeenBanners();
        getAdapterEventsService().hideBanners();
        getAdapterEventsService().resetBanners();
        logScrollEvent(decorator.getVisibleCount());
        decorator.resetMaxVisible();
    }

    private void clearDecoratorState() {
        decorator.clearState();
    }

    /**
     * Adds the decorator both as item decoration and as dismiss listener, so dismissed banners
     * drop out of its timing maps; detachDecorator undoes both.
     */
    private void attachDecorator() {
        getRecyclerView().addItemDecoration(decorator);
        getAdapterEventsService().addBannerDismissListener(decorator);
    }

    private void detachDecorator() {
        getRecyclerView().invalidateItemDecorations();
        getRecyclerView().removeItemDecoration(decorator);
        getAdapterEventsService().removeBannerDismissListener(decorator);
    }

    /**
     * Reaches the events service through the adapter chain: the RecyclerView's EndlessAdapter
     * wraps an AbstractCompositeAdapter whose extra data is the service. Any other adapter setup
     * fails with ClassCastException.
     */
    @Override
    protected AdapterEventsService getAdapterEventsService() {
        return (AdapterEventsService) ((AbstractCompositeAdapter) ((EndlessAdapter) getRecyclerView().getAdapter()).getAdapter()).getExtraData();
    }

    /**
     * Flushing first settles the timing of banners being replaced; then the decorator is attached
     * and the new content handed to the adapter.
     */
    private void showBanners(BannersContent content) {
        flushSeenBanners();
        attachDecorator();
        getAdapterEventsService().setBannersContent(content);
    }

    /**
     * Starts the ad load for this location with the screen info, AdvertisingEvent as listener and
     * four access checks switched off, then logs Ad_Case_State. The AccessibilityException that
     * load declares is rethrown as an unchecked RuntimeException.
     */
    @Analytics
    protected void loadAds() {
        try {
            getAdsManager().createLoader(createContentInfo()).withListener(new AdvertisingEvent(this)).withoutPinAccessCheck().withoutDataManagerCheck().
                    withoutAuthorizedAccessCheck().withoutAllFoldersAccessCheck().load();
        } catch (AccessibilityException e) {
            throw new RuntimeException("Wtf ??");
        }
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        DisplayCaseEvaluator evaluator = new DisplayCaseEvaluator(getActivity());
        params.put("adDisplayCase", String.valueOf(evaluator.evaluate("")));
        // DisplayCaseEvaluator aborts when ads are enabled in settings, so the event goes out only
        // with adDisplayCase "0", when ads are turned off; bannerSettingsHash is always "0".
        boolean skip = evaluator.abort();
        params.put("bannerSettingsHash", "0");
        if (!((Object) activity instanceof DummyContext) && !skip) {
            AnalyticsLogger.getInstance(activity).logEvent("Ad_Case_State", params);
        }
    }

    /**
     * Describes the list area with the full display size in pixels, not the RecyclerView's size.
     * Orientation is LANDSCAPE only for ORIENTATION_LANDSCAPE; any other configuration value maps
     * to PORTRAIT.
     */
    private AdvertisingContentInfo createContentInfo() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        BannersAdvertisingContentInfo.ScreenOrientation orientation = BannersAdvertisingContentInfo.ScreenOrientation.PORTRAIT;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = BannersAdvertisingContentInfo.ScreenOrientation.LANDSCAPE;
        }
        return new BannersAdvertisingContentInfo(getAdLocation()).withMailListSize(width, height, orientation);
    }

    /**
     * Sends the ids whose collected info passes BannersOnScreenPredicate, minus those already
     * reported through onBannerShown, through this location's tracker. E.g. infos for ids 5, 7 and
     * 9, predicate passing 5 and 7, reported {7}: only 5 is sent.
     */
    private void reportSeenBanners(boolean clearState) {
        // getOnScreenIds builds a fresh set, so removeAll here leaves the decorator's own sets
        // untouched.
        final Set<Long> ids = decorator.getOnScreenIds();
        ids.removeAll(decorator.reportedIds);
        getAdsManager().createLocationTracker(getAdLocation().getType()).withIds(ids.toArray(new Long[]{})).trackProviderError().syncAdvertising();
        // With clearState the decorator forgets all timings and reported ids. A banner still on
        // screen then starts timing from zero and can be reported again.
        if (clearState) {
            clearDecoratorState();
        }
    }

    protected void flushSeenBanners() {
        reportSeenBanners(true);
    }

    private void onAdsLoadError() {
        // A failed load also hides banners, so no earlier banners stay in the list.
        flushSeenBanners();
        getAdapterEventsService().hideBanners();
    }

    /**
     * Supplies the nightmode parameter of banner click events.
     */
    @Keep
    protected boolean getNightModeState() {
        return DarkThemeUtils.isDarkThemeActive(getContext());
    }

    /**
     * Called by the decorator the first time a banner passes its on-screen predicate; tracks just
     * that id for this location.
     */
    @Override
    public void onBannerShown(long id) {
        getAdsManager().createLocationTracker(getAdLocation().getType()).withIds(new Long[]{id}).trackProviderError().syncAdvertising();
    }

    /**
     * As a static nested class it holds no implicit reference to the fragment. The only link is
     * the transient field, which onDetach clears, so a load that ends after that changes nothing.
     */
    private static class AdvertisingEvent implements AdsManager.AdsLoadListener, Detachable<BaseAdvertisingFragment> {

        private static final transient Log logger = Log.getLog(AdvertisingEvent.class);
        private static final long serialVersionUID = -2048197861352358771L;
        /**
         * Null while detached or after deserialization; each load callback checks it before use.
         */
        private transient BaseAdvertisingFragment fragment;

        protected AdvertisingEvent(BaseAdvertisingFragment fragment) {
            this.fragment = fragment;
            fragment.getAccessorComponent().attach(this);
        }

        /**
         * After default deserialization the fragment reference is forced to null, so a restored
         * listener stays detached until onAttach sets one.
         */
        private void readObject(ObjectInputStream ois) throws IOException,
                ClassNotFoundException {
            ois.defaultReadObject();
            fragment = null;
        }

        @Override
        public void onSuccess(AdvertisingContent<?> content) {
            if (fragment != null) {
                // Content delivered here is cast to BannersContent; any other type fails the cast.
                fragment.showBanners((BannersContent) content);
            }
        }

        @Override
        public void onError() {
            if (fragment != null) {
                fragment.onAdsLoadError();
            }
        }

        @Override
        public void onDetach() {
            logger.d("clear refs fragment = " + fragment + " in " + this);
            fragment = null;
        }

        @Override
        public void onAttach(BaseAdvertisingFragment fragment) {
            // Attaching the same fragment again, or any fragment after onDetach, is allowed. A
            // different fragment while one is still set throws IllegalArgumentException.
            if (this.fragment != null && this.fragment != fragment) {
                throw new IllegalArgumentException(String.format(
                        "Previous fragment (%s) hasn't been detached from %s! Research why it happens (new fragment is %s)",
                        describeFragment(this.fragment), this, describeFragment(fragment)));
            }
            logger.d("Set reference to fragment " + fragment + " for " + AdvertisingEvent.this);
            this.fragment = fragment;
        }

        @Override
        public final boolean isEmpty() {
            return fragment == null;
        }

        private String describeFragment(BaseAdvertisingFragment fragment) {
            return "" + fragment;
        }
    }

    /**
     * Close button action for one banner.
     */
    private static class DeleteBannerAction implements View.OnClickListener {

        private final AdvertisingBanner banner;
        private final AdapterEventsService eventsService;
        private final AdsTracker<? extends AdsTracker<?>> tracker;

        private DeleteBannerAction(AdvertisingBanner banner, AdapterEventsService eventsService, AdsTracker<? extends AdsTracker<?>> tracker) {
            this.banner = banner;
            this.eventsService = eventsService;
            this.tracker = tracker;
        }

        @Override
        public void onClick(View v) {
            // Order on click: the service is told a close is starting, the banner is removed from
            // the list, then the close is tracked and synced.
            eventsService.notifyBannerClosing();
            eventsService.removeBanner(banner);
            tracker.trackClose().syncAdvertising();
        }
    }

    /**
     * Draws nothing: the default onDrawOver is empty, so the override serves only as a per-frame
     * hook to read the visible range and time banners. It needs a LinearLayoutManager and an
     * EndlessAdapter wrapping an AbstractCompositeAdapter.
     */
    static class MailsListItemDecorator extends RecyclerView.ItemDecoration implements OnBannerDismissListener {

        /**
         * firstVisible, lastVisible and itemCount come from the latest drawn frame. maxVisible is
         * the highest last-visible position since the last resetMaxVisible.
         */
        private int firstVisible;
        private int lastVisible;
        private int itemCount;
        private int maxVisible;
        /**
         * Keyed by relative item id; holds each banner's start time and summed shown time. Entries
         * appear when a banner is first counted visible and go on dismiss or clearState.
         */
        private final Map<Long, BannerOnScreenInfo> screenInfos = new HashMap<>();
        /**
         * Ids already passed to onBannerShown; they are not reported again until clearState or
         * removeBanner drops them.
         */
        private final Set<Long> reportedIds = new HashSet<>();
        /**
         * Ids counted in the current frame and in the previous one. Shown time is added only when
         * a banner was counted in both, so time across a gap in frames is lost.
         */
        private final Set<Long> drawnIds = new HashSet<>();
        private final Set<Long> lastDrawnIds = new HashSet<>();
        private final BannersOnScreenPredicate onScreenPredicate = new BannersOnScreenPredicate();
        private final BannerScreenInfoCreator screenInfoCreator = new BannerScreenInfoCreator();
        @Nullable
        private LinearLayoutManager layoutManager;
        @Nullable
        private BannerOnScreenListener screenListener;
        /**
         * View.NO_ID turns off clipping in excludeHiddenView.
         */
        private int hiddenViewId = View.NO_ID;

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Frames drawn right after a structure change are skipped entirely, leaving range,
            // timing and onVisibleRangeChanged as they were.
            if (state.didStructureChange()) {
                return;
            }
            try {
                layoutManager = getLinearLayoutManager(parent);
                super.onDrawOver(c, parent, state);
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                itemCount = layoutManager.getItemCount();
                // A lastVisible of NO_POSITION (-1) never raises the maximum.
                if (lastVisible > maxVisible) {
                    maxVisible = lastVisible;
                }
                reportBannersOnScreen(parent);
                getEventsService(parent).onVisibleRangeChanged(firstVisible, lastVisible);
            } finally {
                // Cleared even when a step throws, so no layout manager is held between frames.
                layoutManager = null;
            }
        }

        /**
         * Number of items reached, e.g. highest last-visible position 14 gives 15; an empty list
         * at the last draw gives 0 whatever maxVisible is.
         */
        public int getVisibleCount() {
            return itemCount == 0 ? 0 : maxVisible + 1;
        }

        @NotNull
        LinearLayoutManager getLinearLayoutManager(RecyclerView parent) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager);
            } else {
                throw new ClassCastException("MailsListItemDecorator should be used for recyclerView with LinearLayoutManager only");
            }
        }

        @NotNull
        AbstractCompositeAdapter<? extends AdapterEventsService> getCompositeAdapter(RecyclerView parent) {
            EndlessAdapter adapter = (EndlessAdapter) parent.getAdapter();
            return (AbstractCompositeAdapter<? extends AdapterEventsService>) adapter.getAdapter();
        }

        @NotNull
        AdapterEventsService getEventsService(RecyclerView parent) {
            AbstractCompositeAdapter<? extends AdapterEventsService> compositeAdapter = getCompositeAdapter(parent);
            return compositeAdapter.getExtraData();
        }

        /**
         * Null when the composite adapter carries no banners, which turns off banner tracking for
         * that frame.
         */
        @Nullable
        BannersAdapterWrapper getBannersWrapper(RecyclerView parent) {
            AbstractCompositeAdapter<? extends AdapterEventsService> compositeAdapter = getCompositeAdapter(parent);
            return compositeAdapter instanceof BannersAdapterWrapper ? (BannersAdapterWrapper) compositeAdapter : null;
        }

        /**
         * The previous frame's ids move to lastDrawnIds before any early return. So a frame that
         * tracks nothing leaves drawnIds empty and breaks the consecutive-frame chain for every
         * banner.
         */
        private void reportBannersOnScreen(RecyclerView parent) {
            lastDrawnIds.clear();
            lastDrawnIds.addAll(drawnIds);
            drawnIds.clear();
            BannersAdapterWrapper bannersAdapterWrapper = getBannersWrapper(parent);
            if (bannersAdapterWrapper == null) {
                return;
            }
            BannersAdapter banners = bannersAdapterWrapper.getBannersAdapter();
            if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
                return;
            }
            // These positions index the banners adapter; those at or past its item count are
            // skipped, the rest mapped to list positions by getAdapterIndex.
            List<Integer> positionsRange = bannersAdapterWrapper.getPositionsRange(firstVisible, lastVisible);
            int adCount = banners.getItemCount();
            for (Integer position : positionsRange) {
                if (position < adCount) {
                    AdvertisingBanner banner = banners.getBannerAt(position);
                    int adapterIndex = bannersAdapterWrapper.getAdapterIndex(position);
                    checkBannerVisibility(parent, screenInfoCreator.createInfo(banner), adapterIndex, banner, banners);
                }
            }
        }

        /**
         * The info's poll interval is used as the visibility percent. A banner counts only if its
         * list position is inside the trimmed range and the adapter gives it an id. Its first
         * counted frame only stores the info with a start time. Later frames add elapsed time if
         * it was counted last frame, restart the clock, then test the predicate.
         */
        private void checkBannerVisibility(RecyclerView parent, BannerOnScreenInfo info, int position, AdvertisingBanner banner, BannersAdapter bannersAdapter) {
            final int minVisibilityPercent = info.getPollInterval();
            final int first = computeFirstVisible(minVisibilityPercent);
            final int last = computeLastVisible(minVisibilityPercent);
            if (!(position >= first && position <= last)) {
                return;
            }
            if (parent.getAdapter().getItemId(position) != RecyclerView.NO_ID) {
                // The relative id is the key in every map and set of this decorator.
                long id = AbstractCompositeAdapter.getRelativeItemId(parent.getAdapter().getItemId(position));
                drawnIds.add(id);
                if (!screenInfos.keySet().contains(id)) {
                    info.setStartTime(System.currentTimeMillis());
                    screenInfos.put(id, info);
                } else {
                    BannerOnScreenInfo screenInfo = screenInfos.get(id);
                    long startTime = screenInfo.getStartTime();
                    if (lastDrawnIds.contains(id)) {
                        // E.g. counted at 1000 ms and again at 1016 ms in consecutive frames adds
                        // 16 ms.
                        screenInfo.addShownTime(System.currentTimeMillis() - startTime);
                    }
                    screenInfo.setStartTime(System.currentTimeMillis());
                    // With no listener attached the banner keeps adding time and is tested again
                    // on later frames.
                    if (screenListener != null && !reportedIds.contains(id)) {
                        if (onScreenPredicate.apply(screenInfo)) {
                            reportedIds.add(id);
                            screenListener.onBannerShown(id);
                            bannersAdapter.refreshBannerHolder(banner);
                        }
                    }
                }
            }
        }

        /**
         * Drops the top item from the range when it shows less than the required percent of the
         * middle item's visible height. E.g. range 3..9, middle 6 with 200 px visible, item 3 with
         * 60 px is 30%, so at 50 the range starts at 4.
         */
        private int computeFirstVisible(int pollInterval) {
            final int center = getMiddlePosition();
            return isVisibleEnough(firstVisible, center, pollInterval) ? firstVisible : firstVisible + 1;
        }

        /**
         * Same test on the bottom item, moving the range end up by one.
         */
        private int computeLastVisible(int pollInterval) {
            final int center = getMiddlePosition();
            return isVisibleEnough(lastVisible, center, pollInterval) ? lastVisible : lastVisible - 1;
        }

        private int getMiddlePosition() {
            // Integer division: range 3..8 gives 5.
            return (firstVisible + lastVisible) / 2;
        }

        // Compares the visible height of the item with that of the middle item, in percent
        private boolean isVisibleEnough(int position, int center, int minVisibilityPercent) {
            double itemPercent = 0;
            View item = layoutManager.findViewByPosition(position);
            if (item == null) {
                return false;
            }
            Rect itemRect = new Rect();
            item.getLocalVisibleRect(itemRect);
            // Clipping comes before the percent, so the part under the hidden view does not count.
            excludeHiddenView(item, itemRect);
            Rect centerRect = new Rect();
            layoutManager.findViewByPosition(center).getLocalVisibleRect(centerRect);
            // E.g. 120 px visible against a 240 px middle item gives 50.0, which passes a
            // threshold of 50.
            itemPercent = itemRect.height() * 1.0 / centerRect.height() * 100;
            return itemPercent >= minVisibilityPercent;
        }

        private Set<Long> getOnScreenIds() {
            return filterIds(screenInfos, new BannersOnScreenPredicate());
        }

        /**
         * Returns a new set each call, so callers may change it freely.
         */
        private Set<Long> filterIds(Map<Long, BannerOnScreenInfo> screenTimes, Predicate<BannerOnScreenInfo> predicate) {
            Set<Long> ids = new HashSet<>();
            for (Map.Entry<Long, BannerOnScreenInfo> entry : screenTimes.entrySet()) {
                if (predicate.apply(entry.getValue())) {
                    ids.add(entry.getKey());
                }
            }
            return ids;
        }

        /**
         * Only timing and reported ids go; drawnIds, lastDrawnIds, the visible range and
         * maxVisible stay as they were.
         */
        private void clearState() {
            screenInfos.clear();
            reportedIds.clear();
        }

        /**
         * Forgetting a dismissed banner's id means a later banner with the same id starts timing
         * and reporting from scratch.
         */
        private void removeBanner(long id) {
            screenInfos.remove(id);
            reportedIds.remove(id);
        }

        /**
         * The part of an item under the shown hidden view (the toolbar laid over the list) does
         * not count as visible.
         */
        private void excludeHiddenView(View item, Rect itemRect) {
            View hiddenView = hiddenViewId != View.NO_ID ? item.getRootView().findViewById(hiddenViewId) : null;
            if (hiddenView == null || !hiddenView.isShown()) {
                return;
            }
            int[] itemLocation = new int[2];
            item.getLocationInWindow(itemLocation);
            int[] hiddenLocation = new int[2];
            hiddenView.getLocationInWindow(hiddenLocation);
            // hiddenTop is the hidden view's top edge in the item's own coordinates. E.g. item at
            // window y 1000, hidden view at 1100, visible rect 0..150: hiddenTop 100, bottom
            // clipped to 100.
            int hiddenTop = hiddenLocation[1] - itemLocation[1];
            if (itemRect.bottom > hiddenTop) {
                // Math.max stops the rect from inverting when the hidden view starts above the
                // visible top, leaving zero height.
                itemRect.bottom = Math.max(itemRect.top, hiddenTop);
            }
        }

        public void setHiddenViewId(int hiddenViewId) {
            this.hiddenViewId = hiddenViewId;
        }

        public void resetMaxVisible() {
            maxVisible = 0;
        }

        @Override
        public void onBannerDismiss(AdvertisingBanner banner) {
            removeBanner(banner.getId());
        }

        public void detachListener() {
            screenListener = null;
        }

        public void attachListener(BannerOnScreenListener listener) {
            screenListener = listener;
        }
    }

    /**
     * Inner class, so it can use the fragment's ads manager, folder name and night-mode state. A
     * click flushes seen banners first, lets the action type pick a tracker, adds the action's
     * model, and syncs the tracker the visitor returns.
     */
    protected class BannersClickListener implements OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> {

        @Override
        @Analytics
        public void onBannerItemClick(@Analytics.MultipleParams BannersAdapter.BannerHolder holder, @Analytics.Param TrackAction action) {
            flushSeenBanners();
            ActionType actionType = action.getActionType();
            AdsTracker tracker = actionType.getTracker(getAdsManager(), getAdLocation().getType());
            AdsTracker modelTracker = tracker.withModels(new TrackModel[]{action.getModel()});
            ((AdsTracker<?>) actionType.doAction(new ActionTypeTrackingVisitor(modelTracker))).syncAdvertising();

            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", "Click");
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            params.put("nightmode", String.valueOf(getNightModeState()));
            AdIndexEvaluator indexEvaluator = new AdIndexEvaluator();
            params.put("adIndex", String.valueOf(indexEvaluator.evaluate(holder)));
            boolean skip = indexEvaluator.abort();
            AdSourceFromHolderEvaluator sourceEvaluator = new AdSourceFromHolderEvaluator();
            params.put("adSource", String.valueOf(sourceEvaluator.evaluate(holder)));
            skip = skip || sourceEvaluator.abort();
            AdTypeFromHolderEvaluator typeEvaluator = new AdTypeFromHolderEvaluator();
            params.put("type", String.valueOf(typeEvaluator.evaluate(holder)));
            skip = skip || typeEvaluator.abort();
            CarouselCardsEvaluator cardsEvaluator = new CarouselCardsEvaluator();
            params.put("isCard", String.valueOf(cardsEvaluator.evaluate(action)));
            skip = skip || cardsEvaluator.abort();
            // adIndex is the holder's relative position, adSource the provider type or "null",
            // isCard whether the model is an AdsCard. The event is dropped if any evaluator aborts
            // or the activity is a DummyContext.
            if (!((Object) activity instanceof DummyContext) && !skip) {
                AnalyticsLogger.getInstance(activity).logEvent("MessageList_Banner_Action", params);
            }
        }

    }

    protected abstract String getFolderStatisticName();

    protected abstract AdLocation getAdLocation();

    /**
     * onDataLoaded tells the banner side the list refreshed. onLastUpdate hands the time, narrowed
     * to int by the cast, to trackCount. State changes are ignored.
     */
    protected abstract class AbstractControllerCallback<R> implements BaseMessagesController.OnRefreshControllerCallback<R> {

        @Override
        public void onDataLoaded(R result) {
            getAdapterEventsService().onListRefreshed();
        }

        @Override
        public void onLastUpdate(long time) {
            getAdsManager().createLocationTracker(getAdLocation().getType()).trackCount((int) time);
        }

        @Override
        public void onStateChanged(MailItemListState mailItemListState) {

        }

    }


    /**
     * Buckets a visible-item count. A count of 0 returns null and sets atTop so the caller skips
     * logging; isAtTop reflects only the latest evaluate call.
     */
    public static class ScrollAnalyticsEvaluator implements LogEvaluator<Integer> {

        private boolean atTop;

        @Override
        public String evaluate(Integer visibleCount) {
            if (visibleCount == 0) {
                atTop = true;
                return null;
            } else {
                atTop = false;
            }
            // Up to 60 stays exact. 61..160 rounds down to a multiple of 5 (73 gives 70), 161..360
            // to a multiple of 10 (205 gives 200), and anything above 360 becomes 360.
            if (visibleCount > 60 && visibleCount <= 160) {
                visibleCount = 60 + ((visibleCount - 60) / 5) * 5;
            } else if (visibleCount > 160 && visibleCount <= 360) {
                visibleCount = 160 + ((visibleCount - 160) / 10) * 10;
            } else if (visibleCount > 360) {
                visibleCount = 360;
            }
            return String.valueOf(visibleCount);
        }

        public boolean isAtTop() {
            return atTop;
        }
    }

    /**
     * Reads the ads setting on each evaluate; abort only means something after evaluate and is
     * true when ads are enabled.
     */
    static class DisplayCaseEvaluator implements LogEvaluator<String> {

        private Context context;
        private boolean settingEnabled;

        DisplayCaseEvaluator(Context context) {
            this.context = context;
        }

        @Override
        public String evaluate(String message) {
            this.settingEnabled = SettingsActivity.isAdsEnabled(context);
            return settingEnabled ? "null" : "0";
        }

        public boolean abort() {
            return settingEnabled;
        }
    }

    /**
     * Never aborts; the index is the holder's relative position.
     */
    public static class AdIndexEvaluator implements LogEvaluator<BannersAdapter.BannerHolder> {

        @Override
        public String evaluate(BannersAdapter.BannerHolder holder) {
            return String.valueOf(holder.getRelativePosition());
        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * Never aborts; a banner without a current provider yields the string "null", otherwise the
     * provider type's enum name.
     */
    public static class AdSourceFromBannerEvaluator implements LogEvaluator<AdvertisingBanner> {

        @Override
        public String evaluate(AdvertisingBanner banner) {
            AdsProvider provider = banner.getCurrentProvider();
            if (provider == null){
                return "null";
            }
            return provider.getType().name();
        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * Same as AdSourceFromBannerEvaluator, with the banner taken from the holder.
     */
    public static class AdSourceFromHolderEvaluator implements LogEvaluator<BannersAdapter.BannerHolder> {

        @Override
        public String evaluate(BannersAdapter.BannerHolder holder) {
            AdsProvider provider = holder.getBanner().getCurrentProvider();
            if (provider == null) {
                return "null";
            }
            return provider.getType().name();
        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * For RB_SERVER_CAROUSEL providers returns "true" or "false" for whether a disclaimer title is
     * present, null and empty both counting as absent. Other types give an empty string, and a
     * missing provider gives "null".
     */
    public static class DisclaimerHolderEvaluator implements LogEvaluator<BannersAdapter.BannerHolder> {

        @Override
        public String evaluate(BannersAdapter.BannerHolder holder) {
            AdsProvider provider = holder.getBanner().getCurrentProvider();
            if (provider == null) {
                return "null";
            }
            return provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL ?
                    String.valueOf(!TextUtils.isEmpty(provider.getDisclaimerTitle())) : "";

        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * Same rule as DisclaimerHolderEvaluator, applied to the disclaimer description.
     */
    public static class DisclaimerDescHolderEvaluator implements LogEvaluator<BannersAdapter.BannerHolder> {

        @Override
        public String evaluate(BannersAdapter.BannerHolder holder) {
            AdsProvider provider = holder.getBanner().getCurrentProvider();
            if (provider == null) {
                return "null";
            }

            return provider.getType() == AdsProvider.Type.RB_SERVER_CAROUSEL ?
                    String.valueOf(!TextUtils.isEmpty(provider.getDisclaimerDescription())) : "";
        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * "true" when the action's model is an AdsCard; never aborts.
     */
    public static class CarouselCardsEvaluator implements LogEvaluator<TrackAction> {

        @Override
        public String evaluate(TrackAction action) {
            return String.valueOf((action.getModel() instanceof AdsCard));
        }

        public boolean abort() {
            return false;
        }
    }
}
