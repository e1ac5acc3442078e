/*
 * Ties the current account, its caches and the content commands together. The constructor builds a
 * context from the login saved in the preferences, sets up the mail and object caches, and posts
 * initialize to the main thread. initialize installs the object cache into the DAOs and runs
 * InitializationCommand, whose LoadAccountsCommand fills the account cache; onInitialized then
 * picks the current profile, releases the latch and runs the parked observers. Commands go through
 * the request arbiter, and executeObserved reports every kind of end to a listener on the main
 * thread. Per-account counters live in the account manager's user data.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cache.CacheHandler;
import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.cache.MailCache;
import ru.pelraro.data.cache.MailMessageCacheMap;
import ru.pelraro.data.cache.MailThreadRepresentationCache;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.ChangeLocalNotificationFilterDbCmd;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.LoadAddressViewModelsDbCmd;
import ru.pelraro.data.dao.ContentObserver;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.dao.ObservableContent;
import ru.pelraro.data.dao.ResourceObservable;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.dao.UriMapper;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.analytics.NotificationAnalyticsCommand;
import ru.pelraro.logic.analytics.NotificationAnalyticsManager;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AuthAccess;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxProfileResourceObserver;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.RefreshAccounts;
import ru.pelraro.logic.cmd.SwitchTransportCleanupCommand;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.prefetch.PrefetcherStateListener;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.repository.MailEntityRepositoryFactory;
import ru.pelraro.logic.usecase.CalculateCounterUseCase;
import ru.pelraro.logic.usecase.LoadAccountsUseCase;
import ru.pelraro.logic.usecase.LoadConcreteListUseCase;
import ru.pelraro.logic.usecase.LoadFoldersUseCase;
import ru.pelraro.logic.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.logic.usecase.LoadRepresentationUseCase;
import ru.pelraro.logic.usecase.SearchMessagesUseCase;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.mailbox.cmd.SimultaneousCommandGroup;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.util.Limits;
import ru.pelraro.util.ShortcutUpdater;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.widget.AppWidgetHelper;

/**
 * The data manager: it holds the current mailbox context (the account and the folder the user is
 * in), the caches of the mail entities, and runs the content commands through the request
 * arbiter, handing the results back on the main thread. Each account works through the transport
 * of its profile (HTTP or IMAP), which the mailbox context creates for it.
 * <p>
 * The manager is registered in the application's Locator; {@link #getInstance} and {@link #from}
 * look it up. It starts usable at once, but the accounts are read from the database by the
 * initialization command; {@link #observeInitialization} and {@link #awaitInitialization} wait for
 * it.
 */
@LogConfig(logLevel = Level.D, logTag = "CommonDataManager")
public abstract class CommonDataManager extends ResourceObservable implements DataManager, ObservableContent {

    private static final Log LOG = Log.getLog(CommonDataManager.class);

    /**
     * The same key MailApplication uses, so both sides read and write the one saved login.
     */
    private static final String PREF_CURRENT_ACCOUNT = MailApplication.PREF_KEY_CURRENT_ACCOUNT;
    /**
     * The acceptance time is stored under this key as epoch milliseconds and read back with
     * getLong.
     */
    private static final String PREF_PRIVACY_POLICY_DATE = "privacy_policy_acceptance_date";
    private static final String KEY_PRIVACY_AGREEMENT_SYNCED = "is_synced_account_acceptance_privacy_agreement";
    /**
     * Every Account built here for user data or sync settings uses this type, so it has to match
     * the type the accounts were added with.
     */
    private static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * User data key of the per-account sync counter, kept as a decimal string.
     */
    private static final String KEY_SYNC_COUNTER = "sync_counter";

    private final Application application;
    private final String name;
    /**
     * Posting through this handler runs the work on the main thread, whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never replaced: setCurrentProfile changes the profile inside it, so holders of this object
     * always see the current account.
     */
    private final BaseMailboxContext mailboxContext;
    private final AccountState accountState = new AccountState();
    private final MailCache mailCache;
    private final DoubledObjectCache objectCache;
    /**
     * A copy-on-write set, so listeners may be added or removed while notifyContextChanged walks
     * them, and a listener added twice is called once.
     */
    private final Collection<ContextChangedListener> contextChangedListeners = new CopyOnWriteArraySet<>();
    /**
     * Remembers the wrapper built for each content observer, so release can unregister that same
     * wrapper.
     */
    private final Map<ContentObserver, ResourceObserver> contentObservers = new ConcurrentHashMap<>();
    /**
     * Counted down in onInitialized; a count of zero is what isInitializationFinished,
     * observeInitialization and awaitInitialization look for.
     */
    private final CountDownLatch initializationLatch = new CountDownLatch(1);
    /**
     * Observers waiting for the initialization; guarded by synchronizing on the list itself and
     * emptied when the initialization ends.
     */
    private final List<ObservableFuture.Observer<Object>> initializationObservers = new ArrayList<>();
    /**
     * Volatile: written on the main thread and read by threads blocked in awaitInitialization.
     */
    private volatile boolean initialized;
    /**
     * Set by the first initialize call, so later calls return at once.
     */
    private volatile boolean initializationStarted;
    /**
     * The last change flag reported per account, which updateAccountState compares against.
     */
    private final Map<String, Boolean> serverChangesByAccount = new ConcurrentHashMap<>();
    /**
     * Built on first use under the lock of getPrefetcherStateListener.
     */
    private PrefetcherStateListener prefetcherStateListener;
    private final AccessorFactory accessorFactory = new AccessorFactory(this);
    /**
     * Built lazily by the synchronized getEntityRepositoryFactory.
     */
    private MailEntityRepositoryFactory entityRepositoryFactory;

    public static CommonDataManager getInstance(Context context) {
        return Locator.from(context).locate(CommonDataManager.class);
    }

    public static CommonDataManager from(Context context) {
        return getInstance(context);
    }

