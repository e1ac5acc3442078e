/*
 * Runs the main mail screen: onCreate builds the drawer navigator, toolbar, search container and
 * snackbar host, and list, folder and mail-view work then goes to fragments found by tag, with
 * this activity answering their many callback interfaces. The main shared state is the
 * ActionBarConfiguration value. It decides what back, home and the navigation icon do, it survives
 * recreation through the saved bundle, and it is reset to STANDARD on folder selection, account
 * changes and missing-folder reports. Each onResume registers the activity as an accounts and
 * folder listener, which onPause removes again, then dispatches the privacy-agreement and
 * outdated-sending-mails events, whose dialogs are guarded by fragment tags. The toolbar animator
 * is created lazily and rebuilt when web-view action mode starts and ends.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.my.mail.R;
import com.bridelio.android.view.web.MailWebView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.appupdates.AppUpdateFlowListener;
import ru.pelraro.logic.appupdates.AppUpdateFlowType;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.logic.bonus.BonusManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.promo.PromoManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.ui.bottomdrawer.BottomDrawerDialog;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.OperationOnOutdatedSendingMailsDialog;
import ru.pelraro.ui.dialogs.InitialPrivacyAgreementDialog;
import ru.pelraro.ui.dialogs.PrivacyAgreementChangedDialog;
import ru.pelraro.ui.dialogs.RateTheAppDialog;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.mailbox.AccountsDrawer;
import ru.pelraro.ui.fragments.mailbox.BaseReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.BottomLineReplyMessageMenuFragment;
import ru.pelraro.ui.fragments.mailbox.FoldersDrawer;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.MailsFragment;
import ru.pelraro.ui.fragments.mailbox.ReplyMessageMenuFragment;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.tutorial.editmode.EditModeTutorialProvider;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.ui.fragments.view.toolbar.bottom.HiddenViewsIdProvider;
import ru.pelraro.ui.navigation.CompositeDrawerNavigator;
import ru.pelraro.ui.navigation.NavigationDrawerManager;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.LicenseAgreementManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The activity registers itself through several of these interfaces, for example as
 * accounts-change and folder-not-exists listener between onResume and onPause, so those callbacks
 * reach it only while it is resumed.
 */
