/*
 * Shows advertising banners as rows of a mail-list RecyclerView for one folder, with swipe quick
 * actions on each row. The adapter keeps the banners in display order and a map from each banner
 * to a binder, which is created lazily and does the per-banner loading and view filling. The row
 * layout and holder class come from ItemViewType, chosen by the banner's current provider type or,
 * as a fallback, by the avatar and snippet appearance preferences. updateBanners loads a new set
 * of banners; attach, detach, dismiss, close and load-failure callbacks then drive each binder and
 * remove banners. Bind, dismiss, close, subscribe and swipe actions each send an analytics event
 * with folder, night mode, ad source, type and index. Callbacks that may arrive off the main
 * thread are posted to a main-looper handler before they touch the list.
 */
package ru.pelraro.ui.fragments.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.my.mail.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.BannerDebugActivity;
import ru.pelraro.ui.fragments.CardsRecyclerView;
import ru.pelraro.ui.fragments.mailbox.AdTypeFromBannerEvaluator;
import ru.pelraro.ui.fragments.mailbox.AdTypeFromHolderEvaluator;
import ru.pelraro.ui.fragments.mailbox.BannerActionsFactory;
import ru.pelraro.ui.fragments.mailbox.BaseAdvertisingFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.SubscriptionsActivity;
import ru.pelraro.ui.fragments.view.ParallaxView;
import ru.pelraro.ui.fragments.view.RoundedImageView;
import ru.pelraro.ui.fragments.view.quickactions.ActionsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionView;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Besides being the adapter, the class receives the setup, reset, edit-mode and mail-appeared
 * events from the adapter events service, provider switches from arbiter binders, and lifecycle
 * calls from its own holders. For lifecycle calls, bind(banner) is the close path used by the
 * parallax close button.
 */
