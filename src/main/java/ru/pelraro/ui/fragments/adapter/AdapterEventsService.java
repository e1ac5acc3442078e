/*
 * Keeps one CopyOnWriteArrayList per kind of listener and passes each event to every registered
 * listener in the order they were added. The add methods skip null and already registered
 * listeners, and only quick-actions and banner-dismiss listeners can be removed. Besides relaying
 * events it holds three pieces of state: the edit mode, which is saved to and restored from a
 * Bundle; the last visible range, used to drop repeated draws; and the last banners content, which
 * reload sets up again until resetBanners forgets it. Operations that change the list close any
 * open quick actions before the listeners hear of the change.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.BannerActionsFactory;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The events of a mail list (edit mode, visible rows, banners content, quick actions, activity
 * results ...) passed from the screen to the adapters that make up the list. It is the extra data
 * of a BannersAdapterWrapper; the adapters register here for the events they need.
 */
@LogConfig(logLevel = Level.D, logTag = "AdapterEventsService")
public class AdapterEventsService {

    private static final Log LOG = Log.getLog(AdapterEventsService.class);

    private static final String EXTRA_EDIT_MODE = "adapter_events_edit_mode";

    /**
     * Copy-on-write lists let a listener register or unregister while an event is being delivered;
     * the loop keeps to the snapshot it started with, so a listener added during an event first
     * hears the next one.
     */
    private final List<QuickActionsAdapter> quickActionsAdapters = new CopyOnWriteArrayList<>();
    private final List<QuickActionsListener> quickActionsListeners = new CopyOnWriteArrayList<>();
    private final List<OnEditModeStateChangedListener> editModeListeners = new CopyOnWriteArrayList<>();
    private final List<OnChangeItemsVisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
    private final List<OnBannerDismissListener> bannerDismissListeners = new CopyOnWriteArrayList<>();
    private final List<OnSetupListener> setupListeners = new CopyOnWriteArrayList<>();
    private final List<OnResetListener> resetListeners = new CopyOnWriteArrayList<>();
    private final List<OnMailItemsAppearedListener> mailItemsAppearedListeners = new CopyOnWriteArrayList<>();
    private final List<OnMetaThreadsReadyListener> metaThreadsReadyListeners = new CopyOnWriteArrayList<>();
    private final List<OnSetupBannerActionsFactoryListener> bannerActionsFactoryListeners = new CopyOnWriteArrayList<>();
    private final List<OnSetupItemClickListener> itemClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnActivityResumedListener> activityResumedListeners = new CopyOnWriteArrayList<>();
    private final List<OnActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();

