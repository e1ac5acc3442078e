/*
 * Runs the mail list screen. It picks a list controller for the current folder and filter, keeps
 * the hidden mass-operations toolbar and the bottom toolbar in step with the list state, and logs
 * analytics for list and toolbar actions. The folder id reaches the data manager in onCreate from
 * saved state or arguments. restoreState then sets either a plain title or a filter spinner, and
 * createController uses that folder and the filter adapter to build a virtual, filtered, common,
 * threads or ordinary controller. A mailbox context change, a thread-preference change or a new
 * filter selection each clears the list and calls resetController. Bulk actions are
 * FragmentAccessEvent subclasses posted to the accessor component, which gives them the owning
 * fragment and the data manager.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.my.mail.R;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MetaThreadsPosition;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.content.impl.MailsOperationCountEvaluator;
import ru.pelraro.logic.event.CalculateCounterEvent;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.logic.folders.CommonFolderController;
import ru.pelraro.logic.folders.OrdinaryFolderController;
import ru.pelraro.logic.folders.ThreadsController;
import ru.pelraro.logic.folders.VirtualFolderController;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.AccountSelectionListener;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.EditModeTutorialResolver;
import ru.pelraro.ui.FadeListener;
import ru.pelraro.ui.HiddenViewDelegate;
import ru.pelraro.ui.MailsFragmentListener;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.NavDrawerResolver;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SearchContainerResolver;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.ReplacingHiddenView;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.MailItemsAdapter;
import ru.pelraro.ui.fragments.adapter.MailListFiltersAdapter;
import ru.pelraro.ui.fragments.mailbox.filter.Filter;
import ru.pelraro.ui.fragments.mailbox.filter.FilterUtils;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.FragmentPrefChangeListener;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceChangeListener;
import ru.pelraro.ui.fragments.tutorial.MailsListTutorialDelegate;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolBar;
import ru.pelraro.ui.fragments.view.toolbar.bottom.BottomToolBarFactory;
import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;
import ru.pelraro.ui.fragments.view.toolbar.hidden.HiddenViewProvider;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolBarConfigurator;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarConfigurationFolder;
import ru.pelraro.ui.presentation.PlatePresenter;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.util.ShopfullySdk;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;

/**
 * The fragment is a receiver of counter events, a hidden-view provider and replacer, a push-filter
 * listener and an extra-data supplier for the mass-operations toolbar. The host activity is cast
 * to several interfaces across the class: EditModeTutorialResolver, AccountSelectionListener,
 * FadeListener, ToolbarManagerResolver, SearchContainerResolver, NavDrawerResolver,
 * BaseMailActivity, MailsFragmentListener, OnMailItemSelectedListener, ToolbarAnimatorFactory and
 * AppCompatActivity. Any host must therefore provide all of them.
 */
@LogConfig(logLevel = Level.V, logTag = "MailsFragment")
public class MailsFragment extends BaseAdvertisingWithSnackBarFragment implements CalculateCounterEvent.Receiver, ReplacingHiddenView, BaseMailMessagesAdapter.HeaderUnselectedListener, PushFilterDelegate.PushFilterUpdateListener, HiddenViewProvider, MassOperationsToolBarConfigurator.ExtraDataSupplier {

    private static final Log logger = Log.getLog(MailsFragment.class);
    /**
     * Created in onAttach. Every later lifecycle callback uses it without a null check, so
     * onAttach has to run before any of them.
     */
    private MailsListTutorialDelegate tutorialDelegate;
    /**
     * Created lazily by getFilterAdapter. It is set back to null when the folder does not support
     * filters and when the mailbox context changes. A null adapter stands for "no filtering":
     * isFolderSupported then returns true, openSearch sends index 0, and onSaveInstanceState
     * writes neither the filter index nor the folder.
     */
    private MailListFiltersAdapter filtersAdapter;
    private PushFilterDelegate pushFilterDelegate;
    private ShopfullySdk shopfullySdk;
    private ToolbarManager toolbarManager;
    /**
     * Written by the controller callbacks' onStateChanged. It is read back when edit mode toggles
     * and when push filters update, so the toolbar configuration can be rebuilt outside those
     * callbacks.
     */
    private boolean hasMore;
    private BottomToolBar bottomToolBar;
    /**
     * The mass-operations view found inside rootView under hiddenViewId. It stays null when the id
     * is -1 or the view found there is not a PositionableAndHiddenView, and every toolbar update
     * returns early in that case.
     */
    @Nullable
    private HiddenViewDelegate.PositionableAndHiddenView hiddenView;
    /**
     * The last id returned by HiddenViewsIdProvider. updateHiddenViewId compares against it so the
     * view is looked up again only when the id really changes.
     */
    private int hiddenViewId;
    /**
     * Kept from onCreateView so updateHiddenView can search the same layout for a different hidden
     * view later.
     */
    private View rootView;
    /**
     * Fired when the data manager switches mailbox context. The old state is torn down in order:
     * refreshing stops and edit mode ends before the list is cleared, so no selection refers to
     * removed items. Then the controller is rebuilt for the new context and counter events,
     * notifications and ads are set up again for it.
     */
    private final DataManager.ContextChangedListener contextChangedListener = new DataManager.ContextChangedListener() {

        @Override
        public void onContextChanged(MailboxContext context) {
            getController().stopRefreshing();
            onEditModeDisabled(null, true);
            clearMailList();
            ((BaseMailActivity) getActivity()).clearAccessProcessor();
            getAccessorComponent().resume();
            // Dropping the adapter before resetController means createController builds a new
            // filter adapter for the new folder instead of reusing the previous context's one.
            filtersAdapter = null;
            resetController();
            // The counter-event registration is repeated so counts come from the new context.
            registerForEvents();
            clearNotifications(context);
            loadAds();
        }
    };

    /**
     * Given to the list in onCreateView. Because it is created once per fragment, its one-time
     * analytics flag lasts for the whole fragment, not for each view.
     */
    private MailList.LayoutListener layoutListener = new MailsListLayoutListener();
    /**
     * Both preference listeners are held in fields because SharedPreferences does not keep a
     * strong reference to registered listeners. They are registered in onViewCreated and
     * unregistered in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener threadPrefListener = new ThreadPreferenceChangeListenerImpl(this);
    private SharedPreferences.OnSharedPreferenceChangeListener advertisingPrefsListener = new AdvertisingPrefsChangeListener(this);
    /**
     * Selects which hidden view HiddenViewsIdProvider returns. It starts as
     * FROM_META_THREAD_TO_INBOX, is restored from "extra_in_meta_thread_from_inbox" in onCreate,
     * and can be replaced through replaceHiddenView.
     */
    private HiddenViewsIdProvider.ReplacingHiddenViewVariant replacingVariant = HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX;

    /**
     * Builds the tutorial delegate and the bottom toolbar while the host activity is first
     * available. Both must exist before onCreate restores tutorial state and before onCreateView
     * calls bottomToolBar.initialize.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EditModeTutorialResolver resolver = CastUtils.cast(activity, EditModeTutorialResolver.class);
        tutorialDelegate = new MailsListTutorialDelegate(this);
        tutorialDelegate.bindEditModeResolver(resolver);
        bottomToolBar = new BottomToolBarFactory(activity)
                .createBottomToolBar(
                        provideLifecycle(),
                        getProcessorState(),
                        CastUtils.cast(activity, AccountSelectionListener.class),
                        CastUtils.cast(activity, FadeListener.class),
                        getErrorDelegate()
                );
    }

    /**
     * Removes the edit-mode listeners bound to the resolver in onAttach, so the detached
     * fragment's tutorial no longer receives the activity's callbacks.
     */
    @Override
    public void onDetach() {
        logger.d("onDetach");
        tutorialDelegate.clearEditModeListeners();
        super.onDetach();
    }

