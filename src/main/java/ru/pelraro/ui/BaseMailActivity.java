/*
 * Base activity for mail screens that owns a CompositeAccessProcessor and passes access-check
 * outcomes (PIN, permissions, folder passwords, sign-in) between that processor and this activity,
 * which acts as its host. onCreate builds the SimpleAccessor around an error delegate and the
 * shared CommonDataManager. It then either restores the processor and any pending SetAccountEvent
 * from the saved bundle or creates a fresh processor, and onSaveInstanceState writes both back
 * under the same keys. Lifecycle callbacks, top-of-stack changes and activity results are
 * forwarded to the processor. Launch intents from pushes or folder actions select the current
 * profile and folder in the data manager, and openMessage sends a header either to the reader or,
 * for one folder id, to the composer.
 */
package ru.pelraro.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.my.mail.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.translations.DynamicStringsFactoryInstaller;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessStateVisitorAcceptor;
import ru.pelraro.logic.content.AccessibilityAction;
import ru.pelraro.logic.content.AccessibilityErrorDelegate;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AsserterLogoutObserver;
import ru.pelraro.logic.content.AuthAccessProcessor;
import ru.pelraro.logic.content.CompositeAccessProcessor;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.NotificationCleanerLogoutObserver;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.SetAccountEvent;
import ru.pelraro.logic.content.SimpleAccessor;
import ru.pelraro.logic.content.SimpleAccessorWrapper;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.logic.sync.AppSettingsSync;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.ui.dialogs.ResultReceiverDialog;
import ru.pelraro.ui.dialogs.UpdateCredentialsDialog;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.PinValidateActivity;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.ui.fragments.utils.ActivityResumedUtil;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.util.DarkThemeStateHandler;
import ru.pelraro.util.DaysOfUsageCounter;
import ru.pelraro.util.DetachableRegistryImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.SdkUtils;
import ru.pelraro.utils.lifecycle.StackedActivityLifecycleHandler;

/**
 * Serves as the HostComposition for its own access processor, receives folder-password and dialog
 * results, and reacts to becoming or leaving the top activity; most of these callbacks end in a
 * call on getAccessProcessor().
 */