@LogConfig(logLevel = Level.D, logTag = "SlideStackActivity")
public class SlideStackActivity extends TwoPanelActivity implements MailWebView.ActionModeListener,
        DataManager.AccountsChangeListener,
        DataManager.LogoutLastAccountListener,
        DataManager.OnFolderNotExistsListener,
        OnMailItemSelectedListener,
        AccountSelectionListener,
        BottomDrawerResolver,
        CurrentMailViewFragmentInterface,
        EditModeListener,
        EditModeTutorialResolver,
        FadeListener,
        FoldersFragmentListener,
        NavDrawerResolver,
        NavigationIconSetter,
        SearchContainerResolver,
        SetTagInterface,
        SnackBarUpdaterHolder,
        AdapterEventsService.QuickActionsListener,
        BaseReplyMenuFragment.ReplyMenuInterface,
        SnackbarHolder, ToolbarManagerResolver {

    /**
     * Static so the static nested event classes below can log through it as well as the activity
     * itself.
     */
    private static final Log log = Log.getLog(SlideStackActivity.class);

    /**
     * Reads the pending outgoing messages on the main thread and, when any exist, adds a dialog
     * that reports how many there are. The event is dispatched on every onResume, so the dialog
     * tag check is what keeps repeated resumes from stacking copies.
     */
    private static class DetectOutdatedSendingMailsEvent extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {
        private static final long serialVersionUID = -5522404488829486892L;

        DetectOutdatedSendingMailsEvent(AccessFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            CommonDataManager dataManager = getDataManagerOrThrow();
            // The observer fires later, after access has already returned, so everything inside it
            // must work from the owner fragment as it is at that time.
            dataManager.getPendingMessages().observe(Schedulers.mainThread(), new SuccessObserver<List<SendMessagePersistParamsImpl>>() {
                @Override
                public void onDone(List<SendMessagePersistParamsImpl> data) {
                    showOutdatedMailsDialog(data);
                }

                public void showOutdatedMailsDialog(List<SendMessagePersistParamsImpl> outdatedMessages) {
                    // An empty pending list shows nothing; with three pending messages the dialog
                    // is created with a count of 3.
                    if (!outdatedMessages.isEmpty()) {
                        // The owner can be gone by the time the result arrives, so a null owner
                        // simply drops the dialog and its analytics event.
                        Fragment owner = getOwner();
                        if (owner != null && owner.getFragmentManager().findFragmentByTag("outdated_mails_dialog") == null) {
                            // commitAllowingStateLoss lets the commit go through even if the
                            // activity state was already saved, in which case the added dialog may
                            // be lost on restore instead of throwing.
                            owner.getFragmentManager().beginTransaction().add(OperationOnOutdatedSendingMailsDialog.createWithCount(outdatedMessages.size()), "outdated_mails_dialog").commitAllowingStateLoss();
                            trackConfirmationView(owner.getContext());
                        }
                    }
                }
            });
            // Completes the event right after subscribing, without waiting for the pending list,
            // so completion does not mean the dialog decision has been made.
            onEventComplete();
		}

        @Override
        @NonNull
        protected EmptyCallHandler getCallHandler(@NonNull AccessFragment owner) {
            return new EmptyCallHandler();
        }

        /**
         * Logs with an empty parameter map, and skips logging when the context is a DummyContext.
         */
        @Analytics
        private void trackConfirmationView(Context context) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("OutdateSendingConfirmation_View", params);
            }
        }
    }

    /**
     * Runs only while license agreement handling is enabled. If the user never accepted it, it
     * shows the first-run agreement; if the agreement changed, it shows the prompt; each once,
     * keyed by its fragment tag. Otherwise it sends pending newsletter agreements
     * and marks supported agreements as accepted for every profile.
     */
    private static class PrivacyAgreementEvent extends FragmentAccessEvent<AccessFragment, EmptyCallHandler> {
        private static final long serialVersionUID = -52246621814243799L;

        PrivacyAgreementEvent(AccessFragment fragment) {
            super(fragment);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // Both managers are fetched up front; the OrThrow getters end access early when the
            // owner's context or data manager cannot be reached.
            LicenseAgreementManager licenseAgreementManager = LicenseAgreementManager.getInstance(getAppContextOrThrow());
            CommonDataManager dataManager = getDataManagerOrThrow();
            // The whole decision runs only when isAgreementAccepted returns true; otherwise the
            // event just completes below.
            if (licenseAgreementManager.isAgreementAccepted()) {
                // A null last authorization date selects the initial agreement dialog, added at
                // most once thanks to the tag lookup.
                if (dataManager.getLastAuthDate() == null) {
                    // never accepted: the first-run agreement, whose acceptance starts the analytics
                    if (getOwnerOrThrow().getFragmentManager().findFragmentByTag("initial_privacy_agreement") == null) {
                        getOwnerOrThrow().getFragmentManager()
                                .beginTransaction()
                                .add(InitialPrivacyAgreementDialog.newInstance(), "initial_privacy_agreement")
                                .commitAllowingStateLoss();
                    }
                } else if (licenseAgreementManager.isAgreementValid()) {
                    // the agreement in force is dated after the one the user accepted
                    dataManager.resetState();
                    // resetState above runs on every pass through this branch, even when the
                    // changed-agreement dialog is already on screen and is not added again.
                    if (getOwnerOrThrow().getFragmentManager().findFragmentByTag("privacy_agreement_changed") == null) {
                        getOwnerOrThrow().getFragmentManager()
                                .beginTransaction()
                                .add(PrivacyAgreementChangedDialog.create(), "privacy_agreement_changed")
                                .commitAllowingStateLoss();
                        // The prompt view is tracked only when the dialog is actually added, not
                        // on repeated passes that find it by tag.
                        trackPromptView(getAppContextOrThrow());
                    }
                } else {
                    // Reached when a last authorization date exists and isAgreementValid returns
                    // false.
                    processNewsletterAgreements(callBackHolder, dataManager);
                }
            }
            // Every path, including the not-accepted one, ends by completing the event.
            onEventComplete();
        }

        /**
         * Walks all profiles. A profile that is not synced is only logged. A synced profile whose
         * account is not blocked is sent an agreement request, and success re-enables the account.
         * Separately, any valid profile with an invalid login gets its mailbox context enabled.
         */
        private void processNewsletterAgreements(AccessCallBackHolder callBackHolder, final CommonDataManager dataManager) throws AccessibilityException {
            for (final MailboxProfile profile : dataManager.getProfiles()) {
                final String login = profile.getLogin();
                if (!dataManager.isProfileSynced(profile)) {
                    // An unsynced profile still falls through to the validity check at the bottom
                    // of the loop.
                    log.w("Profile with login = " + login + " is invalid or not supported receive newsletters feature");
                } else if (!dataManager.isAccountBlocked(login)) {
                    // The registration flag is computed per login at request time; the result
                    // comes back through the callback, not as a return value.
                    dataManager.agreeReceiveNewsletters(
                            callBackHolder,
                            login,
                            dataManager.isLoginRegistered(login),
                            new DataManager.Callback<DataManager.AgreeReceiveNewslettersListener>() {
                                @Override
                                public void handle(DataManager.Call<DataManager.AgreeReceiveNewslettersListener> call) {
                                    call.deliver(new DataManager.AgreeReceiveNewslettersListener() {
                                        @Override
                                        public void onNewslettersAgreed() {
                                            // Runs on the callback's thread after access has
                                            // finished, using the login captured for this loop
                                            // iteration.
                                            dataManager.setAccountEnabled(login, true);
                                        }

                                        // A failed agreement leaves the account's enabled state as
                                        // it was.
                                        @Override
                                        public void onNewslettersAgreeFailed() {

                                        }
                                    });
                                }
                            });
                }
                // Independent of the newsletter branch above, so an unsynced or blocked profile
                // can still have its context enabled here.
                if (dataManager.isProfileValid(profile) && !dataManager.isLoginValid(login)) {
                    MailboxContext mailboxContext = new BaseMailboxContext(profile);
                    dataManager.setContextEnabled(mailboxContext, true);
                }
            }
        }

        /**
         * Same DummyContext guard and empty parameter map as the other tracking helpers.
         */
        @Analytics
        private void trackPromptView(Context context) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            if (!(context instanceof DummyContext)) {
                AnalyticsLogger.from(context).logEvent("LicenseAgreementPrompt_View", params);
            }
        }

        @Override
        @NonNull
        protected EmptyCallHandler getCallHandler(@NonNull AccessFragment owner) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Account switch that also moves the data manager to folder 0, the folder goBackToInbox opens,
     * both after access and after sign-in; a cancelled sign-in only refreshes the folder list.
     */
    private static class SwitchAccountEvent extends SetAccountEvent<SlideStackActivity> {
        private static final long serialVersionUID = -4559533904620414283L;

        public SwitchAccountEvent(SlideStackActivity owner, MailboxProfile profile) {
            super(owner, profile);
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // The base access runs first, so the new account is set before the folder is reset for
            // it.
            super.access(callBackHolder);
            getDataManager().setFolderId(0L);
        }

        @Override
        public void onSignInButtonClick() {
            super.onSignInButtonClick();
            getDataManager().setFolderId(0L);
        }

        @Override
        public void onCancelButtonClick() {
            super.onCancelButtonClick();
            // Cancelling keeps the current folder; only the folder list's accounts are refreshed
            // through the activity.
            getActivity().refreshFolders();
        }
    }

    /**
     * Chooses what back, home and the navigation icon do. It is an enum, so it can be written into
     * the saved-instance bundle and read back in restoreState.
     */
    private enum ActionBarConfiguration {
        STANDARD {
            @Override
            boolean onBackPressed(@NonNull SlideStackActivity activity) {
                // In folder 0 this returns false and onBackPressed falls through to the default
                // behaviour; from folder 5, for example, back first returns to folder 0 and the
                // next back press falls through.
                if (activity.getCurrentFolderId() == 0) {
                    return false;
                }
                goBackToInbox(activity);
                return true;
            }

            @Override
            boolean onHomePressed(@NonNull SlideStackActivity activity) {
                // Returning false makes onHomeButton toggle the drawer instead.
                return false;
            }

            @Override
            void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable) {
                // Uses the icon callers pass in unchanged.
                setActionBarNavigationIcon(activity, drawable);
            }
        },
        /**
         * Entered from a meta-thread launch intent; back and home both return to folder 0 and
         * report the press as handled.
         */
        META_THREADS {
            @Override
            boolean onBackPressed(@NonNull SlideStackActivity activity) {
                goBackToInbox(activity);
                return true;
            }

            @Override
            boolean onHomePressed(@NonNull SlideStackActivity activity) {
                goBackToInbox(activity);
                return true;
            }

            @Override
            void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable) {
                // Ignores the passed drawable and always shows the up icon from the toolbar
                // configuration.
                setActionBarNavigationIcon(activity, AppCompatResources.getDrawable(activity, activity.toolbarConfiguration.getUpIcon()));
            }
        };

        /**
         * Does nothing until the mails fragment has been cached in onFragmentsCreated.
         */
        void configureActionBar(@NonNull SlideStackActivity activity) {
            MailsAbstractFragment fragment = activity.getMailsAbstractFragment();
            if (fragment != null) {
                fragment.updateToolbar();
            }
        }

        protected void setActionBarNavigationIcon(@NonNull Activity activity, @Nullable Drawable drawable) {
            ((Toolbar) activity.findViewById(R.id.toolbar)).setNavigationIcon(drawable);
        }

        /**
         * Switches to STANDARD before opening the folder, so isMetaThreadMode already returns
         * false while the folder changes and the toolbar is updated.
         */
        protected void goBackToInbox(@NonNull SlideStackActivity activity) {
            activity.actionBarConfiguration = STANDARD;
            activity.openFolder(0);
            configureActionBar(activity);
        }

        abstract boolean onBackPressed(@NonNull SlideStackActivity activity);

        abstract boolean onHomePressed(@NonNull SlideStackActivity activity);

        abstract void setNavigationIcon(@NonNull SlideStackActivity activity, @Nullable Drawable drawable);
    }

    /**
     * Scroll-driven toolbar visibility; the second flag is true only when showing and a mail view
     * is open, so hiding passes false, false.
     */
    public class MailsScrollListenerDelegate extends ToolBarAnimator.InnerScrollListenerDelegateImpl {

        @Override
        public void setVisible(boolean isVisible) {
            getToolBarAnimator().setShown(isVisible, isVisible && hasMailView());
        }
    }

    /**
     * Keeps the folder drawer's sections live only while it is open. It requires a fragment tagged
     * navigation_drawer_folders, which is cast and used without a null check.
     */
    public class NavigationDrawerListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerOpened(View drawerView) {
            FoldersFragment fragment = (FoldersFragment) findFragment("navigation_drawer_folders");
            fragment.refreshSections();
            MailsAbstractFragment mailsFragment = getMailsAbstractFragment();
            if (mailsFragment != null) {
                // Refreshes the mail list adapter too, when the mails fragment exists.
                mailsFragment.refreshAdapter();
            }
            // Forces the toolbar visible whenever the drawer opens, whatever the scroll state.
            getToolBarAnimator().setShown(true, hasMailView());
            fragment.resumeFolderSection();
            promoManager.promoteUnhighlightedFeature();
            bonusManager.hidePromoInToolbar();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            FoldersFragment fragment = (FoldersFragment) findFragment("navigation_drawer_folders");
            // Closing clears the sections and pauses the folder section, undoing what
            // onDrawerOpened resumed.
            fragment.clearMyTargetSections();
            fragment.pauseFolderSection();
        }
    }

    /**
     * Produces the thread-mode value for analytics. It holds the application context, not the
     * caller's context, and records whether a profile was found as a side effect of format.
     */
    static class ThreadSettingsEvaluator implements LogEvaluator<String> {
        private final Context context;
        private boolean profileMissing;

        ThreadSettingsEvaluator(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public String format(String data) {
            CommonDataManager dataManager = CommonDataManager.getInstance(context);
            MailboxProfile profile = null;
            // Starts as missing, so a null data manager or null mailbox context both count as no
            // profile.
            boolean missingProfile = true;
            if (dataManager != null) {
                MailboxContext mailboxContext = dataManager.getMailboxContext();
                if (mailboxContext != null) {
                    profile = mailboxContext.getProfile();
                    missingProfile = profile == null;
                }
            }
            profileMissing = missingProfile;
            return profileMissing ? "" : String.valueOf(ThreadPreferenceActivity.isThreadEnabled(context, profile));
        }

        /**
         * Meaningful only after format has run; before that it is false.
         */
        public boolean isProfileMissing() {
            return profileMissing;
        }
    }

	/**
	 * Created only when the remote configuration enables app updates; cleared in onDestroy.
	 */
	@Nullable
	private AppUpdateFlowListener appUpdateFlowListener;
	/**
	 * Located unconditionally in onCreate, because onResume, onPause and onDestroy call it whether
	 * or not update handling is enabled.
	 */
	private BaseAppUpdateManager appUpdateManager;
	private SnackbarUpdater snackbarUpdater;
	/**
	 * Cached mails fragment, null until onFragmentsCreated; getMailsFragment looks the fragment up
	 * by tag instead.
	 */
	private MailsFragment mailsFragment;
	private CompositeDrawerNavigator drawerNavigator;
    private FadeDelegate fadeDelegate;
    private PromoManager promoManager;
    @NonNull
    public final DrawerLayout.DrawerListener drawerListener = new NavigationDrawerListener();
    /**
     * Starts as STANDARD and is overwritten by restoreState when the activity is recreated.
     */
    private ActionBarConfiguration actionBarConfiguration = ActionBarConfiguration.STANDARD;
    /**
     * Lazily created by getToolBarAnimator, then replaced on action mode start and finish to
     * animate a different bar.
     */
    private ToolBarAnimator toolBarAnimator;
    private ToolBarAnimator.InnerScrollListenerDelegate innerScrollListenerDelegate;
    private ActivityTutorialDelegate tutorialDelegate;
	private BonusManager bonusManager;
    private CustomRelayoutViewToolbar toolbar;
    /**
     * Set in setupToolbar; setupSearchContainer and getListTopOffset read it, so they depend on
     * setupToolbar having run.
     */
    private ToolbarConfiguration toolbarConfiguration;
    private ToolbarManager toolbarManager;
    private ViewGroup searchContainer;

    @Override
    @Analytics
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the tutorial getters return a non-null delegate even
        // if they are called during the superclass's creation.
        tutorialDelegate = createTutorialDelegate();
        super.onCreate(savedInstanceState);
        tutorialDelegate.showLeelooTutorialIfNeeded();

        // The navigator must exist before setContentView, because it supplies the layout resource.
        drawerNavigator = new NavigationDrawerManager(getApplicationContext()).createNavigator(this);
        setContentView(drawerNavigator.getLayoutResId());

        restoreState(savedInstanceState);
		appUpdateManager = Locator.from(getApplicationContext()).locate(BaseAppUpdateManager.class);

		// Without the config flag, the manager gets no flow listener here, so update callbacks
		// have nowhere to go.
		if (ConfigurationRepository.getInstance(getApplicationContext()).getConfiguration().getAppUpdateInfo().getEnabled()) {
			createAppUpdateListener();
			appUpdateManager.setFlowListener(appUpdateFlowListener);
		}

		// Toolbar setup comes before the search container, which reads toolbarConfiguration.
		setupToolbar();
        setupNavigator();
        setupSearchContainer();

        ViewGroup coordinatorLayout = findViewById(R.id.coordinator_layout);
        // Snackbars are hosted in the coordinator layout of the inflated content.
        snackbarUpdater = new SnackbarUpdater(coordinatorLayout, getLayoutInflater(), getContext());
        promoManager = Locator.from(getContext()).locate(PromoManager.class);
        bonusManager = BonusManager.Companion.locate(getContext());

        // Dispatched on creation and again on every new intent.
        dispatchEvent(new ChangeAccountAccessEvent(getAccessFragment()));

        fadeDelegate = new FadeDelegate(this);

        // Builds the list-view analytics event; Thread is "" when no profile exists.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fromPush", String.valueOf(isLaunchFromPush()));
        ThreadSettingsEvaluator threadEvaluator = new ThreadSettingsEvaluator(getApplicationContext());
        params.put("Thread", String.valueOf(threadEvaluator.format("")));
        boolean missingProfile = threadEvaluator.isProfileMissing();
        FoldersFragment.FolderEvaluator folderEvaluator = new FoldersFragment.FolderEvaluator();
        params.put("Folder_name", String.valueOf(folderEvaluator.evaluate(getCurrentFolderId())));
        // The event is skipped when no profile exists or when the folder evaluator marks the
        // current folder as filtered.
        boolean invalidState = missingProfile || folderEvaluator.isFiltered();
        // The cast to Object lets the instanceof check compile whatever the declared type of
        // DummyContext.
        if (!((Object) SlideStackActivity.this instanceof DummyContext) && !invalidState) {
            AnalyticsLogger.from(SlideStackActivity.this).logEvent("MessageList_View", params);
        }
        // Only on a fresh start, not when the activity is recreated with a saved bundle.
        if (savedInstanceState == null) {
            // counts the launch; it shows itself only when due
            RateTheAppDialog.newInstance(false).show(getFragmentManager(), "rate_the_app");
        }
    }

    private ActivityTutorialDelegate createTutorialDelegate() { return new ActivityTutorialDelegate(this); }

    /**
     * Normal mode animates the toolbar layout; web-view action mode animates the action-mode bar.
     * Both move inside the same container using the user's animation setting.
     */
    private ToolBarAnimator createToolBarAnimator(boolean isActionMode) {
        int toolbarId = isActionMode ? R.id.action_mode_bar : R.id.toolbar_layout;
        return ToolBarAnimatorImpl.create(findViewById(R.id.container), findViewById(toolbarId), BaseSettingsActivity.getToolbarAnimationSetting(this));
    }

    /**
     * Null when no fragment with that tag is attached.
     */
    private FoldersDrawer getFoldersDrawer() {
        return (FoldersDrawer) getSupportFragmentManager().findFragmentByTag("folders_drawer");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the animator to re-apply its state on the next draw after resuming.
        getToolBarAnimator().applyOnNextDraw();
        // Listener registration here is paired with removal in onPause, so account and folder
        // events arrive only while resumed.
        getCommonDataManager().addAccountsChangeListener(this);
        getCommonDataManager().addFolderNotExistsListener(this);
        // A meta folder keeps its META_THREADS configuration across resume; any other folder goes
        // back to STANDARD.
        resetActionBarIfNotMeta();
        // Runs on every resume; the dialogs the events add are kept single by their fragment tags.
        enqueueStartupEvents();
        updateFoldersFragment();
		// Checked on every resume; the flow listener reacts only if it was set in onCreate.
		appUpdateManager.checkForUpdate();
    }

    @Override
    public void requestDeniedPermissions(List<Permission> permissions) {
        // Denied permissions are requested again under the external-storage request code.
        requestVitalPermissions(permissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION);
    }

    private void resetActionBarIfNotMeta() {
        if (!MailBoxFolder.isMetaFolder(getCurrentFolderId())) {
            resetActionBarConfiguration();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState, which reads the same key.
        outState.putSerializable("extra_action_bar_configuration", actionBarConfiguration);
    }

    @Override
    protected boolean canOpenHeader(@NotNull HeaderInfo headerInfo) {
        // Besides the superclass check, the header must belong to the current account and folder,
        // and the mails list must already have its recycler view.
        return super.canOpenHeader(headerInfo) && matchesCurrentFolder(headerInfo) && getMailsFragment().getRecyclerView() != null;
    }

    @Override
    protected boolean isMailMenuVisible() {
        // Editing in the list hides the mail menu.
        return super.isMailMenuVisible() && !getMailsFragment().isEditMode();
    }

    public boolean matchesCurrentFolder(@NotNull HeaderInfo headerInfo) {
        MailboxProfile profile = getCommonDataManager().getMailboxContext().getProfile();
        String accountName = profile == null ? null : profile.getLogin();
        long folderId = getCommonDataManager().getCurrentFolderId();
        // The account names must match, and a null current profile never matches because the
        // header's name must be non-null. A virtual current folder accepts a header from any
        // folder; otherwise the ids must be equal, so a header from folder 3 matches current
        // folder 3 but not folder 5.
        return headerInfo.getAccountName() != null && headerInfo.getAccountName().equals(accountName) && (MailBoxFolder.isVirtual(folderId) || headerInfo.getFolderId() == folderId);
    }

    private Long getCurrentFolderId() {
        // Boxed, straight from the data manager.
        return getCommonDataManager().getCurrentFolderId();
    }

    @Override
    @Nullable
    protected ViewGroup getMailViewContainer() {
        // The container views are null in layouts that do not include them, which is how
        // getReplyMode and getMenuView tell the layouts apart.
        return (ViewGroup) findViewById(R.id.mail_view_fragment_container);
    }

    @Override
    @Nullable
    protected RelativeLayoutPosition getContainer() {
        return (RelativeLayoutPosition)findViewById(R.id.container);
    }

    @Override
    @Nullable
    protected MailsAbstractFragment getMailsAbstractFragment() {
        return mailsFragment;
    }

    @Override
    protected BaseReplyMenuFragment.Mode getReplyMode() {
        CommonDataManager commonDataManager = CommonDataManager.getInstance(this);
        if (commonDataManager.isFeatureEnabled(MailFeature.BOTTOM_LINE_REPLY_MENU, this) && getMailViewContainer() != null) {
            return BaseReplyMenuFragment.Mode.BOTTOM_LINE;
        }
        return BaseReplyMenuFragment.Mode.FLOATING_ACTION_BUTTON;
    }

    @Override
    protected BaseReplyMenuFragment createReplyMenuFragment() {
        if (getReplyMode() == BaseReplyMenuFragment.Mode.BOTTOM_LINE) {
            return new BottomLineReplyMessageMenuFragment();
        }
        return new ReplyMessageMenuFragment();
    }

    @Override
    @Nullable
    protected ViewGroup getFloatingMenuContainer() {
        return (ViewGroup) findViewById(R.id.floating_menu_fragment_container);
    }

    @Override
    protected void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        // Facebook-like and plus-one results go to the mails fragment first; every result, those
        // included, then reaches the superclass.
        if (isFacebookOrPlusOne(requestCode) && mailsFragment != null) {
            mailsFragment.onRequestResult(requestCode, resultCode, data);
        }
        super.onRequestResult(requestCode, resultCode, data);
    }

    private boolean isFacebookOrPlusOne(RequestCode requestCode) {
        return requestCode == RequestCode.FACEBOOK_LIKE || requestCode == RequestCode.PLUS_ONE;
    }

    @Override
    public void onFragmentsCreated() {
        // Caches the mails fragment once and before super, so getMailsAbstractFragment already
        // returns it during the superclass's handling.
        if (mailsFragment == null) {
            mailsFragment = getMailsFragment();
        }
        super.onFragmentsCreated();
    }

    @Override
    public boolean isMetaThreadMode() {
        return actionBarConfiguration == ActionBarConfiguration.META_THREADS;
    }

    @Override
    protected boolean isEntityActionResult(RequestCode requestCode, int resultCode, Intent data) {
        // A result counts as an entity action only when it is OK and its request code maps to an
        // EntityAction.
        return resultCode == Activity.RESULT_OK && EntityAction.from(requestCode) != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        getCommonDataManager().removeAccountsChangeListener(this);
        getCommonDataManager().removeFolderNotExistsListener(this);
		// Lets the update manager pause its flow with the activity.
		appUpdateManager.onPause();
    }

    @Override
    protected void onStop() {
        // Removes the drawer listener before the superclass stops, mirroring its addition in
        // onPostResume.
        removeNavigationListener();
        super.onStop();
    }

    @Override
    @Analytics
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent otherwise keeps returning the intent that started
        // the activity.
        setIntent(intent);
        checkIntentExtras(intent);
        dispatchEvent(new ChangeAccountAccessEvent(getAccessFragment()));
        // Same analytics event as onCreate, but without the Thread parameter and without the
        // missing-profile check; only the folder filter and DummyContext suppress it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("fromPush", String.valueOf(isLaunchFromPush()));
        FoldersFragment.FolderEvaluator folderEvaluator = new FoldersFragment.FolderEvaluator();
        params.put("Folder_name", String.valueOf(folderEvaluator.evaluate(getCurrentFolderId())));
        boolean invalidState = folderEvaluator.isFiltered();
        if (!((Object) SlideStackActivity.this instanceof DummyContext) && !invalidState) {
            AnalyticsLogger.from(SlideStackActivity.this).logEvent("MessageList_View", params);
        }
    }

    @Override
    protected void handleLaunchIntent() throws AccessibilityException {
        // A meta-thread intent swaps the hidden view, reads the folder id (0 if the extra is
        // absent), switches to META_THREADS, opens the folder and updates the toolbar.
        if (isMetaThreadIntent(getIntent())) {
            getMailsFragment().replaceHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_INBOX_TO_META_THREAD);
            long folderId = getIntent().getLongExtra("extra_meta_thread_folder", 0L);
            actionBarConfiguration = ActionBarConfiguration.META_THREADS;
            openFolder(folderId);
            actionBarConfiguration.configureActionBar(this);
            // Replaces the handled intent with a plain one, so isMetaThreadIntent(getIntent()) is
            // false afterwards and the meta folder is not opened again from the same intent.
            setIntent(new Intent(this, SlideStackActivity.class));
        } else {
            super.handleLaunchIntent();
        }
    }

    private boolean isMetaThreadIntent(@NonNull Intent intent) {
        // The action is compared against a string resource; a null action never matches.
        return getString(R.string.action_open_meta_thread_folder).equals(intent.getAction());
    }

    @Override
    public void onFolderSelected(Long folderId) {
        // A drawer choice always leaves meta-thread mode before the folder opens.
        drawerNavigator.collapseDrawer();
        resetActionBarConfiguration();
        openFolder(folderId);
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        actionBarConfiguration.setNavigationIcon(this, icon);
    }

    private void openFolder(long folderId) {
        // The folder is set before the mail view is removed, and the removal also re-shows the
        // toolbar.
        getCommonDataManager().setFolderId(folderId);
        removeMailViewFragment();
    }

    @Override
    protected void removeMailViewFragment() {
        super.removeMailViewFragment();
        // Once the mail view is gone, the toolbar is shown and flagged as having no mail view.
        getToolBarAnimator().setShown(true, false);
    }

    @NotNull
    MailsFragment getMailsFragment() {
        // Looked up by tag on each call, unlike the cached mailsFragment field; the result is cast
        // and used without a null check by its callers.
        return (MailsFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_mails");
    }

    @Nullable
    private FoldersFragment getFoldersFragment() {
        return (FoldersFragment) getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders");
    }

    @Override
    public void onAccountSelected(MailboxProfile profile) {
        attachAccountEvent(new SwitchAccountEvent(this, profile));
        removeMailViewFragment();
    }

    @Override
    public void onAccountDeselected(MailboxProfile profile) {
        attachAccountEvent(new SwitchAccountEvent(this, profile));
    }

    @Override
    public void onMailContentLoaded(String mailId) {
        super.onMailContentLoaded(mailId);
        // The toolbar is shown once mail content finishes loading, with the mail-view flag taken
        // from whether a mail view fragment exists.
        getToolBarAnimator().setShown(true, hasMailView());
    }

	@Override
	public void onMailOpened() {
		// The reply menu is shown only if a presenter currently exists.
		ReplyMenuPresenter replyMenuPresenter = getReplyMenuPresenter();
		if (replyMenuPresenter != null) {
			replyMenuPresenter.show();
		}
	}

	@Override
    public ToolBarAnimator getToolBarAnimator() {
        // Built on first use against the normal toolbar layout; action mode replaces it.
        if (toolBarAnimator == null) {
            toolBarAnimator = createToolBarAnimator(false);
        }
        return toolBarAnimator;
    }

    @Override
    public ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate() {
        // Created once and reused.
        if (innerScrollListenerDelegate == null) {
            innerScrollListenerDelegate = new MailsScrollListenerDelegate();
        }
        return innerScrollListenerDelegate;
    }

    @Override
    public void onEditModeChanged(boolean editModeState) {
        super.onEditModeChanged(editModeState);
        // Mail options stay disabled for as long as list edit mode lasts.
        setMailOptionsEnabled(!editModeState);
        MailViewFragment mailViewFragment = getMailViewFragment();
        // Entering edit mode ends any text selection action mode in the open mail.
        if (mailViewFragment != null && editModeState) {
            mailViewFragment.finishActionMode();
        }
        HeaderInfo info = getCurrentHeaderInfo();
        // Outbox status comes from the current header; with no header it is false.
        boolean isOutbox = info != null && MailBoxFolder.isOutbox(info.getFolderId());
        ReplyMenuPresenter replyMenuPresenter = getReplyMenuPresenter();
        if (replyMenuPresenter != null) {
            replyMenuPresenter.setButtonsEnabled(editModeState, isOutbox);
        }
        // The toolbar is forced visible only when entering edit mode.
        if (editModeState) {
            getToolBarAnimator().setShown(true, hasMailView());
        }
        getTabletLandscapeToolbar().setMenuEnabled(!editModeState);

        // Refreshes the options menu so items reflect the new mode.
        getSupportActionBar().invalidateOptionsMenu();
    }

    public CustomTabletLandscapeToolbar getTabletLandscapeToolbar() {
        // Casts the same toolbar view that setupToolbar uses.
        return (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
    }

    private boolean hasMailView() {
        return getMailViewFragment() != null;
    }

    @Override
    public void onItemSelectionChanged(int startPosition, int endPosition, @NonNull SelectionChangedReason selectionChangedReason, boolean isStartOfSelection) {
        getSupportActionBar().invalidateOptionsMenu();
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        getSupportActionBar().invalidateOptionsMenu();
    }

    @Override
    public void onActionModeStarted() {
        getMailsFragment().onActionModeStarted();
        findViewById(R.id.toolbar_layout).setVisibility(View.INVISIBLE);

        toolBarAnimator = createToolBarAnimator(true);

        ReplyMenuPresenter replyMenuPresenter = getReplyMenuPresenter();
        if (replyMenuPresenter != null) {
            replyMenuPresenter.onActionModeStarted();
        }

        MailViewFragment mailViewFragment = getMailViewFragment();
        mailViewFragment.initToolbarAnimator();
    }

    @Override
    public void onActionModeFinished() {
        // Reverses onActionModeStarted: shows the toolbar layout and returns the animator to it,
        // again relying on an open mail view.
        findViewById(R.id.toolbar_layout).setVisibility(View.VISIBLE);

        toolBarAnimator = createToolBarAnimator(false);

        ReplyMenuPresenter replyMenuPresenter = getReplyMenuPresenter();
        if (replyMenuPresenter != null) {
            replyMenuPresenter.onActionModeFinished();
        }

        getMailViewFragment().initToolbarAnimator();
    }

    @Override
    public View getMenuView() {
        // With a mail-view container, the menu anchors there; otherwise it anchors on the mails
        // fragment's view, or null when there is none.
        if (hasContainer()) {
            return getMailViewContainer();
        }
        MailsFragment mailsFragment = getMailsFragment();
        return mailsFragment == null ? null : mailsFragment.getView();
    }

    public void onSelectionStarted() {
        // Selection start and selection change both forward onActionModeStarted to the open mail,
        // if any.
        if (getMailViewFragment() != null) {
            getMailViewFragment().onActionModeStarted();
        }
    }

    public void onSelectionChanged() {
        if (getMailViewFragment() != null) {
            getMailViewFragment().onActionModeStarted();
        }
    }

    public void onSelectionFinished() {
        // Only the end of a selection forwards onActionModeFinished.
        if (getMailViewFragment() != null) {
            getMailViewFragment().onActionModeFinished();
        }
    }

    /**
     * While a row of the list shows its quick actions, the side drawer is locked closed, so a
     * swipe back over the row closes the actions instead of pulling the drawer out.
     */
    @Override
    public void onQuickActionsShown(QuickActionsAdapter.QaHolder holder) {
        setDrawerLocked(true);
    }

    @Override
    public void onQuickActionsHidden(QuickActionsAdapter.QaHolder holder) {
        setDrawerLocked(false);
    }

    /**
     * A no-op when the drawer_layout view is absent or is not this package's DrawerLayout.
     */
    private void setDrawerLocked(boolean locked) {
        View drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout instanceof DrawerLayout) {
            ((DrawerLayout) drawerLayout).setDrawerLockMode(locked
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onLogout(MailboxProfile profile) {
        // The login is passed to the logout flow before this activity finishes.
        SplashScreenActivity.startLogout(this, profile.getLogin());
        finish();
    }

    @Override
    public void openNavigationDrawer() {
        // These checks keep open and close from being repeated on a drawer that is already in that
        // state.
        if (!drawerNavigator.isDrawerOpen()) {
            drawerNavigator.openDrawer();
        }
    }

    @Override
    public void closeNavigationDrawer() {
        if (drawerNavigator.isDrawerOpen()) {
            drawerNavigator.closeDrawer();
        }
    }

    @Override
    public void attachAccountsDrawer() {
        AccountsDrawer drawer = getAccountsDrawer();
        // The tag lookup keeps a second accounts drawer from being added.
        if (drawer == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(new AccountsDrawer(), "account_drawer")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideAccountsDrawer() {
        AccountsDrawer drawer = getAccountsDrawer();
        // Hiding does nothing when no accounts drawer is attached.
        if (drawer != null) {
            drawer.hide();
        }
    }

    private AccountsDrawer getAccountsDrawer() {
        return (AccountsDrawer) getSupportFragmentManager().findFragmentByTag("account_drawer");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Added after resume completes and removed in onStop, so drawer events arrive only while
        // visible.
        addDrawerListener();
    }

    public void removeNavigationListener() {
        removeDrawerListener();
    }

    @Override
    public void onAccountAdded(@NonNull MailboxProfile profile) {
        resetActionBarConfiguration();
        drawerNavigator.refreshFolders();
        updateFoldersFragment();
    }

    @Override
    public void onAccountRemoved(@NonNull MailboxProfile profile) {
        resetActionBarConfiguration();
    }

    public static boolean hasTwoPanes(Resources resources) {
        // Resource-driven, so the result depends on the configuration qualifiers of the resources
        // passed in.
        return resources.getBoolean(R.bool.has_two_panes);
    }

    public void refreshFolders() {
        // Used by SwitchAccountEvent after a cancelled sign-in; does nothing when the folders
        // fragment is absent.
        FoldersFragment fragment = getFoldersFragment();
        if (fragment != null) {
            fragment.refreshAccounts();
        }
    }

    private void resetActionBarConfiguration() {
        // Also asks the mails fragment, when present, to update its toolbar.
        actionBarConfiguration = ActionBarConfiguration.STANDARD;
        actionBarConfiguration.configureActionBar(this);
    }

    @Override
    public void onFolderNotExists() {
        resetActionBarConfiguration();
    }

    @Override
    public void onBackPressed() {
        // Back goes first to the drawer navigator, then to the mails fragment found by tag, then
        // to the configuration, and only then to the default handling.
        if (drawerNavigator.handleBackPress()) {
            return;
        }
        MailsAbstractFragment mailsFragment = (MailsAbstractFragment) findFragment("navigation_drawer_mails");
        if (mailsFragment != null && mailsFragment.onBackPressed()) {
            return;
        }
        if (!actionBarConfiguration.onBackPressed(this)) {
            super.onBackPressed();
        } else {
            // Runs whenever the configuration handles back, including STANDARD leaving a non-zero
            // folder.
            this.mailsFragment.replaceHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key acts as the home button and is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            onHomeButton();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void addBottomSheetCallback(@NotNull Function1<? super BottomDrawerDialog.BottomSheetCallback, Unit> function) {
        // Without a folders drawer the callback is dropped.
        FoldersDrawer foldersDrawer = getFoldersDrawer();
        if (foldersDrawer != null) {
            foldersDrawer.addBottomSheetCallback(function);
        }
    }

    private void updateFoldersFragment() {
        // Without a folders fragment, neither the promo shield nor the toolbar navigation
        // highlight is updated.
        FoldersFragment fragment = getFoldersFragment();
        if (fragment != null) {
            fragment.setPromoShieldVisible(promoManager.isHighlightActive());
            // A bonus promotion forces the navigation highlight on and is tracked; otherwise the
            // highlight follows the promo state. With no bonus and an active highlight, for
            // example, the result is true.
            if (bonusManager.getPromoInfo().getShouldPromoteInToolbar()) {
                log.d("Promoting bonus offline!");
                toolbar.setNavigationActivated(true);
                trackBonusPromotion();
            } else {
                toolbar.setNavigationActivated(promoManager.isHighlightActive());
            }
        }
    }

    private void enqueueStartupEvents() {
        // Skipped while finishing, for example right after onLogout calls finish.
        if (!isFinishing()) {
            dispatchEvent(new PrivacyAgreementEvent(getAccessFragment()));
            dispatchEvent(new DetectOutdatedSendingMailsEvent(getAccessFragment()));
        }
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Drops the listener reference here and in the manager, so the manager no longer calls
		// back into this activity.
		appUpdateFlowListener = null;
		appUpdateManager.setFlowListener(null);
    }

    @Override
    protected boolean isMailViewFullscreen() {
        // The mail view counts as fullscreen whenever a mail view fragment exists.
        return getMailViewFragment() != null;
    }

    @Override
    protected void onHeaderSelected(HeaderInfo headerInfo) {
        super.onHeaderSelected(headerInfo);
        // The mails fragment is handed the selected header after the superclass handles it.
        getMailsFragment().setHeaderInfo(headerInfo);
    }

	@Override
	public void onHomeButton() {
        // When the configuration does not handle home, the drawer toggles, and resetNavigation
        // runs if isDrawerOpen reports false right after the toggle.
        if (!actionBarConfiguration.onHomePressed(this)) {
            drawerNavigator.toggleDrawer();
            if (!drawerNavigator.isDrawerOpen()) {
                resetNavigation();
            }
        } else {
            // Handled home presses only happen in META_THREADS, which has just returned to folder
            // 0.
            mailsFragment.replaceHiddenView(HiddenViewsIdProvider.ReplacingHiddenViewVariant.FROM_META_THREAD_TO_INBOX);
        }
	}

    @Override
    public EditModeTutorialListener getEditModeTutorialListener() {
        // One delegate serves as both tutorial listener and tutorial provider.
        return tutorialDelegate;
    }

    @Override
    public EditModeTutorialProvider getEditModeTutorialProvider() {
        return tutorialDelegate;
    }

	@Override
	public SnackbarUpdater getSnackbarUpdater() {
		return snackbarUpdater;
	}

	@Override
	public boolean showSnackbar(SnackbarParams snackbarParams) {
		// The mails fragment shows snackbars when it exists; otherwise the activity's updater
		// shows it and the call reports true.
		if (mailsFragment != null) {
			return mailsFragment.showSnackbar(snackbarParams);
		}
		snackbarUpdater.show(snackbarParams);
		return true;
	}

	@Override
    public void onFadeIn() {
        fadeDelegate.fadeOut();
    }

    @Override
    public void onFadeOut() {
        fadeDelegate.fadeIn();
    }

    @Override
    public boolean canSwipe() {
        return hasContainer();
    }

    @Override
    public int getListTopOffset() {
        return toolbarConfiguration.getTitleMargin();
    }

    private void resetNavigation() {
		// The menu-open event is tracked first, so its highlighted value is read before the promo
		// calls below.
		trackMenuOpen();
		if (getFoldersFragment() != null) {
			promoManager.promoteUnhighlightedFeature();
			bonusManager.hidePromoInToolbar();
		}
		updateFoldersFragment();
    }

    private void setupToolbar() {
        // Setup order matters: the configuration must exist before the manager, and the manager
        // must be attached before its style is applied.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarConfiguration = new ConfigToolbarConfigurationCreator(getApplicationContext()).createToolbarConfiguration();
        toolbarManager = new ToolbarManagerFactory(getApplicationContext()).createLeelooManager(this, toolbarConfiguration, toolbar);
        toolbar.setToolbarManager(toolbarManager);
        toolbarManager.applyStyle();
        // Long titles are cut in the middle.
        toolbar.getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
        findViewById(R.id.toolbar_shadow).setVisibility(toolbarConfiguration.getVisibility());
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the value written by onSaveInstanceState under the same key.
            actionBarConfiguration = (ActionBarConfiguration) savedInstanceState.getSerializable("extra_action_bar_configuration");
        }
    }

    private void setupNavigator() {
        // The navigator adds the mails fragment to its layout.
        drawerNavigator.addMailsFragment();
    }

    private void addDrawerListener() {
        drawerNavigator.addDrawerListener(drawerListener);
    }

    private void removeDrawerListener() {
        drawerNavigator.removeDrawerListener(drawerListener);
    }

    private void setupSearchContainer() {
        // Visibility comes from the toolbar configuration, so this runs after setupToolbar.
        searchContainer = findViewById(R.id.search_container);
        searchContainer.setVisibility(toolbarConfiguration.getSearchContainerVisibility());
    }

    private void createAppUpdateListener() {
        // Available updates start the update flow with this activity; a finished download shows
        // the reinstall snackbar only for the FLEXIBLE_ACCEPT flow type, and other types are
        // ignored.
        appUpdateFlowListener = new AppUpdateFlowListener() {
			@Override
			public void onUpdateAvailable() {
				appUpdateManager.startUpdateFlow(SlideStackActivity.this);
			}

			@Override
			public void onNewVersionDownloaded(AppUpdateFlowType flowType) {
				if (flowType == AppUpdateFlowType.FLEXIBLE_ACCEPT) {
					showReinstallSnackbar();
				}
			}
		};
    }

    private void showReinstallSnackbar() {
        // The snackbar's action logs the click before completing the update.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUpdateManager.logReloadClicked();
                appUpdateManager.completeUpdate();
            }
        };
        showSnackbar(new SnackbarParams()
                .setText(getString(R.string.reinstall_app_snackbar_text))
                .setAction(getString(R.string.reinstall_app_button_text), listener)
                .setDuration(7000));
    }

    @Analytics
    private void trackMenuOpen() {
        Map<String, String> params = new LinkedHashMap<>();
        // The value is the string "true" or "false" from the promo highlight state.
        params.put("highlighted", String.valueOf(isMenuButtonHighlighted()));
        if (!((Object) SlideStackActivity.this instanceof DummyContext)) {
            AnalyticsLogger.from(SlideStackActivity.this).logEvent("MenuOpen_Action", params);
        }
    }

    @Analytics
    private void trackBonusPromotion() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!((Object) SlideStackActivity.this instanceof DummyContext)) {
            AnalyticsLogger.from(SlideStackActivity.this).logEvent("Bonus_Offline_Toolbar_Promotion_View", params);
        }
    }

    @Keep
    private String isMenuButtonHighlighted() {
        return Boolean.toString(promoManager.isHighlightActive());
    }

    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        // Cancelling login for a non-zero folder falls back to folder 0; cancelling for folder 0
        // itself switches to the next profile, or finishes when there is none. A cancel in folder
        // 7, for example, opens folder 0.
        if (folder.getId().longValue() != 0L) {
            getCommonDataManager().setFolderId(0L);
        } else {
            switchToDefaultAccountOrFinish();
        }
        super.onFolderLoginCancelled(folder);
    }

    private void switchToDefaultAccountOrFinish() {
        // The cast requires the common data manager to be a DefaultDataManagerImpl.
        MailboxProfile defaultProfile = ((DefaultDataManagerImpl) getCommonDataManager()).getNextProfile();
        if (defaultProfile != null) {
            getCommonDataManager().setCurrentProfile(defaultProfile);
        } else {
            finish();
        }
    }

    @Override
    public void setTag(String tag) {
        // Tags the toolbar view when it exists and silently skips otherwise.
        View view = findViewById(R.id.toolbar);
        if (view != null) {
            view.setTag(tag);
        }
    }

    @Override
    public ToolbarManager getToolbarManager() {
        return toolbarManager;
    }

    @Override
    public ViewGroup getSearchContainer() {
        return searchContainer;
    }

}