    /**
     * Tutorial state is restored first. On a fresh start (no bundle) the launch is counted and the
     * launched flag is set. On recreation, the saved hidden-view variant is restored before
     * onCreateView reads it. The folder id is pushed into the data manager only when no current
     * folder exists yet.
     */
    @Override
    public void onCreate(Bundle bundle) {
        logger.d("onCreate " + this);
        super.onCreate(bundle);
        tutorialDelegate.restoreState(bundle);
        if (bundle == null) {
            DaysOfUsageCounter.registerLaunch(getActivity());
            BaseSettingsActivity.setLaunchedFlag(getActivity(), true);
        } else {
            replaceHiddenView((HiddenViewsIdProvider.ReplacingHiddenViewVariant) bundle.getSerializable("extra_in_meta_thread_from_inbox"));
        }
        if (getCurrentFolder() == null) {
            if (bundle != null) {
                // Bundle.getLong returns 0 when the key is missing, so a bundle saved without a
                // folder id sets folder 0.
                long folderId = bundle.getLong("extra_folder_id");
                getDataManager().setFolderId(folderId);
            } else {
                // Used only on a fresh start. A fragment created without arguments leaves the data
                // manager's folder untouched.
                loadFolderFromArguments();
            }
        }
        setHasOptionsMenu(true);
        // The fragment is the delegate's update listener. onPushFiltersUpdated and onFilterMissing
        // are its callbacks.
        pushFilterDelegate = new PushFilterDelegate(getContext(), this);
        shopfullySdk = Locator.from(getContext()).locate(ShopfullySdk.class);
        // The SDK is started here once. onRequestPermissionsResult starts it again after a
        // location permission answer.
        shopfullySdk.onActivityCreated(getActivity());
    }

    /**
     * Picks the folder that decides the title and filters: the folder saved with the filter
     * adapter, otherwise CommonDataManager's default folder. onFolderLoaded creates filtersAdapter
     * only for folders that support filters, so the saved filter index is applied only in that
     * case. toolbarManager must already be set, which onCreateView does first.
     */
    private void restoreState(@Nullable Bundle bundle) {
        MailBoxFolder folder = null;
        if (bundle != null) {
            folder = (MailBoxFolder) bundle.getSerializable("extra_filter_folder");
        }
        if (folder == null) {
            CommonDataManager dataManager = CommonDataManager.getInstance(getActivity());
            folder = dataManager.getDefaultFolder(getActivity());
        }
        onFolderLoaded(folder);
        toolbarManager.applyStyle();
        toolbarManager.applyTopPadding();
        if (bundle != null && filtersAdapter != null) {
            // Index 0 is the fallback when the bundle has no saved filter.
            int filterIndex = bundle.getInt("extra_current_filter", 0);
            filtersAdapter.setSelectedIndex(filterIndex);
        }
    }

    /**
     * The order matters. The toolbar manager is fetched before restoreState uses it, and the
     * filter adapter and its restored index exist before the base view is built and the controller
     * check runs. The hidden view and bottom toolbar are wired only when the base class returned a
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.d("onCreateView " + this);
        toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
        restoreState(savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Compares the controller saved before recreation with the one now in use.
        checkControllerConfiguration(savedInstanceState);
        bindRefreshListener();
        final MailList list = (MailList) getRecyclerView();
        list.setLayoutListener(layoutListener);
        LocationPermissionInjector.inject(this);
        setupSearchContainer();
        if (view != null) {
            bottomToolBar.initialize(view, getActivity(), CastUtils.cast(getActivity(), NavDrawerResolver.class), savedInstanceState);
            // The id depends on the current replacingVariant. It is stored so updateHiddenViewId
            // can detect later changes.
            hiddenViewId = new HiddenViewsIdProvider(getContext()).getHiddenViewId(this, this, replacingVariant);
            hiddenView = findHiddenView(view, hiddenViewId);
            if (hiddenView != null) {
                // The fragment supplies extra data and a new MassOperationsToolbarListener handles
                // the bar's buttons. updateHiddenView repeats the same two calls whenever it swaps
                // the view.
                hiddenView.setExtraDataSupplier(this);
                hiddenView.setActionsCallback(new MassOperationsToolbarListener());
            }
        }
        rootView = view;
        return view;
    }

    /**
     * The counter value reaches the bottom toolbar too, where it sets the animation duration.
     */
    @Override
    protected void applyCounter(long count) {
        super.applyCounter(count);
        bottomToolBar.setAnimationDuration(count);
    }

    /**
     * A search container hidden with GONE gets no click listener. A visible one opens search the
     * same way as the toolbar search action.
     */
    private void setupSearchContainer() {
        ViewGroup container = CastUtils.cast(getActivity(), SearchContainerResolver.class).getSearchContainer();
        if (container.getVisibility() == View.GONE) {
            logger.d("Search container is not visible.");
            return;
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
    }

    /**
     * Resumes the accessor component only when the controller class saved before recreation
     * differs from the current one. For example, a saved "ThreadsController" against a current
     * OrdinaryFolderController resumes it, while a fresh start, a bundle without the key, or the
     * same class name returns early.
     */
    private void checkControllerConfiguration(Bundle bundle) {
        if (bundle == null || !bundle.containsKey("extra_controller_configuration")) {
            return;
        } else {
            String oldConfiguration = bundle.getString("extra_controller_configuration");
            if (getController().getClass().getSimpleName().equals(oldConfiguration)) {
                return;
            }
        }
        getAccessorComponent().resume();
    }

    /**
     * Only stores the variant. onCreateView, getHiddenViewId and onSaveInstanceState read it
     * later; the view currently bound is not swapped here.
     */
    @Override
    public void replaceHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant replacingHiddenViewVariant) {
        this.replacingVariant = replacingHiddenViewVariant;
    }

    /**
     * Computes the id fresh from the current variant without changing the hiddenViewId field or
     * the bound view.
     */
    public int getHiddenViewId() {
        return new HiddenViewsIdProvider(getContext()).getHiddenViewId(this, null, replacingVariant);
    }

