/*
 * Combines the mail list adapter with a banner adapter, an optional meta-thread adapter and any
 * extra configured adapters into one RecyclerView adapter whose rows are laid out by a
 * MailsListPositionsConverter. The mail adapter reaches the converter through its id decorator;
 * banners are placed at strategy index 1 once settings arrive, meta-threads at index 2, and extra
 * configurations from index 3 up. A shared AdapterEventsService carries setup, visibility,
 * edit-mode and quick-action events between the children. Setup and meta-thread callbacks clear
 * and rebuild the converter's mixed positions, and setup also sends an analytics event describing
 * how ads were placed.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.AdvertisingSettings;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.ui.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BannersAdapterWrapper")
public class BannersAdapterWrapper extends AbstractCompositeAdapter<AdapterEventsService>
        implements AdapterEventsService.OnMetaThreadsReadyListener, AdapterEventsService.OnSetupListener,
        BannersAdapter.BannersListener {

    private static final Log LOG = Log.getLog(BannersAdapterWrapper.class);

    /**
     * Set through setMailAdapter. It supplies the context used for analytics and for
     * getHostContext.
     */
    private BaseMailMessagesAdapter<?, ?> mailAdapter;
    private BannersAdapter bannersAdapter;
    /**
     * Null when no meta-thread adapter was passed, in which case onMetaThreadsReady does nothing.
     */
    @Nullable
    private MetaThreadsAdapter metaThreadsAdapter;
    /**
     * Holds the latest first and last visible rows reported through the events service;
     * onBannerReady reads it.
     */
    private final VisibilityProvider visibilityProvider = new VisibilityProvider();

    /**
     * Shared with the converter at strategy index 2. onMetaThreadsReady updates its positions and
     * threshold before each rebuild.
     */
    @NonNull
    private MetaThreadStrategy metaThreadStrategy = new MetaThreadStrategy();

    /**
     * Returns the superclass's converter, cast to MailsListPositionsConverter.
     */
    @Override
    protected ListPositionsConverter getPositionsConverter() {
        return getMailsPositionsConverter();
    }

    /**
     * Every public constructor ends here. Stable ids follow the mail adapter's setting, the mail
     * adapter is registered with the events service, and positions are rebuilt once. The banner
     * and meta-thread setters in the calling constructors run after this first rebuild.
     */
    private BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                  ListPositionsConverter converter,
                                  RecyclerView.Adapter<? extends RelativePositionViewHolder>... adapters) {
        super(converter, new AdapterEventsService(), adapters);
        setHasStableIds(adapter.hasStableIds());
        setMailAdapter(adapter);
        getMailsPositionsConverter().rebuildAll();
    }

    /**
     * Takes the mail adapter plus extra configurations only. It delegates through the idDecorator
     * form, so configuration strategies start at index 3 and a default PositionInfoFactory is
     * used.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 AdapterConfiguration... adapters) {
        this(adapter, createIdDecorator(adapter), adapters);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 BannersAdapter bannersAdapter,
                                 MetaThreadsAdapter metaThreadsAdapter,
                                 AdapterConfiguration... adapters) {
        this(adapter, createIdDecorator(adapter), bannersAdapter, metaThreadsAdapter, adapters);
    }

    /**
     * Builds the child list in the order mail, banners, meta-threads, configurations. It then
     * registers the banner and meta-thread adapters with the events service.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 BannersAdapter bannersAdapter,
                                 MetaThreadsAdapter metaThreadsAdapter,
                                 PositionInfoFactory factory,
                                 AdapterConfiguration... adapters) {
        this(adapter, createPositionsConverter(createIdDecorator(adapter), adapters, factory),
                collectAdapters(adapter, bannersAdapter, metaThreadsAdapter, adapters));
        setBannersAdapter(bannersAdapter);
        setMetaThreadsAdapter(metaThreadsAdapter);
    }

    /**
     * Same as the previous form, except that the caller supplies the id decorator for the mail
     * rows instead of the default one from createIdDecorator.
     */
    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 StrategyPositionConverter.AdapterCustomIdDecorator idDecorator,
                                 BannersAdapter bannersAdapter,
                                 MetaThreadsAdapter metaThreadsAdapter,
                                 PositionInfoFactory factory,
                                 AdapterConfiguration... adapters) {
        this(adapter, createPositionsConverter(idDecorator, adapters, factory),
                collectAdapters(adapter, bannersAdapter, metaThreadsAdapter, adapters));
        setBannersAdapter(bannersAdapter);
        setMetaThreadsAdapter(metaThreadsAdapter);
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 StrategyPositionConverter.AdapterCustomIdDecorator idDecorator,
                                 AdapterConfiguration... adapters) {
        this(adapter, createPositionsConverter(idDecorator, adapters, new PositionInfoFactory()),
                collectAdapters(adapter, adapters));
    }

    public BannersAdapterWrapper(BaseMailMessagesAdapter<?, ?> adapter,
                                 StrategyPositionConverter.AdapterCustomIdDecorator idDecorator,
                                 BannersAdapter bannersAdapter,
                                 MetaThreadsAdapter metaThreadsAdapter,
                                 AdapterConfiguration... adapters) {
        this(adapter, createPositionsConverter(idDecorator, adapters, new PositionInfoFactory()),
                collectAdapters(adapter, bannersAdapter, metaThreadsAdapter, adapters));
        setBannersAdapter(bannersAdapter);
        setMetaThreadsAdapter(metaThreadsAdapter);
    }

    /**
     * When an events service exists, the adapter must implement QuickActionsAdapter and
     * OnEditModeStateChangedListener, or the casts throw ClassCastException. Its quick-action open
     * changes are then forwarded through a ServiceQaOpenNotifier.
     */
    public void setMailAdapter(BaseMailMessagesAdapter<?, ?> mailAdapter) {
        this.mailAdapter = mailAdapter;
        AdapterEventsService extraData = getExtraData();
        if (extraData != null) {
            extraData.addQuickActionsAdapter((QuickActionsAdapter) mailAdapter);
            extraData.addEditModeListener((AdapterEventsService.OnEditModeStateChangedListener) mailAdapter);
            mailAdapter.setOpenListener(new ServiceQaOpenNotifier(mailAdapter));
        }
    }

    /**
     * The wrapper is detached from the old banner adapter before the switch, so only the current
     * one calls onBannerReady. The new adapter must implement every interface it is cast to below.
     * A BannersPrefetcher and the visibility provider are also registered, and the wrapper becomes
     * a setup listener so that onSetup applies the banner settings.
     */
    private void setBannersAdapter(BannersAdapter adapter) {
        if (bannersAdapter != null) {
            bannersAdapter.removeListener(this);
        }
        bannersAdapter = adapter;
        if (bannersAdapter != null) {
            bannersAdapter.addListener(this);
            AdapterEventsService extraData = getExtraData();
            if (extraData != null) {
                extraData.addVisibilityListener(new AdapterEventsService.BannersPrefetcher(getMailsPositionsConverter(), adapter));
                extraData.addVisibilityListener(visibilityProvider);
                extraData.addQuickActionsAdapter((QuickActionsAdapter) adapter);
                extraData.addBannerDismissListener((OnBannerDismissListener) adapter);
                extraData.addEditModeListener((AdapterEventsService.OnEditModeStateChangedListener) adapter);
                extraData.addSetupListener((AdapterEventsService.OnSetupListener) adapter);
                extraData.addMailItemsAppearedListener((AdapterEventsService.OnMailItemsAppearedListener) adapter);
                extraData.addSetupListener((AdapterEventsService.OnSetupListener) this);
                extraData.addResetListener((AdapterEventsService.OnResetListener) adapter);

                extraData.addSetupBannerActionsFactoryListener((AdapterEventsService.OnSetupBannerActionsFactoryListener) adapter);
                extraData.addSetupItemClickListener((AdapterEventsService.OnSetupItemClickListener) adapter);

                adapter.setOpenListener(new ServiceQaOpenNotifier(adapter));
            }
        }
    }

    public BannersAdapter getBannersAdapter() {
        return bannersAdapter;
    }

    @Override
    public void onBannerReady(AdvertisingBanner banner, int position) {
        // Maps the position through the converter to an ad index and checks it against the last
        // reported visible range. The logged index is one-based, so position 0 is logged as 1.
        int adIndex = getMailsPositionsConverter().getAdIndex(position);
        boolean visible = visibilityProvider.isVisible(adIndex);
        logSpinnerHidden(visible, position + 1);
    }

    /**
     * With a non-null adapter and an events service, the wrapper registers for meta-thread
     * readiness and places the adapter at strategy index 2. Ids come from the adapter's getItemId,
     * and layout comes from the shared metaThreadStrategy. A null adapter only sets the field.
     */
    private void setMetaThreadsAdapter(MetaThreadsAdapter metaThreadsAdapter) {
        this.metaThreadsAdapter = metaThreadsAdapter;
        AdapterEventsService extraData = getExtraData();
        if (extraData != null) {
            if(this.metaThreadsAdapter != null) {
                extraData.addMetaThreadsReadyListener((AdapterEventsService.OnMetaThreadsReadyListener) this);
                extraData.addQuickActionsAdapter((QuickActionsAdapter) this.metaThreadsAdapter);
                extraData.addEditModeListener((AdapterEventsService.OnEditModeStateChangedListener) this.metaThreadsAdapter);
                this.metaThreadsAdapter.setOpenListener(new ServiceQaOpenNotifier(this.metaThreadsAdapter));
                getMailsPositionsConverter().addStrategy(2, new StrategyPositionConverter.AdapterCustomIdDecorator(this.metaThreadsAdapter) {
                    @Override
                    public Comparable getCustomId(int position) {
                        return getAdapter().getItemId(position);
                    }
                }, metaThreadStrategy);
            }
        }
    }

    /**
     * Gives ids for the mail rows. Threads and meta-threads use their last message id; other items
     * use their own id, which must be Comparable or the cast fails.
     */
    private static <T extends BaseMailMessagesAdapter<?, ?>> StrategyPositionConverter.AdapterCustomIdDecorator createIdDecorator(T adapter) {
        return new StrategyPositionConverter.AdapterCustomIdDecorator(adapter) {
            @Override
            public Comparable<?> getCustomId(int position) {
                MailListItem mailListItem = ((BaseMailMessagesAdapter) getAdapter()).getItem(position);
                if (mailListItem instanceof MailThreadRepresentation) {
                    return ((MailThreadRepresentation) mailListItem).getLastMessageId();
                } else if (mailListItem instanceof MetaThread) {
                    return ((MetaThread) mailListItem).getLastMessageId();
                }
                return (Comparable<?>) mailListItem.getId();
            }
        };
    }

    /**
     * Configuration strategies take indices from 3 upward, leaving 1 and 2 for banners and
     * meta-threads. For example, two configurations are added at 3 and 4.
     */
    private static ListPositionsConverter createPositionsConverter(StrategyPositionConverter.AdapterCustomIdDecorator idDecorator, AdapterConfiguration[] adapters, PositionInfoFactory factory) {
        MailsListPositionsConverter converter = new MailsListPositionsConverter(idDecorator, factory);
        for (int i = 0; i < adapters.length; i++) {
            converter.addStrategy(i + 3, adapters[i].getDecorator(), adapters[i].getStrategy());
        }
        return converter;
    }

    /**
     * Clears the placed items, then puts the current bannersAdapter at strategy index 1 with a
     * floating strategy built from the settings' first position, interval and minimum letter
     * injection. It rebuilds the positions and only then stores the settings on the converter.
     */
    public void applySettings(AdvertisingSettings settings) {
        getMailsPositionsConverter().removeAllItems();

        getMailsPositionsConverter().addStrategy(1, new StrategyPositionConverter.AdapterCustomIdDecorator(bannersAdapter) {
            @Override
            public Comparable getCustomId(int position) {
                return getItemIdAt(position);
            }

            public Long getItemIdAt(int position) {
                return getAdapter().getItemId(position);
            }
        },
                new AdmixtureFloatingStrategy(settings.getFirstPosition(),
                        settings.getInterval(), settings.getLetterInjectionMin()));

        getMailsPositionsConverter().rebuildAll();
        getMailsPositionsConverter().setAdvertisingSettings(settings);
    }

    /**
     * Exposes the converter's addStrategy so callers can place another adapter at a chosen index.
     */
    public void addStrategy(int index, StrategyPositionConverter.AdapterCustomIdDecorator<? extends RelativePositionViewHolder, ? extends Comparable> idDecorator, AdmixtureStrategy strategy) {
        getMailsPositionsConverter().addStrategy(index, idDecorator, strategy);
    }

    /**
     * Clears before rebuilding, the same order that applySettings and onMetaThreadsReady use.
     */
    public void refresh() {
        getMailsPositionsConverter().removeAllItems();
        getMailsPositionsConverter().rebuildAll();
    }

    /**
     * The order here must match the strategy indices: the mail adapter comes first, then each
     * configuration's adapter.
     */
    private static RecyclerView.Adapter<? extends RelativePositionViewHolder>[] collectAdapters(BaseMailMessagesAdapter<?, ?> adapter, AdapterConfiguration... adapters) {
        List<RecyclerView.Adapter> parameterAdapters = new ArrayList<>();
        parameterAdapters.add(adapter);
        return collectAdapters(parameterAdapters, adapters);
    }

    /**
     * Order is mail, banners, meta-threads, then configurations. This matches strategy indices 1
     * and 2 and the configurations from 3.
     */
    private static RecyclerView.Adapter<? extends RelativePositionViewHolder>[] collectAdapters(BaseMailMessagesAdapter<?, ?> adapter, BannersAdapter bannersAdapter, MetaThreadsAdapter metaThreadsAdapter, AdapterConfiguration... adapters) {
        List<RecyclerView.Adapter> parameterAdapters = new ArrayList<>();
        parameterAdapters.add(adapter);
        parameterAdapters.add(bannersAdapter);
        parameterAdapters.add(metaThreadsAdapter);
        return collectAdapters(parameterAdapters, adapters);
    }

    /**
     * Appends each configuration's adapter after the given ones and returns them as an array. With
     * no configurations, the array holds only the given adapters.
     */
    private static RecyclerView.Adapter<? extends RelativePositionViewHolder>[] collectAdapters(List<RecyclerView.Adapter> parameterAdapters, AdapterConfiguration... adapters) {
        int size = adapters.length;
        for (int i = 0; i < size; i++) {
            AdapterConfiguration configuration = adapters[i];
            RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter = configuration.getAdapter();
            parameterAdapters.add(adapter);
        }
        return parameterAdapters.toArray(new RecyclerView.Adapter[parameterAdapters.size()]);
    }

    /**
     * Returns the converter's ad index for a mixed-list position.
     */
    public int getAdapterIndex(int i) {
        return getMailsPositionsConverter().getAdIndex(i);
    }

    /**
     * Delegates to the converter's getAdPositions for count positions beginning at start.
     */
    public List<Integer> getPositionsRange(int start, int count) {
        return getMailsPositionsConverter().getAdPositions(start, count);
    }

    protected MailsListPositionsConverter getMailsPositionsConverter() {
        return (MailsListPositionsConverter) super.getPositionsConverter();
    }

    @Override
    public long getItemId(int position) {
        // The position right after the last item gets a fixed id
        if (position == getItemCount()) {
            // Long.MIN_VALUE marks that extra position; every other position uses the superclass
            // id.
            return Long.MIN_VALUE;
        }
        return super.getItemId(position);
    }

    /**
     * Counts all child adapters' rows as mixed by the converter, not only the mail adapter's rows.
     */
    @Override
    public int getItemCount() {
        return getMailsPositionsConverter().getMixedCount();
    }


    /**
     * Reads the mail adapter's context; both analytics methods and getHostContext depend on it.
     */
    Context getMailContext() {
        return mailAdapter.getContext();
    }

    @Override
    @Nullable
    protected Context getHostContext() {
        return getMailContext();
    }

    @Analytics
    @Override
    public void onSetup(@Analytics.MultipleParams BannersContent banners) {
        // Settings are applied first so that the display case sees the new banner positions.
        applySettings(banners.getSettings());

        Context context = getMailContext();
        // LinkedHashMap keeps the keys in insertion order: adDisplayCase, bannerSettingsHash,
        // closedBanners.
        Map<String, String> params = new LinkedHashMap<>();
        DisplayCaseEvaluator caseEvaluator = new DisplayCaseEvaluator(getBannersAdapterWrapper());
        params.put("adDisplayCase", String.valueOf(caseEvaluator.format(banners)));
        // Each shown evaluator's abort returns false, so the event is sent unless the context is a
        // DummyContext.
        boolean anyEnabled = caseEvaluator.abort();


        SettingsHashEvaluator evaluator = new SettingsHashEvaluator();
        params.put("bannerSettingsHash", String.valueOf(evaluator.format(banners)));
        anyEnabled = anyEnabled || evaluator.abort();

        ClosedBannersEvaluator closedBannersEvaluator = new ClosedBannersEvaluator();
        params.put("closedBanners", String.valueOf(closedBannersEvaluator.format(banners)));
        anyEnabled = anyEnabled || closedBannersEvaluator.abort();
        // The event is sent only while no evaluator aborts
        if (!(context instanceof DummyContext) && !anyEnabled) {
            AnalyticsLogger.getEventLogger(context).logEvent("Ad_Case_State", params);
        }
    }


    @Override
    public void onMetaThreadsReady(List<MetaThread> list, List<Integer> positions, int threshold) {
        // Without a meta-thread adapter the call is ignored.
        if (metaThreadsAdapter != null) {
            getMailsPositionsConverter().removeAllItems();
            // Strategy positions, threshold and adapter data are all updated between clearing and
            // rebuilding, so the rebuild places the new meta-threads.
            metaThreadStrategy.setPositions(positions);
            metaThreadStrategy.setThreshold(threshold);
            metaThreadsAdapter.setMetaThreads(list);
            getMailsPositionsConverter().rebuildAll();
        }
    }

    @Analytics
    private void logSpinnerHidden(@Analytics.Param boolean onScreen, @Analytics.Param int position) {
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("onScreen", String.valueOf(onScreen));
        params.put("index", String.valueOf(position));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("AdSpinerHided_Event", params);
        }
    }

    /**
     * Hands the wrapper to DisplayCaseEvaluator in onSetup. Keep stops code shrinking from
     * removing it.
     */
    @Keep
    private BannersAdapterWrapper getBannersAdapterWrapper() {
        return this;
    }

    /**
     * Pairs an extra adapter with the strategy and id decorator that place it. The decorator is
     * always the default one built from the adapter. The strategy starts as
     * AdmixtureFixedStrategy(0, 0), and setStrategy must be called before the configuration
     * reaches a wrapper constructor, since the strategy is read there.
     */
    public static class AdapterConfiguration {
        private AdmixtureStrategy strategy;
        private StrategyPositionConverter.AdapterCustomIdDecorator decorator;
        private RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter;

        public AdapterConfiguration(RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter) {
            this.adapter = adapter;
            strategy = new AdmixtureFixedStrategy(0, 0);
            decorator = new StrategyPositionConverter.DefaultCustomIdDecorator(this.adapter);
        }

        public void setStrategy(AdmixtureStrategy strategy) {
            this.strategy = strategy;
        }

        public RecyclerView.Adapter<? extends RelativePositionViewHolder> getAdapter() {
            return adapter;
        }

        public AdmixtureStrategy getStrategy() {
            return strategy;
        }

        public StrategyPositionConverter.AdapterCustomIdDecorator getDecorator() {
            return decorator;
        }
    }

    static class DisplayCaseEvaluator implements LogEvaluator<BannersContent> {
        private final BannersAdapterWrapper wrapper;

        DisplayCaseEvaluator(BannersAdapterWrapper wrapper) {
            this.wrapper = wrapper;
        }

        /**
         * Returns 1 if any banner index maps to an ad index of zero or more, 2 if the list has
         * fewer rows than the first ad position, and 3 otherwise. For example, 5 rows with first
         * position 10 and no placed banner give 2.
         */
        @Override
        public String format(BannersContent banners) {
            if (hasVisiblePositions(banners)) {
                return "1";
            }

            if (wrapper.getItemCount() < banners.getSettings().getFirstPosition()) {
                return "2";
            }
            return "3";
        }

        /**
         * Checks ad indices from 0 to the banner count minus one without stopping at the first
         * match; an empty banner list gives false.
         */
        private boolean hasVisiblePositions(BannersContent banners) {
            boolean result = false;
            for (int i = 0; i < banners.getBanners().size(); i++) {
                if (wrapper.getMailsPositionsConverter().getAdIndex(i) >= 0) {
                    result = true;
                }
            }
            return result;
        }

        public boolean abort() {
            return false;
        }
    }

    static class SettingsHashEvaluator implements LogEvaluator<BannersContent> {
        @Override
        public String format(BannersContent banners) {
            // Reports the settings' hashCode as text.
            return String.valueOf(banners.getSettings().hashCode());
        }

        public boolean abort() {
            return false;
        }
    }

    static class ClosedBannersEvaluator implements LogEvaluator<BannersContent> {
        @Override
        public String format(BannersContent banners) {
            // Lists the zero-based indices of banners with a positive close timestamp, each
            // followed by a comma and a space. Timestamps 0, 5, 7 give "1, 2, ", and no closed
            // banners give an empty string.
            StringBuilder logline = new StringBuilder();
            int bannerIndex = 0;
            for (AdvertisingBanner banner : banners.getBanners()) {
                if (banner.getCloseTimestamp() > 0) {
                    logline.append(bannerIndex).append(", ");
                }
                bannerIndex++;
            }
            return logline.toString();
        }

        public boolean abort() {
            return false;
        }
    }

    /**
     * Both bounds start at -1, so before any callback only index -1 falls in range. Both bounds
     * are inclusive.
     */
    private static class VisibilityProvider implements AdapterEventsService.OnChangeItemsVisibilityListener {
        private int firstVisible = -1;
        private int lastVisible = -1;

        @Override
        public void onChangeItemsVisibility(int first, int last) {
            firstVisible = first;
            lastVisible = last;
        }

        private boolean isVisible(int index) {
            return index >= firstVisible && index <= lastVisible;
        }


        @Override
        public void onPlatesShown() {
        }
    }

    /**
     * One instance serves each child adapter and remembers which one it serves, so an item opening
     * there closes open items in the other adapters.
     */
    private class ServiceQaOpenNotifier implements QuickActionsAdapter.OnQaOpenListener<QuickActionsAdapter.QaHolder> {
        private final RecyclerView.Adapter<?> adapter;

        ServiceQaOpenNotifier(@NonNull RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onOpenChanged(boolean opened, QuickActionsAdapter.QaHolder holder) {
            // Events go to the service only if it exists, but closing the other adapters' items
            // happens either way.
            AdapterEventsService adapterEventsService = getExtraData();
            if (adapterEventsService != null) {
                if (opened) {
                    adapterEventsService.notifyQaOpened(holder);
                } else {
                    adapterEventsService.notifyQaClosed(holder);
                }
            }
            if (opened) {
                // Only one adapter keeps its quick actions open at a time
                for (RecyclerView.Adapter<? extends RelativePositionViewHolder> adapter : getAdapters()) {
                    // Inside the loop, adapter is the loop variable and this.adapter is the
                    // notifier's own adapter. The identity check skips the adapter whose item just
                    // opened.
                    if (adapter != this.adapter && adapter instanceof QuickActionsAdapter) {
                        ((QuickActionsAdapter) adapter).closeOpenItem();
                    }
                }
            }
        }
    }
}