@LogConfig(logLevel = Level.D, logTag = "BannersAdapter")
public class BannersAdapter extends QuickActionsAdapter
        implements OnBannerDismissListener,
        AdapterEventsService.OnSetupBannerActionsFactoryListener,
        AdapterEventsService.OnSetupItemClickListener,
        AdapterEventsService.OnSetupListener,
        AdapterEventsService.OnResetListener,
        AdapterEventsService.OnEditModeStateChangedListener,
        BannerArbiterBinder.AdsProviderSwitchListener,
        BannerLifecycleController,
        AdapterEventsService.OnMailItemsAppearedListener{

    private static final Log log = Log.getLog(BannersAdapter.class);
    /**
     * Load-failure and provider-switch callbacks post through this handler, so list changes and
     * notify calls happen on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Current data set in display order; adapter positions index straight into this list.
     */
    private final List<AdvertisingBanner> banners = new ArrayList<>();
    /**
     * One binder per banner. Being a HashMap, lookups rely on AdvertisingBanner equality. Entries
     * are added by getOrCreateBinder, removed by releaseBinder and emptied by clearBanners.
     */
    private final Map<AdvertisingBanner, AbstractBannerBinder> binders = new HashMap<>();
    /**
     * createBinder passes activityRef.get(), which is null once the activity has been garbage
     * collected.
     */
    private final WeakReference<Activity> activityRef;
    private final QuickActionIcons icons;
    /**
     * Notified from the load-failure path before the failed banner is removed; as a HashSet it
     * drops duplicate listeners and has no defined call order.
     */
    private final Set<BannersListener> listeners = new HashSet<>();
    /**
     * Reported as the "folder" parameter of every banner analytics event.
     */
    private final long folderId;
    /**
     * At most one parallax holder is tracked at a time. When a different parallax holder is bound,
     * or the banners are cleared, the tracked one is handed back to its banner's binder.
     */
    @Nullable
    private BannerHolder parallaxHolder;
    /**
     * Must be set before buildActionHolders runs for a closable banner, because the close action
     * is created from it.
     */
    private BannerActionsFactory actionsFactory;
    /**
     * Passed to holders when they are created, so replacing it does not reach holders that already
     * exist.
     */
    private OnBannerItemClickListener itemClickListener;
    /**
     * Value 0 to 3. It indexes the first four ItemViewType constants when a banner's provider type
     * does not pick a layout itself.
     */
    private int appearanceFlags;

    /**
     * When either appearance preference changes, the flags are recomputed and every row is
     * rebound, so getItemViewType can return the new layout type.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("prefs_key_appearance_avatar".equals(key)
                    || "prefs_key_appearance_snippets".equals(key)) {
                appearanceFlags = computeAppearanceFlags();
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Copied into a binder each time getOrCreateBinder returns it; turned off while the list is in
     * select mode.
     */
    private boolean enabled = true;

    /**
     * Stable ids let RecyclerView match rows by the current provider id (see getItemId) instead of
     * by position.
     */
    public BannersAdapter(Context context, Activity activity, long folderId) {
        super(context);
        icons = new QuickActionResFactory(context).createIcons();
        setHasStableIds(true);
        this.activityRef = new WeakReference<>(activity);
        this.folderId = folderId;
    }

    /**
     * The preference listener is registered and the flags are computed only when an observer
     * attaches. Before that, appearanceFlags stays 0, which maps to NO_AVATAR.
     */
    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .registerOnSharedPreferenceChangeListener(prefsListener);
        appearanceFlags = computeAppearanceFlags();
    }

    /**
     * Each unregister call removes the preference listener, even if other observers are still
     * registered.
     */
    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    public void setActionsFactory(BannerActionsFactory actionsFactory) {
        this.actionsFactory = actionsFactory;
    }

    public void setItemClickListener(OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Throws instead of returning -1, so callers that may hold a banner no longer in the list must
     * check contains first, as the load-failure callback does.
     */
    public int indexOfBanner(AdvertisingBanner banner) {
        int index = getBanners().indexOf(banner);
        if (index == -1) {
            throw new IllegalStateException("Banner : " + banner + " doesn't exist in  current dataSet ");
        }
        return index;
    }

    // bit 0: avatars shown, bit 1: snippets shown
    private int computeAppearanceFlags() {
        // Example: avatars on and snippets off gives 1 + (0 << 1) = 1, which is AVATAR_NO_SNIPPET.
        // Both on gives 1 + 2 = 3, AVATAR_EXPAND_SNIPPET. Snippets only gives 2,
        // SNIPPET_NO_AVATAR.
        return (BaseSettingsActivity.isAvatarsEnabled(getContext()) ? 1 : 0)
                + ((BaseSettingsActivity.isSnippetsEnabled(getContext()) ? 1 : 0) << 1);
    }

    /**
     * Empties the list and the binder map, then redraws, leaving zero rows until updateBanners
     * supplies content again.
     */
    public void refreshBanners() {
        clearBanners();
        notifyDataSetChanged();
    }

    /**
     * May create the binder before the row is ever bound, so the prefetch work can start early.
     */
    public void prefetchBannerAt(int pos) {
        getOrCreateBinder(getBannerAt(pos)).onPrefetch();
    }

    /**
     * Returns the enum ordinal. createItemView and createBannerHolder turn it back into a constant
     * with values()[viewType], so the order of the constants is part of the view-type contract.
     */
    @Override
    public int getItemViewType(int position) {
        AdsProvider adsProvider = getBannerAt(position).getCurrentProvider();
        return ItemViewType.find(appearanceFlags, adsProvider.getType(), adsProvider.getBannerType()).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(QuickActionView parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    /**
     * The cast holds because createViewHolder only produces BannerHolder subclasses.
     */
    @Override
    @Analytics
    public void onBindViewHolder(@Analytics.MultipleParams RecyclerView.ViewHolder holder, @Analytics.Param int position) {
        bindBannerHolder((BannerHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attaching a row to the window calls the binder's onAttached through showBanner.
        attachBannerHolder((BannerHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Detaching a row unbinds its binder, so a row scrolled off screen gives up its binding
        // until it is bound again.
        detachBannerHolder((BannerHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleBannerHolder((BannerHolder) holder);
    }

    /**
     * Does nothing when the banner has no binder or the binder holds no holder. Among the holders
     * in this class, only the carousel holder does work in onDetach: it unbinds its cards
     * controller.
     */
    public void refreshBannerHolder(AdvertisingBanner banner) {
        AbstractBannerBinder binder = findBinder(banner);
        if (binder != null) {
            BannerHolder holder = binder.getHolder();
            if (holder != null) {
                holder.onDetach();
            }
        }
    }

    /**
     * The parallax holder is released first because that step uses the binder map, which is
     * emptied right after. Only binders that still hold a holder are unbound.
     */
    private void clearBanners() {
        log.d("clear");
        releaseParallaxHolder();
        banners.clear();
        for (AbstractBannerBinder binder : binders.values()) {
            if (binder.getHolder() != null) {
                binder.unbind();
            }
        }
        binders.clear();
    }

    private void releaseParallaxHolder() {
        // Returns the tracked holder to its banner's binder through onHolderBound, creating the
        // binder if it is missing, and then stops tracking it.
        if (parallaxHolder != null) {
            getOrCreateBinder(parallaxHolder.banner).onHolderBound(parallaxHolder);
            parallaxHolder = null;
        }

    }

    private View inflateItemView(ItemViewType itemViewType) {
        // Inflating with a null parent means layout_* attributes on the layout's root element are
        // not applied.
        return LayoutInflater
                .from(getContext())
                .inflate(itemViewType.getItemViewResource(), null);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Throws ArrayIndexOutOfBoundsException for a view type that is not an ItemViewType
        // ordinal.
        return inflateItemView(ItemViewType.values()[viewType]);
    }

    public BannerHolder createBannerHolder(QuickActionView itemView, int viewType) {
        // The adapter passes itself as the lifecycle controller, so holder close buttons come back
        // to bind(banner).
        return ItemViewType.values()[viewType].createHolder(itemView, itemClickListener, this);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the banner's current provider, so it changes when the binder switches
        // providers.
        return banners.get(position).getCurrentProvider().getId();
    }

    @Override
    public ActionsAdapter createActionsAdapter(int position, QuickActionsRecycler quickActionsRecycler) {
        // Built for each position when quick actions are requested, so it reflects the banner's
        // state at that moment.
        log.d("create QA ActionsAdapterImpl");
        return new ActionsAdapterImpl(buildActionHolders(position), quickActionsRecycler);
    }

    /**
     * Debug builds get a debug action first. The close action is added only when the banner can be
     * closed and its binder is clickable. findBinder must return a binder here, which holds for
     * any position that has been bound or loaded through updateBanners.
     */
    private List<ActionHolder> buildActionHolders(int position) {
        List<ActionHolder> holders = new ArrayList<>();
        AdvertisingBanner banner = getBannerAt(position);
        if (BannerDebugActivity.isDebugBuild()) {
            holders.add(new ActionHolder(R.drawable.ic_keyboard_toolbar_tabs_car, createDebugClickListener(banner)));
        }
        if (banner.canBeClosed() && findBinder(banner).isClickable()) {
            View.OnClickListener closeListener = actionsFactory.createClickListener(banner);
            holders.add(new ActionHolder(R.drawable.ic_list_banner_close_contrast, closeListener));
        }
        return holders;
    }

    @NonNull
    private View.OnClickListener createDebugClickListener(AdvertisingBanner banner) {
        // Receives the live binders map, so the listener looks up the binder when it is clicked
        // rather than when it is created.
        return new DebugClickListener(banner, binders);
    }

    @Override
    public int getItemCount() {
        return getBanners().size();
    }

    private List<AdvertisingBanner> getBanners() {
        return banners;
    }

    @Analytics
    public void bindBannerHolder(@Analytics.MultipleParams BannerHolder holder, @Analytics.Param int position) {
        // Order: the base quick-action binding runs first, then parallax tracking, then the
        // banner's binder fills the holder.
        super.onBindViewHolder(holder, position);
        log.d("bindView " + position);
        attachParallaxHolder(holder);
        getOrCreateBinder(getBannerAt(position)).bind(holder);

        Context context = getContext();
        // A LinkedHashMap keeps the parameters in insertion order for the event.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("folder", String.valueOf(getFolderId()));
        params.put("nightmode", String.valueOf(getNightModeState()));
        BaseAdvertisingFragment.AdSourceFromHolderEvaluator adSourceFromHolderEvaluator = new BaseAdvertisingFragment.AdSourceFromHolderEvaluator();
        params.put("adSource", String.valueOf(adSourceFromHolderEvaluator.evaluate(holder)));
        // Each evaluator's abort() is ORed in. A single abort, or a DummyContext, suppresses the
        // whole event.
        boolean isIgnore = adSourceFromHolderEvaluator.abort();
        AdTypeFromHolderEvaluator adTypeFromHolderEvaluator = new AdTypeFromHolderEvaluator();
        params.put("type", String.valueOf(adTypeFromHolderEvaluator.evaluate(holder)));
        isIgnore = isIgnore || adTypeFromHolderEvaluator.abort();
        BaseAdvertisingFragment.DisclaimerHolderEvaluator disclaimerHolderEvaluator = new BaseAdvertisingFragment.DisclaimerHolderEvaluator();
        params.put("isDisclaimer", String.valueOf(disclaimerHolderEvaluator.evaluate(holder)));
        isIgnore = isIgnore || disclaimerHolderEvaluator.abort();
        BaseAdvertisingFragment.DisclaimerDescHolderEvaluator disclaimerDescHolderEvaluator = new BaseAdvertisingFragment.DisclaimerDescHolderEvaluator();
        params.put("isDisclaimerDesc", String.valueOf(disclaimerDescHolderEvaluator.evaluate(holder)));
        isIgnore = isIgnore || disclaimerDescHolderEvaluator.abort();
        // adIndex is the adapter position itself, unlike the dismiss and close events, which look
        // the index up in the banner list.
        params.put("adIndex", String.valueOf(position));
        if (!(context instanceof DummyContext) && !isIgnore) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Banner_View", params);
        }
    }

    @Keep
    private boolean getNightModeState() {
        return DarkThemeUtils.isDarkThemeActive(getContext());
    }

    private void attachParallaxHolder(BannerHolder holder) {
        // Example: parallax holder A is bound and tracked; parallax holder B is then bound, so A
        // goes back to its binder and B is tracked. Binding A again while it is tracked changes
        // nothing, and non-parallax holders are ignored.
        if (holder instanceof ParallaxBannerHolder
                && holder != parallaxHolder) {
            releaseParallaxHolder();
            parallaxHolder = holder;
        }
    }

    /**
     * Recycling empties the holder's extras bundle, and subclasses also drop their loaded images,
     * so a reused holder shows nothing stale.
     */
    public void recycleBannerHolder(BannerHolder holder) {
        super.onViewRecycled(holder);
        holder.clearExtras();
    }

    public void attachBannerHolder(BannerHolder holder) {
        super.onViewAttachedToWindow(holder);
        showBanner(holder.getBanner());
    }

    public void detachBannerHolder(BannerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        hideBanner(holder.getBanner());
    }

    public AdvertisingBanner getBannerAt(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return banners.get(pos);
    }
    
    @Override
    public Object getItemKey(int position) {
        // Quick-action state is keyed by the same provider id as getItemId.
        return getItemId(position);
    }

    protected void showBanner(AdvertisingBanner banner) {
        getOrCreateBinder(banner).onAttached();
    }

    protected void hideBanner(AdvertisingBanner banner) {
        getOrCreateBinder(banner).unbind();
    }

    private boolean hasSameBanners(BannersContent contentAd) {
        // Checks containment in both directions, so order and duplicates are ignored. For example,
        // [A, B] and [B, A] count as the same, and no reload happens.
        return getBanners().containsAll(contentAd.getBanners()) && contentAd.getBanners().containsAll(getBanners());
    }

    /**
     * Throws on null content. The list is rebuilt only when the set of banners differs. The
     * comparison uses the content's unfiltered banners while the list holds only unclosed ones, so
     * content that includes a closed banner never matches and is reloaded on every call.
     */
    @Analytics
    public void updateBanners(@Analytics.Param BannersContent contentAd) {
        if (contentAd == null) {
            throw new IllegalArgumentException("Invalid arguments. Ads content == null");
        }
        if (!hasSameBanners(contentAd)) {
            // Order: clear the old binders, keep only the unclosed banners, move each banner to
            // its next provider, create the binders, and only then redraw.
            clearBanners();
            List<AdvertisingBanner> banners = filterClosedBanners(new ArrayList<>(contentAd.getBanners()));
            getBanners().addAll(banners);
            advanceBanners();
            ensureBinders();
            notifyDataSetChanged();
        }

        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        InsertBannersLogEvaluator insertBannersLogEvaluator = new InsertBannersLogEvaluator();
        // The Bad_Ad_Error event is sent only when the evaluator's abort() returns false and the
        // context is not a DummyContext.
        params.put("Error", String.valueOf(insertBannersLogEvaluator.evaluate(contentAd)));
        boolean isIgnore = insertBannersLogEvaluator.abort();
        if (!(context instanceof DummyContext) && !isIgnore) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Bad_Ad_Error", params);
        }
    }

    /**
     * Runs only on a reload, right after the old binders are dropped, so the new binders start
     * from each banner's next provider.
     */
    private void advanceBanners() {
        for (AdvertisingBanner banner : banners) {
            banner.moveToNext();
        }
    }

    /**
     * Creates binders up front so that findBinder in buildActionHolders finds one even for rows
     * that have not been bound yet.
     */
    private void ensureBinders() {
        for (AdvertisingBanner banner : banners) {
            getOrCreateBinder(banner);
        }
    }


    private List<AdvertisingBanner> filterClosedBanners(List<AdvertisingBanner> banners) {
        ArrayList<AdvertisingBanner> result = new ArrayList<>();
        for (AdvertisingBanner banner : banners) {
            // Only banners whose close timestamp is 0 are kept; any nonzero timestamp marks the
            // banner as closed.
            if (banner.getCloseTimestamp() == 0L) {
                result.add(banner);
            }
        }
        return result;
    }

    private void removeBanner(AdvertisingBanner banner) {
        // The position is read before removal so notifyItemRemoved gets the old index. Throws if
        // the banner is already gone.
        int pos = indexOfBanner(banner);
        getBanners().remove(banner);
        releaseBinder(banner);
        notifyItemRemoved(pos);
    }

    private void releaseBinder(AdvertisingBanner banner) {
        // A missing binder is a no-op. A binder that still holds a holder is unbound before it
        // leaves the map.
        AbstractBannerBinder binder = binders.get(banner);
        if (binder != null) {
            if (binder.getHolder() != null) {
                binder.unbind();
            }
            binders.remove(banner);
        }
    }

    @Nullable
    private AbstractBannerBinder findBinder(AdvertisingBanner banner) {
        return binders.get(banner);
    }

    private AbstractBannerBinder getOrCreateBinder(AdvertisingBanner banner) {
        AbstractBannerBinder binder = binders.get(banner);
        if (binder == null) {
            binder = createBinder(banner);
            binders.put(banner, binder);
        }
        // The current enabled flag is pushed on every lookup, so an edit-mode change reaches each
        // binder the next time that binder is looked up.
        binder.setEnabled(isEnabled());
        return binder;
    }

    protected AbstractBannerBinder createBinder(final AdvertisingBanner banner) {
        // The binder is given the location type of the banner's content along with the context and
        // the possibly null activity.
        BannerArbiterBinder binder = new BannerArbiterBinder(getContext(), activityRef.get(), banner, banner.getBannersContent().getLocation().getType());
        binder.setProviderSwitchListener(this);
        // when loading fails, listeners are notified and the banner is removed from the list
        binder.setAdLoadCompleteListener(new OnAdLoadCompleteListener() {
            @Override
            public void onAdLoadSuccess() {
                // do nothing
            }

            @Override
            public void onAdLoadFailed() {
                // Posted so that the removal and its notify calls run on the main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The banner may already have been removed or cleared before this runs.
                        // Without this check, indexOfBanner would throw.
                        if (!BannersAdapter.this.banners.contains(banner)) {
                            return;
                        }
                        int pos = indexOfBanner(banner);
                        for (BannersListener listener : listeners) {
                            // Listeners receive the position the banner has before it is removed.
                            listener.onBannerReady(banner, pos);
                        }
                        removeBanner(banner);
                    }
                });
            }
        });
        return binder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    @Analytics
    public void onBannerDismiss(@Analytics.MultipleParams AdvertisingBanner banner) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Close"));
        params.put("folder", String.valueOf(getFolderId()));
        params.put("nightmode", String.valueOf(getNightModeState()));
        BaseAdvertisingFragment.AdSourceFromBannerEvaluator adSourceFromBannerEvaluator = new BaseAdvertisingFragment.AdSourceFromBannerEvaluator();
        params.put("adSource", String.valueOf(adSourceFromBannerEvaluator.evaluate(banner)));
        boolean isIgnore = adSourceFromBannerEvaluator.abort();
        AdIndexEvaluator adIndexEvaluator = new AdIndexEvaluator(getBanners());
        params.put("adIndex", String.valueOf(adIndexEvaluator.evaluate(banner)));
        isIgnore = isIgnore || adIndexEvaluator.abort();
        AdTypeFromBannerEvaluator adTypeFromBannerEvaluator = new AdTypeFromBannerEvaluator();
        params.put("type", String.valueOf(adTypeFromBannerEvaluator.evaluate(banner)));
        isIgnore = isIgnore || adTypeFromBannerEvaluator.abort();
        if (!(context instanceof DummyContext) && !isIgnore) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Banner_Action", params);
        }

        removeBanner(banner);
    }

    /**
     * Reached from the parallax close button. It logs a "CloseAlt" action, removes the banner, and
     * then reports a close for the banner's current provider to the ads manager tracker for its
     * location type.
     */
    @Override
    @Analytics
    public void bind(@Analytics.MultipleParams AdvertisingBanner banner) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("CloseAlt"));
        params.put("folder", String.valueOf(getFolderId()));
        params.put("nightmode", String.valueOf(getNightModeState()));
        BaseAdvertisingFragment.AdSourceFromBannerEvaluator adSourceFromBannerEvaluator = new BaseAdvertisingFragment.AdSourceFromBannerEvaluator();
        params.put("adSource", String.valueOf(adSourceFromBannerEvaluator.evaluate(banner)));
        boolean isIgnore = adSourceFromBannerEvaluator.abort();
        AdIndexEvaluator adIndexEvaluator = new AdIndexEvaluator(getBanners());
        params.put("adIndex", String.valueOf(adIndexEvaluator.evaluate(banner)));
        isIgnore = isIgnore || adIndexEvaluator.abort();
        AdTypeFromBannerEvaluator adTypeFromBannerEvaluator = new AdTypeFromBannerEvaluator();
        params.put("type", String.valueOf(adTypeFromBannerEvaluator.evaluate(banner)));
        isIgnore = isIgnore || adTypeFromBannerEvaluator.abort();
        if (!(context instanceof DummyContext) && !isIgnore) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Banner_Action", params);
        }
        // Removal comes before tracking, so a banner missing from the list throws here and no
        // close is tracked.
        removeBanner(banner);

        getAdsManager().createLocationTracker(banner.getBannersContent().getLocation().getType())
                .withModels(new TrackModel[]{banner.getCurrentProvider()})
                .trackClose();
    }

    private AdsManager getAdsManager() {
        return CommonDataManager.getInstance(getContext()).getAdsManager();
    }

    @Override
    public void onEditModeStateChanged(boolean isOnSelectMode, boolean oldSelectMode) {
        // Binders are disabled while rows are selectable and enabled again when select mode ends.
        setEnabled(!isOnSelectMode);
    }

    @Override
    public void onReset() {
        // An adapter reset clears all banners and binders.
        refreshBanners();
    }

    @Override
    public void onSetup(BannersContent content) {
        updateBanners(content);
    }

    @Override
    public void onSetupBannerActionsFactory(BannerActionsFactory factory) {
        setActionsFactory(factory);
    }

    @Override
    public void onSetupItemClick(OnBannerItemClickListener<BannerHolder, TrackAction> onBannerClickListener) {
        setItemClickListener(onBannerClickListener);
    }

    @Override
    public void onMailItemsAppeared() {
        log.d("OnMailItemsAppeared");
        // Rebinds every row, which also sends the bind analytics event again for each visible
        // banner.
        notifyDataSetChanged();
    }

    /**
     * The position is computed immediately, so this throws if the banner is absent. The notify is
     * posted, and the bounds check runs later against the list size at that time, because the list
     * may have shrunk in between.
     */
    @Override
    public void onProviderSwitch(BannerArbiterBinder binder) {
        final int position = indexOfBanner(binder.getBanner());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (position < getItemCount()) {
                    notifyItemChanged(position);
                }
            }
        });
    }

    public void addListener(@NonNull BannersListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BannersListener listener) {
        listeners.remove(listener);
    }

    /**
     * Logs a "goSubscribe" action without an ad type parameter, then starts the subscriptions
     * screen from the adapter's context.
     */
    @Analytics
    private void openSubscriptions(@Analytics.MultipleParams AdvertisingBanner banner) {
        Context context = getContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("goSubscribe"));
        params.put("folder", String.valueOf(getFolderId()));
        params.put("nightmode", String.valueOf(getNightModeState()));
        BaseAdvertisingFragment.AdSourceFromBannerEvaluator adSourceFromBannerEvaluator = new BaseAdvertisingFragment.AdSourceFromBannerEvaluator();
        params.put("adSource", String.valueOf(adSourceFromBannerEvaluator.evaluate(banner)));
        boolean isIgnore = adSourceFromBannerEvaluator.abort();
        AdIndexEvaluator adIndexEvaluator = new AdIndexEvaluator(getBanners());
        params.put("adIndex", String.valueOf(adIndexEvaluator.evaluate(banner)));
        isIgnore = isIgnore || adIndexEvaluator.abort();
        if (!(context instanceof DummyContext) && !isIgnore) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageList_Banner_Action", params);
        }
        Intent intent = new Intent(getContext(), SubscriptionsActivity.class);
        getContext().startActivity(intent);
    }

    @Keep
    private long getFolderId() {
        return folderId;
    }

    /**
     * Opens the banner debug screen with the binder's ad tag only when a binder exists and can
     * show a placeholder; otherwise it shows a short toast.
     */
    private static class DebugClickListener implements View.OnClickListener {
        private final AdvertisingBanner banner;
        private final Map<AdvertisingBanner, AbstractBannerBinder> binders;

        DebugClickListener(AdvertisingBanner banner, Map<AdvertisingBanner, AbstractBannerBinder> binders) {
            this.banner = banner;
            this.binders = binders;
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            Intent intent = new Intent(v.getContext(), BannerDebugActivity.class);
            AbstractBannerBinder binder = binders.get(banner);
            if (binder != null && binder.canShowPlaceholder()) {
                intent.putExtra("extra_info", binder.getAdTag());
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Ads not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Order on click: collapse the open quick-action row, log and open subscriptions, then remove
     * the banner from the list.
     */
    private class GoToSubscriptionsAction implements View.OnClickListener {

        BannersAdapter outer;
        private AdvertisingBanner banner;

        @Override
        public void onClick(View v) {
            outer.closeOpenItem();
            outer.openSubscriptions(banner);
            outer.removeBanner(banner);
        }
    }

    /**
     * Base holder for every banner row. It carries its banner, a swipe position and offset, an
     * extras bundle that is cleared on recycle, and the lifecycle controller used by close
     * buttons.
     */
    public static class BannerHolder extends QaHolder implements View.OnClickListener, RelativePositionViewHolder {

        final OnBannerItemClickListener<BannerHolder, TrackAction> clickListener;
        /**
         * Set through setPosition and returned by getRelativePosition.
         */
        int swipePosition;
        int swipeOffset;
        private final BannerLifecycleController lifecycleController;
        AdvertisingBanner banner;

        /**
         * Per-holder scratch data, emptied on each recycle through clearExtras.
         */
        private final Bundle extras = new Bundle();

        public BannerHolder(ViewGroup root,
                            OnBannerItemClickListener<BannerHolder, TrackAction> clickListener,
                            BannerLifecycleController lifecycleController) {
            super(root);
            this.clickListener = clickListener;
            this.lifecycleController = lifecycleController;
            // bindViews runs inside this constructor, before subclass constructor bodies. Subclass
            // fields it assigns must therefore have no initializers, which would run later and
            // overwrite them. Values assigned after super(), such as marginFactor, are not yet set
            // when bindViews runs.
            bindViews();
        }

        protected void bindViews() {
        }

        /**
         * Unlike StaticBannerHolder.onBannerClick, this does not check clickListener for null.
         */
        @Override
        public void onClick(View v) {
            TrackAction trackAction = new TrackAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
            clickListener.onBannerItemClick(this, trackAction);
        }

        public int getRelativePosition() {
            return swipePosition;
        }

        @Override
        public void setPosition(int position) {
            this.swipePosition = position;
        }

        @Override
        public void updatePosition(int offset) {
            swipeOffset = offset;
        }

        /**
         * The swipe is logged after the base class has handled the row opening.
         */
        @Override
        public void onOpened() {
            super.onOpened();
            logSwipe(this);
        }

        @Analytics
        private void logSwipe(@Analytics.Param BannerHolder bannerHolder) {
            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Action", String.valueOf("Swipe"));
            BaseAdvertisingFragment.AdSourceFromBannerEvaluator adSourceFromBannerEvaluator = new BaseAdvertisingFragment.AdSourceFromBannerEvaluator();
            params.put("adSource", String.valueOf(adSourceFromBannerEvaluator.evaluate(getBanner())));
            boolean isIgnore = adSourceFromBannerEvaluator.abort();
            AdTypeFromBannerEvaluator adTypeFromBannerEvaluator = new AdTypeFromBannerEvaluator();
            params.put("type", String.valueOf(adTypeFromBannerEvaluator.evaluate(getBanner())));
            isIgnore = isIgnore || adTypeFromBannerEvaluator.abort();
            params.put("nightmode", String.valueOf(getNightModeState()));
            // This index evaluator takes the holder rather than the banner, unlike the adapter's
            // AdIndexEvaluator, which looks the banner up in the list.
            BaseAdvertisingFragment.AdIndexEvaluator adIndexEvaluator = new BaseAdvertisingFragment.AdIndexEvaluator();
            params.put("adIndex", String.valueOf(adIndexEvaluator.evaluate(bannerHolder)));
            isIgnore = isIgnore || adIndexEvaluator.abort();
            // Suppressed in a DummyContext or when any evaluator's abort() returns true.
            if (!(context instanceof DummyContext) && !isIgnore) {
                AnalyticsLogger.getEventLogger(context)
                        .logEvent("MessageList_Banner_Action", params);
            }
        }

        @Keep
        private boolean getNightModeState() {
            return DarkThemeUtils.isDarkThemeActive(getContext());
        }

        public AdvertisingBanner getBanner() {
            return banner;
        }

        public Bundle getExtras() {
            return extras;
        }


        protected BannerLifecycleController getLifecycleController() {
            return lifecycleController;
        }

        public void clearExtras() {
            extras.clear();
        }

        /**
         * Hook called by refreshBannerHolder; empty in the base class.
         */
        public void onDetach() {
        }

    }

    /**
     * Text row layout with an install button, progress views, an optional unified native ad view
     * and an ad choices container. The whole root view is clickable.
     */
    public static class StaticBannerHolder extends BannerHolder
            implements BannerLoadProgressResolver {
        public ViewGroup itemRoot;
        public View baseView;
        public TextView subjectView;
        public TextView snippetView;
        public Button installButton;
        public ProgressBar progressBar;
        public TextView progressText;
        public TextView adLabel;
        public UnifiedNativeAdView adView;
        public FrameLayout adChoicesContainer;

        /**
         * Both values come from the ItemViewType that created the holder. For example,
         * SNIPPET_NO_AVATAR passes 2 snippet lines and margin factor 1.
         */
        private final int marginFactor;
        private final int snippetLinesCount;

        public StaticBannerHolder(ViewGroup ad,
                                  OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                  BannerLifecycleController lifecycleController,
                                  int marginFactor,
                                  int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController);
            this.marginFactor = marginFactor;
            this.snippetLinesCount = snippetLinesCount;

            ad.setOnClickListener(this);
        }

        @Override
        protected void bindViews() {
            itemRoot = ((ViewGroup) itemView.findViewById(R.id.item_root));
            baseView = itemView.findViewById(R.id.item_view_base_internal);

            subjectView = ((TextView) itemView.findViewById(R.id.subject));
            snippetView = ((TextView) itemView.findViewById(R.id.snippet));
            installButton = ((Button) itemView.findViewById(R.id.install));
            progressBar = ((ProgressBar) itemView.findViewById(R.id.progress_bar));
            progressText = ((TextView) itemView.findViewById(R.id.progress_text));
            adLabel = ((TextView) itemView.findViewById(R.id.google_ad_label));
            adView = ((UnifiedNativeAdView) itemView.findViewById(R.id.google_unified_native_ad));
            adChoicesContainer = ((FrameLayout) itemView.findViewById(R.id.ad_choices_container));
        }

        public void onBannerClick() {
            if (clickListener != null) {
                TrackAction trackAction = new TrackAction(getBanner().getCurrentProvider(), ActionType.ON_BANNER_CLICK);
                clickListener.onBannerItemClick(this, trackAction);
            }
        }

        /**
         * While loading, only the progress views show. The text, button and label keep their space
         * as INVISIBLE, but the native ad view takes no space.
         */
        @Override
        public void showProgress() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            subjectView.setVisibility(View.INVISIBLE);
            snippetView.setVisibility(View.INVISIBLE);
            installButton.setVisibility(View.INVISIBLE);
            adLabel.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.GONE);
        }

        /**
         * After loading, the text and install button show, while the ad label and native ad view
         * stay GONE.
         */
        @Override
        public void hideProgress() {
            progressText.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            subjectView.setVisibility(View.VISIBLE);
            snippetView.setVisibility(View.VISIBLE);
            installButton.setVisibility(View.VISIBLE);
            adLabel.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        public View getBaseView() {
            return baseView;
        }

        public int getSnippetLinesCount() {
            return snippetLinesCount;
        }

        public int getMarginFactor() {
            return marginFactor;
        }
    }

    /**
     * Adds a label view that follows the progress state: hidden while loading and shown
     * afterwards.
     */
    public static class BannerWithAdLabel extends StaticBannerHolder {

        public TextView adLabelView;

        public BannerWithAdLabel(ViewGroup ad,
                                 OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                 BannerLifecycleController lifecycleController,
                                 int marginFactor,
                                 int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adLabelView = (TextView) itemView.findViewById(R.id.label);
        }

        @Override
        public void hideProgress() {
            super.hideProgress();
            adLabelView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showProgress() {
            super.showProgress();
            adLabelView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds a rounded avatar image that is hidden while loading and whose drawable is dropped on
     * recycle.
     */
    public static class AvatarHolder extends BannerWithAdLabel {

        public RoundedImageView avatarCheckbox;

        public AvatarHolder(ViewGroup ad,
                            OnBannerItemClickListener onBannerItemClickListener,
                            BannerLifecycleController lifecycleController,
                            int marginFactor,
                            int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            avatarCheckbox = ((RoundedImageView) itemView.findViewById(R.id.checkbox));
            avatarCheckbox.enableRoundedCorners();
        }

        @Override
        public void showProgress() {
            super.showProgress();
            avatarCheckbox.setVisibility(View.INVISIBLE);
        }

        @Override
        public void hideProgress() {
            super.hideProgress();
            avatarCheckbox.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            avatarCheckbox.setImageDrawable(null);
        }
    }

    /**
     * Extends BannerHolder directly, not StaticBannerHolder, so it has no root click listener or
     * progress methods from that class. Its close button goes to the lifecycle controller.
     */
    public static class ParallaxBannerHolder extends BannerHolder {

        ParallaxView parallaxView;
        ImageView parallaxImage;
        TextView progressText;
        View progressView;
        View closeButton;

        ParallaxBannerHolder(ViewGroup ad,
                             OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                             BannerLifecycleController lifecycleController) {
            super(ad, onBannerItemClickListener, lifecycleController);
        }


        @Override
        protected void bindViews() {
            super.bindViews();
            parallaxImage = (ImageView) itemView.findViewById(R.id.parallax_image);
            progressText = (TextView) itemView.findViewById(R.id.progress_text);
            parallaxView = (ParallaxView) itemView.findViewById(R.id.parallax_view);
            progressView = itemView.findViewById(R.id.parallax_progress);
            closeButton = itemView.findViewById(R.id.close_button);
            bindCloseButton();
        }

        private void bindCloseButton() {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The banner is read when the button is clicked, so it is the holder's banner
                    // at that moment.
                    getLifecycleController().bind(banner);
                }
            });
        }
    }

    /**
     * Adds an ad body container, an image and an error text to the static row. Subclasses set up
     * the provider-specific views.
     */
    public abstract static class BigBannerHolder extends StaticBannerHolder {

        RelativeLayout adBodyContainer;
        TextView errorText;
        ImageView adImage;

        public BigBannerHolder(ViewGroup ad,
                               OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                               BannerLifecycleController lifecycleController,
                               int marginFactor,
                               int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adBodyContainer = ((RelativeLayout) itemView.findViewById(R.id.ad_body_container));
            adImage = ((ImageView) itemView.findViewById(R.id.ad_image));
            errorText = ((TextView) itemView.findViewById(R.id.error_text));
        }

        public TextView getErrorText() {
            return errorText;
        }

        public ImageView getAdImage() {
            return adImage;
        }

        public RelativeLayout getAdBodyContainer() {
            return adBodyContainer;
        }
    }

    public static class GoogleBigBannerHolder extends BigBannerHolder {

        RoundedImageView adIcon;
        RatingBar socialRating;
        TextView voteNumber;
        TextView appType;
        TextView additionalInfo;
        TextView ageRestriction;
        MediaView adMedia;

        public GoogleBigBannerHolder(ViewGroup ad,
                                     OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                     BannerLifecycleController lifecycleController,
                                     int marginFactor,
                                     int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adIcon = ((RoundedImageView) itemView.findViewById(R.id.ad_icon));
            socialRating = ((RatingBar) itemView.findViewById(R.id.ad_social_rating));
            voteNumber = ((TextView) itemView.findViewById(R.id.vote_number));
            appType = ((TextView) itemView.findViewById(R.id.app_type));
            additionalInfo = ((TextView) itemView.findViewById(R.id.additional_info));
            ageRestriction = ((TextView) itemView.findViewById(R.id.age_restriction));
            adMedia = ((MediaView) itemView.findViewById(R.id.ad_media));
            adIcon.enableRoundedCorners();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        /**
         * Only the progress views change here; the rest of the content stays visible, and
         * bringToFront draws the progress views above it.
         */
        @Override
        public void showProgress() {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
            progressText.bringToFront();
        }

        @Override
        public void hideProgress() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Drops the icon and main image so a recycled holder does not show a previous ad's
         * pictures.
         */
        @Override
        public void clearExtras() {
            super.clearExtras();
            adIcon.setImageDrawable(null);
            adImage.setImageDrawable(null);
        }
    }

    public static class FacebookBigBannerHolder extends BigBannerHolder {

        RoundedImageView adIcon;
        ImageView adImage2;
        TextView socialContext;
        public TextView adTitle;

        public FacebookBigBannerHolder(ViewGroup ad,
                                       OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                       BannerLifecycleController lifecycleController,
                                       int marginFactor,
                                       int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adIcon = ((RoundedImageView) itemView.findViewById(R.id.ad_icon));
            // Looks up the same view id as the inherited adImage, so both fields refer to the same
            // view.
            adImage2 = ((ImageView) itemView.findViewById(R.id.ad_image));
            socialContext = ((TextView) itemView.findViewById(R.id.ad_social_context));
            adTitle = ((TextView) itemView.findViewById(R.id.ad_title));
            adIcon.enableRoundedCorners();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        @Override
        public void showProgress() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            adIcon.setImageDrawable(null);
            adImage2.setImageDrawable(null);
        }
    }

    /**
     * Large row with icon, app type, rating, vote count, age restriction and extra info views.
     */
    public static class RbServerBigBannerHolder extends BigBannerHolder {

        RoundedImageView adIcon;
        TextView appType;
        TextView additionalInfo;
        TextView ageRestriction;
        RatingBar socialRating;
        TextView voteNumber;

        public RbServerBigBannerHolder(ViewGroup ad,
                                       OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                       BannerLifecycleController lifecycleController,
                                       int marginFactor,
                                       int snippetLinesCount) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adIcon = ((RoundedImageView) itemView.findViewById(R.id.ad_icon));
            additionalInfo = ((TextView) itemView.findViewById(R.id.additional_info));
            ageRestriction = ((TextView) itemView.findViewById(R.id.age_restriction));
            appType = ((TextView) itemView.findViewById(R.id.app_type));
            socialRating = ((RatingBar) itemView.findViewById(R.id.ad_social_rating));
            voteNumber = ((TextView) itemView.findViewById(R.id.vote_number));
            adIcon.enableRoundedCorners();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        @Override
        public void showProgress() {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            adImage.setImageDrawable(null);
            adIcon.setImageDrawable(null);
        }
    }

    /**
     * Carousel row whose cards are shown by a cards controller. The holder is bound to the
     * controller in its constructor and unbound from it in onDetach.
     */
    public static class RbServerCarouselBannerHolder extends StaticBannerHolder {

        RoundedImageView adIcon;
        RatingBar socialRating;
        RelativeLayout cardsContent;
        CardsRecyclerView cardsView;
        Button ageRestrictionLabel;
        Button disclaimerButton;
        ImageView closeButton;
        RelativeLayout disclaimerDialog;
        TextView disclaimerDescription;
        ImageView disclaimerCloseButton;
        RelativeLayout adBodyContainer;
        private final RbCarouselCardsViewController cardsController;

        public RbServerCarouselBannerHolder(ViewGroup ad,
                                            OnBannerItemClickListener<BannerHolder, TrackAction> onBannerItemClickListener,
                                            BannerLifecycleController lifecycleController,
                                            int marginFactor,
                                            int snippetLinesCount,
                                            RbCarouselCardsViewController cardsController) {
            super(ad, onBannerItemClickListener, lifecycleController, marginFactor, snippetLinesCount);
            this.cardsController = cardsController;
            // Runs after bindViews has already finished inside super(), so the controller sees a
            // holder whose views are set.
            this.cardsController.bindHolder(this);
        }

        @Override
        protected void bindViews() {
            super.bindViews();
            adIcon = ((RoundedImageView) itemView.findViewById(R.id.ad_icon));
            socialRating = ((RatingBar) itemView.findViewById(R.id.ad_social_rating));
            cardsContent = ((RelativeLayout) itemView.findViewById(R.id.carousel_cards_content));
            cardsView = ((CardsRecyclerView) itemView.findViewById(R.id.carousel_cards_lv));
            ageRestrictionLabel = ((Button) itemView.findViewById(R.id.age_restriction_label));
            disclaimerButton = ((Button) itemView.findViewById(R.id.disclaimer_button));
            closeButton = ((ImageView) itemView.findViewById(R.id.close_button));
            disclaimerDialog = ((RelativeLayout) itemView.findViewById(R.id.disclaimer_dialog_view));
            disclaimerDescription = ((TextView) disclaimerDialog.findViewById(R.id.disclaimer_description));
            disclaimerCloseButton = ((ImageView) disclaimerDialog.findViewById(R.id.disclaimer_view_close_btn));
            adBodyContainer = ((RelativeLayout) itemView.findViewById(R.id.ad_body_container));
            ageRestrictionLabel.setClickable(true);
            disclaimerDialog.setClickable(true);
            bindDisclaimerClose();
            adIcon.enableRoundedCorners();
        }

        @Override
        public View getBaseView() {
            return baseView;
        }

        @Override
        public void showProgress() {
            // Hides the base view while loading but keeps its space as INVISIBLE.
            baseView.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideProgress() {
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            baseView.setVisibility(View.VISIBLE);
        }

        @Override
        public void clearExtras() {
            super.clearExtras();
            adIcon.setImageDrawable(null);
        }

        @Override
        public void onDetach() {
            cardsController.unbindHolder(this);
        }

        /**
         * Delegates to the controller with the card click and card load callbacks.
         */
        public void loadCards(List<AdsCard> cardList, OnItemClickListener<AdsCard> cardClick, OnAdLoadCompleteListener cardLoad) {
            cardsController.showCards(cardList, cardClick, cardLoad);
        }

        public RelativeLayout getCardsContent() {
            return cardsContent;
        }

        public RelativeLayout getAdBodyContainer() {
            return adBodyContainer;
        }

        private void bindDisclaimerClose() {
            disclaimerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides only the disclaimer panel; the rest of the row is unchanged.
                    disclaimerDialog.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Row layouts and their holder factories. Ordinals are the RecyclerView view types. The first
     * four constants are ordered so that an ordinal equals appearanceFlags. Constructor arguments
     * are (snippet line count, margin factor).
     */
    enum ItemViewType {

        /**
         * Flags 0: no avatar, no snippet.
         */
        NO_AVATAR (1, 0) {
            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new BannerWithAdLabel(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner;
            }

        },

        /**
         * Flags 1: avatar, single snippet line.
         */
        AVATAR_NO_SNIPPET (1, 0) {
            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new AvatarHolder(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_avatars;
            }

        },

        /**
         * Flags 2: snippets without avatar, using 2 snippet lines and margin factor 1.
         */
        SNIPPET_NO_AVATAR (2, 1) {
            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new BannerWithAdLabel(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets;
            }

        },

        /**
         * Flags 3: avatar with expanded snippets.
         */
        AVATAR_EXPAND_SNIPPET (2, 1) {
            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new AvatarHolder(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.mail_list_banner_snippets_avatars;
            }

        },

        /**
         * Uses the no-argument constructor, so both values are 0.
         */
        RB_SERVER_BIG_BANNER () {

            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new RbServerBigBannerHolder(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.mytarget_email_list_big_banner;
            }
        },

        RB_SERVER_CAROUSEL_BANNER () {

            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new RbServerCarouselBannerHolder(root, onBannerItemClickListener, lifecycleController,
                        mMarginFactor, mSnippetLinesCount,
                        RbCarouselCardsViewController.createInstance(root.getContext()));
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.rb_carousel_banner;
            }
        },

        /**
         * Returns a ParallaxBannerHolder, which is not a StaticBannerHolder, so this override
         * widens its declared return type to BannerHolder.
         */
        RB_SERVER_PARALLAX_BANNER() {

            @Override
            BannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new ParallaxBannerHolder(root, onBannerItemClickListener, lifecycleController);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.parallax_email_list_banner;
            }

        },

        FACEBOOK_BIG_BANNER() {

            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new FacebookBigBannerHolder(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            @LayoutRes
            int getItemViewResource() {
                return R.layout.facebook_email_list_big_banner;
            }
        },

        GOOGLE_BIG_BANNER() {

            @Override
            StaticBannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController) {
                return new GoogleBigBannerHolder(root, onBannerItemClickListener, lifecycleController, mMarginFactor, mSnippetLinesCount);
            }

            @Override
            int getItemViewResource() {
                return R.layout.google_email_list_big_banner;
            }
        };

        /**
         * The numeric constants match the literal constructor arguments above. Only
         * DEFAULT_MARGIN_FACTOR is referenced in this code, and it is used for both values.
         */
        static final int DEFAULT_MARGIN_FACTOR = 0;
        static final int EXPAND_MARGIN_FACTOR = 1;
        static final int EXPAND_SNIPPET_LINES_COUNT = 2;
        static final int SIMPLE_SNIPPET_LINES_COUNT = 1;

        protected int mSnippetLinesCount;
        protected int mMarginFactor;

        /**
         * An enum constructor can read this static field only because it is a compile-time
         * constant.
         */
        ItemViewType() {
            this(DEFAULT_MARGIN_FACTOR, DEFAULT_MARGIN_FACTOR);
        }

        ItemViewType(int snippetLinesCount, int marginFactor) {
            mSnippetLinesCount = snippetLinesCount;
            mMarginFactor = marginFactor;
        }

        /**
         * The provider type wins. Big and carousel types map to fixed layouts, and RB_SERVER maps
         * to parallax only for PARALLAX banners. Anything else falls back to the appearance flags.
         * Example: RB_SERVER with a non-parallax banner type and flags 2 gives SNIPPET_NO_AVATAR.
         */
        public static ItemViewType find(int appearanceFlags, AdsProvider.Type type, AdsProvider.BannerType bannerType) {
            switch (type) {
                case RB_SERVER_BIG:
                case MY_TARGET_BIG:
                    return ItemViewType.RB_SERVER_BIG_BANNER;
                case FACEBOOK_BIG:
                    return ItemViewType.FACEBOOK_BIG_BANNER;
                case GOOGLE_BIG:
                    return ItemViewType.GOOGLE_BIG_BANNER;
                case RB_SERVER_CAROUSEL:
                    return ItemViewType.RB_SERVER_CAROUSEL_BANNER;
                case RB_SERVER:
                    if(bannerType == AdsProvider.BannerType.PARALLAX) {
                        return ItemViewType.RB_SERVER_PARALLAX_BANNER;
                    }else {
                        break;
                    }
                default:
                    break;
            }
                return values()[appearanceFlags];
        }

        abstract BannerHolder createHolder(ViewGroup root, OnBannerItemClickListener onBannerItemClickListener, BannerLifecycleController lifecycleController);

        @LayoutRes
        abstract int getItemViewResource();

    }

    /**
     * Reports the banner's index in the live list it was given, or "-1" when the banner is not
     * there.
     */
    static class AdIndexEvaluator implements LogEvaluator<AdvertisingBanner> {

        private final List<AdvertisingBanner> banners;

        AdIndexEvaluator(List<AdvertisingBanner> banners) {
            this.banners = banners;
        }

        @Override
        public String evaluate(AdvertisingBanner volatileData) {
            return String.valueOf(banners.indexOf(volatileData));
        }

        public boolean isSkipped() {
            return false;
        }
    }

    /**
     * evaluate always returns the same fixed string. Any non-null content marks it as logged,
     * after which isSkipped returns true.
     */
    static class InsertBannersLogEvaluator implements LogEvaluator<AdvertisingContent> {

        private boolean contentLogged;

        @Override
        public String evaluate(AdvertisingContent volatileData) {
            if (volatileData != null) {
                contentLogged = true;
            }
            return "Insert_In_Messages_List";
        }

        public boolean isSkipped() {
            return contentLogged;
        }
    }

    /**
     * Called with the banner and its position just before the banner is removed after its ad fails
     * to load.
     */
    public interface BannersListener {
        void onBannerReady(AdvertisingBanner banner, int position);
    }
}
