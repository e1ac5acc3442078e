/*
 * Shows mail messages one at a time in a swipeable pager, keeps track of the message on screen,
 * and drives the toolbar, reply menu, tutorial hints, clipboard listener and view analytics around
 * it. onCreate reads the starting header from saved state or the launch intent, builds the toolbar
 * and pager, then dispatches InitViewPagerAdapter, which builds an EndlessViewPagerAdapter and
 * hands it to setPagerAdapter. From then on, header list changes reach onHeadersChanged through
 * dataSetObserver and realign the pager, while page selections update the current header, the
 * activity result and analytics. The headerInfo field and the adapter's current header are kept in
 * step by setCurrentHeader. Subclasses decide which accessor fragment loads the headers by
 * implementing createAccessorFragment.
 */
package ru.pelraro.ui.readmail;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;
import com.bridelio.android.view.web.MailWebView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.cmd.database.InterstitialAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActivityAccess;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.ui.AccessFragment;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.CurrentMailViewFragmentInterface;
import ru.pelraro.ui.CustomToolbar;
import ru.pelraro.ui.HeaderInfoState;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.OnPageChangeListenerWrapper;
import ru.pelraro.ui.ReplyMenuPresenter;
import ru.pelraro.ui.ReplyMenuPresenterImpl;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.EndlessViewPagerAdapter;
import ru.pelraro.ui.fragments.mailbox.BaseReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.InterstitialsFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.ui.fragments.mailbox.PromoteMenuHelper;
import ru.pelraro.ui.fragments.mailbox.ReadMailsAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.ReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.promodialog.PromoteViewDialog;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.ScrollableViewPager;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;

@LogConfig(logLevel = Level.D, logTag = "ReadActivity")
public abstract class ReadActivity extends ReadAnalyticsActivity implements MailWebView.ActionModeListener, CurrentMailViewFragmentInterface, NavigationIconSetter, OnPageChangeListenerWrapper.ViewPagerListener, ToolbarAnimatorFactory, BaseReplyMenuFragment.ReplyMenuInterface, InterstitialsFragment.OnResumeAppListener, PromoteMenuHelper.ToolbarActivity, SnackbarHolder, PromoteViewDialog.PromoActivity, ToolbarManagerResolver, MailViewListener {

    private static final Log LOG = Log.getLog(ReadActivity.class);
    /**
     * Assigned in onCreate only after the layout, toolbar and reply menu exist, so it is null
     * during earlier setup and after the early finish taken when no header is available.
     */
    protected CommonDataManager dataManager;
    protected SimpleAccessor accessor;
    /**
     * Registered on each adapter given to setPagerAdapter and unregistered when that adapter is
     * replaced, so every header list change reaches onHeadersChanged exactly through the adapter
     * that is currently installed.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onHeadersChanged();
        }
    };
    /**
     * True while the selected page lies at or past getHeadersCount, meaning a page with no header;
     * onHeadersChanged uses it to step forward onto the first newly loaded header.
     */
    private boolean endReached = false;
    private EndlessViewPagerAdapter adapter;

    /**
     * The message being shown; getCurrentHeaderInfo returns it, onSaveInstanceState stores it
     * under current_header, and setCurrentHeader mirrors it into the adapter.
     */
    @Nullable
    private HeaderInfo headerInfo;
    /**
     * Set to INTERNAL before the pager is moved in code, so showTutorialAfterPageChange neither
     * counts a swipe nor shows hints for that move; onPageSelected resets it to SWIPE after that
     * check.
     */
    private PageChangeMethod pageChangeMethod = PageChangeMethod.SWIPE;
    private ScrollableViewPager viewPager;
    private ClipboardManager clipboardManager;
    /**
     * Added in onResume and removed in onPause, so it reacts to clipboard changes only while this
     * activity is in the foreground.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;
    /**
     * Created right after setContentView; until then showSnackbar reports false instead of showing
     * anything.
     */
    private SnackbarUpdater snackbarUpdater;
    private ToolbarManager toolbarManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestFeatures();
        super.onCreate(savedInstanceState);
        HeaderInfo headerInfo = readHeaderInfo(savedInstanceState);
        setCurrentHeader(headerInfo);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Built once here and reused; registerClipListener and unregisterClipListener add and
        // remove this same instance.
        clipChangedListener = new RemoveSoftHyphensListener(clipboardManager);

        // Without a header there is nothing to show: the activity finishes and opens the mail list
        // with no selected mail, skipping the rest of setup.
        if (getCurrentHeaderInfo() == null) {
            finish();
            openSlideStack(null);
            return;
        }

        // For a push launch, three performance traces start here, before the layout is inflated,
        // and the message is marked as opened from a push.
        if (isLaunchFromPush()) {
            PerformanceMonitor performanceMonitor = PerformanceMonitor.fromContext(getApplicationContext());
            performanceMonitor.getOpenMailByPushTrace().start();
            performanceMonitor.getLoadContentTrace().start();
            performanceMonitor.getDomLoadedTrace().start();
            // The local headerInfo is non-null at this point, because the check above returned
            // early when the field it was copied into was null.
            final String messageId = headerInfo.getMailMessageId();
            new NotificationPromoPlate(getApplicationContext())
                    .markFromPush(messageId);
        }

