/*
 * Entry point for advertising: it creates trackers that queue statistic commands, link trackers
 * that resolve tracking redirects, and loaders that refresh ad content and report to a listener.
 * Every tracker and link tracker it makes shares one single-thread executor, so their commands run
 * one at a time in submission order. They also share one selector whose group executor is
 * replaced. Loaders are remembered weakly by location so that forLocation can later detach their
 * listeners. Screen visit and show decisions are handed to the screen objects together with a
 * private preferences file.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.NamedThreadFactory;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.server.AdsConfiguration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.cmd.OpenAdsLinkCmd;
import ru.pelraro.logic.cmd.SyncAdvertisingCmd;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsLinkTracker;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdsTracker;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.SimpleCallback;
import ru.pelraro.logic.content.StubCallback;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ImmediateExecutor;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.PackageManagerUtil;

public class AdsManagerImpl implements AdsManager {

    private final ExecutorService executor;
    private final CommonDataManager dataManager;
    private final ExecutorSelector executorSelector;
    /**
     * Loaders by the location they load for. Held weakly, so a loader drops out once its loads are
     * done and nothing else refers to it.
     */
    private final Map<RefreshAds, AdLocation.Type> loaders = Collections.synchronizedMap(new WeakHashMap<RefreshAds, AdLocation.Type>());

    public AdsManagerImpl(DefaultDataManagerImpl dataManager) {
        this.dataManager = dataManager;
        // One worker thread serves every tracker this manager makes, so statistic and link
        // commands never run concurrently and keep their submission order.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("AdsTracker"));
        // Wraps the arbiter located for the application context; only the group executor is
        // overridden.
        executorSelector = new AdsTrackerExecutorSelector(Locator.locate(getContext(), RequestArbiter.class));
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> createLocationTracker(AdLocation.Type adsLocation) {
        // Plain location tracker, which records BannersAction rules.
        return new AdsTrackerImpl(getContext(), dataManager, adsLocation, executor, executorSelector);
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> getLocationTracker(AdLocation.Type adsLocation) {
        // Builds a new card tracker on each call, recording CardsAction rules rather than the
        // BannersAction rules of createLocationTracker.
        return new AdsCardTrackerImpl(getContext(), dataManager, adsLocation, executor, executorSelector);
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> createStatisticsTracker(List<AdsStatistic> statistics) {
        // This tracker sends the statistic URLs matching each action instead of queuing rules.
        return new AdsTrackerStat(getContext(), dataManager, executor, executorSelector, statistics);
    }

    @Override
    public AdsLinkTracker createLinkTracker(String adsLink) {
        return new AdsLinkTrackerImpl(getContext(), adsLink, executor, executorSelector);
    }

    @Override
    public void onScreenVisited(AdsManager.Screen adsScreen) {
        adsScreen.visited(getAdsPreferences());
    }

    @Override
    public boolean shouldShowBanner(AdsManager.Screen adsScreen, BannersContent banners) {
        return adsScreen.shouldShow(getAdsPreferences(), banners);
    }

    /**
     * onScreenVisited and shouldShowBanner both hand the screen this same private preferences
     * file, fetched again on each call.
     */
    private SharedPreferences getAdsPreferences() {
        return getContext().getSharedPreferences("ads_manager_shared", Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        // The context always comes from the data manager's application, never from a caller.
        return dataManager.getApplication();
    }

    @Override
    public AdsLoader<Void, ?> createLoader(AdvertisingContentInfo advertisingContentInfo) {
        RefreshAds loader = new RefreshAds(getContext(), dataManager, advertisingContentInfo);
        // The loader is registered under its content's location type before it is returned, which
        // is what lets a later cancel from forLocation reach it while it is still referenced.
        loaders.put(loader, advertisingContentInfo.getLocation().getType());
        return loader;
    }

    /**
     * Cancelling takes the listener from every loader of the location, so loads still running end
     * without calling back; loaders created later are not affected.
     */
    @Override
    public Cancelable forLocation(final AdLocation.Type type) {
        return new Cancelable() {
            @Override
            public void cancel() {
                // Iterating the views of a synchronizedMap needs a lock on the map itself. Without
                // it, a concurrent createLoader could make the iteration fail.
                synchronized (loaders) {
                    for (Map.Entry<RefreshAds, AdLocation.Type> entry : loaders.entrySet()) {
                        // Types are compared with ==, so only loaders registered under this very
                        // type object lose their listener.
                        if (entry.getValue() == type) {
                            entry.getKey().setListener(null);
                        }
                    }
                }
            }
        };
    }

    /**
     * Loader for one content info that fetches ad parameters and server ads through the data
     * manager and reports matching content to an optional listener.
     */
    private static class RefreshAds extends ActionBuilderImpl<RefreshAds> implements AdsLoader<Void, RefreshAds> {

        private final CommonDataManager dataManager;
        private final AdvertisingContentInfo info;
        private AdsLoadListener listener;

        public RefreshAds(Context context, CommonDataManager dataManager, AdvertisingContentInfo info) {
            super(context, dataManager);
            this.info = info;
            this.dataManager = dataManager;
        }

        @Override
        public Void load() throws AccessibilityException {
            return refresh();
        }

        /**
         * Both loads start only when BaseSettingsActivity reports ads as enabled. Results arrive
         * through the listener, and the return value is always null.
         */
        public Void refresh() throws AccessibilityException {
            if (isSettingsScreenOpen()) {
                loadAdsParameters();
                loadServerAds();
            }
            return null;
        }

        /**
         * A null listener is allowed: forLocation uses it to detach, and both notify methods check
         * for it.
         */
        public RefreshAds setListener(AdsLoadListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public RefreshAds withListener(AdsLoadListener listener) {
            return setListener(listener);
        }

        private void loadAdsParameters() {
            dataManager.loadAdsParameters(new SimpleCallback<DataManager.GetAdsParametersListener>() {
                @Override
                protected DataManager.GetAdsParametersListener getValue() {
                    return new DataManager.GetAdsParametersListener() {
                        @Override
                        public void onAdsParametersLoaded(AdvertisingParameters data) {
                            // Local ads are read only while the parameters are fresh; a null or
                            // expired result does nothing here.
                            if (isRefreshDue(data)) {
                                // noop
                            } else {
                                loadLocalAds();
                            }
                        }
                    };
                }
            });
        }

        private void loadLocalAds() {
            dataManager.loadLocalAds(info, new SimpleCallback<DataManager.LoadLocalAdsListener>() {
                @Override
                protected DataManager.LoadLocalAdsListener getValue() {
                    return new DataManager.LoadLocalAdsListener() {
                        @Override
                        public void onLocalAdsLoaded(AdvertisingContent<?> content) {
                            // Banner content not allowed in the current folder is dropped without
                            // any listener call. Content of every other type passes.
                            if (isContentVisible(content)) {
                                notifySuccess(content);
                            }
                        }

                        @Override
                        public void onLocalAdsFailed() {
                            // A local failure reports an error on its own, independent of the
                            // server load started alongside it.
                            notifyError();
                        }
                    };
                }
            });
        }

        private void loadServerAds() {
            dataManager.loadServerAds(info, new SimpleCallback<DataManager.LoadServerAdsListener>() {
                @Override
                protected DataManager.LoadServerAdsListener getValue() {
                    return new DataManager.LoadServerAdsListener() {
                        @Override
                        public void onServerAdsLoaded(AdsConfiguration configuration) {
                            boolean shouldNotifySuccess = false;

                            // Only the first content of the configuration is used. An empty
                            // collection makes next throw NoSuchElementException.
                            final AdvertisingContent<?> content = configuration.getAdvertisingContents().iterator().next();
                            // Success is reported only when the parameters are fresh, the content
                            // is visible for the current folder and it asks to be reloaded. Every
                            // other case ends silently.
                            if (isRefreshDue(configuration.getAdvertisingParameters())) {
                                // noop
                            } else {
                                if (isContentVisible(content)) {
                                    if (shouldReload(content)) {
                                        shouldNotifySuccess = true;
                                    }
                                }
                            }

                            if (shouldNotifySuccess) {
                                notifySuccess(content);
                            }
                        }

                        @Override
                        public void onServerAdsFailed() {
                            notifyError();
                        }
                    };
                }
            });
        }

        private void notifySuccess(AdvertisingContent<?> content) {
            if (listener != null) {
                listener.onSuccess(content);
            }
        }

        private void notifyError() {
            if (listener != null) {
                listener.onError();
            }
        }

        private boolean isContentVisible(AdvertisingContent<?> content) {
            return content.getType() != Advertising.Type.BANNERS || isFolderAllowed(((BannersContent) content));
        }

        private boolean shouldReload(AdvertisingContent<?> content) {
            // Interstitials always reload. Banners reload only when their settings enable
            // foreground reloading, and no other type reloads.
            return content.getType() == Advertising.Type.INTERSTITIAL
                    || (content.getType() == Advertising.Type.BANNERS && ((BannersContent) content).getSettings().isForegroundReloadEnabled());
        }

        private boolean isFolderAllowed(BannersContent content) {
            // The folder is the one the data manager reports when the result arrives, not when the
            // load started.
            return content.getSettings().isFolderAllowed(dataManager.getCurrentFolderId());
        }

        private boolean isRefreshDue(AdvertisingParameters data) {
            // Null parameters count as due, so a run without stored parameters skips the local
            // load.
            return data == null || isExpired(data.getLastRefresh());
        }

        private boolean isExpired(long time) {
            // More than one hour old counts as expired. A refresh 90 minutes ago gives 5,400,000
            // ms, which is above 3,600,000, so it is due; exactly one hour old is not.
            return System.currentTimeMillis() - time > DateUtils.HOUR_IN_MILLIS;
        }

        private boolean isSettingsScreenOpen() {
            return BaseSettingsActivity.isAdsEnabled(getContext());
        }

    }

    /**
     * Resolves a tracking link to a redirect and opens it, falling back to a market intent for a
     * given package when that fails.
     */
    private static class AdsLinkTrackerImpl implements AdsLinkTracker {

        private final String link;
        private final Context context;
        private final ExecutorService executor;
        private final ExecutorSelector selector;

        public AdsLinkTrackerImpl(Context context, String link, ExecutorService executor, ExecutorSelector selector) {
            this.context = context;
            this.link = link;
            this.executor = executor;
            this.selector = selector;
        }

        @Override
        public AdsLinkTracker withUrl(final String packageName) {
            // The command is created on the caller's thread and runs on the shared executor. Its
            // completion is observed on the main thread, where the activity is then started.
            final OpenAdsLinkCmd linkCmd = new OpenAdsLinkCmd(context, link);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    linkCmd.execute(selector).observe(Schedulers.mainThread(), new CompleteObserver<Object>() {
                        @Override
                        public void onComplete() {
                            onLinkResult(linkCmd, packageName);
                        }
                    });
                }
            });
            return this;
        }

        private void onLinkResult(OpenAdsLinkCmd linkCmd, String packageName) {
            // A redirect is opened only for an OK status carrying a non-null string. A non-OK
            // status and a null redirect both take the failure path.
            final CommandStatus<?> status = (CommandStatus<?>) linkCmd.getResult();
            if (ServerCommandBase.statusOK(status)) {
                final String redirectUrl = (String) status.getData();
                if (redirectUrl == null) {
                    onRedirectFailed(packageName);
                } else {
                    openInPlayMarket(redirectUrl);
                }
            } else {
                onRedirectFailed(packageName);
            }
        }

        private void openInPlayMarket(String redirectUrl) {
            final PlayMarketIntentCreator intentCreator = new PlayMarketIntentCreator(context);
            startIfResolvable(intentCreator.createViewIntent(redirectUrl));
        }

        @Analytics
        private void onRedirectFailed(String packageName) {
            final PlayMarketIntentCreator intentCreator = new PlayMarketIntentCreator(context);
            // The fallback intent is tried first. Then the failure event is logged, unless the
            // context is a DummyContext.
            startIfResolvable(intentCreator.createMarketIntent(packageName));

            Context context = getContext();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("Error", String.valueOf("TrackingRedirectFailed"));
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.getEventLogger(context).logEvent("MessageList_Banner_Error", params);
            }
        }

        private void startIfResolvable(Intent intent) {
            // The activity is started only when some activity resolves the intent, which avoids
            // ActivityNotFoundException. The query defaults to an empty list, so a failed query
            // starts nothing.
            if (!((List) PackageManagerUtil.createRequestInitiator(context).queryIntentActivities(intent, 0).withDefault(new ArrayList<>()).execute()).isEmpty()) {
                context.startActivity(intent);
            }
        }

        protected Context getContext() {
            return context;
        }

    }

    /**
     * Hands out a new ImmediateExecutor for each group request and forwards alias lookups to the
     * wrapped selector.
     */
    private static class AdsTrackerExecutorSelector implements ExecutorSelector {

        private ExecutorSelector selector;

        private AdsTrackerExecutorSelector(ExecutorSelector arbiter) {
            this.selector = arbiter;
        }

        @Override
        public CommandExecutor getGroupExecutor() {
            return new ImmediateExecutor();
        }

        @Override
        public CommandExecutor getExecutor(String alias) {
            return selector.getExecutor(alias);
        }

    }

    /**
     * Shared base for the trackers: it runs commands on the manager's executor with the manager's
     * selector and holds an optional completion callback.
     */
    public static abstract class AbstractAdsTrackerImpl<T extends AbstractAdsTrackerImpl<?>>
            extends ActionBuilderImpl<T>
            implements AdsTracker<T> {

        private final ExecutorService executor;
        private final ExecutorSelector selector;
        @Nullable
        private DataManager.Callback<DataManager.OnCompleteListener> callback;


        public AbstractAdsTrackerImpl(Context context, CommonDataManager dataManager, ExecutorService executor, ExecutorSelector selector) {
            super(context, dataManager);
            this.executor = executor;
            this.selector = selector;
        }

        public T runSyncCommand() {
            execute(new SyncAdvertisingCmd(getContext()));
            return thisImpl();
        }

        /**
         * Submitting returns at once. The command runs later on the executor thread, and its
         * result is not observed here.
         */
        protected void execute(final Command command) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    command.execute(selector);
                }
            });
        }

        public T setCallback(DataManager.Callback<DataManager.OnCompleteListener> callback) {
            this.callback = callback;
            return thisImpl();
        }

        @Override
        public T withCallback(DataManager.Callback<DataManager.OnCompleteListener> callback) {
            return setCallback(callback);
        }

        @NonNull
        protected DataManager.Callback<DataManager.OnCompleteListener> getCallback() {
            if (callback != null) {
                return callback;
            } else {
                return new StubCallback<>();
            }
        }

        @Override
        public T syncAdvertising() {
            return runSyncCommand();
        }

    }

}