@LogConfig(logLevel = Level.D, logTag = "BaseMailActivity")
public abstract class BaseMailActivity extends AnalyticActivity implements
    CompositeAccessProcessor.HostComposition, FolderPasswordDialogHost,
    ResultReceiverDialog.DialogResultReceiver, StackedActivityLifecycleHandler.OnTopStateListener {

    private static final Log log = Log.getLog(BaseMailActivity.class);

    /**
     * Account event waiting for the sign-in dialog result; it is saved and restored across
     * recreation, re-attached in onCreate, detached in onDestroy, and set to null once
     * onDialogResult has handled SIGN_IN_DIALOG.
     */
    private SetAccountEvent setAccountEvent;
    /**
     * Built in onCreate, so it is null before that; every access made through this activity goes
     * through it.
     */
    private SimpleAccessor simpleAccessor;
    /**
     * Serializable so it survives recreation under the "access_processor" key; its host is set in
     * onCreate and reset to null in onDestroy.
     */
    private CompositeAccessProcessor accessProcessor;
    /**
     * Created at field initialisation, before onCreate, because the accessor built in onCreate
     * needs it; it holds the activity only through a weak reference.
     */
    private AccessibilityErrorDelegate accessibilityErrorDelegate = new ActivityAccessibilityErrorDelegate(this);
    /**
     * Shared instance obtained from the application context, not a per-activity object.
     */
    private CommonDataManager dataManager;
    private BundleAnalyzer bundleAnalyzer;
    private DarkThemeStateHandler darkThemeStateHandler;

    /**
     * Returns the same object as getCommonDataManager, for callers that work with the DataManager
     * interface.
     */
    @Override
    public DataManager getDataManager() {
        return getCommonDataManager();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        log.d("onCreate " + this);
        // Runs before super.onCreate, so it is already in place when the framework restores
        // fragments and views.
        DynamicStringsFactoryInstaller.install(this);
        bundleAnalyzer = new BundleAnalyzer(this);
        dataManager = CommonDataManager.getInstance(getApplicationContext());
        // Denied checks from this accessor reach accessibilityErrorDelegate, which forwards them
        // to whichever processor this activity holds at that moment.
        simpleAccessor = new SimpleAccessorWrapper(new SimpleAccessor(accessibilityErrorDelegate, dataManager));
        log.d("onCreate, saveInstanceState = " + savedInstanceState);
        // On recreation, reuses the processor and pending event written by onSaveInstanceState and
        // re-binds the event to this new instance, instead of starting fresh.
        if (savedInstanceState != null) {
            accessProcessor = (CompositeAccessProcessor) savedInstanceState.getSerializable("access_processor");
            setAccountEvent = (SetAccountEvent) savedInstanceState.getSerializable("set_account_event");
            if (setAccountEvent != null) {
                setAccountEvent.onAttach(this);
            }
        } else {
            // First creation only: a fresh processor, a usage registration and an account settings
            // sync, so none of these repeat on rotation or restore.
            accessProcessor = new CompositeAccessProcessor();
            DaysOfUsageCounter.registerUsage(this);
            AppSettingsSync.from(this).syncAccounts(dataManager.getActiveProfiles());
        }
        // The processor is assigned before super.onCreate, which is where the framework restores
        // fragments, so it is non-null if they reach it during restore.
        super.onCreate(savedInstanceState);
        darkThemeStateHandler = new DarkThemeStateHandler(this);
        // Only after a restore: each restored fragment that implements AccessStateVisitorAcceptor
        // is handed the restored processor through acceptVisitor.
        if (savedInstanceState != null) {
            visitFragments();
        }
        // Binds the processor to this instance; onDestroy undoes this with setHost(null).
        getAccessProcessor().setHost(this);
        // A push launch clears its notification as soon as the activity is created;
        // handleLaunchIntent clears it again when it processes the same intent.
        if (isLaunchFromPush()) {
            clearPushNotification();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyRequestedOrientation();
    }

    /**
     * Protected so subclasses can run the same theme check that every onResume performs.
     */
    protected void updateDarkTheme() {
        darkThemeStateHandler.recreateIfThemeChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDarkTheme();
        log.d("onResume");
        // Resume and pause both notify the processor, because the answers of isHostReady and
        // isActivityResumed change at these points.
        getAccessProcessor().notifyHostStateChanged();
        // Re-evaluated on every resume, so a PIN or screenshot setting changed on another screen
        // takes effect here.
        applySecureFlag(this);
        getAccessProcessor().onActivityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAccessProcessor().notifyHostStateChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        log.d("onStop " + isFinishing() + " " + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the links to this instance are dropped; the processor and event outlive it through
        // the saved bundle.
        getAccessProcessor().setHost(null);
        if (setAccountEvent != null) {
            setAccountEvent.onDetach();
        }
        log.d("onDestroy " + this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log.d("onSaveInstanceState " + this);
        // Keys must match those read back in onCreate; the event is written only when one is
        // pending.
        outState.putSerializable("access_processor", getAccessProcessor());
        if (setAccountEvent != null) {
            outState.putSerializable("set_account_event", setAccountEvent);
        }
        super.onSaveInstanceState(outState);
        // Runs after super, so the bundle it inspects already holds the framework's own saved
        // state.
        bundleAnalyzer.analyzeBundle(outState);
    }

    private void visitFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccessStateVisitorAcceptor) {
                ((AccessStateVisitorAcceptor) fragment).acceptVisitor(getAccessProcessor());
            }
        }
    }

    /**
     * Reads the configuration of the application resources, because getResources is overridden
     * below.
     */
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public SimpleAccessor getSimpleAccessor() {
        return simpleAccessor;
    }

    public CommonDataManager getCommonDataManager() {
        return dataManager;
    }

    /**
     * Default check run by CheckAction when this activity becomes the top one; it throws if the
     * mailbox is not accessible, and subclasses may override it.
     */
    protected void performAccessChecks() throws AccessibilityException {
        getCommonDataManager().ensureMailboxAccessible();
    }

    /**
     * Needs API 23 or later; the answer arrives in onRequestPermissionsResult, which ignores the
     * request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestVitalPermissions(final List<Permission> permissions, final RequestCode requestCode) {
        requestPermissions(Permission.permissionsToNames(this, permissions), requestCode.id());
    }

    /**
     * For a push, the notification is cleared first and then the folder is opened. An error push
     * carries the profile and folder as extras, while a normal push carries a header. A
     * folder-open intent needs a non-null "account" extra; the inbox intent opens the inbox of its
     * "account" extra, else of the current account.
     */
    protected void handleLaunchIntent() throws AccessibilityException {
        final Intent intent = getIntent();
        if (isPushIntent(this, intent)) {
            clearPushNotification();
            if (isErrorPush()) {
                final String profileId = intent.getStringExtra("profile_id");
                // getLongExtra yields 0 when folder_id is absent.
                final long folderId = intent.getLongExtra("folder_id", 0);
                openProfileFolder(profileId, folderId);
            } else {
                final HeaderInfo header = getHeaderInfoExtra();
                // A normal push without a header leaves the current profile and folder unchanged.
                if (header != null) {
                    openProfileFolder(header.getAccountName(), header.getFolderId());
                }
            }
        } else if (isOpenFolderIntent(intent)) {
            final Bundle extras = intent.getExtras();
            if (extras!=null && extras.containsKey("account") && extras.getString("account") != null) {
                // getLong yields 0 when folder_id is absent.
                openProfileFolder(extras.getString("account"), extras.getLong("folder_id"));
            }
        } else if (intent != null && getString(R.string.action_open_inbox_folder).equals(intent.getAction())) {
            final String account = intent.getStringExtra("account");
            openProfileFolder(account != null ? account : dataManager.getCurrentLogin(), MailBoxFolder.FOLDER_ID_INBOX);
        }
    }

    private boolean isOpenFolderIntent(Intent intent) {
        return intent != null && intent.getAction() != null && intent.getAction().equals(getString(R.string.action_open_messages_folder));
    }

    /**
     * The profile is looked up by login, and a login with no matching profile throws
     * AccessibilityException before the folder id is set. For example, a push for an account that
     * is no longer present throws and leaves both the current profile and the current folder
     * unchanged.
     */
    protected void openProfileFolder(final String email, final long folderId) throws AccessibilityException {
        final MailboxProfile profileByEmail = dataManager.getProfileByLogin(email);
        if (profileByEmail != null) {
            dataManager.setCurrentProfile(profileByEmail);
        } else {
            throw new AccessibilityException();
        }
        dataManager.setFolderId(folderId);
    }

    @Nullable
    private HeaderInfo getHeaderInfoExtra() {
        return getIntent().getParcelableExtra("extra_mail_header_info");
    }

    /**
     * Passes true only when a PIN is enabled and screenshots are not allowed; PIN off, or PIN on
     * with screenshots allowed, passes false.
     */
    public static void applySecureFlag(Activity activity) {
        SdkUtils.setSecureFlag(activity, ProtectionSettingsActivity.isPinEnabled(activity)
                && !ProtectionSettingsActivity.isScreenshotsAllowed(activity));
    }

    /**
     * Error pushes are cleared by profile id, and smart-reply intents close the notification for
     * that account and message id. Other pushes clear the account's notifications, but only when a
     * header extra is present.
     */
    private void clearPushNotification() {
        final Intent intent = getIntent();
        if (isErrorPush()) {
            final String profileId = intent.getStringExtra("profile_id");
            NotificationHandler.from(this).clearErrorNotification(profileId);
        } else {
            if (isSmartReplyIntent()) {
                final HeaderInfo header = getHeaderInfoExtra();
                final String accountName = header.getAccountName();
                NotificationHandler.from(this).closeNotificationWithSmartReply(accountName, header.getMailMessageId());
            } else {
                final HeaderInfo header = getHeaderInfoExtra();
                if (header != null) {
                    final ClearNotificationParams params = new ClearNotificationParams.Builder(header.getAccountName()).build();
                    NotificationHandler.from(getContext()).clearNotification(params);
                }
            }
        }
    }

    /**
     * True only for the reply action together with non-empty reply text.
     */
    private boolean isSmartReplyIntent() {
        return getString(R.string.action_reply).equals(getIntent().getAction())
                && hasReplyInput(getIntent());
    }

    private boolean isErrorPush() {
        return getIntent().getBooleanExtra("error_push", false);
    }

    /**
     * Stored before access is requested so onDialogResult can reach it when the sign-in dialog
     * returns; the event serves as both the action and its callback.
     */
    protected void attachAccountEvent(SetAccountEvent setAccountEvent) {
        this.setAccountEvent = setAccountEvent;
        getSimpleAccessor().access(setAccountEvent, setAccountEvent);
    }

    @Keep
    protected boolean isLaunchFromPush() {
        return isPushIntent(this, getIntent());
    }

    /**
     * Any of the three push actions, or the from_push extra on any action, counts as a push; a
     * null intent never does. For example, an intent with action_open_messages_folder and
     * from_push=true is a push.
     */
    public static boolean isPushIntent(Context context, Intent intentForCheck) {
        if (intentForCheck != null) {
            boolean isShowPushMessage          = context.getString(R.string.action_show_push_message)          .equals(intentForCheck.getAction());
            boolean isShowPushMessageInFolder  = context.getString(R.string.action_show_push_message_in_folder).equals(intentForCheck.getAction());
            boolean isShowPushThreadMessage    = context.getString(R.string.action_show_push_thread_message)   .equals(intentForCheck.getAction());
            boolean isFromNotification = intentForCheck.getBooleanExtra("from_push", false);
            return isShowPushMessageInFolder || isShowPushMessage || isShowPushThreadMessage || isFromNotification;
        } else {
            return false;
        }
    }

    /**
     * Requires non-empty reply text and the service's smart-reply-from-notification check to be
     * true together.
     */
    @Keep
    protected boolean isLaunchFromPushSmartReplyChoice() {
        final Intent intent = getIntent();
        return intent != null
                && hasReplyInput(intent)
                && MailServiceImpl.isSmartReplyFromNotification(intent);
    }

    @Keep
    protected boolean hasStageSmartReply() {
        final Intent intent = getIntent();
        return intent != null && MailServiceImpl.hasStageSmartReply(intent);
    }

    public static boolean hasReplyInput(Intent intent) {
        return !TextUtils.isEmpty(MailServiceImpl.getReplyInput(intent));
    }

    @Override
    public void finish() {
        log.d("finish() ");
        super.finish();
        // Called after super.finish, so no exit transition animation is played.
        disableTransitionAnimation();
    }

    protected void disableTransitionAnimation() {
        overridePendingTransition(0, 0);
    }

    /**
     * Uses commit rather than commitAllowingStateLoss, so calling it after state has been saved
     * throws IllegalStateException.
     */
    protected void addFragment(final int id, final Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(id, fragment);
        transaction.commit();
    }

    public void clearAccessProcessor() {
        getAccessProcessor().clear();
    }

    /**
     * The list is cast to Serializable for the extra, so it must be a serializable List. The
     * answer returns to onRequestResult as GET_BASE_PERMISSIONS, where RESULT_OK means granted.
     */
    @Override
    public void requestDeniedPermissions(final List<Permission> permissions) {
        log.d("---------- startRequestPermissions() activity= " + this);
        final Intent intent = new Intent(this, VitalPermissionsActivity.class);
        intent.putExtra("extra_permissions", (Serializable) permissions);
        startActivityForCode(intent, RequestCode.GET_BASE_PERMISSIONS);
    }

    @Override
    public void showPinScreen() {
        final Intent intent = new Intent(this, PinValidateActivity.class);
        startActivityForCode(intent, RequestCode.VALIDATE_PIN);
    }

    /**
     * Ready only while this activity is top of the application's activity stack, which is a
     * stricter test than being resumed.
     */
    @Override
    public boolean isHostReady() {
        return isTopActivity(this);
    }

    @Override
    public AccountManagerPinStorage getPinStorage() {
        return getCommonDataManager().getPinStorage();
    }

    /**
     * The back press is wrapped in a request from ActivityResumedUtil instead of running directly;
     * handleBackPress lets the Runnable reach super.onBackPressed from inside the anonymous class.
     */
    @Override
    public void onBackPressed() {
        ActivityResumedUtil.createRequestInitiator(this).createRequest(new Runnable() {
            @Override
            public void run() {
                handleBackPress();
            }
        }).execute();
    }

    private void handleBackPress() {
        super.onBackPressed();
    }

    /**
     * Clears the stored PIN, restarts from the splash screen in a fresh task, and finishes this
     * activity.
     */
    @Override
    public void onPinReset() {
        final CommonDataManager dataManager = CommonDataManager.getInstance(getApplication());
        dataManager.getPinStorage().clearPin();
        startSplashScreen();
        finish();
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity of the current task, this one
     * included, before ClearTaskActivity starts.
     */
    @Override
    public void onPinCancelled() {
        final Intent intent = new Intent(this, ClearTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startSplashScreen() {
        final Intent intent = SplashScreenActivity.createIntent((Context) this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * PIN and permission results go to the processor; every other request code goes to the
     * superclass.
     */
    @Override
    protected void onRequestResult(final RequestCode requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case VALIDATE_PIN:
                getAccessProcessor().onPinActivityResult(resultCode);
                break;
            case GET_BASE_PERMISSIONS:
                getAccessProcessor().onPermissionGrantedResult(resultCode == RESULT_OK);
                break;
            default:
                super.onRequestResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single granted entry is enough. For example, results [DENIED, GRANTED] report true,
        // while an empty array, as delivered when the request is interrupted, reports false.
        boolean granted = false;
        for (final int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                granted = true;
                break;
            }
        }
        notifyPermissionGranted(granted);
    }

    protected CompositeAccessProcessor getAccessProcessor() {
        return accessProcessor;
    }

    @Override
    public void onFolderLoginCancelled(final MailBoxFolder folder) {
        getAccessProcessor().onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginDenied() {
        getAccessProcessor().onFolderLoginDenied();
    }

    @Override
    public void onFolderLoginCompleted(final MailBoxFolder folder) {
        getAccessProcessor().onFolderLoginCompleted(folder);
    }

    public void notifyFolderRefreshed(final MailBoxFolder folder) {
        getAccessProcessor().onFolderRefreshed(folder);
    }

    public void notifyPermissionGranted(final boolean isPermissionGranted) {
        getAccessProcessor().onPermissionGrantedResult(isPermissionGranted);
    }

    @Override
    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds the fragment without a container and allows state loss, so it can run even after
     * onSaveInstanceState.
     */
    @Override
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, tag)
                .commitAllowingStateLoss();
    }

    /**
     * An unlocked folder is handled as a refreshed folder.
     */
    @Override
    public void onFolderUnlocked(MailBoxFolder folder) {
        notifyFolderRefreshed(folder);
    }

    public boolean openHeaderInfo(HeaderInfo headerInfo, HeaderInfoState headerState) {
        return openMessage(headerInfo, null, headerState);
    }

    public boolean openMessageFromEvent(MailViewFragment.GetMessageEvent messageEvent, HeaderInfoState headerState) {
        return openMessage(messageEvent.getHeaderInfo(), messageEvent, headerState);
    }

    /**
     * Returns false when the header went to the composer and true when the reader was started;
     * messageEvent is null on the openHeaderInfo path.
     */
    private boolean openMessage(HeaderInfo headerInfo, MailViewFragment.GetMessageEvent messageEvent, HeaderInfoState headerState) {
        // drafts are opened for editing instead of reading
        if (headerInfo.getFolderId() == 500001L) {
            // The header travels to WriteActivity inside NewMailParameters under the draft action,
            // and no result is awaited.
            startActivity(WriteActivity.createIntentForAction(getString(R.string.action_draft))
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("extra_new_mail_params",
                            (Serializable) new NewMailParameters.Builder()
                                    .headerInfo(headerInfo).build())
            );
            return false;
        } else {
            Intent intent = createViewIntent(headerInfo);
            if (messageEvent != null) {
                // Only the event path adds the transition extra; the header-only path sends just
                // the view intent and header state.
                intent.putExtras(prepareMessageExtras(messageEvent));
            }
            intent.putExtra("current_header_state", headerState);
            startReadMail(intent);
            return true;
        }
    }

    private Intent createViewIntent(HeaderInfo headerInfo) {
        return headerInfo.getViewActivityIntent(this);
    }

    /**
     * Runs the event's access once, detaches it from this activity, then registers it in the
     * process-wide registry. Only the registry's integer id, written as a string, goes into the
     * bundle, so the event object itself is never parcelled.
     */
    private Bundle prepareMessageExtras(MailViewFragment.GetMessageEvent messageEvent) {
        getSimpleAccessor().access(messageEvent, messageEvent);
        messageEvent.onDetach();
        final Bundle bundle = new Bundle();
        bundle.putString("extra_mail_view_transition", String.valueOf(
                DetachableRegistryImpl.getRegistry(getContext())
                        .register(messageEvent).intValue()));
        return bundle;
    }

    /**
     * Started for a READ_MAIL result, with a fade-in replacing the default transition.
     */
    private void startReadMail(final Intent intent) {
        startActivityForCode(intent, RequestCode.READ_MAIL);
        overridePendingTransition(R.anim.fade_in, R.anim.stub_anim);
    }

    /**
     * Serializable fragment-owned event that runs the common checks and then makes the owner's
     * activity process its launch intent. That activity must be a BaseMailActivity, or the cast
     * throws.
     */
    public static class ChangeAccountAccessEvent extends FragmentAccessEvent<AbstractAccessFragment, EmptyCallHandler> {

        private static final long serialVersionUID = 7203419412310358565L;

        public ChangeAccountAccessEvent(AbstractAccessFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // If performChecks throws, handleLaunchIntent and onEventComplete do not run.
            new ActionBuilderImpl<>(getOwnerOrThrow().getContext(), getDataManagerOrThrow())
                    .withAccessCallBack(accessCallBackHolder)
                    .performChecks();
            final BaseMailActivity activity = (BaseMailActivity) getOwnerOrThrow().getActivity();
            activity.handleLaunchIntent();

            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AbstractAccessFragment abstractAccessFragment) {
            return new EmptyCallHandler();
        }
    }

    /**
     * Looks up the activity's processor again on every call, so a processor assigned after this
     * delegate was built is still reached; the weak reference does not keep the activity alive.
     */
    private static class ActivityAccessibilityErrorDelegate implements AccessibilityErrorDelegate {

        private final WeakReference<BaseMailActivity> activityRef;

        public ActivityAccessibilityErrorDelegate(BaseMailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthAccessDenied(AccessCallBack callBack, MailboxProfile profile) {
            final CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onAuthAccessDenied(callBack, profile);
            }
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack callBack, MailBoxFolder folder) {
            final CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onFolderAccessDenied(callBack, folder);
            }
        }

        @Override
        public void onPinAccessDenied(AccessCallBack callBack) {
            final CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onPinAccessDenied(callBack);
            }
        }

        @Override
        public void onPermissionDenied(AccessCallBack callBack, List<Permission> permissionList) {
            final CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onPermissionDenied(callBack, permissionList);
            }
        }

        @Override
        public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
            final CompositeAccessProcessor processor = getActiveProcessor();
            if (processor != null) {
                processor.onDataManagerNotReady(callBack, dataManager);
            }
        }

        @Override
        public void onAccessibilityException(AccessCallBack callBack) {
            final CompositeAccessProcessor processor = getProcessor();
            if (processor != null) {
                processor.onAccessibilityException(callBack);
            }
        }

        @Override
        public void onActivityNotResumed(AccessCallBack callBack) {
            final CompositeAccessProcessor processor = getProcessor();
            if (processor != null) {
                processor.onActivityNotResumed(callBack);
            }
        }

        @Override
        public void onCannotResolveFolder(AccessCallBack callBack, long folderId) {
            final CompositeAccessProcessor processor = getProcessor();
            if (processor != null) {
                processor.onCannotResolveFolder(callBack, folderId);
            }
        }

        /**
         * Used by the accessibility-exception, not-resumed and unresolved-folder callbacks, which
         * are forwarded even while the activity is finishing.
         */
        @Nullable
        private CompositeAccessProcessor getProcessor() {
            final BaseMailActivity activity = activityRef.get();
            return activity != null ? activity.getAccessProcessor() : null;
        }

        /**
         * Used by the auth, folder, PIN, permission and data-manager callbacks, which are dropped
         * once the activity is finishing.
         */
        @Nullable
        private CompositeAccessProcessor getActiveProcessor() {
            final BaseMailActivity activity = activityRef.get();
            return activity != null && !activity.isFinishing() ? activity.getAccessProcessor() : null;
        }
    }

    /**
     * The result comes back through onDialogResult with SIGN_IN_DIALOG; commitAllowingStateLoss
     * lets the dialog be shown even after state has been saved.
     */
    public void showSignInDialog(MailboxProfile profile) {
        final UpdateCredentialsDialog dialog = UpdateCredentialsDialog.newInstance(this, profile);
        dialog.setRequestCode(RequestCode.SIGN_IN_DIALOG);
        getSupportFragmentManager().beginTransaction().add(dialog, "SignIn").commitAllowingStateLoss();
    }

    /**
     * Acts only while an account event is pending. The event gets exactly one button callback and
     * is then dropped, so a later result for the same code does nothing.
     */
    @Override
    public void onDialogResult(RequestCode requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.SIGN_IN_DIALOG) {
            if (setAccountEvent != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // data is read only for RESULT_OK, and the action extra is expected to be
                    // present then.
                    final UpdateCredentialsDialog.UpdateCredentialsActions action =
                            (UpdateCredentialsDialog.UpdateCredentialsActions) data.getSerializableExtra("extra_item_click_action");
                    handleCredentialsAction(action);
                } else {
                    setAccountEvent.onCancelButtonClick();
                }
                setAccountEvent = null;
            }
        }
    }

    /**
     * Any action other than SIGN_IN or DISCONNECT is treated as cancel.
     */
    private void handleCredentialsAction(UpdateCredentialsDialog.UpdateCredentialsActions action) {
        switch (action) {
            case SIGN_IN:
                setAccountEvent.onSignInButtonClick();
                break;
            case DISCONNECT:
                setAccountEvent.onDisconnectButtonClick();
                break;
            default:
                setAccountEvent.onCancelButtonClick();
                break;
        }
    }

    public boolean isTopActivity(final Activity activity) {
        return ((MailApplication) getApplication()).getLifecycleHandler().isTopActivity(activity);
    }

    /**
     * On becoming the top activity, CheckAction reruns the mailbox checks through the accessor,
     * and then the processor is told the host state changed.
     */
    @Override
    public void onTopStateEntered() {
        getSimpleAccessor().access(new CheckAction());
        getAccessProcessor().notifyHostStateChanged();
    }

    @Override
    public void onTopStateExited() {
    }

    @Override
    public BaseMailActivity getMailActivity() {
        return this;
    }

    public BaseMailActivity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideProgress() {
        // NOP Nothing to do here
    }

    @Override
    public AccountManagerWrapper getAccountManager() {
        return Authenticator.getAccountManagerWrapper(getApplicationContext());
    }

    /**
     * Always returns the application's resources rather than this activity's, so lookups and
     * getOrientation use the application configuration.
     */
    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }

    /**
     * Answered by the application's lifecycle handler rather than by this activity's own state.
     */
    @Override
    public boolean isActivityResumed() {
        final MailApplication app = (MailApplication) getApplicationContext();
        return app.getLifecycleHandler().isResumed(this);
    }

    public boolean hasPendingFolderAccess() {
        return getAccessProcessor().hasPendingFolderAccessEvents();
    }

    public void cancelPendingFolderAccess() {
        getAccessProcessor().cancelFolderAccess();
    }

    /**
     * Builds a new list with fresh observers on every call.
     */
    @Override
    public Collection<AuthAccessProcessor.LogoutObserver> getLogoutObservers() {
        return Arrays.asList(
                new NotificationCleanerLogoutObserver(),
                new AsserterLogoutObserver(this));
    }

    public AccessibilityErrorDelegate getAccessibilityErrorDelegate() {
        return accessibilityErrorDelegate;
    }

    /**
     * Inner class, so it calls performAccessChecks on the enclosing activity, including any
     * subclass override.
     */
    protected class CheckAction implements AccessibilityAction {

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            performAccessChecks();
        }
    }
}