        setContentView(R.layout.read_activity);
        snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.coordinator_layout),
                LayoutInflater.from(getContext()), getContext());
        setupToolbar();
        // The reply menu lives in a fragment declared in the layout; it starts with reply disabled
        // until updateMenuState or onMailOpened change its state for the message actually loaded.
        ReplyMenuFragment replyMenuFragment = (ReplyMenuFragment) getSupportFragmentManager().findFragmentById(R.id.floating_menu_fragment_container);
        this.replyMenuPresenter = new ReplyMenuPresenterImpl(replyMenuFragment);
        replyMenuPresenter.showWithReplyDisabled();
        dataManager = CommonDataManager.getInstance(getContext());
        accessor = getSimpleAccessor();
        dispatchEvent(new BaseMailActivity.ChangeAccountAccessEvent(getAccessFragment()));
        getSupportActionBar().setTitle("");

        // The pager must exist before the adapter event below runs, because setPagerAdapter calls
        // setAdapter and addOnPageChangeListener on it.
        initViewPager();

        // The adapter is not created here; the event builds it and calls setPagerAdapter, and
        // InitViewPagerAdapter.onAccess reposts it if it cannot run yet.
        dispatchEvent(new InitViewPagerAdapter(getAccessFragment(), savedInstanceState, headerInfo));

        // Requests an interstitial for the read ad location; onBackPressed later looks up the
        // fragment tagged INTERSTITIAL before leaving.
        InterstitialsFragment.show(this, new InterstitialAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.READ)), false);
    }

    private void requestFeatures() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    /**
     * A saved state wins over the launch intent, so after recreation the message the user had
     * paged to is restored rather than the one the activity was started with.
     */
    private HeaderInfo readHeaderInfo(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return (HeaderInfo) getIntent().getParcelableExtra("extra_mail_header_info");
        } else {
            return (HeaderInfo) savedInstanceState.getParcelable("current_header");
        }
    }

    /**
     * Only the stored intent is replaced, so later getIntent calls see the newest one; the header
     * on screen is not changed by a new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * The toolbar style comes from a configuration object, which also decides whether the separate
     * shadow view below the bar is shown; the bar itself gets zero elevation and an up arrow.
     */
    private void setupToolbar() {
        final CustomToolbar toolbar = (CustomToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ConfigToolbarConfigurationCreator configurationCreator =
                new ConfigToolbarConfigurationCreator(getApplicationContext());
        final ToolbarConfiguration configuration = configurationCreator.createToolbarConfiguration();

        final ToolbarManagerFactory toolbarManagerFactory =
                new ToolbarManagerFactory(getApplicationContext());

        toolbarManager = toolbarManagerFactory.createSupportManager(this, configuration, toolbar);
        toolbarManager.applyStyle();

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.action_bar_shadow).setVisibility(configuration.getVisibility());
    }

    @Override
    public ToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable drawable) {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationIcon(drawable);
    }

    /**
     * Built lazily for the normal toolbar on first use; action mode transitions replace it, and
     * later calls return whichever animator was built last.
     */
    @Override
    public ToolBarAnimator getToolBarAnimator() {
        if (toolBarAnimator == null) {
            toolBarAnimator = createToolBarAnimator(false);
        }

        return toolBarAnimator;
    }

    /**
     * Shared by getToolBarAnimator, the action-mode callbacks and MailsScrollListenerDelegate,
     * which reads this field directly and so always drives the latest animator.
     */
    private ToolBarAnimator toolBarAnimator;

    /**
     * Both animators are tied to the pager and to the user's toolbar animation setting; only the
     * animated view differs, either the action mode bar or the toolbar layout.
     */
    private ToolBarAnimator createToolBarAnimator(boolean isActionModeBar) {
        return (isActionModeBar) ? ToolBarAnimatorImpl.create(viewPager, findViewById(R.id.action_mode_bar), BaseSettingsActivity.getToolbarAnimationSetting(this)) :
                ToolBarAnimatorImpl.create(viewPager, findToolbarLayout(), BaseSettingsActivity.getToolbarAnimationSetting(this));
    }

    /**
     * The field is swapped before the mail fragment re-initialises its toolbar animator, so a
     * fragment that asks for getToolBarAnimator at that point receives the action-mode one;
     * applyOnNextDraw runs last, once everything is wired.
     */
    @Override
    public void onActionModeStarted() {
        getSupportActionBar().hide();
        toolBarAnimator = createToolBarAnimator(true);
        getMailViewFragment().initToolbarAnimator();
        replyMenuPresenter.onActionModeStarted();
        toolBarAnimator.applyOnNextDraw();
    }

    /**
     * Mirrors onActionModeStarted in the same order, putting back an animator for the regular
     * toolbar layout.
     */
    @Override
    public void onActionModeFinished() {
        getSupportActionBar().show();
        toolBarAnimator = createToolBarAnimator(false);
        getMailViewFragment().initToolbarAnimator();
        replyMenuPresenter.onActionModeFinished();
        toolBarAnimator.applyOnNextDraw();
    }

    /**
     * Also dismisses the progress of the mail fragment on screen, if one is currently matched to
     * the selected page.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        final MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            mailViewFragment.dismissProgress();
        }
    }

    private void initViewPager() {
        viewPager = (ScrollableViewPager) findViewById(R.id.view_pager);
        setupViewPager(viewPager);
    }

    /**
     * An offscreen limit of 1 keeps one neighbour page on each side alive; every layout change
     * re-runs updateFragmentsVisibility so only the current message's fragment keeps its
     * delegates.
     */
    protected void setupViewPager(ScrollableViewPager viewPager) {
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_page_margin));
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMarginDrawable(R.color.color_border);
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateFragmentsVisibility();
            }
        });
    }

    /**
     * Any previous adapter is detached and its loader refreshed before the new one is installed,
     * so stale data changes no longer reach onHeadersChanged.
     */
    protected void setPagerAdapter(EndlessViewPagerAdapter viewPagerAdapter, Bundle savedInstanceState) {
        if(adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            adapter.refreshLoader();
        }
        adapter = viewPagerAdapter;
        // Registered before setAdapter and then fired by hand below, so the pager jumps to the
        // current header at once even if the adapter never reports a change.
        adapter.registerDataSetObserver(dataSetObserver);
        ReadMailsAccessorFragment readMailsAccessorFragment = getOrAddAccessorFragment(getCurrentHeaderInfo());
        readMailsAccessorFragment.initEvent();
        viewPager.setAdapter(adapter);
        dataSetObserver.onChanged();
        if (savedInstanceState != null) {
            // getAdapterEventsService depends on the adapter field, so restoring state only works
            // after the assignment above.
            getAdapterEventsService().restoreState(savedInstanceState);
        }
        // In two-pane mode no page listener is added, so swipes do not reach onPageSelected or
        // onPageSettled through this listener.
        if (!isTwoPaneMode()) {
            viewPager.addOnPageChangeListener(new PageChangeListener(this, adapter));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the toolbar animation and restores delegates for the message on screen,
        // undoing what onPause released.
        getToolBarAnimator().applyOnNextDraw();
        registerClipListener();
        updateFragmentsVisibility();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterClipListener();
        // Every mail fragment releases its delegates while paused; onResume gives them back only
        // to the fragment of the current message.
        hideAllFragments();
    }

    private void registerClipListener() {
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);
    }

    private void unregisterClipListener() {
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener);
    }

    /**
     * In two-pane mode this screen hands the current header back as RESULT_OK, cancels pending
     * folder access and leaves through the regular back path.
     */
    @Override
    public void onTopStateEntered() {
        super.onTopStateEntered();
        if (isTwoPaneMode()) {
            setResultWithHeader(RESULT_OK, getCurrentHeaderInfo());
            cancelPendingFolderAccess();
            finishBackPress();
        }
    }

    protected boolean isTwoPaneMode() {
        return SlideStackActivity.hasTwoPanes(getResources());
    }

    /**
     * The caller receives the header under current_header and its view state under
     * current_header_state.
     */
    private void setResultWithHeader(int result, HeaderInfo headerInfo) {
        Intent intent = new Intent();
        intent.putExtra("current_header", (Parcelable) headerInfo);
        intent.putExtra("current_header_state", getHeaderState());
        setResult(result, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getToolBarAnimator().applyOnNextDraw();
    }

    /**
     * The adapter's loader is refreshed on teardown, the same step setPagerAdapter performs when
     * an adapter is replaced.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            adapter.refreshLoader();
        }
        LOG.d("onDestroy");
    }

    /**
     * The fragment has no view and is found later by its tag; executePendingTransactions makes it
     * findable at once, so a second call through getOrAddAccessorFragment reuses it instead of
     * adding another.
     */
    private ReadMailsAccessorFragment addAccessorFragment(HeaderInfo headerInfo) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ReadMailsAccessorFragment readMailsAccessorFragment = createAccessorFragment(headerInfo);
        transaction.add(readMailsAccessorFragment, "headers_accessor_fragment");
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        return readMailsAccessorFragment;
    }

    protected abstract ReadMailsAccessorFragment createAccessorFragment(HeaderInfo headerInfo);

    /**
     * At most one accessor fragment is kept under its tag; headerInfo is used only when a new
     * fragment has to be created.
     */
    @NonNull
    protected ReadMailsAccessorFragment getOrAddAccessorFragment(HeaderInfo headerInfo) {
        ReadMailsAccessorFragment readMailsAccessorFragment = findAccessorFragment();
        return readMailsAccessorFragment == null ? addAccessorFragment(headerInfo) : readMailsAccessorFragment;
    }

    @Nullable
    protected ReadMailsAccessorFragment findAccessorFragment() {
        return (ReadMailsAccessorFragment) getSupportFragmentManager().findFragmentByTag("headers_accessor_fragment");
    }

    /**
     * The result is set to cancelled first; when the interstitial fragment is added and
     * showIfReady succeeds, the activity stays open here, and otherwise the normal back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, null);
        final InterstitialsFragment fragment = (InterstitialsFragment) findFragment("INTERSTITIAL");
        if (fragment != null && fragment.isAdded()) {
            if (!fragment.showIfReady()) {
                finishBackPress();
            }
        } else {
            finishBackPress();
        }
    }

    /**
     * Calls the superclass back handling directly, bypassing the interstitial check, then reopens
     * the mail list if this screen came from a push.
     */
    private void finishBackPress() {
        super.onBackPressed();
        openMailListIfFromPush();
    }

    @Override
    public void onAppResumed() {
        finish();
        openMailListIfFromPush();
    }

    /**
     * A push launch has no mail list beneath it, so the list is opened explicitly with the current
     * header.
     */
    protected void openMailListIfFromPush() {
        if(isLaunchFromPush()) {
            openSlideStack(getCurrentHeaderInfo());
        }
    }

    /**
     * CLEAR_TOP brings an existing list activity forward and removes what lies above it; the
     * selected mail is passed only in two-pane mode and only when a header is given.
     */
    public void openSlideStack(@Nullable HeaderInfo headerInfo) {
        Intent intent = new Intent(this, SlideStackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (SlideStackActivity.hasTwoPanes(getResources()) && headerInfo != null) {
            intent.putExtra("selected_mail", (Parcelable) headerInfo);
        }
        startActivity(intent);
    }

    /**
     * Resets the folder id to 0; a push launch also gets a fresh mail list without a selected mail
     * before this activity finishes.
     */
    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        getCommonDataManager().setFolderId(0L);
        if (isLaunchFromPush()) {
            Intent intent = new Intent(this, SlideStackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Matches the header at the selected page against every attached MailViewFragment by
     * compareTo; for example with 3 headers and the pager on item 3, the end page, this returns
     * null, as it also does before the adapter exists or before the fragment is attached.
     */
    @Override
    public MailViewFragment getMailViewFragment() {
        if (adapter != null && viewPager.getCurrentItem() < adapter.getHeadersCount()) {
            final HeaderInfo headerInfo = adapter.getHeaderInfo(viewPager.getCurrentItem());
            for (MailViewFragment fragment : getMailViewFragments()) {
                if (fragment.getHeaderInfo() != null && headerInfo.compareTo(fragment.getHeaderInfo()) == 0) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the fragment manager's current list on each call, so the result reflects fragments
     * attached at that moment.
     */
    @NotNull
    public MailViewFragments getMailViewFragments() {
        return new MailViewFragments(getSupportFragmentManager().getFragments());
    }

    private static class MailViewFragments implements Iterable<MailViewFragment> {

        private final List<Fragment> fragments;

        private MailViewFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Iterator<MailViewFragment> iterator() {
            return new MailViewFragmentsIterator(fragments);
        }
    }

    /**
     * Iterates over the {@link MailViewFragment} instances of a fragment list, skipping other fragments.
     */
    public static class MailViewFragmentsIterator implements Iterator<MailViewFragment> {

        private final Iterator<Fragment> fragmentIterator;
        /**
         * Look-ahead slot holding the next match, found before it is asked for; it becomes null
         * once the list is exhausted, which is exactly what hasNext reports.
         */
        private MailViewFragment nextFragment;

        public MailViewFragmentsIterator(List<Fragment> fragments) {
            this.fragmentIterator = fragments.iterator();
            // Searching ahead in the constructor lets hasNext answer correctly before the first
            // next call.
            findNextFragment();
        }

        private void findNextFragment() {
            // Cleared first so that when no further MailViewFragment exists the slot stays null
            // and iteration ends.
            nextFragment = null;
            while (fragmentIterator.hasNext() && nextFragment == null) {
                final Fragment fragment = fragmentIterator.next();
                if (fragment instanceof MailViewFragment) {
                    nextFragment = (MailViewFragment) fragment;
                }
            }
        }

        @Override
        public boolean hasNext() {
            return nextFragment != null;
        }

        @Override
        public MailViewFragment next() {
            return takeNextFragment();
        }

        public MailViewFragment takeNextFragment() {
            final MailViewFragment result = nextFragment;
            findNextFragment();
            return result;
        }
    }

    /**
     * Only successful dialog results are acted on; cancelled or failed ones are dropped.
     */
    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            handleActionResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses the adapter's current header position, so the first header (position 0) or an unknown
     * header (-1) reports no previous message.
     */
    protected boolean hasPreviousHeader() {
        return (adapter != null) && (adapter.getCurrentHeaderPosition() > 0);
    }

    /**
     * Compares against getCount rather than the header count, so the end page counts as a next
     * page: with 4 pages the pager on item 2 reports true.
     */
    protected boolean hasNextHeader() {
        return (adapter != null) && (viewPager.getCurrentItem() < adapter.getCount() - 1);
    }

    /**
     * Results with no known action, or for a message other than the one on screen, are ignored;
     * archiving shows a notice; then the next mail is opened, or the result is passed back and the
     * screen closes.
     */
    protected void handleActionResult(RequestCode requestCode, int resultCode, Intent data) {
        EntityAction actionHolder = EntityAction.from(requestCode);
        if (actionHolder == null) {
            return;
        }
        if (isNotSameMessage(data)) {
            return;
        }
        if (actionHolder == EntityAction.ARCHIVE) {
            AppReporter.from(getContext())
                    .getInfoReporter()
                    .withMessage(R.string.message_archived)
                    .show();
        }
        if (hasNextMail()) {
            goToNextMail();
            getMailViewFragment().onRequestResult(requestCode, resultCode, data);
        } else {
            setResult(RESULT_OK, data);
            finish();
            openMailListIfFromPush();
        }
    }

    private boolean isNotSameMessage(Intent data) {
        return !isCurrentMessage(data);
    }

    /**
     * Treats the result as belonging to the current message when no mail fragment is matched or
     * when the result carries no message id; otherwise the ids must be equal.
     */
    private boolean isCurrentMessage(Intent data) {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment == null) {
            return true;
        } else {
            String messageIdFromComplete = data.getStringExtra("extra_msg_id_from_complete");
            return mailViewFragment.getHeaderInfo().getMailMessageId().equals(messageIdFromComplete)
                    || messageIdFromComplete == null;
        }
    }

    /**
     * A position of -1 means the current header is unknown and gives false; with 4 headers
     * position 2 gives true and position 3 gives false.
     */
    private boolean hasNextMail() {
        if (getAdapter() == null) {
            return false;
        }
        int i = getAdapter().getCurrentHeaderPosition();
        return i >= 0 && i < getAdapter().getHeadersCount() - 1;
    }

    /**
     * notifyDataSetChanged reaches dataSetObserver, so onHeadersChanged moves the pager to the new
     * current header before the fragment on that page is refreshed and its notification cleared.
     */
    protected void goToNextMail() {
        checkAdapterInitialized();
        int currentPos = getAdapter().getCurrentHeaderPosition();
        HeaderInfo nextHeaderInfo = getAdapter().getHeaderInfo(currentPos + 1);
        setCurrentHeader(nextHeaderInfo);
        adapter.notifyDataSetChanged();
        refreshCurrentFragment();
        updateCurrentFragmentVisibility();
        replyMenuPresenter.collapseMenu();
    }

    /**
     * Hints show while the user has swiped fewer than 2 times and they have been shown fewer than
     * 10 times; with swipe_count 1 and read_tutorial_count 9 they show once more, then stop.
     */
    private boolean shouldShowTutorial() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return ((sp.getInt("swipe_count", 0) < 2) && (sp.getInt("read_tutorial_count", 0) < 10));
    }

    /**
     * The left arrow shows only when a previous message exists and the right one only when a next
     * page exists; the count grows only when at least one arrow was shown.
     */
    private void showTutorialIfNeeded() {
        if (shouldShowTutorial()) {
            if (hasPreviousHeader()) {
                animateTutorial(findViewById(R.id.tutorial_left));
            }
            if (hasNextHeader()) {
                animateTutorial(findViewById(R.id.tutorial_right));
            }
            if (hasPreviousHeader() || hasNextHeader()) {
                incrementTutorialCount();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        LOG.d("onPageScrolled, v = " + v + ", i2 = " + i2);
    }

    /**
     * The page now on screen reports its ad view, and every other attached mail fragment reports
     * its read time.
     */
    @Override
    public void onPageSettled(int position) {
        MailViewFragment currentMailView = getMailViewFragment();
        if (currentMailView != null) {
            currentMailView.sendAdsViewEvent();
        }
        for (MailViewFragment mailViewFragment : getMailViewFragments()) {
            if (mailViewFragment != currentMailView) {
                mailViewFragment.reportReadTime();
            }
        }
    }

    @Override
    public void onReplyClicked() {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            mailViewFragment.reply();
        }
    }

    @Override
    public void onReplyAllClicked() {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            mailViewFragment.replyAll();
        }
    }

    @Override
    public void onForwardClicked() {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            mailViewFragment.forward();
        }
    }

    @Override
    public View getMenuView() {
        return viewPager;
    }

    /**
     * A swipe counts towards learning the gesture, a button change may show the hints, and an
     * INTERNAL move does neither.
     */
    private void showTutorialAfterPageChange() {
        if (pageChangeMethod == PageChangeMethod.SWIPE) {
            incrementSwipeCount();
        } else if (pageChangeMethod == PageChangeMethod.BUTTON) {
            showTutorialIfNeeded();
        }
    }

    private void animateTutorial(View v) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.read_tutorial_anim);
        TutorialAnimationListener listener = new TutorialAnimationListener(v);
        anim.setAnimationListener(listener);
        v.startAnimation(anim);
    }

    private void incrementTutorialCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int count = sp.getInt("read_tutorial_count", 0);
        sp.edit().putInt("read_tutorial_count", ++count).apply();
    }

    private void incrementSwipeCount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int count = sp.getInt("swipe_count", 0);
        sp.edit().putInt("swipe_count", ++count).apply();
    }

    /**
     * If the user has never swiped, the hint counter starts again at 0, allowing the hints up to
     * 10 more times.
     */
    public static void resetTutorialCounterIfNew(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getInt("swipe_count", 0) == 0) {
            sp.edit().putInt("read_tutorial_count", 0).apply();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private enum PageChangeMethod {
        SWIPE,
        BUTTON,
        INTERNAL
    }

    /**
     * Runs when the pager lands on a new page: marks the message read, clears its notification,
     * updates the current header and result, and sends view analytics once the message is
     * rendered.
     */
    @Override
    @Analytics
    public void onPageSelected(int position) {
        checkAdapterInitialized();
        refreshCurrentFragment();
        updateCurrentFragmentVisibility();
        // A position below the header count holds a real message; anything from getHeadersCount
        // onward is the end page and sets endReached.
        if (position < adapter.getHeadersCount()) {
            final HeaderInfo headerInfo = adapter.getHeaderInfo(position);
            String currentMailId = adapter.getCurrentMessageId();
            // The header and result change only when the page holds a different message than the
            // adapter's current one, so reselecting the same message leaves them as they were.
            if (!headerInfo.getMailMessageId().equals(currentMailId)) {
                setCurrentHeader(headerInfo);
                setResultWithHeader(RESULT_OK, headerInfo);
            }
            endReached = false;
        } else {
            endReached = true;
        }
        showTutorialAfterPageChange();

        getToolBarAnimator().setShown(true, true);
        pageChangeMethod = PageChangeMethod.SWIPE;

        updateMenuState();
        if (getMailViewFragment() != null) {
            getMailViewFragment().onContentRendered();
            // View analytics go out here only for a message already rendered whose header state
            // belongs to another message; onMailContentLoaded covers messages whose content
            // arrives later.
            if (getMailViewFragment().getState() == MailViewFragment.State.RENDERED
                    && isHeaderChanged()) {
                setHeaderState(new HeaderInfoState(getCurrentMailId()));
                getHeaderState().setAnalyticsSent(true);
                sendMessageViewAnalytics();
            }
        }
        // Both maps carry the action and page change method; only the silent event also carries
        // the message id and account.
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> eventSilentParams = new LinkedHashMap<>();
        String action = String.valueOf("PageChange");
        eventSilentParams.put("Action", action);
        eventParams.put("Action", action);
        String pageChangeMethod = String.valueOf(getPageChangeMethod());
        eventSilentParams.put("PageChangeMethod", pageChangeMethod);
        eventParams.put("PageChangeMethod", pageChangeMethod);
        eventSilentParams.put("message_id", String.valueOf(getCurrentMailIdOrEmpty()));
        eventSilentParams.put("account", String.valueOf(getCurrentAccount()));
        if (!((Object) this instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(this);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", eventSilentParams);
        }
    }

    /**
     * A missing header state counts as a change, so the first message shown always qualifies for
     * view analytics.
     */
    private boolean isHeaderChanged() {
        return getHeaderState() == null || !getHeaderState().getMailId().equals(getCurrentMailId());
    }

    protected void checkAdapterInitialized() {
        if(adapter == null) {
            throw new IllegalStateException("adapter not initialized");
        }
    }

    @Keep
    private PageChangeMethod getPageChangeMethod() {
        return pageChangeMethod;
    }

    /**
     * Only a fragment whose container is ready is marked read here; otherwise onMailContentLoaded
     * marks it once content arrives.
     */
    protected void refreshCurrentFragment() {
        MailViewFragment currentMailViewFragment = getMailViewFragment();
        if (currentMailViewFragment != null) {
            if (currentMailViewFragment.isContainerReady()) {
                currentMailViewFragment.markAsReadIfNew();
            }
        }
    }

    protected void updateCurrentFragmentVisibility() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().clearNotification();
        }
    }

    /**
     * Returns the same margin whether or not action mode is visible.
     */
    @Override
    public int getHeaderTopMargin(boolean isActionModeVisible) {
        return getResources().getDimensionPixelSize(R.dimen.mailview_header_top_margin);
    }

    public EndlessViewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reaches the events service through the regular adapter's wrapped composite adapter; before
     * any adapter is installed it returns null, which onSaveInstanceState checks for.
     */
    public AdapterEventsService getAdapterEventsService() {
        if (adapter == null) {
            return null;
        } else {
            return (AdapterEventsService) ((AbstractCompositeAdapter) adapter
                    .getRegularAdapter().getWrappedAdapter()).getEventsService();
        }
    }

    /**
     * Realigns the pager after the header list changes. With 5 headers, current index 4 and the
     * user on end page 5, loading 3 more makes index+1=5 valid, so header 5 becomes current and
     * the pager stays on item 5.
     */
    protected void onHeadersChanged() {
        checkAdapterInitialized();
        int index = adapter.getCurrentHeaderPosition();
        // An unknown current header sends the pager to its last page without animation.
        if (index == -1) {
            pageChangeMethod = PageChangeMethod.INTERNAL;
            viewPager.setCurrentItem(adapter.getCount() - 1, false);
        } else {
            if (viewPager.getCurrentItem() != index) {
                if (endReached && ((index + 1) < adapter.getHeadersCount())) {
                    LOG.d("currentHeaderIndex  = " + index);
                    viewPager.setCurrentItem(index + 1, false);
                    final HeaderInfo headerInfo = adapter.getHeaderInfo(index + 1);
                    setCurrentHeader(headerInfo);
                    updateMenuState();
                    setResultWithHeader(RESULT_OK, headerInfo);
                }
                // Marked INTERNAL so the programmatic move below is not treated as a swipe by
                // onPageSelected.
                pageChangeMethod = PageChangeMethod.INTERNAL;
                viewPager.setCurrentItem(adapter.getCurrentHeaderPosition(), false);
            }
        }
    }

    /**
     * Reply is disabled for outbox messages, and the content-dependent buttons are enabled only
     * once content has loaded or rendered.
     */
    private void updateMenuState() {
        final MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            HeaderInfo headerInfo = getCurrentHeaderInfo();
            boolean disableReplyMenu = headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId());
            boolean isContentOk = (mailViewFragment.getState() == MailViewFragment.State.LOADED_CONTENT_OK)
                    || (mailViewFragment.getState() == MailViewFragment.State.RENDERED);
            replyMenuPresenter.setButtonsState(true, isContentOk, false, disableReplyMenu);
        }
    }

    /**
     * Only the fragment showing the current message keeps its delegates; with no current id every
     * fragment releases them.
     */
    private void updateFragmentsVisibility() {
        String currentId = getCurrentMailId();
        for (MailViewFragment fragment : getMailViewFragments()) {
            if (currentId != null && currentId.equals(fragment.getMessageId())) {
                fragment.resetDelegates();
            } else {
                fragment.releaseDelegates();
            }
        }
    }

    private void hideAllFragments() {
        for (MailViewFragment fragment : getMailViewFragments()) {
            fragment.releaseDelegates();
        }
    }

    @Override
    public void requestDeniedPermissions(List<Permission> permissions) {
        requestVitalPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Loads of neighbour pages are ignored; for the current message, view analytics are sent once
     * per header state and skipped while finishing, then the message is marked read and the hints
     * may show.
     */
    @Override
    public void onMailContentLoaded(String id) {
        if (id != null && id.equals(getCurrentMailId())) {
            final MailViewFragment mailViewFragment = getMailViewFragment();
            if (mailViewFragment != null) {
                if (mailViewFragment.getMessageContent() != null) {
                    if (getHeaderState() == null || !getHeaderState().getMailId().equals(id)) {
                        setHeaderState(new HeaderInfoState(id));
                    }
                    if (!getHeaderState().isAnalyticsSent() && !isFinishing()) {
                        sendMessageViewAnalytics();
                        getHeaderState().setAnalyticsSent(true);
                    }
                    mailViewFragment.markAsReadIfNew();
                    showTutorialIfNeeded();
                }
            }
            invalidateOptionsMenu();
            updateMenuState();
        }
    }

    private boolean tutorialShown;
    @Override
    public void onLoadErrorShown(String id) {
        // The tutorial is tried at most once per activity instance from a load error.
        if (!tutorialShown) {
            showTutorialIfNeeded();
            tutorialShown = true;
        }
        if (id != null && id.equals(getCurrentMailId())) {
            updateMenuState();
        }
    }

    @Override
    public void onProtectedFolderMessageShown(String id) {
        if (id != null && id.equals(getCurrentMailId())) {
            updateMenuState();
        }
    }

    @Override
    public void onMailOpened() {
        replyMenuPresenter.show();
    }

    /**
     * A missing header throws here; the value saved under current_header is what readHeaderInfo
     * restores on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getCurrentHeaderInfo() == null) {
            throw new IllegalArgumentException("OnSaveInstanceState mAdapter.getCurrentHeader is null");
        }
        outState.putParcelable("current_header", getCurrentHeaderInfo());
        final AdapterEventsService adapterEventsService = getAdapterEventsService();
        if (adapterEventsService != null) {
            adapterEventsService.saveState(outState);
        }
    }

    /**
     * The id must be non-null, since equals is called on it.
     */
    @Override
    public boolean isMailSelected(String id) {
        return id.equals(getCurrentMailId());
    }

    @Override
    @Nullable
    public HeaderInfo getCurrentHeaderInfo() {
        return headerInfo;
    }

    /**
     * Before the adapter exists only the field changes; InitViewPagerAdapter passes its header
     * straight to the adapter constructor instead.
     */
    protected void setCurrentHeader(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
        if(adapter != null) {
            adapter.setCurrentHeader(this.headerInfo);
        }
    }

    private View findToolbarLayout() {
        return findViewById(R.id.toolbar_layout);
    }

    /**
     * Created lazily on first request and reused afterwards.
     */
    private ToolBarAnimator.InnerScrollListenerDelegate scrollListenerDelegate;

    @Override
    public ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate() {
        if (scrollListenerDelegate == null) {
            scrollListenerDelegate = new MailsScrollListenerDelegate();
        }

        return scrollListenerDelegate;
    }

    @Override
    public boolean showSnackbar(SnackbarParams snackbarParams) {
        if (snackbarUpdater != null) {
            snackbarUpdater.show(snackbarParams);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles the activity's current toolBarAnimator field, so after an action-mode switch it
     * drives the newly built animator.
     */
    public class MailsScrollListenerDelegate extends ToolBarAnimator.InnerScrollListenerDelegateImpl {
        @Override
        public void setVisible(boolean visible) {
            toolBarAnimator.setShown(visible, visible);
        }
    }

    private ReplyMenuPresenter replyMenuPresenter;

    /**
     * A new wrapper around the toolbar inside the toolbar layout is made on each call.
     */
    @Override
    @Nullable
    public PromoteMenuHelper.ToolbarWrapper getToolbarWrapper() {
        return new PromoteMenuHelper.ToolbarWrapperImpl((Toolbar) findToolbarLayout().findViewById(R.id.toolbar));
    }

    /**
     * Scrolls the current mail view so the view with the given id is brought into sight; nothing
     * happens when no fragment, view or matching child is found.
     */
    @Override
    public void preparePromo(int viewId) {
        MailViewFragment mailViewFragment = getMailViewFragment();
        if (mailViewFragment != null) {
            View view = mailViewFragment.getView();
            if (view != null) {
                view = view.findViewById(viewId);
                if (view != null) {
                    mailViewFragment.scrollToView(view);
                }
            }
        }
    }

    /**
     * Returns the view and its window coordinates as an x, y pair; null when there is no current
     * fragment, no fragment view, or no child with that id.
     */
    @Nullable
    @Override
    public Pair<View, int[]> findViewToPromote(int viewId) {
        Fragment fragment = getMailViewFragment();
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null) {
                view = view.findViewById(viewId);
                if (view != null) {

                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    return new Pair<View, int[]>(view, location);
                }
            }
        }

        return null;
    }

    /**
     * Reports a settled state only when the adapter's current message actually changes, so a
     * scroll that ends on the same message does not count.
     */
    private static class PageChangeListener extends OnPageChangeListenerWrapper {

        private String lastKey;
        private final EndlessViewPagerAdapter adapter;

        public PageChangeListener(ViewPagerListener listener, EndlessViewPagerAdapter adapter) {
            super(listener);
            this.adapter = adapter;
        }

        @Override
        protected int getSettledPosition() {
            String currentMessageId = adapter.getCurrentMessageId();
            return adapter.findPositionByMessageId(currentMessageId);
        }

        /**
         * State 0 is the pager's idle state. Starting a drag on message A records A; ending idle
         * on A returns false, while ending on B stores B and returns true once.
         */
        @Override
        protected boolean isSettledState(int state) {
            if(state == 0) {
                String currentKey = adapter.getCurrentMessageId();
                if(!TextUtils.equals(currentKey, lastKey)) {
                    lastKey = currentKey;
                    return true;
                }
            } else if (lastKey == null) {
                lastKey = adapter.getCurrentMessageId();
            }
            return false;
        }
    }

    /**
     * Carries the saved state and header to the adapter setup; both fields are transient, so they
     * are not serialized with the event.
     */
    private static class InitViewPagerAdapter extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {
        private static final long serialVersionUID = -4703733790540668149L;
        private final transient Bundle savedState;
        private final transient HeaderInfo header;

        protected InitViewPagerAdapter(AccessFragment owner, Bundle savedState, HeaderInfo header) {
            super(owner, new Recoverable.False());
            this.savedState = savedState;
            this.header = header;
        }

        /**
         * The action checks and the activity check run first; if either throws
         * AccessibilityException, no adapter is built and the event does not complete.
         */
        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            Context context = getOwnerOrThrow().getContext();
            new ActionBuilderImpl<>(context, getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder)
                    .performChecks();

            ReadActivity readActivity = ((ReadActivity) getOwnerOrThrow().getActivity());
            new ActivityAccess(readActivity).check();
            CommonMailListAdapter adapter = new CommonMailListAdapter(context, null, null);
            ReadMailsAccessorFragment readMailsAccessorFragment = readActivity.getOrAddAccessorFragment(header);
            // The pager adapter wraps a fresh list adapter and the single accessor fragment, and
            // starts from the header captured when the event was created.
            EndlessViewPagerAdapter pagerAdapter = new EndlessViewPagerAdapter(readActivity.getApplicationContext(), readActivity.getSupportFragmentManager(), header, adapter, readMailsAccessorFragment);
            readActivity.setPagerAdapter(pagerAdapter, savedState);
            onEventComplete();
        }

        /**
         * Dispatched from onCreate, the event first fails as the activity is not resumed yet; once
         * it is, the event runs again instead of being dropped.
         */
        @Override
        protected void onAccess(@NonNull AccessFragment owner) {
            owner.getAccessorComponent().postEvent(this);
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AccessFragment accessFragment) {
            return new EmptyCallHandler();
        }
    }

    @Override
    public void onMailClosed() {
    }

    /**
     * Keeps a tutorial arrow visible only while its animation runs, hiding it again at the end.
     */
    private static class TutorialAnimationListener implements Animation.AnimationListener {

        private View view;

        private TutorialAnimationListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nothing to do
        }
    }
}