    /**
     * The banners content last set; setup again on reload, forgotten by resetBanners.
     */
    @Nullable
    private BannersContent bannersContent;
    /**
     * Changed only through setEditMode, so it always matches what the listeners were last told.
     */
    private boolean editMode;
    /**
     * The last visible range passed on; the same range is not passed twice in a row.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;

    /**
     * Skips null and duplicates, compared with equals, so a listener registered twice still gets
     * one call per event.
     */
    private static <T> void addTo(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void addQuickActionsAdapter(QuickActionsAdapter adapter) {
        addTo(quickActionsAdapters, adapter);
    }

    public void addQuickActionsListener(QuickActionsListener listener) {
        addTo(quickActionsListeners, listener);
    }

    public void removeQuickActionsListener(QuickActionsListener listener) {
        // Removing a listener that is not registered does nothing.
        quickActionsListeners.remove(listener);
    }

    public void addEditModeListener(OnEditModeStateChangedListener listener) {
        addTo(editModeListeners, listener);
    }

    public void addVisibilityListener(OnChangeItemsVisibilityListener listener) {
        addTo(visibilityListeners, listener);
    }

    public void addBannerDismissListener(OnBannerDismissListener listener) {
        addTo(bannerDismissListeners, listener);
    }

    public void removeBannerDismissListener(OnBannerDismissListener listener) {
        bannerDismissListeners.remove(listener);
    }

    public void addSetupListener(OnSetupListener listener) {
        addTo(setupListeners, listener);
    }

    public void addResetListener(OnResetListener listener) {
        addTo(resetListeners, listener);
    }

    public void addMailItemsAppearedListener(OnMailItemsAppearedListener listener) {
        addTo(mailItemsAppearedListeners, listener);
    }

    public void addMetaThreadsReadyListener(OnMetaThreadsReadyListener listener) {
        addTo(metaThreadsReadyListeners, listener);
    }

    public void addSetupBannerActionsFactoryListener(OnSetupBannerActionsFactoryListener listener) {
        addTo(bannerActionsFactoryListeners, listener);
    }

    public void addSetupItemClickListener(OnSetupItemClickListener listener) {
        addTo(itemClickListeners, listener);
    }

    public void addOnActivityResumedListener(OnActivityResumedListener listener) {
        addTo(activityResumedListeners, listener);
    }

    /**
     * Registers an adapter of the list (a plate adapter) for activity results and for the visible
     * rows.
     */
    public <T extends OnActivityResultListener & OnChangeItemsVisibilityListener> void addAdapterListener(T adapter) {
        // One object goes into both lists, so it hears results and visible rows, and as a
        // visibility listener it is also told onPlatesShown; the duplicate check keeps it from
        // being added to a list twice.
        addTo(activityResultListeners, adapter);
        addTo(visibilityListeners, adapter);
    }

    public void notifyQaOpened(QuickActionsAdapter.QaHolder holder) {
        // Only the listeners hear this; the registered QuickActionsAdapters are not told.
        for (QuickActionsListener listener : quickActionsListeners) {
            listener.onQuickActionsShown(holder);
        }
    }

    public void notifyQaClosed(QuickActionsAdapter.QaHolder holder) {
        for (QuickActionsListener listener : quickActionsListeners) {
            listener.onQuickActionsHidden(holder);
        }
    }

    private void closeQuickActions() {
        for (QuickActionsAdapter adapter : quickActionsAdapters) {
            adapter.closeOpenItem();
        }
    }

    /**
     * Entering edit mode closes any open quick actions first. The second flag is passed to the
     * listeners as it is.
     */
    public void setEditMode(boolean editMode, boolean immediate) {
        LOG.d("setEditMode " + editMode + " immediate " + immediate);
        if (editMode) {
            // Quick actions are closed before the flag changes and the listeners are told; leaving
            // edit mode closes nothing.
            closeQuickActions();
        }
        this.editMode = editMode;
        // The listeners are told even when the mode does not change; restoreState is the caller
        // that checks for a change first.
        for (OnEditModeStateChangedListener listener : editModeListeners) {
            listener.onEditModeStateChanged(editMode, immediate);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Called on every draw of the list; the listeners hear only of ranges that differ from the
     * last one.
     */
    public void onVisibleRangeChanged(int first, int last) {
        // For example, drawing rows 0 to 7 twice passes the range on once; scrolling to 1 to 8
        // passes it on again.
        if (first == firstVisible && last == lastVisible) {
            return;
        }
        firstVisible = first;
        lastVisible = last;
        // The range goes out as given; BannersPrefetcher works out its own range ahead from it.
        for (OnChangeItemsVisibilityListener listener : visibilityListeners) {
            listener.onChangeItemsVisibility(first, last);
        }
    }

    public void setBannersContent(BannersContent content) {
        // Stored before the listeners run, so a reload started by one of them already finds this
        // content.
        bannersContent = content;
        for (OnSetupListener listener : setupListeners) {
            listener.onSetup(content);
        }
    }

    public void setBannerActionsFactory(BannerActionsFactory factory) {
        // The factory is not stored, so a listener added later never receives it; the same holds
        // for the click listener below.
        for (OnSetupBannerActionsFactoryListener listener : bannerActionsFactoryListeners) {
            listener.onSetupBannerActionsFactory(factory);
        }
    }

    public void setBannersClickListener(OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> clickListener) {
        for (OnSetupItemClickListener listener : itemClickListeners) {
            listener.onSetupItemClick(clickListener);
        }
    }

    /**
     * A banner is about to be closed by the user: open quick actions are closed first.
     */
    public void notifyBannerClosing() {
        // Only the quick actions are closed here; the dismiss listeners are told separately,
        // through removeBanner.
        closeQuickActions();
    }

    public void removeBanner(AdvertisingBanner banner) {
        for (OnBannerDismissListener listener : bannerDismissListeners) {
            listener.onBannerDismiss(banner);
        }
    }

    /**
     * Takes the banners out of the list; the content stays for a later reload.
     */
    public void hideBanners() {
        // The same notification as reset(), but open quick actions stay open and bannersContent is
        // kept.
        notifyReset();
    }

    /**
     * Forgets the banners content, so a reload brings no banners back until new content is set.
     */
    public void resetBanners() {
        // No listener is told; what is already shown stays until the next reset or reload.
        bannersContent = null;
    }

    /**
     * Resets the adapters of the list (the banners are cleared) and closes open quick actions.
     */
    public void reset() {
        closeQuickActions();
        notifyReset();
    }

    /**
     * Resets the adapters and sets the last banners content up again.
     */
    public void reload() {
        // reset() runs first, so the stored content is set up on adapters that were just reset;
        // with nothing stored, reload is a plain reset.
        reset();
        if (bannersContent != null) {
            // Goes through setBannersContent, so every setup listener hears the content again.
            setBannersContent(bannersContent);
        }
    }

    private void notifyReset() {
        for (OnResetListener listener : resetListeners) {
            listener.onReset();
        }
    }

    public void resume() {
        for (OnActivityResumedListener listener : activityResumedListeners) {
            listener.onActivityResumed();
        }
    }

    /**
     * Only the adapters registered through addAdapterListener receive activity results.
     */
    public void onActivityResult(RequestCode requestCode, int resultCode, Intent data) {
        for (OnActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The mailbox has a profile: the plates shown with it count as shown.
     */
    public void onProfileAvailable() {
        // Goes to every visibility listener, including the adapters added through
        // addAdapterListener; BannersPrefetcher ignores it.
        for (OnChangeItemsVisibilityListener listener : visibilityListeners) {
            listener.onPlatesShown();
        }
    }

    /**
     * A first load and a refresh send the same notification, so listeners cannot tell them apart.
     */
    public void onFirstItemsLoaded() {
        notifyMailItemsAppeared();
    }

    public void onListRefreshed() {
        notifyMailItemsAppeared();
    }

    private void notifyMailItemsAppeared() {
        for (OnMailItemsAppearedListener listener : mailItemsAppearedListeners) {
            listener.onMailItemsAppeared();
        }
    }

    /**
     * The three values go to the listeners unchanged and none is kept, so a listener added later
     * does not get the last positions.
     */
    public void setMetaThreadsPosition(List<MetaThread> threads, List<Integer> positions, int threshold) {
        for (OnMetaThreadsReadyListener listener : metaThreadsReadyListeners) {
            listener.onMetaThreadsReady(threads, positions, threshold);
        }
    }

    public void saveState(Bundle outState) {
        // Only the edit mode is saved in the Bundle.
        outState.putBoolean(EXTRA_EDIT_MODE, editMode);
    }

    /**
     * Puts the adapters back into the saved edit mode when it differs from the current one.
     */
    public void restoreState(@Nullable Bundle savedState) {
        // A null bundle or a missing key leaves the mode as it is.
        if (savedState != null && savedState.containsKey(EXTRA_EDIT_MODE)) {
            boolean savedEditMode = savedState.getBoolean(EXTRA_EDIT_MODE);
            // Skipped when the modes are equal, so listeners are not told of a change that did not
            // happen; a restored change is passed on as immediate.
            if (savedEditMode != editMode) {
                setEditMode(savedEditMode, true);
            }
        }
    }

    public interface QuickActionsListener {
        void onQuickActionsShown(QuickActionsAdapter.QaHolder holder);

        void onQuickActionsHidden(QuickActionsAdapter.QaHolder holder);
    }

    public interface OnEditModeStateChangedListener {
        /**
         * immediate arrives as setEditMode received it; restoreState always passes true.
         */
        void onEditModeStateChanged(boolean isOnSelectMode, boolean immediate);
    }

    public interface OnChangeItemsVisibilityListener {
        void onChangeItemsVisibility(int firstPosition, int lastPosition);

        void onPlatesShown();
    }

    public interface OnSetupListener {
        void onSetup(BannersContent content);
    }

    public interface OnResetListener {
        void onReset();
    }

    public interface OnMailItemsAppearedListener {
        void onMailItemsAppeared();
    }

    public interface OnMetaThreadsReadyListener {
        void onMetaThreadsReady(List<MetaThread> threads, List<Integer> positions, int threshold);
    }

    public interface OnSetupBannerActionsFactoryListener {
        void onSetupBannerActionsFactory(BannerActionsFactory factory);
    }

    public interface OnSetupItemClickListener {
        void onSetupItemClick(OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> listener);
    }

    public interface OnActivityResumedListener {
        void onActivityResumed();
    }

    public interface OnActivityResultListener {
        void onActivityResult(RequestCode requestCode, int resultCode, Intent data);
    }

    /**
     * Starts loading the banners that will soon scroll into view: those placed from the first
     * visible row down to the prefetch position of the last visible row.
     */
    public static class BannersPrefetcher implements OnChangeItemsVisibilityListener {

        private final MailsListPositionsConverter converter;
        private final BannersAdapter adapter;

        public BannersPrefetcher(MailsListPositionsConverter converter, BannersAdapter adapter) {
            this.converter = converter;
            this.adapter = adapter;
        }

        @Override
        public void onChangeItemsVisibility(int firstPosition, int lastPosition) {
            // The converter turns the last visible row into the row to prefetch up to; every ad
            // position from the first visible row to that row is loaded.
            int prefetchPosition = converter.getPrefetchPosition(lastPosition);
            for (Integer position : converter.getAdPositions(firstPosition, prefetchPosition)) {
                // Positions past the banners adapter's count are skipped; for example, with a
                // count of 2 only positions 0 and 1 are prefetched.
                if (position < adapter.getItemCount()) {
                    adapter.prefetchBannerAt(position);
                }
            }
        }

        @Override
        public void onPlatesShown() {
        }
    }
}