    /**
     * The login of the account that was current when the app last ran, or null when none was.
     */
    @Nullable
    public static String getSavedLogin(Context context) {
        // Reads the default shared preferences; null when the key was never written or was removed
        // by setting a null profile.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CURRENT_ACCOUNT, null);
    }

    /**
     * When the user accepted the privacy policy, or null when it never was.
     */
    @Nullable
    public static Date getPrivacyPolicyDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The presence check matters: getLong with its default would turn a missing value into a
        // Date of zero milliseconds instead of null.
        if (!preferences.contains(PREF_PRIVACY_POLICY_DATE)) {
            return null;
        }
        return new Date(preferences.getLong(PREF_PRIVACY_POLICY_DATE, 0L));
    }

    /**
     * Whether the server has accepted the privacy agreement of the account.
     */
    public static boolean checkPrivacyAgreementAccepted(Context context, String login) {
        String value = Authenticator.getAccountManagerWrapper(context)
                .getUserData(new Account(login, ACCOUNT_TYPE), KEY_PRIVACY_AGREEMENT_SYNCED);
        // parseBoolean gives true only for the text true in any letter case; missing user data
        // (null) reads as false.
        return Boolean.parseBoolean(value);
    }

    public CommonDataManager(Application application, String name) {
        this.application = application;
        this.name = name;
        setUriMapper(new UriMapper());
        String savedLogin = getSavedLogin(application);
        // The saved profile holds only the login; onInitialized later swaps it for the stored
        // profile with that login, or for the first account when none has it.
        MailboxProfile savedProfile = TextUtils.isEmpty(savedLogin) ? null : new MailboxProfile(savedLogin, null);
        mailboxContext = new BaseMailboxContext(savedProfile);
        // The account state and the context start with the same saved profile, before any account
        // is loaded.
        accountState.setCurrentProfile(savedProfile);
        mailCache = new MailCache(mailboxContext, this);
        // The object cache reports to the mail cache through the CacheHandler.
        objectCache = new DoubledObjectCache(new CacheHandler(mailCache));
        // Only these two classes get extra index holders in the object cache.
        objectCache.addIndex(MailThreadRepresentation.class, new MailThreadRepresentationCache.MailThreadRepresentationIndexHolder());
        objectCache.addIndex(MailMessage.class, new MailMessageCacheMap.MailMessageIndexHolder());
        // The initialization runs once the subclass is built, from the main thread's queue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initialize();
            }
        });
    }

    @Override
    public Application getApplication() {
        return application;
    }

    /**
     * The name the manager was created with; it is the authority of the content it manages.
     */
    public String getName() {
        return name;
    }

    //region Current account and folder

    /**
     * The context of the current account. It is the same object for the whole life of the
     * manager: switching the account changes its profile.
     */
    @NonNull
    public BaseMailboxContext getMailboxContext() {
        return mailboxContext;
    }

    @Override
    public MailboxContext getCurrentMailbox() {
        return mailboxContext;
    }

    @Nullable
    @Override
    public String getCurrentLogin() {
        // Null when no account is current.
        MailboxProfile profile = mailboxContext.getProfile();
        return profile != null ? profile.getLogin() : null;
    }

    public AccountState getAccountState() {
        return accountState;
    }

    /**
     * Makes the profile the current account (null when no account is left), remembers its login
     * for the next start and tells the context listeners of the account they now show; with none
     * left they show none, and the sign-out's listener leaves them.
     */
    @Override
    public void setCurrentProfile(@Nullable MailboxProfile profile) {
        LOG.d("Current profile " + profile);
        // The account state, the context and the saved login are all updated before any listener
        // is called, so a listener reading any of them sees the new profile.
        accountState.setCurrentProfile(profile);
        mailboxContext.setProfile(profile);
        // A null profile removes the saved login, so the next start begins with no saved profile.
        saveCurrentLogin(profile);
        if (profile != null) {
            notifyContextChanged();
        }
    }

    /**
     * Drops the folder logins and the folder of the context after its account was logged out.
     */
    public void resetMailboxContext(MailboxContext context) {
        // The given context is always reset; the manager's own context also gets its state reset
        // when it is that context or shows the same login, e.g. a copy made by prefetchFolder for
        // the current account.
        context.reset();
        if (context == mailboxContext || isCurrentAccount(context.getProfile())) {
            mailboxContext.resetState();
        }
    }

    private boolean isCurrentAccount(@Nullable MailboxProfile profile) {
        MailboxProfile current = mailboxContext.getProfile();
        // Compared by login, not by identity, and false when either side has no profile.
        return profile != null && current != null && TextUtils.equals(profile.getLogin(), current.getLogin());
    }

    private void saveCurrentLogin(@Nullable MailboxProfile profile) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        if (profile == null) {
            editor.remove(PREF_CURRENT_ACCOUNT);
        } else {
            editor.putString(PREF_CURRENT_ACCOUNT, profile.getLogin());
        }
        // apply writes in the background; the in-memory preferences already hold the new value
        // when it returns.
        editor.apply();
    }

    /**
     * The id of the folder the user is in; the mailbox context keeps it.
     */
    @Override
    public long getCurrentFolderId() {
        return mailboxContext.getFolderId();
    }

    public void setFolderId(long folderId) {
        // Listeners hear only of a real change; setting the same folder again does nothing.
        if (mailboxContext.getFolderId() != folderId) {
            mailboxContext.setFolderId(folderId);
            notifyContextChanged();
        }
    }

    @Override
    public void addContextChangedListener(ContextChangedListener listener) {
        contextChangedListeners.add(listener);
    }

    @Override
    public void removeContextChangedListener(ContextChangedListener listener) {
        contextChangedListeners.remove(listener);
    }

    protected void notifyContextChanged() {
        // Listeners run on the calling thread, each given the one shared context.
        for (ContextChangedListener listener : contextChangedListeners) {
            listener.onContextChanged(mailboxContext);
        }
    }

    /**
     * Called when an account was added; the subclass loads what the new account needs.
     */
    protected void onProfileAdded(MailboxProfile profile) {
        // The cache is keyed by login, so a profile with a known login replaces the cached one.
        // Listeners get the current context, which is not switched to the new profile here.
        mailCache.getAccountCache().put(profile.getLogin(), profile);
        notifyContextChanged();
    }

    /**
     * The checker of the current account's access: the account, the PIN, the readiness of the
     * manager and the folders.
     */
    protected MailboxAccessChecker getAccessChecker() {
        // A new checker on each call, so it reads the state of the context at that moment.
        return new MailboxAccessChecker(application, mailboxContext, this);
    }

    /**
     * A logout has begun: the folder passwords entered for the current account are forgotten.
     */
    /**
     * Throws when the current account may not be used now: the manager is not ready, the PIN is
     * locked or the account lost its authorization.
     */
    public void ensureMailboxAccessible() throws AccessibilityException {
        // The checks run in this order and stop at the first that throws: readiness of the
        // manager, then the PIN, then the authorization.
        getAccessChecker().checkDataManager().checkPin().checkAuth();
    }

    public void checkPermissions(Permission[] permissions) throws AccessibilityException {
        getAccessChecker().checkPermissions(permissions);
    }

    /**
     * Throws when one of the folders of the current account is locked.
     */
    public void checkFoldersAccess(AccessCallBackHolder holder, long[] folderIds) throws AccessibilityException {
        MailBoxFolder[] folders = new MailBoxFolder[folderIds.length];
        for (int i = 0; i < folderIds.length; i++) {
            // An id with no folder leaves null in its slot of the array.
            folders[i] = getFolderById(holder, folderIds[i]);
        }
        getAccessChecker().checkFolders(folders);
    }

    /**
     * The messages in the folder; the folder is checked for access first.
     */
    @Override
    public int getFolderMessageCount(AccessCallBackHolder holder, long folderId) throws AccessibilityException {
        MailBoxFolder folder = getFolderById(holder, folderId);
        getAccessChecker().checkFolders(folder);
        // A folder that is not found counts as 0 messages, once checkFolders has let it through.
        return folder != null ? folder.getMessagesCount() : 0;
    }

    /**
     * The inbox of the current account, where the mail list opens; until the folders of the account
     * are loaded, an inbox that holds only its id and name.
     */
    public MailBoxFolder getDefaultFolder(Context context) {
        // The lookup uses a holder with no callbacks; the fallback inbox is a new object on every
        // call and is not stored.
        MailBoxFolder inbox = getFolderById(new AccessCallBackHolder(null, null), MailBoxFolder.FOLDER_ID_INBOX);
        return inbox != null ? inbox : new MailBoxFolder(context.getString(com.my.mail.R.string.inbox_folder), MailBoxFolder.FOLDER_ID_INBOX);
    }

    protected void onLogoutStarted() {
        LOG.d("Logout started for " + getCurrentLogin());
        // Unlike resetMailboxContext, only reset is called here and resetState is not.
        mailboxContext.reset();
    }

    //endregion

    //region Accounts

    /**
     * The accounts known to the cache, in the order they were added.
     */
    @Override
    public List<MailboxProfile> getProfiles() {
        // A new list on every call, so callers may change it without touching the cache.
        return new ArrayList<>(mailCache.getAccountCache().getAccounts());
    }

    @Nullable
    @Override
    public MailboxProfile getProfileByLogin(String login) {
        for (MailboxProfile profile : getProfiles()) {
            // Exact, case-sensitive match on the login; each lookup copies the account list
            // through getProfiles.
            if (profile.getLogin().equals(login)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Whether any account is known.
     */
    public boolean hasActiveAccounts() {
        return !getProfiles().isEmpty();
    }

    /**
     * The name the user gave the account (first and last name), or the login when none is known.
     */
    public String getDisplayName(String login) {
        Account account = new Account(login, ACCOUNT_TYPE);
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(application);
        String firstName = accountManager.getUserData(account, MailboxProfile.ACCOUNT_KEY_FIRST_NAME);
        String lastName = accountManager.getUserData(account, MailboxProfile.ACCOUNT_KEY_LAST_NAME);
        // Missing parts become empty and the joined name is trimmed: first name Ann with no last
        // name gives Ann, and no names at all give an empty string, so the login is returned.
        String name = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        return name.isEmpty() ? login : name;
    }

    /**
     * The mail domains of the accounts.
     */
    public Set<String> getUsedDomains() {
        Set<String> domains = new LinkedHashSet<>();
        for (MailboxProfile profile : getProfiles()) {
            String login = profile.getLogin();
            // The domain is the text after the last @; a login with no @ or ending in @ adds
            // nothing. The LinkedHashSet drops repeats and keeps first-seen order, so two logins
            // on one domain give that domain once.
            int at = login.lastIndexOf('@');
            if (at >= 0 && at < login.length() - 1) {
                domains.add(login.substring(at + 1));
            }
        }
        return domains;
    }

    /**
     * Whether the initialization found every stored account in the system account manager.
     */
    public boolean isAllAccountsInManager() {
        // False both before the initialization ends and when its command reported failure.
        return initialized;
    }

    @Override
    public boolean hasAccount(String login) {
        return getProfileByLogin(login) != null;
    }

    /**
     * Whether the account still has its authorization, i.e. it was not marked unauthorized after
     * the server refused its token.
     */
    @Override
    public boolean isTokenValid(String login) {
        // An empty or null login counts as invalid without asking the account manager.
        return !TextUtils.isEmpty(login)
                && !MailboxProfile.isUnauthorized(login, Authenticator.getAccountManagerWrapper(application));
    }

    /**
     * Requests the offline sync of the account, which sends its pending changes to the server and
     * fetches the changes of its folders.
     */
    public abstract void requestSyncOfflineData(String login, Bundle requestParams);

    /**
     * The unread count of the account, as the last count of its folders left it.
     */
    @Override
    public int getCounter(String login) {
        // 0 when the account has no stored count or an unreadable one.
        return readIntUserData(login, MailboxProfile.COL_NAME_UNREAD_COUNT);
    }

    /**
     * The unread messages of the folders that count for the account: spam and trash do not.
     */
    public int sumUnreadCount(@Nullable List<MailBoxFolder> folders) {
        int sum = 0;
        if (folders != null) {
            for (MailBoxFolder folder : folders) {
                long id = folder.getId();
                // Spam and trash are skipped by id. Example: inbox 3, spam 5, trash 2 and a custom
                // folder with 1 unread give 4; a null list gives 0.
                if (id != MailBoxFolder.FOLDER_ID_SPAM && id != MailBoxFolder.FOLDER_ID_TRASH) {
                    sum += folder.getUnreadMessagesCount();
                }
            }
        }
        return sum;
    }

    /**
     * Stores the unread count of the account and shows the total of all accounts on the widget.
     */
    public void updateUnreadCount(Context context, String login, int unreadCount) {
        // The count is written before the total is computed, so the widget total already includes
        // it.
        writeUserData(login, MailboxProfile.COL_NAME_UNREAD_COUNT, String.valueOf(unreadCount));
        AppWidgetHelper.setWidgetCounter(context, getTotalUnreadCount());
    }

    /**
     * The total unread count of all accounts, which the widget shows.
     */
    public int getTotalUnreadCount() {
        int total = 0;
        for (MailboxProfile profile : getProfiles()) {
            // Only accounts in the account cache are summed, each through its stored counter.
            total += getCounter(profile.getLogin());
        }
        return total;
    }

    /**
     * How many syncs of the account have brought new mail.
     */
    public int getSyncCounter(String login) {
        return readIntUserData(login, KEY_SYNC_COUNTER);
    }

    public void setSyncCounter(Context context, String login, int counter) {
        writeUserData(login, KEY_SYNC_COUNTER, String.valueOf(counter));
    }

    private int readIntUserData(String login, String key) {
        String value = Authenticator.getAccountManagerWrapper(application).getUserData(new Account(login, ACCOUNT_TYPE), key);
        // Null or empty user data reads as 0.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // A value that is not an integer, such as abc, is logged and read as 0 instead of
            // throwing.
            LOG.w("Bad value of " + key + " for " + login + ": " + value);
            return 0;
        }
    }

    private void writeUserData(String login, String key, String value) {
        // Values are stored as strings in the user data of the account with this login and
        // ACCOUNT_TYPE.
        Authenticator.getAccountManagerWrapper(application).setUserData(new Account(login, ACCOUNT_TYPE), key, value);
    }

    @Override
    public String normalizeLogin(String email) {
        // Trims and lowercases with the English locale, so the result does not depend on the
        // device language: " AbC " becomes "abc", and null stays null.
        return email == null ? null : email.trim().toLowerCase(Locale.ENGLISH);
    }

    //endregion

    //region Features

    @Override
    public <P> boolean isFeatureEnabled(MailFeature<P> feature, P... args) {
        // Answers for the current account through its context.
        return mailboxContext.hasFeature(feature, args);
    }

    /**
     * Whether the feature is available for the given account rather than the current one.
     */
    public <P> boolean checkFeatureForLogin(String login, MailFeature<P> feature, P... args) {
        MailboxProfile profile = getProfileByLogin(login);
        if (profile == null) {
            return false;
        }
        // A separate context is built for that profile, so the current context is untouched; an
        // unknown login gives false.
        return new BaseMailboxContext(profile).hasFeature(feature, args);
    }

    /**
     * Whether the system syncs the current account automatically, so a failed refresh is retried by
     * the next sync.
     */
    @Override
    public boolean isSyncEnabled() {
        String login = getCurrentLogin();
        // Both the system-wide auto-sync switch and the account's own sync for the mail content
        // authority have to be on; with no current account the answer is false.
        return login != null && ContentResolver.getMasterSyncAutomatically()
                && ContentResolver.getSyncAutomatically(new Account(login, ACCOUNT_TYPE), MailContentProvider.AUTHORITY);
    }

    @Override
    public boolean isPinEnabled() {
        return ProtectionSettingsActivity.isPinEnabled(application);
    }

    //endregion

    //region Caches and observers

    public MailCache getMailCache() {
        return mailCache;
    }

    /**
     * The cache the DAOs of the mail entities keep their objects in; its changes reach the mail
     * cache on the main thread.
     */
    public DoubledObjectCache getObjectCache() {
        return objectCache;
    }

    @Override
    public void addProfileObserver(MailboxProfileResourceObserver observer) {
        registerObserver(observer);
    }

    @Override
    public void removeProfileObserver(MailboxProfileResourceObserver observer) {
        unregisterObserver(observer);
    }

    public void registerResourceObserver(ResourceObserver observer) {
        registerObserver(observer);
    }

    public void unregisterResourceObserver(ResourceObserver observer) {
        unregisterObserver(observer);
    }

    /**
     * Tells the observers that the folders of the current account have changed.
     */
    public void notifyFoldersChanged() {
        String login = getCurrentLogin();
        // With no current account the change is sent for the general folder uri instead of the
        // account's.
        notifyResourceChanged(login != null ? UriMapper.getFolderContentUri(login) : UriMapper.getFolderContentUri());
    }

    /**
     * Tells the observers that the messages of the folder have changed, so the list of the folder
     * reloads.
     */
    @Override
    public void notifyFolderMessagesChanged(long folderId) {
        // The uri is built from the current login and the folder id.
        notifyResourceChanged(MailMessage.getContentUri(getCurrentLogin(), folderId));
    }

    /**
     * Tells the observers that the threads of the folder have changed.
     */
    public void notifyFolderThreadsChanged(long folderId) {
        notifyResourceChanged(MailThreadRepresentation.getContentUri(getCurrentLogin(), folderId));
    }

    /**
     * The message of the account from the mail cache, or null when it is not there.
     */
    @Nullable
    @Override
    public MailMessage findMessage(String login, String messageId) {
        return mailCache.getMessagesCache().getMessageByKey(login, messageId);
    }

    /**
     * Drops every cached mail entity, as before all accounts are removed.
     */
    public void clearAllCaches() {
        mailCache.clearAll();
    }

    /**
     * Tells the observers that a thread of the current account has changed.
     */
    public void notifyThreadChanged(String threadId) {
        notifyResourceChanged(MailThreadRepresentation.getContentUri(getCurrentLogin(), threadId));
    }

    /**
     * Drops every observer of the content, as after the last account was logged out.
     */
    public void unregisterAll() {
        // A copy of the observers is walked, so unregistering does not change the collection being
        // iterated.
        for (ResourceObserver observer : new ArrayList<>(getObservers())) {
            unregisterObserver(observer);
        }
        // The wrappers in this map were among the observers just unregistered, so the map is
        // emptied to match.
        contentObservers.clear();
    }

    /**
     * Removes the home screen shortcuts that lead to contacts of the accounts.
     */
    protected void removeContactShortcuts() {
        new ShortcutUpdater(application).removeContactShortcuts();
    }

    @Override
    public void observe(final ContentObserver observer) {
        // The wrapper listens for the observer's own content types and forwards each change to
        // onContentChanged.
        ResourceObserver resourceObserver = new ResourceObserver(observer.getContentTypes()) {
            @Override
            public void onChanged() {
                observer.onContentChanged();
            }
        };
        // Observing the same observer again replaces its map entry, and release then reaches only
        // the latest wrapper.
        contentObservers.put(observer, resourceObserver);
        registerObserver(resourceObserver);
    }

    @Override
    public void release(ContentObserver observer) {
        ResourceObserver resourceObserver = contentObservers.remove(observer);
        // Releasing an observer that was never observed does nothing.
        if (resourceObserver != null) {
            unregisterObserver(resourceObserver);
        }
    }

    //endregion

    //region Use cases

    /**
     * The repositories the mail list use cases load through. Built on first use, since it reads
     * the configuration.
     */
    @Override
    public synchronized MailEntityRepositoryFactory getEntityRepositoryFactory() {
        // Synchronized, so threads racing on the first call still share one factory.
        if (entityRepositoryFactory == null) {
            entityRepositoryFactory = new MailEntityRepositoryFactory(application, this, accessorFactory);
        }
        return entityRepositoryFactory;
    }

    /**
     * How many items a mail list loads at a time: as many as are requested from the server at a
     * time.
     */
    private int getCountPerPage() {
        // Read from the limits on every call rather than kept.
        return Limits.from(application).getLoadLimit();
    }

    /**
     * The mixed list of a folder; meta threads are shown in it only when the caller allows them.
     */
    @Override
    public LoadItemsUseCase<Long, List<MailListItem<?>>> createItemsLoadUseCase(AccessCallBackHolder holder, Long folderId,
                                                                              boolean metaThreadsAllowed) {
        // Each use case gets its own accessor for the caller's holder, and all list use cases
        // share the one repository factory.
        return new LoadItemsUseCase<>(accessorFactory.createAccessor(holder), this, getCountPerPage(), folderId, true,
                getEntityRepositoryFactory().createEntitiesInFolderRepository(metaThreadsAllowed));
    }

    @Override
    public LoadConcreteListUseCase<MailMessage, Long> createMessagesLoadUseCase(AccessCallBackHolder holder, Long folderId,
                                                                              boolean metaThreadsAllowed) {
        return new LoadConcreteListUseCase<>(accessorFactory.createAccessor(holder), this, getCountPerPage(), folderId, true,
                getEntityRepositoryFactory().createMessagesRepository());
    }

    @Override
    public LoadConcreteListUseCase<MailThreadRepresentation, Long> createThreadsLoadUseCase(AccessCallBackHolder holder,
                                                                                          Long folderId,
                                                                                          boolean metaThreadsAllowed) {
        return new LoadConcreteListUseCase<>(accessorFactory.createAccessor(holder), this, getCountPerPage(), folderId, true,
                getEntityRepositoryFactory().createThreadsRepository());
    }

    /**
     * The messages of the thread with the given id.
     */
    @Override
    public LoadConcreteListUseCase<MailMessage, String> createMessagesLoadUseCaseByLogin(AccessCallBackHolder holder,
                                                                                       String threadId,
                                                                                       boolean metaThreadsAllowed) {
        // The thread id takes the place of the folder id as the key of the list.
        return new LoadConcreteListUseCase<>(accessorFactory.createAccessor(holder), this, getCountPerPage(), threadId, true,
                getEntityRepositoryFactory().createMessagesInThreadRepository());
    }

    /**
     * The results of the search; the ones found locally are shown before the server answers only
     * when withLocalResult is set.
     */
    @Override
    public LoadConcreteListUseCase<MailMessage, MailboxSearch> createSearchLoadUseCase(AccessCallBackHolder holder,
                                                                                     MailboxSearch search,
                                                                                     boolean metaThreadsAllowed,
                                                                                     boolean withLocalResult) {
        return new SearchMessagesUseCase(accessorFactory.createAccessor(holder), this, this, getCountPerPage(), search,
                withLocalResult, getEntityRepositoryFactory().createSearchRepository());
    }

    @Override
    public LoadFoldersUseCase createFoldersLoadUseCase(AccessCallBackHolder holder, boolean hasFolderMessageRows) {
        return new LoadFoldersUseCase(this, this, accessorFactory.createAccessor(holder), hasFolderMessageRows);
    }

    @Override
    public LoadHeaderInfoUseCase createHeaderLoadUseCase(AccessCallBackHolder holder, HeaderInfo headerInfo) {
        return new LoadHeaderInfoUseCase(this, this, accessorFactory.createAccessor(holder), headerInfo);
    }

    @Override
    public LoadRepresentationUseCase createRepresentationLoadUseCase(AccessCallBackHolder holder, long folderId,
                                                                     String threadId) {
        return new LoadRepresentationUseCase(this, this, accessorFactory.createAccessor(holder), folderId, threadId);
    }

    @Override
    public CalculateCounterUseCase createCounterUseCase(AccessCallBackHolder holder) {
        return new CalculateCounterUseCase(this, this, accessorFactory.createAccessor(holder));
    }

    @Override
    public LoadAccountsUseCase createAccountsLoadUseCase(AccessCallBackHolder holder) {
        return new LoadAccountsUseCase(this, this, accessorFactory.createAccessor(holder));
    }

    //endregion

    //region Commands

    protected RequestArbiter getRequestArbiter() {
        // Looked up in the Locator on each call.
        return Locator.locate(application, RequestArbiter.class);
    }

    /**
     * A selector apart from the request arbiter, for commands that manage the arbiter itself.
     */
    protected ExecutorSelector getExecutorSelector() {
        return ExecutorSelectors.defaultSelector();
    }

    public <R> ObservableFuture<R> executeCommand(Command<?, R> command) {
        // No listener is attached; the caller gets only the future.
        return command.execute(getRequestArbiter());
    }

    /**
     * Runs the command through the arbiter; the listener is called on the main thread when the
     * command has ended in any way, the command then holds the result.
     */
    public ObservableFuture<?> executeCommand(final Command<?, ?> command, @Nullable final OnCommandCompleted listener) {
        return executeObserved(command, listener);
    }

    private <R> ObservableFuture<R> executeObserved(final Command<?, R> command, @Nullable final OnCommandCompleted listener) {
        ObservableFuture<R> future = command.execute(getRequestArbiter());
        if (listener != null) {
            // Observed on the main thread, so the listener runs there.
            future.observe(Schedulers.mainThread(), new ObservableFuture.Observer<R>() {
                @Override
                public void onDone(R result) {
                    listener.onCompleted(command);
                }

                @Override
                public void onError(Exception exception) {
                    // Errors are logged; done, error and cancel all end in one call to the
                    // listener, with the command holding whatever result it got.
                    LOG.e("Command " + command.getClass().getSimpleName() + " failed", exception);
                    listener.onCompleted(command);
                }

                @Override
                public void onCancelled() {
                    listener.onCompleted(command);
                }
            });
        }
        // The future is returned whether or not a listener was given.
        return future;
    }

    /**
     * Runs the commands of the group together. Once the group has ended, the callback gets each
     * command that finished with its result, and then the listener gets the group.
     */
    public ObservableFuture<Object> executeCommandGroup(final SimultaneousCommandGroup group,
                                                       final OnCommandCompleted listener,
                                                       final SingleCommandCallback callback) {
        return executeObserved(group, new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // The group's result maps each finished command to its result, and every entry
                // goes to the callback before the listener sees the group; both listener and
                // callback are used without a null check, so both have to be given.
                for (Map.Entry<Command<?, ?>, Object> entry : group.getResult().entrySet()) {
                    deliverSingleResult(callback, entry.getKey(), entry.getValue());
                }
                listener.onCompleted(command);
            }
        });
    }

    /**
     * Records whether the server reported changes of the account made elsewhere. True only when
     * the changes are new, i.e. the account had none before, so the caller drops the stored items
     * of the account once per change rather than on each check. The listener, if any, is told
     * once the state is recorded.
     */
    public boolean updateAccountState(String account, boolean hasChanges,
                                      @Nullable DataManager.OnCompleteListener listener) {
        // put returns the previous flag, null for an account not seen yet. Example: a first true
        // gives true, a second true gives false, false gives false and is stored, and a later true
        // gives true again.
        Boolean previous = serverChangesByAccount.put(account, hasChanges);
        if (listener != null) {
            // The listener runs on the calling thread, before the result is returned.
            listener.onCompleted();
        }
        return hasChanges && !Boolean.TRUE.equals(previous);
    }

    /**
     * Stores the profile after its transport was switched: the database, the account manager and
     * the caches; a current profile is made current again so the context uses the new transport.
     */
    @Override
    public void updateMailboxProfile(final MailboxProfile profile) {
        executeCommand(new SwitchTransportCleanupCommand(application, profile), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // Any result other than CommandStatus.OK, null included, stops here with a warning
                // and leaves the cache and the context as they were.
                if (!(command.getResult() instanceof CommandStatus.OK)) {
                    LOG.w("Unable to switch the transport of " + profile.getLogin());
                    return;
                }
                // The cache entry is replaced by login; only for the current account is the
                // profile made current again, which also saves its login and tells the listeners.
                mailCache.getAccountCache().put(profile.getLogin(), profile);
                if (isCurrentAccount(profile)) {
                    setCurrentProfile(profile);
                }
            }
        });
    }

    /**
     * Switches to the profile once it is checked to be authorized; an unauthorized profile throws,
     * so the caller can ask the user to sign in again.
     */
    public void authorizeAndSwitch(MailboxProfile profile) throws AccessibilityException {
        // A failed check throws before the switch, so the current profile stays as it was.
        new AuthAccess(application, new BaseMailboxContext(profile)).check();
        setCurrentProfile(profile);
    }

    /**
     * Whether archiving replaces deleting as the main action on mails, as the user set it.
     */
    public boolean isArchiveEnabled() {
        return ProtectionSettingsActivity.isArchiveEnabled(application);
    }

    /**
     * Whether mails of the current account can be archived: an OAuth account needs the archive
     * feature, any other account only the setting.
     */
    @Override
    public boolean isArchiveAvailable() {
        boolean archiveEnabled = isArchiveEnabled();
        MailboxProfile profile = mailboxContext.getProfile();
        // No account, or any account type but OAuth, uses the setting alone; e.g. archive on with
        // a non-OAuth account gives true.
        if (profile == null || profile.getType() != Authenticator.Type.OAUTH) {
            return archiveEnabled;
        }
        // For OAuth the feature decides, given the setting and the account type's name.
        return isFeatureEnabled(MailFeature.googleArchiveFeature,
                new MailFeature.GoogleArchiveParams(archiveEnabled, profile.getType().toString()));
    }

    public PushFilterEditor createPushFilterEditor() {
        return new PushFilterEditor(application, this);
    }

    /**
     * Reports the state of the notification settings, if it changed since the last report.
     */
    public void sendNotificationAnalytics() {
        executeCommand(new NotificationAnalyticsCommand(Locator.from(application).locate(NotificationAnalyticsManager.class)));
    }

    /**
     * Loads the given addresses as views, each marked when notifications of the current account
     * from it are muted.
     */
    public void loadAddresses(String addresses, final DataManager.Callback<DataManager.LoadAddressesListener> callback) {
        LoadAddressViewModelsDbCmd.Params params = new LoadAddressViewModelsDbCmd.Params(getCurrentLogin(), addresses);
        executeCommand(new LoadAddressViewModelsDbCmd(application, params), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final List<AddressViewModel> models = new ArrayList<>();
                Object result = command.getResult();
                // A result that is not a CommonResponse, or one with no items, delivers an empty
                // list; the callback is always called.
                if (result instanceof AsyncDbHandler.CommonResponse) {
                    List<?> items = ((AsyncDbHandler.CommonResponse<?, ?>) result).getItems();
                    if (items != null) {
                        for (Object item : items) {
                            // Items are cast to AddressViewModel, so an item of another type
                            // throws here.
                            models.add((AddressViewModel) item);
                        }
                    }
                }
                callback.handle(new DataManager.Call<DataManager.LoadAddressesListener>() {
                    @Override
                    public void deliver(DataManager.LoadAddressesListener listener) {
                        listener.onAddressesLoaded(models);
                    }
                });
            }
        });
    }

    /**
     * Clears the cookies of the web views, e.g. before AMP content is shown; the listener is told
     * when they are gone. Runs on the main thread.
     */
    public void clearWebViewCookies(final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cookie removal is asynchronous; the listener is told from its callback, whatever
                // the removed flag says.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean removed) {
                        callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                            @Override
                            public void deliver(DataManager.OnCompleteListener listener) {
                                listener.onCompleted();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads the web view engine ahead of the first mail, on the main thread where it must be
     * loaded.
     */
    public void initWebView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebSettings.getDefaultUserAgent(application);
            }
        });
    }

    //region Prefetch

    private synchronized PrefetcherStateListener getPrefetcherStateListener() {
        // Synchronized, so one listener is built even when several threads ask at once.
        if (prefetcherStateListener == null) {
            prefetcherStateListener = new PrefetcherStateListener(this);
        }
        return prefetcherStateListener;
    }

    /**
     * Prefetches the contents of the mails with the given ids, e.g. those on the screen.
     */
    public void prefetchSnippets(List<String> mailIds) {
        getPrefetcherStateListener().onSnippetsPrefetch(mailIds);
    }

    /**
     * Prefetches the folder of the current account after it was refreshed.
     */
    public void prefetchFolder(long folderId) {
        // A copy gets the folder, so the manager's own context keeps its folder and no context
        // listener is called.
        BaseMailboxContext context = mailboxContext.copy();
        context.setFolderId(folderId);
        getPrefetcherStateListener().onFolderChanged(context);
    }

    /**
     * Prefetches the mails of the thread after it was refreshed.
     */
    public void prefetchThread(String threadId) {
        getPrefetcherStateListener().onThreadLoaded(threadId);
    }

    /**
     * Prefetches around the mail whose content was loaded and shown.
     */
    public void cacheMessageContent(MailMessageContent content) {
        getPrefetcherStateListener().onEmailBodyLoaded(content);
    }

    //endregion

    /**
     * Mutes or unmutes the notifications of the current account for mail from the address; the
     * listener is told when the local filter is stored or removed.
     */
    public void setAddressMuted(String address, boolean needMute,
                                final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        ChangeLocalNotificationFilterDbCmd.Params params =
                new ChangeLocalNotificationFilterDbCmd.Params(getCurrentLogin(), address, needMute);
        executeCommand(new ChangeLocalNotificationFilterDbCmd(getApplication(), params), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                    @Override
                    public void deliver(DataManager.OnCompleteListener listener) {
                        listener.onCompleted();
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliverSingleResult(SingleCommandCallback callback, Command<?, T> command, Object result) {
        // The result map holds plain Objects; the unchecked cast hands each result to the callback
        // typed as its command's result.
        callback.onCommandComplete(command, (T) result);
    }

    /**
     * Runs the task on the main thread; while the initialization has not ended it runs once more when it does: the
     * access processor retries an access that found the manager not ready with it, and parks a retry that still finds it
     * not ready.
     */
    @Override
    public void postTask(final Runnable runnable) {
        mainHandler.post(runnable);
        // Example: a task posted during startup runs once from the queue and once more when
        // onInitialized drains the observers; a task posted later runs once.
        if (!isInitializationFinished()) {
            observeInitialization(new SuccessObserver<Object>() {
                @Override
                public void onDone(Object result) {
                    runnable.run();
                }
            });
        }
    }

    //endregion

    //region Initialization

    /**
     * Reads the accounts from the database into the caches and makes the saved account current.
     * Runs once.
     */
    protected void initialize() {
        if (initializationStarted) {
            return;
        }
        initializationStarted = true;
        // Installed before the command runs, so the DAO reads of the initialization already go
        // through the object cache.
        installObjectCache();
        final Command<Void, Object> command = createInitializationCommand();
        executeCommand(command, new OnCommandCompleted() {
            @Override
            public void onCompleted(Command completed) {
                // executeObserved calls this for success, error and cancel alike, so the latch is
                // released however the command ends.
                onInitialized(command);
            }
        });
    }

    /**
     * The command the manager initializes with: the accounts of the database are refreshed
     * against the account manager and loaded into the cache.
     */
    @NonNull
    protected Command<Void, Object> createInitializationCommand() {
        return new InitializationCommand(application);
    }

    private void installObjectCache() {
        Class<?>[] cachedClasses = {MailBoxFolder.class, MailMessage.class, MailboxProfile.class, Filter.class,
                MailThread.class, MailThreadRepresentation.class, MetaThread.class};
        for (Class<?> clazz : cachedClasses) {
            try {
                // A class whose DAO cannot be reached is logged and skipped; the other classes
                // still get the cache.
                MailContentProvider.getDataBaseHelper(application, MailContentProvider.AUTHORITY).getDao(clazz)
                        .setObjectCache(objectCache);
            } catch (SQLException e) {
                LOG.e("Unable to install the object cache for " + clazz.getSimpleName(), e);
            }
        }
    }

    private void onInitialized(Command<Void, Object> command) {
        List<MailboxProfile> accounts = getProfiles();
        MailboxProfile current = mailboxContext.getProfile();
        // Example: a saved login a not among the accounts b and c makes b current; with no
        // accounts the profile becomes null and the saved login is removed.
        MailboxProfile stored = current == null ? null : getProfileByLogin(current.getLogin());
        if (stored == null && !accounts.isEmpty()) {
            stored = accounts.get(0);
        }
        setCurrentProfile(stored);
        // A command that does not implement DataManagerInitializationCommand counts as success.
        initialized = !(command instanceof DataManagerInitializationCommand)
                || ((DataManagerInitializationCommand) command).isInitialized();
        LOG.d("Initialized: " + initialized + ", accounts " + accounts.size());
        // The latch is released before the observers are taken under the lock, so an
        // observeInitialization call either got its observer into this list first or sees the
        // released latch and posts it; none is lost.
        initializationLatch.countDown();
        List<ObservableFuture.Observer<Object>> observers;
        synchronized (initializationObservers) {
            observers = new ArrayList<>(initializationObservers);
            initializationObservers.clear();
        }
        for (ObservableFuture.Observer<Object> observer : observers) {
            // The observers are called right here, on the main thread, with the success flag as
            // their result.
            observer.onDone(initialized);
        }
        InitializedDataManager initializedDataManager = InitializedDataManager.getInstance(application);
        // InitializedDataManager hears of the end only after the observers ran.
        initializedDataManager.notifyInit();
        initializedDataManager.notifySetUp(this);
    }

    /**
     * Whether the initialization has ended and the accounts are loaded.
     */
    @Override
    public boolean isInitializationFinished() {
        // True once onInitialized has run, whether or not it succeeded.
        return initializationLatch.getCount() == 0;
    }

    /**
     * Calls the observer on the main thread once the initialization has ended, at once when it
     * already has.
     */
    public void observeInitialization(final ObservableFuture.Observer<Object> observer) {
        synchronized (initializationObservers) {
            // Checking the latch under the lock that onInitialized drains with keeps an observer
            // from being added after the drain.
            if (initializationLatch.getCount() != 0) {
                initializationObservers.add(observer);
                return;
            }
        }
        // Already finished: the observer is posted, so it still runs on the main thread and after
        // the caller returns.
        postTask(new Runnable() {
            @Override
            public void run() {
                observer.onDone(initialized);
            }
        });
    }

    /**
     * Blocks until the initialization has ended; must not be called on the main thread, which runs
     * it.
     *
     * @return whether the manager initialized successfully
     */
    public boolean awaitInitialization() {
        try {
            initializationLatch.await();
        } catch (InterruptedException e) {
            // An interrupt restores the thread's interrupt flag and reads as failure.
            Thread.currentThread().interrupt();
            return false;
        }
        return initialized;
    }

    //endregion

    /**
     * A command the manager initializes with; it tells whether the initialization succeeded.
     */
    public interface DataManagerInitializationCommand {
        boolean isInitialized();
    }

    /**
     * The account side of the manager's state: the current profile and how its session is ended.
     */
    public static class AccountState {

        /**
         * Volatile, so a profile set on one thread is seen by readers on others.
         */
        private volatile MailboxProfile currentProfile;
        private final LogoutCommandFactory logoutCommandFactory = new LogoutCommandFactory();

        @Nullable
        public MailboxProfile getCurrentProfile() {
            return currentProfile;
        }

        void setCurrentProfile(@Nullable MailboxProfile profile) {
            currentProfile = profile;
        }

        public LogoutCommandFactory getLogoutCommandFactory() {
            return logoutCommandFactory;
        }
    }

    /**
     * Builds the command that ends the session of an account on its server, through the
     * transport the account uses.
     */
    public static class LogoutCommandFactory {

        public Command<?, ?> create(Context context, MailboxProfile profile) {
            // The transport is created anew from the profile's transport type on each call.
            return profile.getTransportType().createTransport().logoutProfile(context, profile);
        }
    }

    /**
     * Refreshes the stored accounts and loads them into the account cache.
     */
    private class InitializationCommand extends CommandGroup implements DataManagerInitializationCommand {

        private final RefreshAccounts refreshAccounts;

        InitializationCommand(Context context) {
            // The refresh starts from an empty list of profiles.
            refreshAccounts = new RefreshAccounts(context, Collections.<MailboxProfile>emptyList());
            addCommand(refreshAccounts);
            addCommand(new LoadAccountsCommand(context));
        }

        @Override
        public boolean isInitialized() {
            // Only the refresh decides success; the outcome of the load does not.
            return refreshAccounts.isInitialized();
        }
    }

    /**
     * Loads the accounts of the database and puts them into the account cache.
     */
    private class LoadAccountsCommand extends LoadAccountsInMailCacheCmd {

        LoadAccountsCommand(Context context) {
            super(context);
        }

        @Override
        protected void onExecutionComplete() {
            // The base class finishes first; only then are the loaded profiles put into the cache.
            super.onExecutionComplete();
            Object result = getResult();
            if (result instanceof AsyncDbHandler.CommonResponse) {
                AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
                // A response with an exception or no items leaves the account cache as it was;
                // otherwise each profile is put under its login, replacing any with the same
                // login.
                if (!response.hasException() && response.getItems() != null) {
                    for (Object item : response.getItems()) {
                        MailboxProfile profile = (MailboxProfile) item;
                        mailCache.getAccountCache().put(profile.getLogin(), profile);
                    }
                }
            }
        }
    }
}