    /**
     * The animator is refreshed on every call, even when the id stays the same. The variant passed
     * here is used only for the id lookup and is not stored in replacingVariant. The view is
     * swapped only when the new id differs and a matching view exists in rootView.
     */
    public void updateHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant replacingHiddenViewVariant) {
        if (hiddenView == null) {
            return;
        }
        hiddenView.setAnimator(getToolbarAnimator());
        if (!updateHiddenViewId(replacingHiddenViewVariant)) {
            return;
        }
        HiddenViewDelegate.PositionableAndHiddenView newHiddenView = findHiddenView(rootView, hiddenViewId);
        if (newHiddenView != null) {
            hiddenView = newHiddenView;
            // The decorator from the base class is pointed at the new id so it follows the view
            // now in use.
            decorator.setHiddenViewId(hiddenViewId);
            hiddenView.setExtraDataSupplier(this);
            hiddenView.setActionsCallback(new MassOperationsToolbarListener());
        }
    }

    /**
     * Returns true and stores the new id only when it differs from hiddenViewId. An unchanged id
     * returns false and leaves the field alone.
     */
    private boolean updateHiddenViewId(HiddenViewsIdProvider.ReplacingHiddenViewVariant replacingHiddenViewVariant) {
        int newHiddenViewId = new HiddenViewsIdProvider(getContext()).getHiddenViewId(this, this, replacingHiddenViewVariant);
        if (hiddenViewId == newHiddenViewId) {
            return false;
        }
        hiddenViewId = newHiddenViewId;
        return true;
    }

    /**
     * After a fine-location answer, while the fragment is still added, the SDK is started again so
     * it sees the new grant state. Every result, whatever its code, is then forwarded to the SDK.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isAdded() && requestCode == RequestCode.FINE_LOCATION.id()) {
            shopfullySdk.onActivityCreated(getActivity());
        }
        shopfullySdk.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    /**
     * The tutorial watches the adapter, the title is set, and the context listener, ads and
     * preference listeners are installed. The first toolbar setup passes empty as true with no
     * further pages.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tutorialDelegate.registerAdapterObserver(view, savedInstanceState);
        // The returned controller is not used here.
        getController();
        updateActionBarTitle();
        getDataManager().addContextChangedListener(contextChangedListener);
        loadAds();
        // With hasElements = count > 0 and empty = true, updateToolbar asks for the bottom layout
        // exactly when the adapter has no items.
        updateToolbar(getAdapter().getItemCount() > 0, true, false);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        defaultPrefs.registerOnSharedPreferenceChangeListener(threadPrefListener);
        defaultPrefs.registerOnSharedPreferenceChangeListener(advertisingPrefsListener);

        registerForEvents();
    }

    /**
     * Returns true when arguments exist. A missing "extra_folder_id" then gives folder 0, because
     * Bundle.getLong defaults to 0.
     */
    private boolean loadFolderFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            long folderId = bundle.getLong("extra_folder_id");
            getDataManager().setFolderId(folderId);
            return true;
        }
        return false;
    }

    /**
     * Each return to the foreground shows the bottom toolbar, turns the tutorial back on and
     * clears push notifications for the current folder through ResetPushNotificationsEvent. It
     * also notifies the host's scroll-end callback and resumes the adapter events service. The
     * toolbar-shown event is logged only when isToolbarAnalyticsEnabled allows it.
     */
    @Override
    public void onResume() {
        super.onResume();
        bottomToolBar.show();
        tutorialDelegate.enableTutorial();
        getAccessorComponent().postEvent(new ResetPushNotificationsEvent(this));
        ((MailsFragmentListener) getActivity()).onScrollEnd();
        getAdapterEventsService().resume();
        if (isToolbarAnalyticsEnabled()) {
            sendAnalyticToolbarShown();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the bottom toolbar is visible the back press hides it and is not passed to
        // super.
        if (bottomToolBar.isVisible()) {
            bottomToolBar.hide();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Only hosts that implement NavigationIconSetter get the fragment's toolbar drawable as
     * navigation icon; other hosts skip that step.
     */
    @Override
    protected void invalidateMenu() {
        if (getActivity() instanceof NavigationIconSetter) {
            NavigationIconSetter navigationIconSetter = (NavigationIconSetter) getActivity();
            navigationIconSetter.setNavigationIcon(getToolbarDrawable());
        }
        super.invalidateMenu();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // The undo an action's dialog prepared goes on to this list, which shows it.
        handleUndoIntent(data);
        // The adapter events service is checked for null before the result is forwarded.
        if (getAdapterEventsService() != null) {
            getAdapterEventsService().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the keys that recreation reads back. onCreate reads the variant, restoreState reads
     * the filter index and folder, and checkControllerConfiguration reads the controller class
     * name. The tutorial delegate saves before the base class.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        tutorialDelegate.saveState(outState);
        super.onSaveInstanceState(outState);
        if (filtersAdapter != null) {
            outState.putInt("extra_current_filter", filtersAdapter.getSelectedIndex());
            outState.putSerializable("extra_filter_folder", filtersAdapter.getFolder());
        }
        // The simple class name, for example "OrdinaryFolderController", lets recreation detect
        // that a different controller type is now chosen.
        outState.putString("extra_controller_configuration", getController().getClass().getSimpleName());
        outState.putSerializable("extra_in_meta_thread_from_inbox", replacingVariant);
        bottomToolBar.saveState(outState);
    }

    /**
     * Tries the cases in order. A virtual folder gets a virtual controller whatever the filter is.
     * A filter other than All becomes a search on a virtual controller. With All, the common-list
     * feature wins over thread mode, and ordinary is the fallback. For example, inbox with All
     * selected, the feature off and threads on in both settings and folder gives
     * ThreadsController.
     */
    @Override
    protected BaseMessagesController<?, ?, ?> createController() {
        MailBoxFolder folder = getCurrentFolderOrDefault();
        // getFilterAdapter re-points the shared adapter at this folder before the filter is read.
        Filter filter = getFilterAdapter(folder).getCurrentFilter();
        BaseMessagesController controller;
        if (MailBoxFolder.isVirtual(folder)) {
            logger.d("createController, virtual");
            // Virtual folders use the default no-mails decoration. Filtered lists show the
            // filter's own empty text instead.
            MailsDecoration decoration = MailsDecoration.createDefaultNoMailsDecoration();
            controller = createVirtualFolderController(MailboxSearch.createSearchForVirtualFolder(folder.getId()), decoration);
        } else if (!FilterUtils.isAll(filter)) {
            logger.d("createController, filter");
            MailboxSearch search = filter.getSearchFactory().createSearch(folder);
            MailsDecoration decoration = MailsDecoration.createMessageDecoration(filter.getEmptyTextResId());
            controller = createVirtualFolderController(search, decoration);
        } else {
            if (isCommonFolderEnabled()) {
                controller = new CommonFolderController(getActivity(), getSwipeRefreshLayout(), new CommonMailsControllerCallback(), this, this, new CommonEditModeController(this), folder, this, getActivity());
            } else if (isThreadModeEnabled(folder.getId())) {
                logger.d("createController, threads");
                controller = new ThreadsController(this, getSwipeRefreshLayout(), this, new MailsControllerCallback<>(), new EditModeThreadsController(this), folder, this);
            } else {
                logger.d("createController, ordinal");
                controller = new OrdinaryFolderController(getActivity(), this, getSwipeRefreshLayout(), this, new MailsControllerCallback<>(), new EditModeMailsRegularController(this), folder, this, getActivity());
            }
        }
        controller.getAdapter().setActionsFactory(getActionsFactory());
        // A MailItemsAdapter gets the fragment as item click listener. Any other adapter is cast
        // to CommonMailListAdapter, so every controller must use one of these two adapter types.
        if (controller.getAdapter() instanceof MailItemsAdapter) {
            MailItemsAdapter adapter = (MailItemsAdapter) controller.getAdapter();
            adapter.setExternalItemClickListener(this);
        } else {
            CommonMailListAdapter adapter = (CommonMailListAdapter) controller.getAdapter();
            adapter.setSelectionListener(this);
        }
        // The cast requires this fragment, through its base classes, to be a BannerActionsFactory.
        getAdapterEventsService().setBannerActionsFactory((BannerActionsFactory) this);
        getAdapterEventsService().setBannersClickListener(new BaseAdvertisingFragment.BannersClickListener());
        return controller;
    }

    /**
     * Without a filter adapter the folder counts as supported. Otherwise it is supported only
     * while the All filter is selected.
     */
    @Override
    protected boolean isFolderSupported() {
        return filtersAdapter != null ? FilterUtils.isAll(filtersAdapter.getCurrentFilter()) : true;
    }

    /**
     * Both the global threads setting and the folder's own thread support must allow threads.
     */
    private boolean isThreadModeEnabled(long folderId) {
        return SettingsActivity.isThreadsEnabled(getActivity()) && MailBoxFolder.isThreadEnabled(folderId);
    }

    /**
     * Checked against the current login, so the common list can differ between accounts.
     */
    private boolean isCommonFolderEnabled() {
        CommonDataManager manager = getDataManager();
        final MailFeature feature = MailFeature.commonMailListFeature;
        return manager.checkFeatureForLogin(manager.getCurrentLogin(), feature, getContext());
    }

    /**
     * Listeners hear about the list change as soon as a controller is detached.
     */
    @Override
    protected void onControllerDetached(@NotNull BaseMessagesController controller) {
        super.onControllerDetached(controller);
        notifyMailsUpdated();
    }

    @Override
    public void onDestroyView() {
        logger.d("onDestroyView");
        tutorialDelegate.release();
        super.onDestroyView();
    }

    /**
     * Undoes the registrations from onViewCreated and hides the bottom toolbar before the base
     * class tears down.
     */
    @Override
    public void onDestroy() {
        logger.d("onDestroy");
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(threadPrefListener);
        defaultPrefs.unregisterOnSharedPreferenceChangeListener(advertisingPrefsListener);
        getDataManager().removeContextChangedListener(contextChangedListener);
        bottomToolBar.hide();
        super.onDestroy();
    }

    /**
     * Registers this fragment as a counter-event receiver; onCounterChanged then shows the counts.
     * It is called on view creation and again after a context or thread-preference reset.
     */
    private void registerForEvents() {
        Locator.from(getContext()).locate(EventFactory.class).calculateCounterEvent(this);
    }

    /**
     * The tutorial is turned off while paused. CheckProfileAllowedEvent is posted so the adapter
     * events service learns of an available profile.
     */
    @Override
    public void onPause() {
        logger.d("onPause");
        super.onPause();
        tutorialDelegate.disableTutorial();
        getAccessorComponent().postEvent(new CheckProfileAllowedEvent(this));
    }

    /**
     * Besides the base clearing, the meta-threads adapter is emptied and all selections are
     * dropped before the items are removed.
     */
    @Override
    protected void clearMailList() {
        super.clearMailList();
        getController().getMetaThreadsAdapter().clear();
        getAdapter().deselectAll();
        getAdapter().clearItems();
    }

    /**
     * Uses the synthetic folder when none is loaded, so an ad location can always be built.
     */
    @Override
    protected AdLocation getAdLocation() {
        return AdLocation.forFolder(getCurrentFolderOrDefault().getId());
    }

    /**
     * Both the filtered and the virtual-folder paths build their controller here. The edit-mode
     * controller is put in thread mode, and the folder id comes from getFolderId.
     */
    private VirtualFolderController createVirtualFolderController(MailboxSearch searchParams, MailsDecoration decoration) {
        MailsControllerCallback callback = new MailsControllerCallback<>();
        EditModeMailsRegularController controller = new EditModeMailsRegularController(this);
        controller.setInThread(true);
        return new VirtualFolderController(this, getSwipeRefreshLayout(), callback, this, decoration, searchParams, controller, this, getFolderId());
    }

    @Override
    protected String getFolderStatisticName() {
        return MailBoxFolder.getStatisticName(getCurrentFolderOrDefault().getId());
    }

    public void notifyMailsUpdated() {
        getListener().onMailsUpdated();
    }

    /**
     * The toolbar menu is inflated only outside edit mode; in edit mode just the base menu is
     * built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!isEditMode()) {
            toolbarManager.inflateMenu(menu, inflater);
        }
    }

    /**
     * Analytics methods in this class put their parameters in a LinkedHashMap, so insertion order
     * is kept, and skip logging when the activity is a DummyContext.
     */
    @Analytics
    @Override
    protected void onPullRefresh() {
        super.onPullRefresh();
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Pull_to_Refresh");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Action", params);
        }
    }

    /**
     * Text selection in the open mail puts its action bar over the toolbar, so the edit-mode
     * tutorial drawn over the list is hidden without counting as closed; checkTutorialState shows
     * it again later.
     */
    public void onActionModeStarted() {
        // Only a visible tutorial is hidden, with false passed to hideTutorial.
        if (tutorialDelegate.isTutorialVisible()) {
            tutorialDelegate.hideTutorial(false);
        }
    }

    /**
     * The tutorial is hidden once the selected count differs from the header count. For example, 3
     * selected with 1 header hides it, while 2 and 2 leave it. The change is passed on to the host
     * only while the fragment is attached.
     */
    @Override
    public void onItemSelectionChanged(int selectedItemsCount, int headerItemsCount, @NonNull OnMailItemSelectedListener.SelectionChangedReason reason, boolean animated) {
        super.onItemSelectionChanged(selectedItemsCount, headerItemsCount, reason, animated);
        if (tutorialDelegate.isTutorialVisible() && selectedItemsCount != headerItemsCount) {
            tutorialDelegate.hideTutorial(false);
        }

        if (getActivity() != null) {
            ((OnMailItemSelectedListener) getActivity()).onItemSelectionChanged(selectedItemsCount, headerItemsCount, reason, animated);
        }
    }

    /**
     * Never returns null. Without a loaded folder it builds a synthetic one with the data
     * manager's current folder id and zero unread mails, leaving its other fields at their
     * defaults.
     */
    @NotNull
    private MailBoxFolder getCurrentFolderOrDefault() {
        MailBoxFolder mailbox = getCurrentFolder();
        if (mailbox == null) {
            mailbox = new MailBoxFolder();
            mailbox.setId(getDataManager().getCurrentFolderId());
            mailbox.setUnreadCount(0);
        }
        return mailbox;
    }

    /**
     * The new-mail and search items are handled here and consumed. Any other item goes to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.toolbar_action_new:
                openNewMail();
                return true;
            case R.id.toolbar_action_search:
                openSearch();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts search with empty query text. The open animation is used only when a current folder
     * exists, and filter index 0 is sent when there is no filter adapter. The search view's left
     * offset comes from the toolbar's search action position.
     */
    @Analytics
    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        MailboxSearch search = new MailboxSearch.Builder().setSearchText("").build();
        intent.putExtra("extra_search_query", (Serializable) search);
        MailBoxFolder folder = getCurrentFolder();
        boolean useAnimation = folder != null;
        intent.putExtra("use_open_animation", useAnimation);
        intent.putExtra("extra_folder", (Serializable) folder);
        intent.putExtra("extra_prev_orientation", ((BaseMailActivity) getActivity()).getOrientation());
        intent.putExtra("extra_search_view_left_offset", getToolbarExtraHeight());
        intent.putExtra("extra_folder_filter_index", filtersAdapter != null ? filtersAdapter.getSelectedIndex() : 0);
        intent.putExtra("exta_use_arrow_as_nav_icon", getListener().useArrowAsNavIcon());
        startActivity(intent);

        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Search");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Action", params);
        }
    }

    /**
     * totalCount is not used. The title is the selected count formatted by the controller.
     */
    @Override
    public String buildTitle(int totalCount, int selectedCount) {
        return getController().intToString(selectedCount);
    }

    /**
     * Despite the name, returns the left position of the search action from the toolbar manager.
     */
    public int getToolbarExtraHeight() {
        return toolbarManager.getSearchActionLeft();
    }

    private Configuration getAppConfiguration() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration();
    }

    /**
     * Opens the compose screen with the new-mail action string and the default category, then logs
     * the "New" action.
     */
    @Analytics
    private void openNewMail() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_new_mail))
                .addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "New");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Action", params);
        }
    }

    /**
     * Does nothing until both a folder and a hidden view exist. The bottom flag is !hasElements &&
     * empty. For example, an empty state (false, true) gives true, while five items from
     * onPushFiltersUpdated (true, true) give false.
     */
    private void updateToolbar(boolean hasElements, boolean empty, boolean hasMore) {
        MailBoxFolder currentFolder = getCurrentFolder();
        if (currentFolder != null && hiddenView != null) {
            ToolbarConfiguration configuration = createToolbarConfiguration(currentFolder, hasMore, !hasElements && empty);
            hiddenView.setup(getToolbarAnimator(), isToolbarAnalyticsEnabled(), hasElements, empty, configuration);
        }
    }

    /**
     * Unread is reported when more pages exist or the folder counts unread mails. For example,
     * hasMore false with 0 unread gives false, and hasMore true gives true whatever the count. The
     * alternate layout follows edit mode.
     */
    private ToolbarConfiguration createToolbarConfiguration(MailBoxFolder currentFolder, boolean hasMore, boolean bottomSize) {
        boolean hasUnreadMessages = hasMore || currentFolder.getUnreadMessagesCount() > 0;
        return ToolbarConfigurationFolder.create(currentFolder)
                .setAlternate(isEditMode())
                .applyContent(getAppConfiguration(), hasUnreadMessages)
                .setBottom(bottomSize);
    }

    /**
     * The configuration is rebuilt so its alternate flag matches the new edit mode. The bottom
     * flag here is simply whether the adapter is empty.
     */
    @Override
    protected void onEditModeEnabled(@Nullable EnablingEditModeReason reason, boolean animated) {
        super.onEditModeEnabled(reason, animated);
        if (getCurrentFolder() == null || hiddenView == null) {
            return;
        }
        ToolbarConfiguration configuration = createToolbarConfiguration(getCurrentFolder(), hasMore, getAdapter().getItemCount() == 0);
        hiddenView.setConfiguration(configuration);
    }

    /**
     * Mirrors onEditModeEnabled for leaving edit mode, with the same early return when no folder
     * or hidden view exists.
     */
    @Override
    protected void onEditModeDisabled(@Nullable DisablingEditModeReason reason, boolean animated) {
        super.onEditModeDisabled(reason, animated);
        if (getCurrentFolder() == null || hiddenView == null) {
            return;
        }
        ToolbarConfiguration configuration = createToolbarConfiguration(getCurrentFolder(), hasMore, getAdapter().getItemCount() == 0);
        hiddenView.setConfiguration(configuration);
    }

    @Override
    public void onCounterChanged(int count) {
        showCounter(count);
    }

    /**
     * The filters observer is registered only while the fragment is started, and filters are
     * refreshed on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        pushFilterDelegate.registerFiltersObserver();
        pushFilterDelegate.refreshFilters();
    }

    @Override
    public void onStop() {
        pushFilterDelegate.unregisterFiltersObserver();
        super.onStop();
    }

    /**
     * Returns the push filter matching the current folder, or null when there is none.
     */
    @Override
    @Nullable
    public PushFilter getPushFilter() {
        return pushFilterDelegate.findFolderFilter(getCurrentFolder());
    }

    /**
     * When no filter is known for the folder, the delegate loads filters; onPushFiltersUpdated
     * follows.
     */
    @Override
    public void onFilterMissing() {
        pushFilterDelegate.startFiltersLoader();
    }

    /**
     * Skipped when the fragment is no longer added. The item count decides both hasElements and
     * empty, so a non-empty list never asks for the bottom layout.
     */
    @Override
    public void onPushFiltersUpdated() {
        if (isAdded()) {
            updateToolbar(getAdapter().getItemCount() > 0, getAdapter().getItemCount() > 0, hasMore);
        }
    }

    /**
     * An id of -1 means no hidden view. A missing view, or one of another type, also gives null.
     */
    @Nullable
    public HiddenViewDelegate.PositionableAndHiddenView findHiddenView(View parent, int hiddenViewId) {
        View hiddenViewObject = hiddenViewId != -1 ? parent.findViewById(hiddenViewId) : null;
        return hiddenViewObject instanceof HiddenViewDelegate.PositionableAndHiddenView
                ? (HiddenViewDelegate.PositionableAndHiddenView) hiddenViewObject : null;
    }

    /**
     * The tutorial draws through the decoration of the controller just attached, so it follows
     * each controller reset.
     */
    @Override
    protected void onControllerAttached(@NotNull BaseMessagesController<?, ?, ?> controller) {
        super.onControllerAttached(controller);
        tutorialDelegate.attachDecoration(getController().getMailsDecoration());
    }

    /**
     * One adapter is reused for the fragment's life and re-pointed at the given folder on each
     * call. Its selected filter is kept while the folder changes.
     */
    @NotNull
    private MailListFiltersAdapter getFilterAdapter(MailBoxFolder folder) {
        if (filtersAdapter == null) {
            filtersAdapter = new MailListFiltersAdapter(getActivity(), folder);
        }
        filtersAdapter.setFolder(folder);
        return filtersAdapter;
    }

    /**
     * Each swipe action runs the base action, reports it to the tutorial if the tutorial is
     * active, and logs a quick-action event with the thread and meta-thread flags.
     */
    @Analytics
    @Override
    protected void moveMail(String mailId) {
        super.moveMail(mailId);
        tutorialDelegate.logSwipeActionIfActive("Move");
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Move");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void moveToTrash(String mailId) {
        // Same flow as moveMail, logged as "MoveToBin".
        super.moveToTrash(mailId);
        tutorialDelegate.logSwipeActionIfActive("MoveToBin");
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MoveToBin");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void deleteForever(String mailId) {
        // Same flow as moveMail, logged as "Delete".
        super.deleteForever(mailId);
        tutorialDelegate.logSwipeActionIfActive("Delete");
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Delete");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void markNotSpam(String mailId) {
        // Same flow as moveMail, logged as "MarkNoSpam".
        super.markNotSpam(mailId);
        tutorialDelegate.logSwipeActionIfActive("MarkNoSpam");
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MarkNoSpam");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Analytics
    @Override
    protected void markSpam(String mailId) {
        // Same flow as moveMail, logged as "MarkSpam".
        super.markSpam(mailId);
        tutorialDelegate.logSwipeActionIfActive("MarkSpam");
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "MarkSpam");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    /**
     * Only mail header holders feed the tutorial and the "Show" analytics; other quick-action rows
     * are ignored here.
     */
    @Override
    public void onQuickActionsShown(QuickActionsAdapter.QaHolder holder) {
        super.onQuickActionsShown(holder);
        if (getAdapter().isMailHeaderHolder(holder)) {
            tutorialDelegate.onQuickActionBound(holder);
            logQuickActionShown();
        }
    }

    @Analytics
    private void logQuickActionShown() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Show");
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    @Override
    public void onQuickActionsHidden(QuickActionsAdapter.QaHolder holder) {
        super.onQuickActionsHidden(holder);
        if (getAdapter().isMailHeaderHolder(holder)) {
            // A hidden quick action counts as released for the tutorial only when the observer is
            // not suppressed.
            if (!mQuickActionsObserver.isSuppressed()) {
                tutorialDelegate.onQuickActionReleased();
            }
        }
    }

    /**
     * The operation's logger name is used both for the tutorial report and as the analytics
     * action.
     */
    @Analytics
    @Override
    protected void performMarkAction(@Analytics.Param MarkOperation operation, String mailId) {
        super.performMarkAction(operation, mailId);
        tutorialDelegate.logSwipeActionIfActive(operation.getNameForLogger());
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Thread", String.valueOf(isThreadsEnabled()));
        params.put("metathread", String.valueOf(isMetaThreadFolder()));
        params.put("Action", String.valueOf(operation.getNameForLogger()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Quick_Action", params);
        }
    }

    /**
     * A filter-capable folder gets an empty title and the filter spinner, which also creates
     * filtersAdapter. Any other folder drops the adapter and shows its name. That null adapter is
     * what the rest of the class treats as "no filters".
     */
    @Override
    protected void onFolderLoaded(MailBoxFolder mailBoxFolder) {
        if (MailBoxFolder.supportFilter(mailBoxFolder)) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle("");
            setupFilterSpinner(actionBar, getFilterAdapter(mailBoxFolder));
        } else {
            filtersAdapter = null;
            setActionBarTitle(mailBoxFolder.getName(getActivity()));
        }
    }

    @Override
    protected ToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    /**
     * Reuses a spinner already in the action bar's custom view. Otherwise a new spinner layout is
     * inflated.
     */
    private void setupFilterSpinner(ActionBar actionBar, MailListFiltersAdapter adapter) {
        View customView = actionBar.getCustomView();
        if (customView != null && customView.findViewById(R.id.spinner) != null) {
            bindFilterSpinner(customView, adapter);
        } else {
            inflateFilterSpinner(actionBar, adapter);
        }
    }

    /**
     * Only swaps the adapter when the spinner holds a different one. Its selection and listener
     * were set when it was inflated.
     */
    private void bindFilterSpinner(View customView, MailListFiltersAdapter adapter) {
        Spinner spinnerView = (Spinner) customView.findViewById(R.id.spinner);
        if (spinnerView.getAdapter() == null || spinnerView.getAdapter() != adapter) {
            spinnerView.setAdapter(adapter);
        }
    }

    /**
     * The layout comes from the toolbar configuration, and the drop-down width from the adapter's
     * widest item. Tapping anywhere in the layout opens the spinner.
     */
    @SuppressLint("NewApi")
    private void inflateFilterSpinner(ActionBar actionBar, MailListFiltersAdapter adapter) {
        final int layoutId = toolbarManager.getConfiguration().getFilterSpinnerLayout();
        View actionBarLayout = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        final Spinner spinner = (Spinner) actionBarLayout.findViewById(R.id.spinner);
        spinner.setDropDownWidth(adapter.getMaxWidth());
        spinner.setAdapter(adapter);
        // The saved filter is selected before the listener is attached.
        spinner.setSelection(adapter.getSelectedIndex());
        spinner.setOnItemSelectedListener(new FilterSpinnerListener());
        actionBar.setCustomView(actionBarLayout);
        // setDisplayOptions replaces the earlier options, leaving only the custom view and
        // home-as-up enabled.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
    }

    private boolean isToolbarAnalyticsEnabled() {
        MailBoxFolder folder = getCurrentFolder();
        if (folder != null) {
            // Meta folders show their mass-operations bar while the configuration's mass
            // operations are on; ordinary folders use another flag; with no folder it is off.
            if (MailBoxFolder.isMetaFolder(folder.getId())) {
                return getAppConfiguration().isMassOperationsEnabled();
            }
            return getAppConfiguration().isClickerEnabled();
        }
        return false;
    }

    /**
     * Returns null once the fragment is detached. Otherwise the host must implement
     * ToolbarAnimatorFactory.
     */
    @Nullable
    private ToolBarAnimator getToolbarAnimator() {
        if (getActivity() != null) {
            return ((ToolbarAnimatorFactory) getActivity()).getToolBarAnimator();
        }
        return null;
    }

    /**
     * Called from MailsListLayoutListener at most once per fragment.
     */
    @Analytics
    private void logNonEmptyListDisplayed() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "NonEmptyListDisplayed");
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MessageList_Action", params);
        }
    }

    /**
     * Reports the unread state, screen type and folder name whenever the mass-operations toolbar
     * is counted as shown.
     */
    @Analytics
    @Keep
    private void sendAnalyticToolbarShown() {
        FragmentActivity activity = getActivity();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("unread", String.valueOf(hasUnreadMessages()));
        params.put("screen", String.valueOf(getScreen()));
        params.put("folder", String.valueOf(getFolderAnalyticsName()));
        if (!((Object) activity instanceof DummyContext)) {
            AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_View", params);
        }
    }

    @Keep
    public boolean hasUnreadMessages() {
        return getCurrentFolder() != null && getCurrentFolder().getUnreadMessagesCount() > 0;
    }

    @Keep
    public String getScreen() {
        // "metathread" for meta folders, "folder" for every other id.
        return MailBoxFolder.isMetaFolder(getFolderId()) ? "metathread" : "folder";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mails_list;
    }

    /**
     * Handles the hidden toolbar's buttons: mark all read, start or cancel meta-thread edit,
     * select or deselect all, delete all, mute and unmute. Each logs a MetaThreadToolbar_Action
     * event. The count-based actions add a CountBucket from MailsOperationCountEvaluator.
     */
    private class MassOperationsToolbarListener implements MassOperationsToolBar.ActionsCallback {

        @Analytics
        @Override
        public void onFirstAction() {
            // The leave-edit-mode reason is logged only when something was selected.
            if (getAdapter().getSelectedCount() > 0) {
                logDisableEditMode(DisablingEditModeReason.META_THREAD_MARK_ALL_READ);
            }
            // Marking runs as an event through the accessor component. MarkAllEmailsReadEvent
            // chooses between a folder refresh and marking unread ids.
            getAccessorComponent().postEvent(new MarkAllEmailsReadEvent(MailsFragment.this));
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "markread");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
            // The bucket is taken from the folder's unread count, or 0 without a folder.
            params.put("CountBucket", String.valueOf(evaluator.evaluate(getUnreadMessagesCount())));
            if (!((Object) activity instanceof DummyContext) && !evaluator.shouldLog()) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onSecondAction() {
            startMetaThreadEdit();
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "edit");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
            params.put("CountBucket", String.valueOf(evaluator.evaluate(getUnreadMessagesCount())));
            if (!((Object) activity instanceof DummyContext) && !evaluator.shouldLog()) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onThirdAction() {
            cancelMetaThreadEdit();
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "canceledit");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
            params.put("CountBucket", String.valueOf(evaluator.evaluate(getUnreadMessagesCount())));
            if (!((Object) activity instanceof DummyContext) && !evaluator.shouldLog()) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onFourthAction() {
            // Works as a toggle. With multi-select on, everything is deselected. Otherwise
            // everything is selected, the enable reason is logged only if nothing was selected
            // before, and edit mode is switched on only when the edit-mode controller allows
            // select-all.
            if (getAdapter().isMultiSelect()) {
                logDisableEditMode(DisablingEditModeReason.META_THREAD_UNSELECT_ALL);
                getAdapter().deselectAll();
            } else {
                if (getAdapter().getSelectedCount() == 0) {
                    logEnableEditMode(EnablingEditModeReason.META_THREAD_SELECT_ALL);
                }
                getAdapter().selectAll();
                if (getController().getEditModeController().isSelectAllAllowed()) {
                    getAdapter().setEditMode(true);
                }
            }
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "selectall");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
            // Select-all uses the adapter's item count for its bucket, unlike the unread count
            // used by the other actions.
            params.put("CountBucket", String.valueOf(evaluator.evaluate(getAvailableMessagesCount())));
            if (!((Object) activity instanceof DummyContext) && !evaluator.shouldLog()) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Override
        public void onBarShown() {
        }

        @Analytics
        @Override
        public void onSixthAction() {
            // Mute marks the folder's push filter with false. Without a filter nothing changes,
            // but the action is still logged.
            PushFilter filter = pushFilterDelegate.findFolderFilter(getCurrentFolder());
            if (filter != null) {
                CommonDataManager.getInstance(getContext()).createPushFilterEditor().mark(filter, false);
            }
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "mute");
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onSeventhAction() {
            // Unmute marks the same filter with true.
            PushFilter filter = pushFilterDelegate.findFolderFilter(getCurrentFolder());
            if (filter != null) {
                CommonDataManager.getInstance(getContext()).createPushFilterEditor().mark(filter, true);
            }
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "unmute");
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onFifthAction() {
            if (getAdapter().getSelectedCount() > 0) {
                logDisableEditMode(DisablingEditModeReason.META_THREAD_DELETE_ALL);
            }
            // Deletion runs through DeleteAllEmailsEvent, which picks between clearing a synced
            // folder and moving the listed ids.
            getAccessorComponent().postEvent(new DeleteAllEmailsEvent(MailsFragment.this));
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "deleteall");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            MailsOperationCountEvaluator evaluator = new MailsOperationCountEvaluator();
            // Delete-all buckets by the folder's total message count.
            params.put("CountBucket", String.valueOf(evaluator.evaluate(getTotalMessagesCount())));
            if (!((Object) activity instanceof DummyContext) && !evaluator.shouldLog()) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        @Analytics
        @Override
        public void onOverflowClicked() {
            FragmentActivity activity = getActivity();
            Map<String, String> params = new LinkedHashMap<>();
            params.put("action", "addition");
            params.put("unread", String.valueOf(hasUnreadMessages()));
            params.put("screen", String.valueOf(getScreen()));
            params.put("folder", String.valueOf(getFolderAnalyticsName()));
            if (!((Object) activity instanceof DummyContext)) {
                AnalyticsLogger.getInstance(activity).logEvent("MetaThreadToolbar_Action", params);
            }
        }

        /**
         * Each count helper returns 0 when there is no folder or adapter, so the evaluator never
         * gets null.
         */
        @Keep
        private Integer getTotalMessagesCount() {
            MailBoxFolder currentFolder = getCurrentFolder();
            return currentFolder != null ? currentFolder.getMessagesCount() : 0;
        }

        @Keep
        private Integer getUnreadMessagesCount() {
            MailBoxFolder currentFolder = getCurrentFolder();
            return currentFolder != null ? currentFolder.getUnreadMessagesCount() : 0;
        }

        @Keep
        private Integer getAvailableMessagesCount() {
            BaseMailMessagesAdapter adapter = getAdapter();
            return adapter != null ? adapter.getItemCount() : 0;
        }
    }

    /**
     * For a synced folder, listeners are notified and the data manager clears the folder, with
     * this event as its completion listener. On completion the cached mail items for the current
     * login are cleared. Otherwise every id held by the fragment is moved to another folder
     * through the edit-mode controller's editor.
     */
    private static class DeleteAllEmailsEvent extends FragmentAccessEvent<MailsFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = -1716348520671284641L;

        DeleteAllEmailsEvent(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        @NonNull
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailsFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    DefaultDataManagerImpl dataManager = asDefaultManager(fragment);
                    dataManager.clearMailItems(dataManager.getCurrentLogin());
                }
            };
        }

        /**
         * The cast requires the fragment's data manager to be a DefaultDataManagerImpl.
         */
        private DefaultDataManagerImpl asDefaultManager(MailsFragment fragment) {
            return (DefaultDataManagerImpl) fragment.getDataManager();
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MailsFragment owner = getOwnerOrThrow();
            MailBoxFolder folder = owner.getCurrentFolder();
            if (folder != null && folder.isSynced()) {
                owner.notifyMailsUpdated();
                getDataManagerOrThrow().clearFolder(folder, this);
            } else {
                List<String> allIds = owner.getAllIds();
                // The list is copied into a String array sized to it, as the editor factory takes
                // an array.
                owner.getController().getEditModeController().createEditorFactory(allIds.toArray(new String[allIds.size()])).edit(getDataManagerOrThrow())
                        .moveToFolder(500002L);
            }
        }
    }

    /**
     * Only two kinds of key have an effect. One key reloads the adapter events service; the
     * snippet and avatar appearance keys reload ads. A fragment that is already gone is skipped.
     */
    private static class AdvertisingPrefsChangeListener extends FragmentPrefChangeListener<MailsFragment> {
        protected AdvertisingPrefsChangeListener(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("dont_use_this_password_jgeVjtimgjvjxm".equals(key)) {
                MailsFragment fragment = getFragment();
                if (fragment == null) {
                    return;
                }
                fragment.getAdapterEventsService().reload();
            }
            if ("prefs_key_appearance_snippets".equals(key)
                    || "prefs_key_appearance_avatar".equals(key)) {
                MailsFragment fragment = getFragment();
                if (fragment != null) {
                    fragment.loadAds();
                }
            }
        }
    }

    /**
     * Typed to the base fragment because only base-class members are needed. The adapter events
     * service is told about the profile only when the current mailbox has one, and the event
     * completes in both cases.
     */
    private static final class CheckProfileAllowedEvent extends FragmentAccessEvent<MailsAbstractFragment, EmptyCallHandler> {

        private static final long serialVersionUID = 2311850457046629062L;

        protected CheckProfileAllowedEvent(MailsAbstractFragment owner) {
            super(owner);
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailsAbstractFragment fragment) {
            return new EmptyCallHandler();
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            if (getDataManagerOrThrow().getCurrentMailbox().getProfile() != null) {
                getOwnerOrThrow().getAdapterEventsService().onProfileAvailable();
            }
            onEventComplete();
        }
    }

    /**
     * Restricts the notification clearing to the current mailbox's folder id.
     */
    private static class ResetPushNotificationsEvent extends MailsAbstractFragment.BaseResetPushNotificationsEvent<MailsFragment> {
        private static final long serialVersionUID = -8885928548075568948L;

        protected ResetPushNotificationsEvent(MailsFragment owner) {
            super(owner);
        }

        @Override
        protected void appendClearPushParams(ClearNotificationParams.Builder builder,
                                             CommonDataManager dataManager, MailsFragment owner) {
            builder.setFolderId(dataManager.getCurrentMailbox().getFolderId());
        }
    }

    /**
     * Lets PlatePresenter check and request permissions through an activity. Each Permission
     * decides for itself whether it needs requesting.
     */
    public static class ActivityPermissionDelegate implements PlatePresenter.PermissionsDelegate {

        private final Activity activity;

        public ActivityPermissionDelegate(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldRequestPermission(Permission permission) {
            return permission.shouldBeRequested(activity);
        }

        public void requestPermission(Permission permission, int requestCode) {
            // Requests go out with RequestCode.GET_PERMISSIONS_FOR_ACTIVITY.
            permission.request(activity, RequestCode.GET_PERMISSIONS_FOR_ACTIVITY);
        }
    }

    /**
     * A synced folder is refreshed with this event as listener, and on completion the cached mail
     * items for the current login are cleared. Otherwise the fragment's unread ids get the
     * UNREAD_UNSET mark through the edit-mode controller.
     */
    private static class MarkAllEmailsReadEvent extends FragmentAccessEvent<MailsFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 6695109406749086675L;

        MarkAllEmailsReadEvent(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        @NonNull
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailsFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    DefaultDataManagerImpl dataManager = asDefaultManager(fragment);
                    dataManager.clearMailItems(dataManager.getCurrentLogin());
                }
            };
        }

        private DefaultDataManagerImpl asDefaultManager(MailsFragment fragment) {
            return (DefaultDataManagerImpl) fragment.getDataManager();
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            MailsFragment owner = getOwnerOrThrow();
            MailBoxFolder folder = owner.getCurrentFolder();
            if (folder != null && folder.isSynced()) {
                getDataManagerOrThrow().refreshFolder(folder, this);
            } else {
                List<String> allIds = owner.getUnreadIds();
                owner.getController().getEditModeController().createEditorFactory(allIds.toArray(new String[allIds.size()])).edit(getDataManagerOrThrow())
                        .mark(MarkOperation.UNREAD_UNSET);
            }
            // Selection is dropped as soon as the request is issued, without waiting for it to
            // complete.
            owner.getAdapter().deselectAll();
        }
    }

    /**
     * Used by the threads, ordinary and virtual controllers. The loaded data must be a
     * MailItemsHolder, since the cast is unchecked.
     */
    private class MailsControllerCallback<T extends MailItem<?>> extends AbstractControllerCallback {

        @Override
        public void onDataLoaded(Object items) {
            // A value of another type fails at the cast inside onItemsLoaded.
            onItemsLoaded((MailItemsHolder<T>) items);
        }

        public void onItemsLoaded(MailItemsHolder<T> holder) {
            ((BaseMailMessagesAdapter) getAdapter()).setMailMessages(holder.getItems());
            // The meta-threads position is forwarded only when the holder carries one.
            MetaThreadsPosition position = holder.getPosition();
            if (position != null) {
                getAdapterEventsService().setMetaThreadsPosition(position.getThreads(), position.getPositions(), position.getIndex());
            }
            // Edit state is restored after the new items are set, so selections apply to the
            // current list.
            restoreEditState();
        }

        @Override
        public void onStateChanged(MailItemListState state) {
            // hasMore takes the list state's selection flag; a list with mails has elements.
            hasMore = state.isSelected();
            updateToolbar(!state.isEmpty(), state.isEmpty(), hasMore);
        }
    }

    /**
     * Used by CommonFolderController. Its data is a plain list of MailListItem, with no
     * meta-threads position to forward.
     */
    private class CommonMailsControllerCallback extends AbstractControllerCallback {
        @Override
        public void onDataLoaded(Object items) {
            onItemsLoaded((List) items);
        }

        public void onItemsLoaded(List<MailListItem<?>> items) {
            ((BaseMailMessagesAdapter) getAdapter()).setMailMessages(items);
            restoreEditState();
        }

        @Override
        public void onStateChanged(MailItemListState state) {
            // Same mapping as MailsControllerCallback.
            hasMore = state.isSelected();
            updateToolbar(!state.isEmpty(), state.isEmpty(), hasMore);
        }
    }

    /**
     * Reacts only for the account now shown and only while an activity is attached. It clears the
     * list and rebuilds the controller so createController checks thread mode again.
     */
    private static class ThreadPreferenceChangeListenerImpl extends ThreadPreferenceChangeListener<MailsFragment> {

        protected ThreadPreferenceChangeListenerImpl(MailsFragment fragment) {
            super(fragment);
        }

        @Override
        protected void onThreadPreferenceChanged(String currentAccount) {
            MailsFragment fragment = getFragment();
            if (fragment == null) {
                return;
            }
            if (isCurrentAccount(currentAccount, fragment) && fragment.getActivity() != null) {
                fragment.getController().stopRefreshing();
                fragment.clearMailList();

                fragment.getAccessorComponent().resume();
                // Here events are registered before resetController, the reverse of the
                // context-change order.
                fragment.registerForEvents();
                fragment.resetController();
                fragment.loadAds();
            }
        }

        /**
         * False for an empty account or a mailbox without a profile. For example, account "a" with
         * profile login "a" gives true, and a null profile gives a null login, so false.
         */
        private boolean isCurrentAccount(String account, MailsFragment fragment) {
            MailboxProfile profile = fragment.getDataManager().getCurrentMailbox().getProfile();
            String currentLogin = profile == null ? null : profile.getLogin();
            return !TextUtils.isEmpty(account) && account.equals(currentLogin);
        }
    }

    /**
     * The tutorial state is checked after every layout pass. The non-empty event is logged only at
     * the first layout with items.
     */
    private class MailsListLayoutListener implements MailList.LayoutListener {

        private boolean analyticsLogged = false;

        @Override
        public void onLayoutDrawn() {
            tutorialDelegate.checkTutorialState();
            if (!analyticsLogged && getAdapter().getItemCount() > 0) {
                logNonEmptyListDisplayed();
                analyticsLogged = true;
            }
        }
    }

    /**
     * Action-bar navigation and spinner selection both lead to onFilterSelected.
     */
    private class FilterSpinnerListener implements AdapterView.OnItemSelectedListener, ActionBar.OnNavigationListener {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            onFilterSelected(itemPosition);
            return true;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onFilterSelected(position);
        }

        /**
         * The controller is rebuilt only for a different filter. Reporting the current one again,
         * as a Spinner does on its first layout after setSelection, does nothing.
         */
        public void onFilterSelected(int position) {
            // filtersAdapter must be set. This listener is attached only to a spinner bound to
            // that adapter.
            Filter newFilter = filtersAdapter.getFilter(position);
            if (!filtersAdapter.getCurrentFilter().equals(newFilter)) {
                filtersAdapter.setSelectedIndex(position);
                getAccessorComponent().resume();
                resetController();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
