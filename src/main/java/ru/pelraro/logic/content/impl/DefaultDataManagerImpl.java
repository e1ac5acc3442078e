/*
 * Implements DataManager on top of CommonDataManager. Each operation checks access where needed,
 * builds a database, server or file command, runs it with executeCommand, and turns the command's
 * result into a DataManager.Call handed to the caller's Callback. Server work for an account is
 * wrapped in AuthorizedCommandImpl or DependentStatusCmd with the login and folder state of a
 * MailboxContext. Many completions pass through OnAuthCommandCompletedWithListener, which drops
 * cancelled results. Logout stops the request arbiter, clears account state on the main thread,
 * then resumes it and runs cleanup and a shrink. Accounts still marked as deleting are logged out
 * again at initialization.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.StopRequestArbiterCommand;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.request.AuthType;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cache.FiltersCache;
import ru.pelraro.data.cache.FoldersCache;
import ru.pelraro.data.cmd.account_manager.ClearAccountManagerCommand;
import ru.pelraro.data.cmd.account_manager.GetContactsCmd;
import ru.pelraro.data.cmd.account_manager.GetTopPriorityLocalContacts;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.AdvertisingSerialCommand;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.ClearMailItemsDbCommand;
import ru.pelraro.data.cmd.database.ClearUserProfileDataCommand;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.DatabaseCommandGroup;
import ru.pelraro.data.cmd.database.DbResultTransfromObservableFuture;
import ru.pelraro.data.cmd.database.DeleteProfileCommand;
import ru.pelraro.data.cmd.database.GetAdsParametersCommand;
import ru.pelraro.data.cmd.database.GetFilterCommand;
import ru.pelraro.data.cmd.database.GetFiltersCommand;
import ru.pelraro.data.cmd.database.GetUniqueSendersByIdsDbCmd;
import ru.pelraro.data.cmd.database.InsertAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.InsertAttachMoneyCmd;
import ru.pelraro.data.cmd.database.InsertPongUrlCommand;
import ru.pelraro.data.cmd.database.InsertUserProfileDataCommand;
import ru.pelraro.data.cmd.database.LoadAccountsInMailCacheCmd;
import ru.pelraro.data.cmd.database.LoadAliasesFromDbCmd;
import ru.pelraro.data.cmd.database.LoadFolderOrdered;
import ru.pelraro.data.cmd.database.LoadMessageDbCmd;
import ru.pelraro.data.cmd.database.LoadThread;
import ru.pelraro.data.cmd.database.RemoveAccountDataFromCacheCommand;
import ru.pelraro.data.cmd.database.SaveRecentSearchCmd;
import ru.pelraro.data.cmd.database.SelectAttachMoneyByMessageContent;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.database.SerialCommand;
import ru.pelraro.data.cmd.database.UpdateAttachMoney;
import ru.pelraro.data.cmd.database.UpdateAttachMoneyInternalState;
import ru.pelraro.data.cmd.database.UpdateFolderCommand;
import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkParams;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkGroupPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterDbCommand;
import ru.pelraro.data.cmd.database.pushfilters.MarkPushFilterItemDbCommand;
import ru.pelraro.data.cmd.database.sync.DeleteAllPendingSyncActionDbCmd;
import ru.pelraro.data.cmd.fs.CleanLogCommand;
import ru.pelraro.data.cmd.fs.DeleteFilesCommand;
import ru.pelraro.data.cmd.fs.LoadStringAssetsCommand;
import ru.pelraro.data.cmd.image.LoadImageCommand;
import ru.pelraro.data.cmd.pin.CheckPinCommand;
import ru.pelraro.data.cmd.pin.SavePinCommand;
import ru.pelraro.data.cmd.server.AdsConfiguration;
import ru.pelraro.data.cmd.server.AttachLinkLoadCommand;
import ru.pelraro.data.cmd.server.AttachesDownloadCmd;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.ChangePhoneCommand;
import ru.pelraro.data.cmd.server.ChangePhoneConfirmCommand;
import ru.pelraro.data.cmd.server.CheckPhoneCommand;
import ru.pelraro.data.cmd.server.CheckPhoneConfirmCommand;
import ru.pelraro.data.cmd.server.CreateFolder;
import ru.pelraro.data.cmd.server.DeleteAccountCommand;
import ru.pelraro.data.cmd.server.DeleteAccountConfirmCommand;
import ru.pelraro.data.cmd.server.DeleteFilter;
import ru.pelraro.data.cmd.server.DeleteFolder;
import ru.pelraro.data.cmd.server.GetCloudInfoCommand;
import ru.pelraro.data.cmd.server.GetUserDataCommand;
import ru.pelraro.data.cmd.server.GetUserVerifiedPhone;
import ru.pelraro.data.cmd.server.LoadSmartReplyCmd;
import ru.pelraro.data.cmd.server.RemoveTempFile;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.RequestSyncCommand;
import ru.pelraro.data.cmd.server.SaveAttachmentsToCloudCommand;
import ru.pelraro.data.cmd.server.TerminateSessionsCommand;
import ru.pelraro.data.cmd.server.TokenResult;
import ru.pelraro.data.cmd.server.TokensSendCommand;
import ru.pelraro.data.cmd.server.UpdateFolder;
import ru.pelraro.data.cmd.server.UserEditCommand;
import ru.pelraro.data.cmd.server.UserEditCommandFactory;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.addressbook.CheckEmailInAddressBook;
import ru.pelraro.logic.auth.ChangeAuthTypeCommand;
import ru.pelraro.logic.bonus.BonusFetchingCommandGroup;
import ru.pelraro.logic.cmd.AddFilterCmd;
import ru.pelraro.logic.cmd.AttachLinkCmd;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.ChangeAvatarCmd;
import ru.pelraro.logic.cmd.CheckFilterExistingCmd;
import ru.pelraro.logic.cmd.CountAllMessagesCommandGroup;
import ru.pelraro.logic.cmd.FiltersLoader;
import ru.pelraro.logic.cmd.FolderLoginCmd;
import ru.pelraro.logic.cmd.FoldersLoader;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.GetMailMessageCmd;
import ru.pelraro.logic.cmd.GetNewAdvertisingChunkCmd;
import ru.pelraro.logic.cmd.GetSystemPropertiesCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.LogoutShrinkCommand;
import ru.pelraro.logic.cmd.MakeDebugDataZipArchiveCmd;
import ru.pelraro.logic.cmd.MarkBannersInvisibleCmd;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.MoveAttachCommandDependentStatusCmd;
import ru.pelraro.logic.cmd.RefreshMoneyAttachesCmd;
import ru.pelraro.logic.cmd.RefreshUserDataAndMetaThreadsCommand;
import ru.pelraro.logic.cmd.RemoveFolderMailItems;
import ru.pelraro.logic.cmd.RemoveSpamMessagesCommand;
import ru.pelraro.logic.cmd.ReplyMessageCmd;
import ru.pelraro.logic.cmd.SaveWebViewImageCmd;
import ru.pelraro.logic.cmd.ScheduleLocalPushPollingCmd;
import ru.pelraro.logic.cmd.SearchSuggestionsCmdResolver;
import ru.pelraro.logic.cmd.SyncAdvertisingCmd;
import ru.pelraro.logic.cmd.SyncLockTask;
import ru.pelraro.logic.cmd.UndoController;
import ru.pelraro.logic.cmd.UpdateFilterCmd;
import ru.pelraro.logic.cmd.UpdateThumbnailsCommand;
import ru.pelraro.logic.cmd.UserEditCmd;
import ru.pelraro.logic.cmd.attachments.MoveAttachCommand;
import ru.pelraro.logic.cmd.metathreads.EnableMetaThreadsOnServerCommand;
import ru.pelraro.logic.cmd.metathreads.SyncLocalMetaThreadOptionCommand;
import ru.pelraro.logic.cmd.sendmessage.DeleteSendMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.PrepareAndInsertMessageParamsCmd;
import ru.pelraro.logic.cmd.sendmessage.SelectOutdatedSendingMessagesForNotification;
import ru.pelraro.logic.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.CloudInfoCreator;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailBoxFolderManager;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailManager;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.MetaTaxi;
import ru.pelraro.logic.content.MetaThreadManager;
import ru.pelraro.logic.content.OnAuthorizedCommandCompleted;
import ru.pelraro.logic.content.ParsedAddress;
import ru.pelraro.logic.content.Permission;
import ru.pelraro.logic.content.RequestError;
import ru.pelraro.logic.content.RequestErrorImpl;
import ru.pelraro.logic.content.SendMessageProgressDetachableStatus;
import ru.pelraro.logic.content.SendMessageProgressReceiver;
import ru.pelraro.logic.content.ThreadManager;
import ru.pelraro.logic.content.ThumbnailsRange;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.content.sync.ChangeMailCategoryParams;
import ru.pelraro.logic.content.sync.ChangeMetaThreadParams;
import ru.pelraro.logic.content.sync.DropCategoryParams;
import ru.pelraro.logic.content.sync.SyncActionType;
import ru.pelraro.logic.content.sync.UpdateSnoozeParams;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelperType;
import ru.pelraro.logic.helpers.HelperUpdateTransaction;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.logic.helpers.HelpersRepositoryImpl;
import ru.pelraro.logic.mytarget.AppwallAdWrapper;
import ru.pelraro.logic.mytarget.LoadMyTargetAdsCommand;
import ru.pelraro.logic.mytarget.MyTargetAdsManager;
import ru.pelraro.logic.paymentstatus.RequestPaymentMetaUpdateCommandGroup;
import ru.pelraro.logic.paymentstatus.SavePaymentMetaInDatabaseCommandGroup;
import ru.pelraro.logic.plates.taxi.Result;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.logic.repository.strategy.cache.LoadThreadRepresentationsCmd;
import ru.pelraro.logic.sendmessage.NotificationType;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.shrink.TransferImpl;
import ru.pelraro.logic.sync.AppSettingsSync;
import ru.pelraro.logic.sync.ResolveTaxiPlateInfoCmd;
import ru.pelraro.logic.sync.SyncCancelledTransactionsJob;
import ru.pelraro.logic.sync.SyncCommandBuilder;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CompleteObserver;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.AuthorizedCommandImpl;
import ru.pelraro.serverapi.DependentStatusCmd;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.TornadoResponseProcessor;
import ru.pelraro.ui.fragments.mailbox.AddressBookFragment;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MailPalette;
import ru.pelraro.ui.fragments.mailbox.MessageRenderJsBridge;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.LoadThumbnailsCommand;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.settings.AccountPhoneSettingsActivity;
import ru.pelraro.util.CommandResultLogEvaluator;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationChannelsCompat;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.push.SettingsUtil;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.util.scheduling.JobDispatcher;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeProvider;
import ru.pelraro.utils.TimeUtils;
import ru.pelraro.widget.AppWidgetHelper;

/**
 * Adds folder and listener state to CommonDataManager; the helper managers and loaders held below
 * are built with this instance.
 */
@LogConfig(logLevel = Level.D, logTag = "DefaultDataManagerImpl")
public class DefaultDataManagerImpl extends CommonDataManager {
    private static final Log log = Log.getLog(DefaultDataManagerImpl.class);

    /**
     * Holds only the three virtual folders added in the constructor, keyed by the negative ids -2,
     * -3 and -4. LinkedHashMap keeps that insertion order, which getAllFolders appends after the
     * real folders. getFolderByIdForProfile consults this map before the folders cache, so these
     * ids never reach the cache lookup or a folder reload.
     */
    private final Map<Long, MailBoxFolder> foldersById = new LinkedHashMap<>();
    /**
     * Receives onAccountAdded from setCurrentProfile and onAccountRemoved from addLogoutListener.
     * As a HashSet, adding the same listener twice keeps one entry and the call order is
     * unspecified; access is not synchronized here.
     */
    private final Set<DataManager.AccountsChangeListener> accountsListeners = new HashSet<>();
    /**
     * Told onFolderNotExists by handleFolderNotExists, after the folder id has been reset to 0.
     */
    private final Set<DataManager.OnFolderNotExistsListener> folderNotExistsListeners = new HashSet<>();
    private final UndoController undoController = new UndoController();
    /**
     * Field initializers like these run after the CommonDataManager constructor returns and before
     * the constructor body. Each helper therefore receives this before the virtual folders and the
     * final fields assigned in the constructor exist, so anything a helper reads from its own
     * constructor sees them unset.
     */
    private final ThreadManager threadManager = new ThreadManagerImpl(this);
    private final MailManager mailManager = new MailManagerImpl(this);
    private final AdsManager adsManager = new AdsManagerImpl(this);
    private final MessagesLoader messagesLoader = new MessagesLoader(this);
    private final ThreadsLoader threadsLoader = new ThreadsLoader(this);
    private final ThreadMessagesLoader threadMessagesLoader = new ThreadMessagesLoader(this);
    private final MailEntitiesLoader mailEntitiesLoader = new MailEntitiesLoader(this);
    private final SearchLoader searchLoader = new SearchLoader(this);
    private final AccountManagerPinStorage pinStorage;
    private final ReloadFoldersStrategy reloadFoldersStrategy;
    private final MetaThreadManager metaThreadManager;
    private final MailBoxFolderManager folderManager;
    /**
     * Built from the application context; getCloudInfo and shouldRequestCloudInfo delegate to it.
     */
    private final AppCloudInfoProvider cloudInfoProvider;

    /**
     * super runs first, and the rest depends on it: addVirtualFolders calls getApplication() to
     * read string resources, and only then are the remaining final fields built. name is passed to
     * CommonDataManager unchanged.
     */
    public DefaultDataManagerImpl(Application application, String name) {
        super(application, name);
        // Runs before the final fields below are assigned; it uses only foldersById and the
        // application.
        addVirtualFolders();
        pinStorage = new AccountManagerPinStorage(application);
        reloadFoldersStrategy = new ReloadFoldersStrategy();
        metaThreadManager = new AppMetaThreadManager(this);
        folderManager = new MailBoxFolderManagerImpl(this);
        cloudInfoProvider = new AppCloudInfoProvider(application.getApplicationContext());
    }

    /**
     * Registers the three aggregate folders under negative ids: -2 named from mailbox_all_unread,
     * -3 from mailbox_all_flagged, and -4 from mailbox_all_with_attachments. The names are
     * resolved once here and kept in the MailBoxFolder objects, so later lookups return these same
     * instances.
     */
    private void addVirtualFolders() {
        foldersById.put(-2L, new MailBoxFolder(getApplication().getString(com.my.mail.R.string.mailbox_all_unread), -2L));
        foldersById.put(-3L, new MailBoxFolder(getApplication().getString(com.my.mail.R.string.mailbox_all_flagged), -3L));
        foldersById.put(-4L, new MailBoxFolder(getApplication().getString(com.my.mail.R.string.mailbox_all_with_attachments), -4L));
    }

    /**
     * Reads a message header from the local database with LoadMessageDbCmd, keyed by the message
     * id and the current login. The completion is not wrapped in an access-checking listener, so
     * it also runs for cancelled commands. A null result, an exception or no items ends in
     * onMessageHeaderFailed; otherwise the first item is delivered as a MailMessage.
     */
    @Override
    public void loadMessageHeader(AccessCallBackHolder holder, final String mailMessageId,
            final DataManager.Callback<DataManager.GetMailMessageHeaderListener> callback) throws AccessibilityException {
        // The chain checks authorization, PIN and data-manager state in that order. A failing
        // check ends the method with AccessibilityException before the command is queued, so the
        // callback is not called.
        getAccessChecker().checkAuth().checkPin().checkDataManager();
        // The login comes from the current profile, so only rows of the current account are looked
        // up.
        String login = getMailboxContext().getProfile().getLogin();
        AccountAndIDParams params = new AccountAndIDParams<>(mailMessageId, login);
        executeCommand(new LoadMessageDbCmd(getApplication(), params), new OnCommandCompleted() {
            @Override
            public void onCompleted(final Command command) {
                callback.handle(new DataManager.Call<DataManager.GetMailMessageHeaderListener>() {
                    @Override
                    public void deliver(DataManager.GetMailMessageHeaderListener listener) {
                        // The result is read inside deliver, so it is cast and inspected only when
                        // the Callback hands over a listener.
                        AsyncDbHandler.CommonResponse result = (AsyncDbHandler.CommonResponse) command.getResult();
                        if (result != null && !result.hasException() && result.getItems() != null && !result.getItems().isEmpty()) {
                            listener.onMessageHeaderLoaded((MailMessage) result.getItems().get(0));
                        } else {
                            listener.onMessageHeaderFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the content of a message in the current folder: the folder used for the access check
     * is getCurrentFolderId(), not one taken from the message. loadMailMessage wraps the listener
     * below in OnAuthCommandCompletedWithListener, so a cancelled command reaches neither callback
     * method.
     */
    @Override
    public void loadMessageContent(AccessCallBackHolder holder, String mailMessageId,
            final DataManager.Callback<DataManager.GetMailMessageContentListener> callback, final RequestInitiator reason,
            SelectMailContent.ContentType... types) throws AccessibilityException {
        GetMailMessageCmd.Params params = new GetMailMessageCmd.Params(mailMessageId,
                getMailboxContext().getProfile().getLogin(), types);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                GetMailMessageCmd loadMessageCommand = (GetMailMessageCmd) command;
                // && short-circuits, so the cast to CommandStatus.OK is reached only after
                // isSuccessful. A successful command whose data is null still ends in
                // onMessageContentFailed.
                if (loadMessageCommand.isSuccessful()
                        && ((CommandStatus.OK) loadMessageCommand.getResult()).getData() != null) {
                    // The content is captured as a final local before the Call is built, so
                    // deliver hands over the same object whenever the Callback runs it.
                    final MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) loadMessageCommand.getResult())
                            .getData();
                    callback.handle(new DataManager.Call<DataManager.GetMailMessageContentListener>() {
                        @Override
                        public void deliver(DataManager.GetMailMessageContentListener listener) {
                            listener.onMessageContentLoaded(content);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetMailMessageContentListener>() {
                        @Override
                        public void deliver(DataManager.GetMailMessageContentListener listener) {
                            listener.onMessageContentFailed();
                        }
                    });
                }
            }
        };

        loadMailMessage(holder, getCurrentFolderId(), params, listener, reason);
    }

    /**
     * Loads a full message for a header, checking access against the folder the header names.
     * Results map to three outcomes: success delivers the content, MailCommandStatus.NO_MSG
     * becomes onMessageCancelled, and anything else becomes onMessageFailed. Cancelled commands
     * are filtered out earlier by the wrapper that loadMailMessage adds, so onMessageCancelled
     * here stands for the NO_MSG status.
     */
    @Override
    public void loadMessage(AccessCallBackHolder holder, HeaderInfo headerInfo,
            final DataManager.Callback<DataManager.GetMailMessageListener> callback, final RequestInitiator reason,
            SelectMailContent.ContentType... types) throws AccessibilityException {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (((GetMailMessageCmd) command).isSuccessful()) {
                    // Unlike loadMessageContent, the data is not checked for null here, so a
                    // successful command with null data delivers null to onMessageLoaded.
                    final MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) command.getResult()).getData();
                    callback.handle(new DataManager.Call<DataManager.GetMailMessageListener>() {
                        @Override
                        public void deliver(DataManager.GetMailMessageListener listener) {
                            listener.onMessageLoaded(content);
                        }
                    });
                } else if (command.getResult() instanceof MailCommandStatus.NO_MSG) {
                    callback.handle(new DataManager.Call<DataManager.GetMailMessageListener>() {
                        @Override
                        public void deliver(DataManager.GetMailMessageListener listener) {
                            listener.onMessageCancelled();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetMailMessageListener>() {
                        @Override
                        public void deliver(DataManager.GetMailMessageListener listener) {
                            listener.onMessageFailed();
                        }
                    });
                }
            }
        };
        GetMailMessageCmd.Params params = createMessageParams(headerInfo, types);
        loadMailMessage(holder, headerInfo.getFolderId(), params, listener, reason);
    }

    /**
     * Starts three commands without waiting between them: a select of the banner in the message
     * body, a select of the banner below the message, and the message load. All three report to
     * one MessageContentReadyNotifier, which delivers only when the last of them has arrived, in
     * whatever order. Access is checked before any of them starts, so an AccessibilityException
     * leaves nothing queued.
     */
    @Override
    public void loadMessageWithBanners(AccessCallBackHolder holder, final HeaderInfo headerInfo,
            final RequestInitiator reason, final DataManager.Callback<DataManager.OnGetMessageCompleteListener> callback,
            SelectMailContent.ContentType... contentTypes) throws AccessibilityException {
        GetMailMessageCmd.Params params = createMessageParams(headerInfo, contentTypes);
        checkFolderAccess(holder, headerInfo.getFolderId());
        final MailboxContext context = getMailboxContext();
        // Shared by the three completions below; it records which of them have reported and holds
        // their values until all three have.
        final MessageContentReadyNotifier notifier = new MessageContentReadyNotifier(callback);
        // The message completion passes two filters: OnAuthCommandCompletedWithListener drops it
        // when the command is cancelled, and GetMessageCompleteListenerWrapper checks the same
        // again. In that case the notifier never counts the message, and the callback receives
        // nothing.
        OnAuthCommandCompletedWithListener listener = createAuthListener(holder,
                new GetMessageCompleteListenerWrapper(notifier), context);
        Application application = getApplication();
        GetMailMessageCmd command = new GetMailMessageCmd(application, context, params, reason);
        // Both banner queries carry the header's from value as participant and sender, plus the
        // header's mail category; they differ only in the AdLocation type.
        BannersAdvertisingContentInfo topAdInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MSG_BODY), headerInfo);
        BannersAdvertisingContentInfo bottomInfo = createBannersInfo(AdLocation.withType(AdLocation.Type.MESSAGEBELOW),
                headerInfo);
        // The visitor picks the select command for this info. Its completion is not auth-wrapped,
        // and extractBannersContent turns a failed select into null, so a failed banner still
        // counts as received.
        executeCommand(topAdInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                BannersContent advertisingContent = extractBannersContent((SelectBannersContent) command);
                notifier.onTopBannerReceived(advertisingContent);
            }
        });
        executeCommand(bottomInfo.acceptVisitor(new SelectAdvertisingCommandVisitor(application)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                BannersContent advertisingContent = extractBannersContent((SelectBannersContent) command);
                notifier.onBottomBannerReceived(advertisingContent);
            }
        });
        // Queued last but not guaranteed to finish last; the notifier handles any completion
        // order.
        executeCommand(command, listener);
    }

    @NonNull
    private GetMailMessageCmd.Params createMessageParams(HeaderInfo headerInfo, SelectMailContent.ContentType[] types) {
        return new GetMailMessageCmd.Params(headerInfo.getMailMessageId(), getMailboxContext().getProfile().getLogin(),
                types);
    }

    /**
     * The header's from value is used twice, as the only participant and as the sender.
     */
    private BannersAdvertisingContentInfo createBannersInfo(AdLocation adLocation, HeaderInfo headerInfo) {
        return new BannersAdvertisingContentInfo(adLocation).withParticipants(headerInfo.getFrom())
                .withCategories(getCategories(headerInfo)).withSender(headerInfo.getFrom());
    }

    @Nullable
    private BannersContent extractBannersContent(SelectBannersContent command) {
        AsyncDbHandler.CommonResponse<BannersContent, Integer> topResult = (AsyncDbHandler.CommonResponse) command.getResult();
        return DatabaseCommandBase.isSuccessful(topResult) ? topResult.getItem() : null;
    }

    @Nullable
    private Collection<MailItemTransactionCategory> getCategories(HeaderInfo headerInfo) {
        MailItemTransactionCategory category = headerInfo.getMailCategory();
        return category != null ? Collections.singletonList(category) : null;
    }

    @NonNull
    private OnAuthCommandCompletedWithListener createAuthListener(AccessCallBackHolder holder,
            OnCommandCompleted listener, MailboxContext context) {
        return new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener);
    }

    /**
     * Resolves the folder through getFolderById, which may return null when the folder is not
     * cached and then also queues a folder reload; checkFolders receives whatever came back.
     * Virtual ids -2, -3 and -4 resolve from the local map.
     */
    private void checkFolderAccess(AccessCallBackHolder holder, long folderId) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager()
                .checkFolders(getFolderById(holder, folderId));
    }

    /**
     * Common path for message loads: an access check for the given folder, then GetMailMessageCmd
     * on the current mailbox context, with the caller's listener behind
     * OnAuthCommandCompletedWithListener. The check runs first, so a rejected folder throws before
     * any command exists.
     */
    private void loadMailMessage(AccessCallBackHolder holder, long folderId, GetMailMessageCmd.Params params,
            OnCommandCompleted listener, RequestInitiator requestInitiator) throws AccessibilityException {
        checkFolderAccess(holder, folderId);
        final MailboxContext context = getMailboxContext();
        OnAuthCommandCompletedWithListener finalListener = createAuthListener(holder, listener, context);
        executeCommand(new GetMailMessageCmd(getApplication(), context, params, requestInitiator), finalListener);
    }

    /**
     * Sends a reply through ReplyMessageCmd for the named account, after the auth, PIN and
     * data-manager checks in createCheckedContext. The callback receives onCompleted whatever the
     * outcome, cancellation included, because the Unchecked wrapper always forwards. Only the
     * content-change notification depends on the command not being cancelled.
     */
    @Override
    public void replyToMessage(AccessCallBackHolder holder, final String accountName, String messageId, String text,
            final DataManager.Callback<DataManager.OnCompleteListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        ReplyMessageCmd command = new ReplyMessageCmd(getApplication(), context, messageId, text);
        OnCommandCompleted onCommandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                    @Override
                    public void deliver(DataManager.OnCompleteListener listener) {
                        listener.onCompleted();
                    }
                });
                if (!command.isCancelled()) {
                    // Notifies the account's message content URI so its observers can reload;
                    // skipped for cancelled commands.
                    notifyResourceChanged(MailMessage.getContentUri(accountName));
                }
            }
        };
        OnAuthorizedCommandCompleted onAuthorizedCommandCompleted = new OnAuthCommandCompletedWithListenerUnchecked(holder,
                context.getProfile(), this, onCommandCompleted);
        executeCommand(command, onAuthorizedCommandCompleted);
    }

    @Override
    public MetaThreadManager getMetaThreadManager() {
        return metaThreadManager;
    }

    @Override
    public MailBoxFolderManager getFolderManager() {
        return folderManager;
    }

    /**
     * Loads people suggestions through the current transport's searchPeople command. A result is
     * used only when the finished command is a SearchSuggestionsCmdResolver and its status is
     * CommandStatus.OK. Both the suggestions and the recent searches are read from the resolver
     * inside deliver.
     */
    @Override
    public void loadSearchSuggestions(AccessCallBackHolder holder,
            final DataManager.Callback<DataManager.GetSearchSuggestionsListener> callback) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();
        OnCommandCompleted listener = new OnCommandCompleted() {

            @Override
            public void onCompleted(Command command) {
                // The instanceof test on the command guards the cast below: if searchPeople
                // returns another command type, the failure path runs instead of a
                // ClassCastException.
                if (!(command instanceof SearchSuggestionsCmdResolver) || !(command.getResult() instanceof CommandStatus.OK)) {
                    callback.handle(new DataManager.Call<DataManager.GetSearchSuggestionsListener>() {
                        @Override
                        public void deliver(DataManager.GetSearchSuggestionsListener listener) {
                            listener.onSearchSuggestionsFailed();
                        }
                    });
                    return;
                }

                final SearchSuggestionsCmdResolver resolver = (SearchSuggestionsCmdResolver) command;
                callback.handle(new DataManager.Call<DataManager.GetSearchSuggestionsListener>() {
                    @Override
                    public void deliver(DataManager.GetSearchSuggestionsListener listener) {
                        listener.onSearchSuggestionsLoaded(resolver.getSuggestions(), resolver.getRecentSearches());
                    }
                });
            }
        };
        MailboxContext context = getMailboxContext();
        Command command = context.getTransport().searchPeople(getApplication(), context);
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Same as loadRecentContacts, except that duplicates are kept; both go through the private
     * loadContacts.
     */
    @Override
    public void loadAllContacts(AccessCallBackHolder holder,
            final DataManager.Callback<DataManager.GetContactsListener> callback) throws AccessibilityException {
        loadContacts(holder, callback, false);
    }

    @Override
    public void loadRecentContacts(AccessCallBackHolder holder,
            DataManager.Callback<DataManager.GetContactsListener> callback) throws AccessibilityException {
        loadContacts(holder, callback, true);
    }

    /**
     * Runs GetContactsCmd with the removeDuplicates flag and two fixed arguments, 0 and false, as
     * they stand. The raw result is treated as a List: null means failure, and an empty list is
     * still delivered to onContactsLoaded.
     */
    private void loadContacts(AccessCallBackHolder holder, final DataManager.Callback<DataManager.GetContactsListener> callback,
            boolean removeDuplicates) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final List result = (List) command.getResult();
                if (result != null) {
                    callback.handle(new DataManager.Call<DataManager.GetContactsListener>() {
                        @Override
                        public void deliver(DataManager.GetContactsListener listener) {
                            listener.onContactsLoaded(result);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetContactsListener>() {
                        @Override
                        public void deliver(DataManager.GetContactsListener listener) {
                            listener.onContactsFailed();
                        }
                    });
                }
            }
        };
        MailboxContext context = getMailboxContext();
        executeCommand(new GetContactsCmd(getApplication(), new GetContactsCmd.Params(0, false, removeDuplicates)),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Passes amount to GetTopPriorityLocalContacts. As with the other contact loads, a null result
     * is the only failure, and the completion is skipped for cancelled commands.
     */
    @Override
    public void loadContacts(AccessCallBackHolder holder,
            final DataManager.Callback<DataManager.GetContactsListener> callback, int amount) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final List contacts = (List) command.getResult();
                if (contacts != null) {
                    callback.handle(new DataManager.Call<DataManager.GetContactsListener>() {
                        @Override
                        public void deliver(DataManager.GetContactsListener listener) {
                            listener.onContactsLoaded(contacts);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetContactsListener>() {
                        @Override
                        public void deliver(DataManager.GetContactsListener listener) {
                            listener.onContactsFailed();
                        }
                    });
                }
            }
        };

        executeCommand(new GetTopPriorityLocalContacts(getApplication(), new GetTopPriorityLocalContacts.Params(amount)),
                new OnAuthCommandCompletedWithListener(holder, getMailboxContext().getProfile(), this, listener));
    }

    /**
     * Queues the save with no completion and no access check; the caller learns nothing about its
     * outcome.
     */
    @Override
    public void saveRecentSearch(RecentMailboxSearch searchResult) {
        executeCommand(new SaveRecentSearchCmd(getApplication(), searchResult));
    }

    /**
     * Returns the real folders followed by the virtual ones. With ALL_ATTACHMENTS_FOLDER
     * available, all three virtual folders are appended in insertion order -2, -3, -4; without it,
     * -4 is left out. For example, real folders [Inbox, Sent] without the feature give [Inbox,
     * Sent, all unread, all flagged].
     */
    @Override
    public List<MailBoxFolder> getAllFolders(AccessCallBackHolder holder) throws AccessibilityException {
        // Copying into a new list keeps the virtual folders out of the list that loadFolders
        // returned.
        List<MailBoxFolder> resultList = new ArrayList<>(loadFolders(holder));
        if (getMailboxContext().hasFeature(MailFeature.ALL_ATTACHMENTS_FOLDER)) {
            resultList.addAll(foldersById.values());
        } else {
            for (Long id : foldersById.keySet()) {
                // id is a Long; comparing it with the long literal unboxes it, so this compares
                // values rather than object identity.
                if (id != -4L) {
                    resultList.add(foldersById.get(id));
                }
            }
        }
        return resultList;
    }

    @Override
    public List<MailBoxFolder> getFolders(AccessCallBackHolder holder) throws AccessibilityException {
        return loadFolders(holder);
    }

    /**
     * Checks authorization and data-manager state, but not the PIN. Returns at once whatever the
     * folders cache holds for the current account. When ReloadFoldersStrategy asks for it, a
     * reload is queued, and its results reach callers only through the folders-changed
     * notification, not through this return value.
     */
    private List<MailBoxFolder> loadFolders(AccessCallBackHolder holder) throws AccessibilityException {
        getAccessChecker().checkAuth().checkDataManager();
        List<MailBoxFolder> foldersList = getMailCache().getFoldersCache().getCurrentAccountItems();
        if (reloadFoldersStrategy.shouldReloadFolders(foldersList)) {
            MailboxContext context = getMailboxContext();
            requestFolders(holder, context, context.getProfile());
        }
        return foldersList;
    }

    protected void requestFolders(AccessCallBackHolder holder, MailboxContext context, MailboxProfile profile) {
        // FoldersRequestCompleted notifies folder listeners after the load unless the result is a
        // CommandStatus that statusOK rejects.
        executeCommand(new FoldersLoader(getApplication(), context), new FoldersRequestCompleted(holder, profile, this));
    }

    @Override
    protected void onProfileAdded(MailboxProfile profile) {
        super.onProfileAdded(profile);
        requestFolders(new AccessCallBackHolder(null, null), getMailboxContext(), profile);
    }

    @Override
    public MailBoxFolder getFolderById(AccessCallBackHolder callBackHolder, long folderId) {
        return getFolderByIdForProfile(callBackHolder, folderId, getMailboxContext().getProfile());
    }

    /**
     * Lookup order is the virtual-folder map, then the folders cache. With a null profile, the
     * cache is searched by id alone and nothing is requested. With a profile, a miss returns null
     * now and queues a folder reload for that profile, so the caller sees the folder only after
     * the later folders-changed notification.
     */
    @Override
    public MailBoxFolder getFolderByIdForProfile(AccessCallBackHolder callBackHolder, long folderId, MailboxProfile profile) {
        if (foldersById.containsKey(folderId)) {
            return foldersById.get(folderId);
        }
        FoldersCache foldersCache = getMailCache().getFoldersCache();
        if (profile == null) {
            return (MailBoxFolder) foldersCache.findByOwnId(folderId);
        }
        MailBoxFolder folder = (MailBoxFolder) foldersCache.findItem(folderId, profile.getLogin());
        if (folder == null) {
            // The current context is reused when the profile is the current account; any other
            // account gets a fresh BaseMailboxContext built from its profile.
            requestFolders(callBackHolder, profile.getLogin().equals(getCurrentLogin())
                    ? getMailboxContext() : new BaseMailboxContext(profile), profile);
        }
        return folder;
    }

    @Override
    public List<Filter> getFilters(String accountName) {
        FiltersCache filtersCache = getMailCache().getFiltersCache();
        filtersCache.setAccountName(accountName);
        return filtersCache.getObservable();
    }

    /**
     * Queues a FiltersLoader for the named account. The callback's onCompleted comes first, from
     * super.onCompleted, and the account's filter content URI is notified after it; both steps are
     * skipped for a cancelled command.
     */
    @Override
    public void clearAccountData(AccessCallBackHolder holder, String accountName,
            final DataManager.Callback<DataManager.OnCompleteListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                    @Override
                    public void deliver(DataManager.OnCompleteListener listener) {
                        listener.onCompleted();
                    }
                });
            }
        };
        OnAuthCommandCompletedWithListener onAuthCommandCompletedWithListener = new OnAuthCommandCompletedWithListener(
                holder, context.getProfile(), this, listener
        ) {
            @Override
            public void onCompleted(Command command) {
                super.onCompleted(command);
                if (!command.isCancelled()) {
                    notifyResourceChanged(Filter.getContentUri(context.getProfile().getLogin()));
                }
            }
        };
        executeCommand(new FiltersLoader(getApplication(), context), onAuthCommandCompletedWithListener);
    }

    /**
     * Deletes the given filter ids on the server and then reloads the account's filters, both
     * inside one DependentStatusCmd created with the login and folder state. Success is judged by
     * statusOK on the group's result. On failure, CommandResultLogEvaluator turns the command into
     * the message passed to onFilterDeleteFailed.
     */
    @Override
    public void deleteFilter(AccessCallBackHolder holder, final DataManager.Callback<DataManager.DeleteFilterListener> callback,
            String accountName, String... ids) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.DeleteFilterListener>() {
                        @Override
                        public void deliver(DataManager.DeleteFilterListener listener) {
                            listener.onFilterDeleted();
                        }
                    });
                } else {
                    // The message is computed on the completion thread before the Call is built,
                    // so deliver only passes a finished string.
                    final String message = new CommandResultLogEvaluator().evaluate(command);
                    callback.handle(new DataManager.Call<DataManager.DeleteFilterListener>() {
                        @Override
                        public void deliver(DataManager.DeleteFilterListener listener) {
                            listener.onFilterDeleteFailed(message);
                        }
                    });
                }
            }
        };

        DependentStatusCmd command = new DependentStatusCmd(getApplication(), DeleteFilter.class,
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));
        command.addCommand(new DeleteFilter(getApplication(), new DeleteFilter.Params(context, ids)));
        command.addCommand(new FiltersLoader(getApplication(), context));
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Two implementations, chosen by the configuration flag isClearFolderBySyncEnabled. With the
     * flag off, the folder at id is access-checked and RemoveFolderMailItems runs on the current
     * context set to that folder. With the flag on, a folder-move sync action is queued instead.
     * Either way, the callback gets onCompleteSucceeded only for a CommandStatus.OK result.
     */
    @Override
    public void markFolderRead(AccessCallBackHolder holder, long id,
            final DataManager.Callback<DataManager.OnCompleteStatusListener> callback) throws AccessibilityException {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (command.getResult() instanceof CommandStatus.OK) {
                    callback.handle(new DataManager.Call<DataManager.OnCompleteStatusListener>() {
                        @Override
                        public void deliver(DataManager.OnCompleteStatusListener listener) {
                            listener.onCompleteSucceeded();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.OnCompleteStatusListener>() {
                        @Override
                        public void deliver(DataManager.OnCompleteStatusListener listener) {
                            listener.onCompleteFailed();
                        }
                    });
                }
            }
        };

        Configuration config = ConfigurationRepository.from(getApplication()).getConfiguration();
        boolean clearFolderBySync = config.isClearFolderBySyncEnabled();
        if (!clearFolderBySync) {
            // This branch checks authorization, data-manager state and the folder, but not the
            // PIN.
            getAccessChecker().checkAuth().checkDataManager().checkFolders(getFolderById(holder, id));
            BaseMailboxContext context = getMailboxContext();
            // The folder id is written onto the context before the command is created, so
            // RemoveFolderMailItems sees the folder being acted on.
            context.setFolderId(id);
            Command command = new RemoveFolderMailItems(getApplication(), context, id);
            executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
        } else {
            // This branch looks up folder 500002 rather than the id passed in, and builds the move
            // params from it with -1 as the second argument. The listener is passed without an
            // access-checking wrapper.
            final MailBoxFolder folder = getFolderById(holder, 500002L);
            executeCommand(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                    .createAction(getApplication(), getMailboxContext(),
                            UpdateFolderMoveParams.createFromMailBoxFolders(Collections.singletonList(folder), -1L)), listener);
        }
    }

    /**
     * Sends the folder's id and current name to the server with UpdateFolder, followed by a
     * messages sync command inside the same DependentStatusCmd. The context is built from the
     * profile that owns the folder, not from the current account. ERROR_FOLDER_NOT_EXIST becomes
     * onFolderChangeFailed; any other non-OK result becomes onFolderChangeWarning.
     */
    @Override
    public void changeFolder(AccessCallBackHolder holder, final MailBoxFolder mailBoxFolder,
            final DataManager.Callback<DataManager.ChangeFolderListener> callback) throws AccessibilityException {
        MailboxProfile profile = getProfileByLogin(mailBoxFolder.getAccountName());
        final MailboxContext context = new BaseMailboxContext(profile);
        new MailboxAccessChecker(getApplication(), context, this).checkAuth().checkPin().checkDataManager()
                .checkFolders(mailBoxFolder);

        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                        @Override
                        public void deliver(DataManager.ChangeFolderListener listener) {
                            listener.onFolderChanged();
                        }
                    });
                } else {
                    final String message = new CommandResultLogEvaluator().evaluate(command);
                    // The not-exist case is reported as a failure and every other error as a
                    // warning, both with the evaluated message.
                    if (command.getResult() instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                        callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                            @Override
                            public void deliver(DataManager.ChangeFolderListener listener) {
                                listener.onFolderChangeFailed(message);
                            }
                        });
                    } else {
                        callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                            @Override
                            public void deliver(DataManager.ChangeFolderListener listener) {
                                listener.onFolderChangeWarning(message);
                            }
                        });
                    }
                }
            }
        };
        DependentStatusCmd command = new DependentStatusCmd(getApplication(), UpdateFolder.class,
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));
        command.addCommand(new UpdateFolder(getApplication(), new UpdateFolder.Params(mailBoxFolder.getId(),
                mailBoxFolder.getName(), MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context))));
        // LoadMailsParams receives 0L, 0, 0 here, as in moveFolder and createFolder.
        LoadMailsParams loadMailsParams = new LoadMailsParams<>(context, 0L, 0, 0);
        command.addCommand(SyncCommandBuilder.obtain(getApplication()).messagesCommand(loadMailsParams));
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Runs DeleteFolder for the folder's id, followed by the same messages sync as changeFolder,
     * in one DependentStatusCmd. The context is built for the folder's owner, with its folder id
     * set to this folder before the access check. The check covers authorization, data-manager
     * state and the folder, without the PIN. Result handling matches changeFolder.
     */
    @Override
    public void moveFolder(AccessCallBackHolder holder, MailBoxFolder mailBoxFolder,
            final DataManager.Callback<DataManager.ChangeFolderListener> callback) throws AccessibilityException {
        MailboxProfile profile = getProfileByLogin(mailBoxFolder.getAccountName());
        final MailboxContext context = new BaseMailboxContext(profile);
        ((BaseMailboxContext) context).setFolderId(mailBoxFolder.getId());
        new MailboxAccessChecker(getApplication(), context, this).checkAuth().checkDataManager()
                .checkFolders(mailBoxFolder);

        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                        @Override
                        public void deliver(DataManager.ChangeFolderListener listener) {
                            listener.onFolderChanged();
                        }
                    });
                } else {
                    final String message = new CommandResultLogEvaluator().evaluate(command);
                    if (command.getResult() instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
                        callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                            @Override
                            public void deliver(DataManager.ChangeFolderListener listener) {
                                listener.onFolderChangeFailed(message);
                            }
                        });
                    } else {
                        callback.handle(new DataManager.Call<DataManager.ChangeFolderListener>() {
                            @Override
                            public void deliver(DataManager.ChangeFolderListener listener) {
                                listener.onFolderChangeWarning(message);
                            }
                        });
                    }
                }
            }
        };

        DependentStatusCmd command = new DependentStatusCmd(getApplication(), DeleteFolder.class,
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));
        command.addCommand(new DeleteFolder(getApplication(), new DeleteFolder.Params(mailBoxFolder.getId(),
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context))));
        LoadMailsParams loadMailsParams = new LoadMailsParams<>(context, 0L, 0, 0);
        command.addCommand(SyncCommandBuilder.obtain(getApplication()).messagesCommand(loadMailsParams));
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Returns the cached thread or null. On a miss, it queues LoadThread for the current account.
     * When the load finds the thread and the base handler has not handled the result,
     * notifyThreadChanged is called with its id; callers learn of the thread through that
     * notification and ask again.
     */
    @Override
    public MailThread getThreadById(AccessCallBackHolder holder, String threadId) {
        MailThread mailThread = getMailCache().getThreadsCache().findById(threadId);
        if (mailThread == null) {
            MailboxProfile mailboxProfile = getMailboxContext().getProfile();
            String accountName = mailboxProfile.getLogin();
            LoadThread loadThread = new LoadThread(getApplication(), new AccountAndIDParams<>(threadId, accountName));
            executeCommand(loadThread, new OnAuthorizedCommandCompleted(holder, mailboxProfile, this) {
                @Override
                public void onCompleted(Command command) {
                    super.onCompleted(command);
                    // isHandled reflects what super.onCompleted did; only unhandled results are
                    // inspected here.
                    if (!isHandled()) {
                        AsyncDbHandler.CommonResponse<MailThread, Integer> result = (AsyncDbHandler.CommonResponse) ((LoadThread) command)
                                .getResult();
                        if (result != null && result.getItem() != null) {
                            notifyThreadChanged(result.getItem().getId());
                        }
                    }
                }
            });
        }
        return mailThread;
    }

    /**
     * Looks up which of the given values are in the address book. The varargs are passed to
     * GetEmailsInAddressbookCmd.createByThreadsIds with the progress listener. No access check
     * runs, and the completion is not auth-wrapped.
     */
    @Override
    public void findSendersInAddressBook(AccessCallBackHolder holder,
            DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback,
            ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... emails)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContext();
        Command getContactsCmd = GetEmailsInAddressbookCmd.createByThreadsIds(getApplication(), mailboxContext,
                progressListener, emails);
        executeCommand(getContactsCmd, createAddressBookListener(callback));
    }

    /**
     * Same as findSendersInAddressBook, but the values go to createByMailIds.
     */
    @Override
    public void findSenderAddressesInBook(AccessCallBackHolder holder,
            DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback,
            ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressListener, String... emails)
            throws AccessibilityException {
        MailboxContext mailboxContext = getMailboxContext();
        Command getContactsCmd = GetEmailsInAddressbookCmd.createByMailIds(getApplication(), mailboxContext,
                progressListener, emails);
        executeCommand(getContactsCmd, createAddressBookListener(callback));
    }

    /**
     * Delivers getEmails() from the finished command whatever its status, so a failed or cancelled
     * lookup reports whatever set the command holds at that point.
     */
    private OnCommandCompleted createAddressBookListener(
            final DataManager.Callback<DataManager.GetSenderInAddressBookListener> callback) {
        return new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                GetEmailsInAddressbookCmd getContactsInAddressBookCmd = (GetEmailsInAddressbookCmd) command;
                final Set sendersInAddressbook = getContactsInAddressBookCmd.getEmails();
                callback.handle(new DataManager.Call<DataManager.GetSenderInAddressBookListener>() {
                    @Override
                    public void deliver(DataManager.GetSenderInAddressBookListener listener) {
                        listener.onSendersFound(sendersInAddressbook);
                    }
                });
            }
        };
    }

    /**
     * Refreshes user data and meta threads for the current account and returns the future so the
     * caller can observe it too. The command runs directly on the RequestArbiter rather than
     * through executeCommand. On the main thread, an OK result's GetUserDataCommand.Result is
     * saved and the verified phone is requested; other results reach only the caller's own
     * observers.
     */
    @Override
    public ObservableFuture<CommandStatus<?>> getCommandStatusFuture() {
        final MailboxContext context = getMailboxContext();
        String login = context.getProfile().getLogin();
        // The new-message notification channel for this login is set up before the refresh starts.
        NotificationChannelsCompat.from(getApplication()).initNewMessageUserChannel(login);
        ObservableFuture future = new RefreshUserDataAndMetaThreadsCommand(getApplication(), context)
                .execute(Locator.locate(getApplication(), RequestArbiter.class));
        future.observe(Schedulers.mainThread(), new SuccessObserver() {
            @Override
            public void onDone(Object result) {
                if (result instanceof CommandStatus.OK) {
                    GetUserDataCommand.Result resultData = (GetUserDataCommand.Result) ((CommandStatus.OK) result).getData();
                    DefaultDataManagerImpl.this.saveUserProfileData(resultData);
                    DefaultDataManagerImpl.this.requestVerifiedPhone(context);
                }
            }
        });
        return future;
    }

    /**
     * Queues GetUserVerifiedPhone with the context's login and folder state; the result is not
     * observed here.
     */
    private void requestVerifiedPhone(@NonNull MailboxContext mailboxContext) {
        executeCommand(new GetUserVerifiedPhone(
                getApplication(),
                new ServerCommandEmailParams(
                        MailboxContextUtil.getLogin(mailboxContext),
                        MailboxContextUtil.asFolderState(mailboxContext)
                )));
    }

    /**
     * Stores the returned profile in the database as UserProfileData with email, first and last
     * name and birthday; the two trailing arguments are passed as null and false. The names then
     * go to the system account named by the returned email, which is not compared with the
     * context's login.
     */
    private void saveUserProfileData(GetUserDataCommand.Result result) {
        UserProfileData profileData = new UserProfileData(result.getEmail(), result.getFirstName(),
                result.getLastName(), result.getBirthday(), null, false);
        // Wrapped in a DatabaseCommandGroup with no completion, so a failed insert is not
        // reported.
        executeCommand(DatabaseCommandGroup.createGroup(new InsertUserProfileDataCommand(getApplication(), profileData)));
        // the names where the account screens read them
        Account account = new Account(result.getEmail(), "com.my.mail");
        AccountManagerWrapper accounts = Authenticator.getAccountManagerWrapper(getApplication());
        accounts.setAuthTokenAndUserData(account, MailboxProfile.ACCOUNT_KEY_FIRST_NAME, result.getFirstName());
        accounts.setAuthTokenAndUserData(account, MailboxProfile.ACCOUNT_KEY_LAST_NAME, result.getLastName());
    }

    private void syncLocalMetaThreadOption(String email, boolean hasMetaThreads) {
        executeCommand(new SyncLocalMetaThreadOptionCommand(getApplication(),
                new SyncLocalMetaThreadOptionCommand.Params(email, hasMetaThreads)));
    }

    /**
     * Fetches user data for the context's account with GetUserDataCommand inside
     * AuthorizedCommandImpl. NO_AUTH or BAD_SESSION marks the system account unauthorized. OK
     * saves the profile, syncs the meta-thread option from the server's flag and requests the
     * verified phone. A non-null callback receives onCompleted in every case, cancellation
     * included, because this completion is not auth-wrapped.
     */
    @Override
    public void loadContextData(final MailboxContext context, final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        String login = MailboxContextUtil.getLogin(context);
        // The local named password holds the context's FolderState; together with the login it
        // authorizes the group.
        ru.pelraro.serverapi.FolderState password = MailboxContextUtil.asFolderState(context);

        AuthorizedCommandImpl authorizedCmd = AuthorizedCommandImpl.create(getApplication(), login, password);
        authorizedCmd.addCommand(new GetUserDataCommand(getApplication(), new GetUserDataCommand.Params(context)));

        OnCommandCompleted onAuthCommandCompletedWithListener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (command.getResult() instanceof NetworkCommandStatus.NO_AUTH
                        || command.getResult() instanceof NetworkCommandStatus.BAD_SESSION) {
                    // The system account for the context's login is flagged, and the callback
                    // below still runs.
                    markUnauthorized(new Account(context.getProfile().getLogin(), "com.my.mail"), getApplication());
                } else {
                    if (command.getResult() instanceof CommandStatus.OK) {
                        GetUserDataCommand.Result resultData = (GetUserDataCommand.Result) ((CommandStatus.OK) command
                                .getResult()).getData();
                        DefaultDataManagerImpl.this.saveUserProfileData(resultData);
                        // hasMetaThreads from the server's user data is written to the local
                        // option for this login.
                        DefaultDataManagerImpl.this.syncLocalMetaThreadOption(context.getProfile().getLogin(),
                                resultData.hasMetaThreads());
                        DefaultDataManagerImpl.this.requestVerifiedPhone(context);
                    }
                }

                if (callback != null) {
                    callback.handle(new DataManager.Call<DataManager.OnCompleteListener>() {
                        @Override
                        public void deliver(DataManager.OnCompleteListener listener) {
                            listener.onCompleted();
                        }
                    });
                }
            }

            // Clears the stored password and sets key_unauthorized to value_unauthorized, the same
            // pair terminateSession writes after ending sessions.
            private void markUnauthorized(Account account, Context context) {
                AccountManagerWrapper accountManagerWrapper = Authenticator.getAccountManagerWrapper(
                        context.getApplicationContext());
                accountManagerWrapper.setPassword(account, null);
                accountManagerWrapper.setUserData(account, "key_unauthorized", "value_unauthorized");
            }
        };

        executeCommand(authorizedCmd, onAuthCommandCompletedWithListener);
    }

    /**
     * Fetches cloud storage info for the context's account and converts it with CloudInfoCreator.
     * The completion reads authorizedCmd's result, which is the same object as command here, since
     * only authorizedCmd is executed with this completion. Any result that statusOK rejects
     * becomes onCloudInfoFailed.
     */
    @Override
    public void loadCloudInfo(final MailboxContext context, final DataManager.Callback<DataManager.CloudInfoListener> callback) {
        final AuthorizedCommandImpl authorizedCmd = AuthorizedCommandImpl.create(getApplication(),
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));
        authorizedCmd.addCommand(new GetCloudInfoCommand(getApplication(),
                new ServerCommandEmailParams(MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context))));

        OnCommandCompleted onAuthCommandCompletedWithListener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // statusOK guards the cast to CommandStatus.OK below.
                if (ServerCommandBase.statusOK(command.getResult())) {
                    GetCloudInfoCommand.Result data = (GetCloudInfoCommand.Result) ((CommandStatus.OK) authorizedCmd
                            .getResult()).getData();
                    final UserMailCloudInfo cloudInfo = new CloudInfoCreator().createFromResult(data);
                    callback.handle(new DataManager.Call<DataManager.CloudInfoListener>() {
                        @Override
                        public void deliver(DataManager.CloudInfoListener listener) {
                            listener.onCloudInfoLoaded(cloudInfo);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.CloudInfoListener>() {
                        @Override
                        public void deliver(DataManager.CloudInfoListener listener) {
                            listener.onCloudInfoFailed();
                        }
                    });
                }
            }
        };

        executeCommand(authorizedCmd, onAuthCommandCompletedWithListener);
    }

    /**
     * Returns whatever the provider holds for the context, which may be null.
     */
    @Override
    @Nullable
    public UserMailCloudInfo getCloudInfo(MailboxContext context) {
        return cloudInfoProvider.getCloudInfo(context);
    }

    @Override
    public boolean shouldRequestCloudInfo(MailboxContext mailboxContext) {
        return cloudInfoProvider.shouldRequestCloudInfo(mailboxContext);
    }

    /**
     * Sends the account's first and last name to the server and then clears the account's
     * image-loader cache, both in one DependentStatusCmd. The Unchecked wrapper forwards every
     * completion, cancelled ones included. After that, the profile content URI for the account is
     * notified whatever the result.
     */
    @Override
    public void changeProfileName(final String accountName, AccessCallBackHolder holder, String name, String lastName,
            final DataManager.Callback<DataManager.ChangeNameListener> callback) throws AccessibilityException {
        MailboxContext context = createCheckedContext(accountName);
        final Application application = getApplication();

        DependentStatusCmd command = new DependentStatusCmd(
                application,
                UserEditCommand.class,
                MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context)
        );

        command.addCommand(new UserEditCommandFactory(application, context).createNameCommand(name, lastName));

        Command removeFileCmd = Locator.from(application).locate(ImageLoaderRepository.class)
                .getImageLoader(accountName).createClearCacheCommand(application);
        command.addCommand(removeFileCmd);

        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final Object result = command.getResult();
                if (ServerCommandBase.statusOK(result)) {
                    callback.handle(new DataManager.Call<DataManager.ChangeNameListener>() {
                        @Override
                        public void deliver(DataManager.ChangeNameListener listener) {
                            listener.onNameChanged();
                        }
                    });
                } else {
                    // The failure message is the raw status text, not the
                    // CommandResultLogEvaluator form used by the folder and filter methods.
                    final String message = result.toString();
                    callback.handle(new DataManager.Call<DataManager.ChangeNameListener>() {
                        @Override
                        public void deliver(DataManager.ChangeNameListener listener) {
                            listener.onNameChangeFailed(message);
                        }
                    });
                }
            }
        };

        OnAuthCommandCompletedWithListenerUnchecked listenerUnchecked = new OnAuthCommandCompletedWithListenerUnchecked(
                holder, context.getProfile(), this, listener) {
            @Override
            public void onCompleted(Command command) {
                super.onCompleted(command);
                notifyResourceChanged(MailboxProfile.getContentUri(accountName));
            }
        };
        executeCommand(command, listenerUnchecked);
    }

    /**
     * Checks the PIN through the pin storage and delivers the CheckPinStatus as it is; there is no
     * access check.
     */
    @Override
    public void checkPin(PinCode pinCode, final DataManager.Callback<DataManager.CheckPinListener> callback) {
        executeCommand(new CheckPinCommand(getPinStorage(), pinCode), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final CheckPinStatus result = ((CheckPinCommand) command).getResult();
                callback.handle(new DataManager.Call<DataManager.CheckPinListener>() {
                    @Override
                    public void deliver(DataManager.CheckPinListener listener) {
                        listener.onPinChecked(result);
                    }
                });
            }
        });
    }

    /**
     * Saves the new PIN through the pin storage; the callback gets onCompleted whatever the
     * command's result.
     */
    @Override
    public void changePin(PinCode pinCode, final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(new SavePinCommand((MailApplication) getApplication(), getPinStorage(), pinCode),
                new OnCommandCompleted() {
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

    /**
     * Uploads a new avatar via ChangeAvatarCmd and returns executeCommand's handle. Outcomes are
     * checked in order: success, a ChangeAvatarError from the command, ERROR_RETRY_LIMIT_EXCEEDED
     * as a timeout, and anything else as a plain failure; the last two carry the evaluated
     * message. Cancelled commands reach none of them because of the
     * OnAuthCommandCompletedWithListener wrapper.
     */
    @Override
    public Cancelable changeAvatar(String accountName, AccessCallBackHolder accessCallback, String pathToImage,
            ProgressListener<ChangeAvatarCommand.ProgressData> listener,
            final DataManager.Callback<DataManager.ChangeAvatarListener> callback) throws AccessibilityException {
        MailboxContext context = createCheckedContext(accountName);
        ChangeAvatarCmd command = new ChangeAvatarCmd(getApplication(), context, pathToImage, listener);
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                ChangeAvatarCmd changeAvatarCmd = (ChangeAvatarCmd) command;
                // isSuccessful is checked before getError, so the error object is consulted only
                // for failed uploads.
                if (changeAvatarCmd.isSuccessful()) {
                    callback.handle(new DataManager.Call<DataManager.ChangeAvatarListener>() {
                        @Override
                        public void deliver(DataManager.ChangeAvatarListener listener) {
                            listener.onAvatarChanged();
                        }
                    });
                } else {
                    // A typed error from the command takes precedence over the status checks
                    // below.
                    final ChangeAvatarError error = changeAvatarCmd.getError();
                    if (error != null) {
                        callback.handle(new DataManager.Call<DataManager.ChangeAvatarListener>() {
                            @Override
                            public void deliver(DataManager.ChangeAvatarListener listener) {
                                listener.onAvatarError(error);
                            }
                        });
                    } else {
                        final String errorString = new CommandResultLogEvaluator().evaluate(command);
                        // The retry limit is reported as a timeout, with the evaluated message.
                        if (command.getResult() instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                            callback.handle(new DataManager.Call<DataManager.ChangeAvatarListener>() {
                                @Override
                                public void deliver(DataManager.ChangeAvatarListener listener) {
                                    listener.onAvatarTimeout(errorString);
                                }
                            });
                        } else {
                            callback.handle(new DataManager.Call<DataManager.ChangeAvatarListener>() {
                                @Override
                                public void deliver(DataManager.ChangeAvatarListener listener) {
                                    listener.onAvatarChangeFailed(errorString);
                                }
                            });
                        }
                    }
                }
            }
        };
        return executeCommand(command, new OnAuthCommandCompletedWithListener(accessCallback, context.getProfile(), this,
                commandCompleted));
    }

    /**
     * Lower-level avatar upload with no access check: ChangeAvatarCommand for the image, then
     * RemoveTempFile for the same path, in one DependentStatusCmd. The caller's completion is
     * passed unwrapped, so it also sees cancelled commands.
     */
    @Override
    public Cancelable changeAvatarAsync(MailboxContext context, String pathToImage,
            ProgressListener<ChangeAvatarCommand.ProgressData> listener, OnCommandCompleted commandCompleted) {
        DependentStatusCmd commandGroup = new DependentStatusCmd(getApplication(), ChangeAvatarCommand.class,
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));
        commandGroup.addCommand(new ChangeAvatarCommand(getApplication(),
                new ChangeAvatarCommand.Params(context, pathToImage), listener));
        commandGroup.addCommand(new RemoveTempFile(pathToImage));
        return executeCommand(commandGroup, commandCompleted);
    }

    /**
     * Logs out one profile with no account-level logout command; performLogout still deletes its
     * local data and moves to another account.
     */
    @Override
    public void logoutAccount(@NotNull MailboxProfile profile, DataManager.LogoutLastAccountListener listener) {
        performLogout(new BaseMailboxContext(profile), null, listener);
    }

    /**
     * After the base class stores the profile, a non-null profile sets the was_login flag if it
     * was not set yet and tells every account listener onAccountAdded. setCurrentProfile(null)
     * does neither, so clearing the current account sends no listener event.
     */
    @Override
    public void setCurrentProfile(MailboxProfile profile) {
        super.setCurrentProfile(profile);
        if (getAccountState().getCurrentProfile() != null) {
            // was_login is written the first time a profile becomes current; later calls leave it
            // set.
            if (!hasActiveSession()) {
                markWasLoggedIn();
            }
            notifyAccountChanged(getAccountState().getCurrentProfile());
        }
    }

    /**
     * With a current profile, this tells account listeners onAccountRemoved and logs that profile
     * out with the factory's logout command, passing listener on to performLogout. With no current
     * profile, nothing happens and listener is dropped.
     */
    @Override
    public void addLogoutListener(DataManager.LogoutLastAccountListener listener) {
        if (getAccountState().getCurrentProfile() != null) {
            notifyAccountLoggingOut(getAccountState().getCurrentProfile());
            // The logout command is created for the profile now, on the caller's thread, and runs
            // later as the last member of the async group.
            performLogout(new BaseMailboxContext(getAccountState().getCurrentProfile()),
                    createLogoutCommand(getAccountState().getCurrentProfile()), listener);
        }
    }

    private Command<?, ?> createLogoutCommand(MailboxProfile mailboxProfile) {
        // The factory comes from the account state; every logout path here queues what it builds
        // alongside its other deletion commands.
        return getAccountState().getLogoutCommandFactory().create(getApplication(), mailboxProfile);
    }

    @Override
    @NotNull
    protected Command<Void, Object> createInitializationCommand() {
        // Wraps the base initialization, so accounts left marked as deleting are logged out again
        // after the base command, followed by a shrink.
        return new LogoutRetryCommandGroup(super.createInitializationCommand());
    }

    /**
     * Logs out every profile in one pass through logoutProfiles.
     */
    @Override
    public void logoutAllProfiles() {
        logoutProfiles(getProfiles());
    }

    /**
     * Logs out all the given profiles at once. While the arbiter is stopped, on the main thread,
     * each profile is cleaned up and its deletion commands are collected; then the last-account
     * cleanup runs and the current profile is cleared. After the arbiter resumes, the collected
     * group runs to completion, and the database shrink follows, waited for at most one minute.
     */
    public void logoutProfiles(final List<MailboxProfile> profiles) {
        log.d("Starting async part of login");
        onLogoutStarted();
        runWithStoppedArbiter(new RequestArbiterStateListener() {
            // Filled in onArbiterStopped and run in onArbiterResumed. runWithStoppedArbiter calls
            // these in that order, so the group is complete before it executes.
            private final CommandGroup group = new CommandGroup();

            @Override
            @UiThread
            public void onArbiterStopped() {
                // For each profile, the queued steps are: clear profile data, delete the profile,
                // the factory logout command, and remove cached data, in that order. The image
                // cache clear is added when a loader existed.
                for (MailboxProfile profile : profiles) {
                    DefaultDataManagerImpl.this.cleanUpAccount(profile);
                    Application application = DefaultDataManagerImpl.this.getApplication();
                    group.addCommand(new ClearUserProfileDataCommand(application, profile.getLogin()));
                    // The factory logout command is queued after the profile row is deleted.
                    group.addCommand(new DeleteProfileCommand(application, profile));
                    group.addCommand(DefaultDataManagerImpl.this.createLogoutCommand(profile));
                    group.addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getObjectCache(),
                            profile.getLogin()));
                    // removeImageLoader takes the loader out of the repository now, on the main
                    // thread; only the clearing of its cache waits for the group.
                    ImageLoader imageLoader = Locator.from(application).locate(ImageLoaderRepository.class)
                            .removeImageLoader(profile.getLogin());
                    if (imageLoader != null) {
                        group.addCommand(imageLoader.createClearCacheCommand(application));
                    }
                }
                // Runs once after the loop, even for an empty list. Its setCurrentProfile(null)
                // sends no account-listener event.
                DefaultDataManagerImpl.this.cleanUpAfterLastAccount();
                DefaultDataManagerImpl.this.setCurrentProfile(null);
            }

            @Override
            public void onArbiterResumed(ExecutorSelector selector) {
                ObservableFuture future = null;
                try {
                    // get() blocks the arbiter-resumed command, which
                    // OnRequestArbiterResumedCommand runs on the SYNC executor, until every
                    // collected command is done; the observer only logs.
                    group.execute(selector).observe(Schedulers.background(), new CompleteObserver<Object>() {
                        @Override
                        public void onComplete() {
                            log.d("Async part of login is complete");
                        }
                    }).get();
                    // The shrink starts only after the group has finished, so it runs after the
                    // deletions.
                    future = DefaultDataManagerImpl.this.createShrinkCommand().execute(selector);
                    // Waits at most one minute, and on timeout the shrink future is cancelled. Any
                    // other exception, including one from the group, is logged and not rethrown.
                    future.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (future != null) {
                        future.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Removes the system account with no callback or handler, so its completion is not observed
     * here.
     */
    private void removeSystemAccount(MailboxProfile mailboxProfile) {
        Account account = new Account(mailboxProfile.getLogin(), "com.my.mail");
        Authenticator.getAccountManagerWrapper(getApplication()).removeAccount(account, (AccountManagerCallback) null,
                (Handler) null);
    }

    /**
     * Logs out one account. First, a LOGOUT status for the login goes to the send-progress
     * receiver and onLogoutStarted runs. While the arbiter is stopped, on the main thread, auto
     * sign-in is disabled, the context is reset, account state is cleaned up and another account
     * is chosen; listener hears onLogout only when none remains. After the arbiter resumes, local
     * data is deleted and the shrink runs.
     */
    private void performLogout(final MailboxContext context, final Command logoutCommand,
            final DataManager.LogoutLastAccountListener listener) {
        log.d("Logout begin");

        // Dispatched before the arbiter is stopped.
        Locator.from(getApplication()).locate(SendMessageProgressReceiver.class)
                .dispatchStatus(SendMessageProgressDetachableStatus.builder().setLogin(context.getProfile().getLogin())
                        .setNotificationType(NotificationType.LOGOUT).build());

        onLogoutStarted();
        runWithStoppedArbiter(new RequestArbiterStateListener() {
            @Override
            @UiThread
            public void onArbiterStopped() {
                MailboxProfile mailboxProfile = context.getProfile();
                DefaultDataManagerImpl.this.disableSmartLockAutoSignIn(context);
                DefaultDataManagerImpl.this.resetMailboxContext(context);
                // cleanUpAccount marks the system account as deleting and starts its removal
                // before the next account is chosen.
                DefaultDataManagerImpl.this.cleanUpAccount(mailboxProfile);
                log.d("Switching to next account");
                // findOtherProfile excludes only this profile, so with two accounts the other one
                // is returned even when it is already current.
                MailboxProfile nextProfile = DefaultDataManagerImpl.this.switchToNextAccount(mailboxProfile);
                log.d("Switched to account " + nextProfile);
                // With no account left, the device-wide cleanup runs: widget reset, push
                // unregistering, observers, the saved login and the banner flag.
                if (nextProfile == null) {
                    DefaultDataManagerImpl.this.cleanUpAfterLastAccount();
                }

                // listener is told only on a full logout. When another account remains, or
                // listener is null, the outcome is only logged.
                if (nextProfile == null && listener != null) {
                    log.d("Notifying UI full logout");
                    listener.onLogout(mailboxProfile);
                } else {
                    log.d("Logout not notified. Listener: " + String.valueOf(listener)
                            + ", nextProfile: " + nextProfile);
                }
            }

            @Override
            public void onArbiterResumed(ExecutorSelector selector) {
                log.d("Starting async part of logout");
                final String login = context.getProfile().getLogin();
                // The anonymous group fills itself in its instance initializer, so its commands
                // are chosen when it is built here, on the SYNC executor after the arbiter
                // resumed.
                CommandGroup group = new CommandGroup() {
                    {
                        Application application = DefaultDataManagerImpl.this.getApplication();
                        // Local deletion order is the profile row, the profile data, the cached
                        // account data, and then the pending sync actions for the login.
                        addCommand(new DeleteProfileCommand(application, context.getProfile()));
                        addCommand(new ClearUserProfileDataCommand(application, login));
                        addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getObjectCache(), login));
                        // Pending sync actions for the login are deleted here; logoutProfiles does
                        // not queue this step.
                        addCommand(new DeleteAllPendingSyncActionDbCmd(application, login));
                        ImageLoader imageLoader = Locator.from(application).locate(ImageLoaderRepository.class)
                                .removeImageLoader(login);
                        if (imageLoader != null) {
                            addCommand(imageLoader.createClearCacheCommand(application));
                        }
                        // Logs and the temp directory are cleared only when no profile is current
                        // at this point, as after switchToNextAccount found no other account.
                        if (DefaultDataManagerImpl.this.getMailboxContext().getProfile() == null) {
                            DirectoryRepository directoryRepository = DirectoryRepository.from(
                                    DefaultDataManagerImpl.this.getApplication());
                            File logDirectory = directoryRepository.getLogDir();
                            addCommand(new CleanLogCommand(logDirectory));
                            // Only the temp directory is deleted, passed as a single-entry list.
                            addCommand(new DeleteFilesCommand(
                                    Collections.singletonList(directoryRepository.getTempDir())));
                        }
                        // logoutCommand is null for logoutAccount(profile), so no account-level logout
                        // command is queued on that path.
                        if (logoutCommand != null) {
                            addCommand(logoutCommand);
                        }
                    }
                };
                ObservableFuture future = null;
                try {
                    // The observer runs on the main thread; when accounts remain, it recalculates
                    // the widget's unread counter. get() still blocks this thread until the group
                    // is done.
                    group.execute(selector).observe(Schedulers.mainThread(), new CompleteObserver<Object>() {
                        @Override
                        public void onComplete() {
                            log.d("Async part of login is complete");
                            // getProfiles() is read when the group completes; a non-empty list
                            // means other accounts remain.
                            if (DefaultDataManagerImpl.this.getProfiles().size() != 0) {
                                log.d("Request arbitor not stopped: still have accounts");
                                log.d("Recalculation widget counters after logout");
                                AppWidgetHelper.setWidgetCounter(DefaultDataManagerImpl.this.getApplication(),
                                        DefaultDataManagerImpl.this.getTotalUnreadCount());
                            }
                        }
                    }).get();
                    future = DefaultDataManagerImpl.this.createShrinkCommand().execute(selector);
                    future.get(1L, TimeUnit.MINUTES);
                } catch (TimeoutException e) {
                    log.e("Shrink after logout timeout", e);
                    if (future != null) {
                        future.cancel(true);
                    }
                } catch (Exception e) {
                    log.e("Shrink after logout exception", e);
                }
            }
        });
    }

    /**
     * Builds the post-logout shrink over the content database. The configured soft-mode period in
     * days becomes milliseconds for TransferImpl, together with a time provider and all
     * SqliteHelper entity classes. For example, a period of 7 days gives 7 × 86,400,000 =
     * 604,800,000 ms.
     */
    private LogoutShrinkCommand createShrinkCommand() {
        SqliteHelper sqliteHelper = (SqliteHelper) MailContentProvider.getDataBaseHelper(getApplication(),
                "com.my.mailbox.content");
        // The period is read from the current configuration each time a shrink is built.
        int days = ConfigurationRepository.from(getApplication()).getConfiguration().getShrinkSoftModePeriodInDays();
        TimeProvider provider = TimeUtils.Time.create(getApplication());
        // All of SqliteHelper's entity classes are handed to TransferImpl.
        TransferImpl transfer = new TransferImpl(SqliteHelper.getEntityClasses(),
                new TransferImpl.TransferParams(provider, TimeUnit.DAYS.toMillis(days)));
        return new LogoutShrinkCommand(getApplication(), sqliteHelper, transfer);
    }

    /**
     * Stops the request arbiter, runs the listener's UI part and then resumes the arbiter,
     * executing the listener's asynchronous part on it.
     */
    private void runWithStoppedArbiter(final RequestArbiterStateListener callback) {
        // Stopping waits up to 10 seconds. A false result is logged as frozen threads and changes
        // nothing else; onArbiterStopped runs on the main thread either way.
        final RequestArbiter requestArbiter = Locator.locate(getApplication(), RequestArbiter.class);
        new StopRequestArbiterCommand(requestArbiter, 10L, TimeUnit.SECONDS).execute(getExecutorSelector())
                .observe(Schedulers.mainThread(), new SuccessObserver() {

                    @Override
                    public void onDone(Object result) {
                        onStopped((Boolean) result);
                    }

                    public void onStopped(Boolean result) {
                        try {
                            if (!result) {
                                log.w("One or more threads of RequestArbiter was frozen");
                            }

                            // The UI-thread part of the listener, run while the arbiter is
                            // stopped.
                            callback.onArbiterStopped();
                        } finally {
                            // This is in finally, so the arbiter resumes and the resumed part is
                            // scheduled even when onArbiterStopped throws; the exception still
                            // propagates afterwards.
                            requestArbiter.resume();
                            // Executed on the arbiter itself; the command selects the SYNC
                            // executor and hands it to onArbiterResumed.
                            new OnRequestArbiterResumedCommand(callback).execute(requestArbiter);
                        }
                    }
                });
    }

    /**
     * Per-account cleanup, run on the main thread while the arbiter is stopped. It covers
     * notifications, cached contacts, the deleting mark, the cached profile, the default
     * signature, the system account, the send service, contact shortcuts and the notification
     * channel. The deleting mark is set before the system account removal is started.
     */
    private void cleanUpAccount(MailboxProfile profile) {
        log.d("Clearing notifications");
        NotificationHandler notificationHandler = NotificationHandler.from(getApplication());
        // Both the error notification and the regular notifications for the login are cleared.
        notificationHandler.clearErrorNotification(profile.getLogin());
        notificationHandler.clearNotification(new ClearNotificationParams.Builder(profile.getLogin()).build());

        log.d("Cleaning up address book cache");
        // Cached address-book contacts for the login are dropped through the fragment's static
        // method.
        AddressBookFragment.removeContactsForAccount(profile.getLogin());

        log.d("Marking profile as deleting");
        // The mark is set before the profile leaves the caches and before the system account is
        // removed.
        markProfileDeleting(profile);
        log.d("Removing account from cache");
        removeProfileFromCache(profile);

        log.d("Removing default subscript");
        // The account's default signature setting is removed.
        BaseSettingsActivity.removeDefaultSignature(getApplication(), profile.getLogin());

        removeSystemAccount(profile);

        SendMailService.startAccountLogout(getApplication(), profile.getLogin());

        log.d("Removing shortcuts with contacts");
        // removeContactShortcuts takes no login.
        removeContactShortcuts();

        log.d("Removing notification channel for contact");
        // The new-message channel that getCommandStatusFuture creates for the login is deleted
        // here.
        NotificationChannelsCompat.from(getApplication()).deleteNewMessageUserChannel(profile.getLogin());
    }

    /**
     * Device-wide cleanup for when no account remains; both logout paths call it on the main
     * thread.
     */
    private void cleanUpAfterLastAccount() {
        log.d("Clearing widget counter");
        // The widget reset comes first, before push unregistering.
        AppWidgetHelper.resetWidget(getApplication());
        log.d("Unregister push transport");
        ((MailApplication) getApplication()).getPushTransport().unregister();
        log.d("Unregister observers");
        unregisterAll();
        log.d("Deleting saved profiles");
        // Removes cur_account_login from the default preferences; apply() writes asynchronously.
        removeSavedAccount();
        log.d("Clearing banners downloads flag");
        resetBannersDownloadFlag();
    }

    /**
     * Sets the deleting mark on the system account. When the data manager initializes,
     * LogoutRetryCommandGroup builds a logout for every account of this type that carries the
     * mark.
     */
    private void markProfileDeleting(MailboxProfile mailboxProfile) {
        Authenticator.markAsDeleting(Authenticator.getAccountManagerWrapper(getApplication()),
                new Account(mailboxProfile.getLogin(), "com.my.mail"));
    }

    /**
     * Chooses another account and makes it current. If none exists and an account is current, the
     * current profile is cleared at once. If one exists and differs from the current account, the
     * switch is scheduled on the main thread. For accounts [A, B] with A current, removing A
     * schedules B; removing B returns A, which equals the current account, so nothing changes.
     */
    private MailboxProfile switchToNextAccount(MailboxProfile profileToRemove) {
        final MailboxProfile mailboxProfile = findOtherProfile(profileToRemove);
        MailboxProfile currentProfile = getAccountState().getCurrentProfile();
        // currentProfile is read from the account state after findOtherProfile has run.
        if (currentProfile != null && mailboxProfile == null) {
            setCurrentProfile(null);
        } else if (currentProfile != null && !currentProfile.equals(mailboxProfile)) {
            // The other account is made current on the main thread once the logout has resumed
            // the request arbiter, as the chooser's switch runs: the screens the switch resets
            // load at once, and their loads would be cancelled while the arbiter is stopped.
            Schedulers.mainThread().schedule(new Runnable() {
                @Override
                public void run() {
                    // setCurrentProfile here also tells account listeners onAccountAdded with the
                    // new profile.
                    setCurrentProfile(mailboxProfile);
                }
            });
        }
        return mailboxProfile;
    }

    /**
     * Ends the account's sessions on the server with TerminateSessionsCommand inside a
     * DependentStatusCmd. On OK, the stored tokens and password are cleared and the account is
     * flagged unauthorized, and then the result listener reports success.
     * ERROR_RETRY_LIMIT_EXCEEDED becomes onSessionTerminateFailed and any other status
     * onSessionTerminateWarning, both with the status text.
     */
    @Override
    public void terminateSession(final String accountName,
            final DataManager.Callback<DataManager.TerminateSessionListener> callback) {

        MailboxProfile profile = getProfileByLogin(accountName);
        final MailboxContext context = new BaseMailboxContext(profile);

        final Context appContext = getApplication();

        final DependentStatusCmd sessionsCommand = new DependentStatusCmd(appContext, TerminateSessionsCommand.class,
                MailboxContextUtil.getLogin(context), MailboxContextUtil.asFolderState(context));

        sessionsCommand.addCommand(new TerminateSessionsCommand(appContext,
                new TerminateSessionsCommand.Params(MailboxContextUtil.getLogin(context),
                        MailboxContextUtil.asFolderState(context))));

        // The in-memory profile's password is cleared after the commands were built from its
        // folder state and before they run.
        context.getProfile().clearPassword();
        final OnCommandCompleted resultListener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {

                final CommandStatus result = (CommandStatus) command.getResult();

                if (ServerCommandBase.statusOK(result)) {
                    callback.handle(new DataManager.Call<DataManager.TerminateSessionListener>() {
                        @Override
                        public void deliver(DataManager.TerminateSessionListener listener) {
                            listener.onSessionTerminated();
                        }
                    });
                } else if (result instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
                    callback.handle(new DataManager.Call<DataManager.TerminateSessionListener>() {
                        @Override
                        public void deliver(DataManager.TerminateSessionListener listener) {
                            listener.onSessionTerminateFailed(result.toString());
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.TerminateSessionListener>() {
                        @Override
                        public void deliver(DataManager.TerminateSessionListener listener) {
                            listener.onSessionTerminateWarning(result.toString());
                        }
                    });
                }
            }
        };

        // Credentials are cleared before the caller's listener runs, so listener code already sees
        // the account without tokens. Neither listener is auth-wrapped, so cancelled commands also
        // reach the status checks.
        executeCommand(sessionsCommand, new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // sessionsCommand's result is checked; it is the same object as command.
                if (ServerCommandBase.statusOK(sessionsCommand.getResult())) {
                    clearCredentials();
                }
                resultListener.onCompleted(command);
            }

            private void clearCredentials() {
                AccountManagerWrapper manager = Authenticator.getAccountManagerWrapper(appContext.getApplicationContext());
                Account account = new Account(accountName, "com.my.mail");
                // Each of these five token types is set to null through setAuthTokenAndUserData.
                String[] tokenTypes = {"ru.pelraro", "security_tokens_extra", "ru.pelraro.mpop.token", "ru.pelraro.oauth2.access",
                        "ru.pelraro.oauth2.refresh"};
                for (String type : tokenTypes) {
                    // Null clears each stored token type for the account.
                    manager.setAuthTokenAndUserData(account, type, (String) null);
                }
                // The password and the unauthorized flag match what loadContextData writes on
                // NO_AUTH or BAD_SESSION.
                manager.setPassword(account, null);
                manager.setUserData(account, "key_unauthorized", "value_unauthorized");
            }

        });
    }

    /**
     * Runs RequestSyncCommand straight on the RequestArbiter, with no completion.
     */
    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        RequestSyncCommand.Params params = new RequestSyncCommand.Params(account, authority, extras);
        new RequestSyncCommand(getApplication(), params)
                .execute((RequestArbiter) Locator.locate(getApplication(), RequestArbiter.class));
    }

    /**
     * Asks for a forced, expedited sync of the current account for the authority; with no current
     * profile, nothing is requested.
     */
    @Override
    public void requestCurrentAccountSync(String authority) {
        MailboxProfile currentProfile = getMailboxContext().getProfile();
        if (currentProfile != null) {
            Account account = new Account(currentProfile.getLogin(), "com.my.mail");
            Bundle extras = new Bundle();
            // The same two extras that startOfflineSync sets.
            extras.putBoolean("force", true);
            extras.putBoolean("expedited", true);
            requestSync(account, authority, extras);
        }
    }

    private void removeSavedAccount() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        editor.remove("cur_account_login");
        editor.apply();
    }

    /**
     * Sets banners_download back to true; apply() writes asynchronously.
     */
    private void resetBannersDownloadFlag() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication()).edit();
        editor.putBoolean("banners_download", true);
        editor.apply();
    }

    /**
     * Removes the profile by login from both the object cache and the mail cache's account cache.
     */
    private void removeProfileFromCache(MailboxProfile profile) {
        getObjectCache().remove(MailboxProfile.class, profile.getLogin());
        getMailCache().getAccountCache().remove(profile.getLogin());
    }

    /**
     * Returns the first profile other than the current one, the first profile when there is no
     * current one, or null when none qualifies.
     */
    public MailboxProfile getNextProfile() {
        return findOtherProfile(getAccountState().getCurrentProfile());
    }

    /**
     * This returns the first account in getProfiles() order that is not equal to the given one, or
     * null when there is none. A null argument matches nothing, so the first account is returned.
     */
    public MailboxProfile findOtherProfile(MailboxProfile currentProfile) {
        // getProfiles() is read once per call, and MailboxProfile.equals decides what counts as
        // the same account.
        for (MailboxProfile account : getProfiles()) {
            if (!account.equals(currentProfile)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Prepares and stores a send request from the persisted params, run through SerialCommand;
     * createSendMessageListener turns the stored row into the callback.
     */
    @Override
    public void sendPersistedMessage(SendMessagePersistParamsImpl params,
            final DataManager.Callback<DataManager.SendMessageListener> callback) {
        executeCommand(SerialCommand.of(new PrepareAndInsertMessageParamsCmd(getApplication(), params)),
                createSendMessageListener(callback));
    }

    /**
     * Marks the message's money attachment TO_CANCEL locally. It then notifies
     * AttachMoney.CONTENT_URI and schedules a persisted SyncCancelledTransactionsJob that needs
     * network. These steps run whatever the update's result, and completeListener may be null.
     */
    @Override
    public void cancelMoneyTransaction(String messageId, final OnCommandCompleted completeListener) {
        executeCommand(new UpdateAttachMoneyInternalState(getApplication(),
                new UpdateAttachMoney.Params<>(messageId, AttachMoney.State.TO_CANCEL)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                notifyResourceChanged(AttachMoney.CONTENT_URI);
                // The job is built with requireNetwork, setPersisted and replaceCurrent.
                scheduleCancelledTransactionsSync();
                if (completeListener != null) {
                    completeListener.onCompleted(command);
                }
            }

            private void scheduleCancelledTransactionsSync() {
                Locator.from(getApplication()).locate(JobDispatcher.class).schedule(
                        new JobParams.Builder(new SyncCancelledTransactionsJob()).requireNetwork().setPersisted()
                                .replaceCurrent().build()
                );
            }
        });
    }

    /**
     * Sets the account on the caller's object before inserting it, so the AttachMoney passed in is
     * changed.
     */
    @Override
    public void updateAttachMoney(AttachMoney attach, String account) {
        attach.setAccount(account);
        executeCommand(new InsertAttachMoneyCmd(getApplication(), attach));
    }

    /**
     * Replaces stored send params: the delete of the old params for sendMessageParamsMessageId is
     * placed at the front of the insert command, ahead of preparing and inserting the new params.
     */
    @Override
    public void sendMessage(long sendMessageParamsMessageId, SendMessagePersistParamsImpl params,
            final DataManager.Callback<DataManager.SendMessageListener> callback) {
        PrepareAndInsertMessageParamsCmd insertCmd = new PrepareAndInsertMessageParamsCmd(getApplication(), params);
        // addCommandAtFront puts the delete ahead of the insert's own steps.
        insertCmd.addCommandAtFront(new DeleteSendMessageParamsCmd(getApplication(), sendMessageParamsMessageId));
        executeCommand(SerialCommand.of(insertCmd), createSendMessageListener(callback));
    }

    /**
     * Success needs a successful database result with a count above zero, and then the stored
     * params item is delivered. A count of 0 counts as failure.
     */
    private OnCommandCompleted createSendMessageListener(final DataManager.Callback<DataManager.SendMessageListener> callback) {
        return new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // isSuccessful is checked before the cast to CommonResponse, so a failed result
                // never reaches getCount.
                if (DatabaseCommandBase.isSuccessful(command.getResult())
                        && ((AsyncDbHandler.CommonResponse) command.getResult()).getCount() > 0) {
                    final SendMessagePersistParamsImpl sendMessagePersistParams = (SendMessagePersistParamsImpl) ((AsyncDbHandler.CommonResponse) command
                            .getResult()).getItem();
                    callback.handle(new DataManager.Call<DataManager.SendMessageListener>() {
                        @Override
                        public void deliver(DataManager.SendMessageListener listener) {
                            listener.onMessageSent(sendMessagePersistParams);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.SendMessageListener>() {
                        @Override
                        public void deliver(DataManager.SendMessageListener listener) {
                            listener.onSendMessageFailed();
                        }
                    });
                }
            }
        };
    }

    /**
     * Downloads attachments of a message and returns executeCommand's handle. OK delivers the map
     * carried in the status data; ERROR_ATTACH_NOT_FOUND becomes onAttachesFinished rather than a
     * failure; anything else becomes onAttachesFailed. The completion is not auth-wrapped, so it
     * also runs for cancelled commands.
     */
    @Override
    public Cancelable downloadAttaches(AccessCallBackHolder holder, Collection<AttachInformation> attaches,
            String messageId, String folder, String groupId,
            ProgressListener<AttachesDownloadCmd.ProgressHolder> listener,
            final DataManager.Callback<DataManager.LoadAttachListener> callback) throws AccessibilityException {
        // Adds the WRITE_EXTERNAL_STORAGE permission check to the usual chain; an absent
        // permission throws before the download starts.
        getAccessChecker().checkAuth().checkPin().checkDataManager()
                .checkPermissions(Permission.WRITE_EXTERNAL_STORAGE);
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // statusOK guards the cast of the data to a Map.
                if (ServerCommandBase.statusOK(result)) {
                    final Map attachMap = (Map) ((CommandStatus.OK) result).getData();
                    callback.handle(new DataManager.Call<DataManager.LoadAttachListener>() {
                        @Override
                        public void deliver(DataManager.LoadAttachListener listener) {
                            listener.onAttachesLoaded(attachMap);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ERROR_ATTACH_NOT_FOUND) {
                    callback.handle(new DataManager.Call<DataManager.LoadAttachListener>() {
                        @Override
                        public void deliver(DataManager.LoadAttachListener listener) {
                            listener.onAttachesFinished();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.LoadAttachListener>() {
                        @Override
                        public void deliver(DataManager.LoadAttachListener listener) {
                            listener.onAttachesFailed();
                        }
                    });
                }
            }
        };
        return executeCommand(new AttachesDownloadCmd(getApplication(), getMailboxContext(), attaches, messageId, folder,
                groupId, listener), commandCompleted);
    }

    /**
     * Refreshes the attachment links of a message. AttachLinkLoadCommand is built with the
     * message's link group id, sender and id plus the current login and folder state, and
     * AttachLinkCmd runs it. The attachment list comes from the database response; any other
     * command type or an unsuccessful result is reported as failure.
     */
    @Override
    public void refreshAttachLinks(AccessCallBackHolder holder, MailMessageContent messageContent,
            final DataManager.Callback<DataManager.RefreshAttachLinksListener> callback) throws AccessibilityException {
        getAccessChecker().checkAuth().checkDataManager();
        AttachLinkLoadCommand.Params serverParams = new AttachLinkLoadCommand.Params(messageContent.getAttachLinkGroupId(),
                messageContent.getFrom(), messageContent.getId(), MailboxContextUtil.getLogin(getMailboxContext()),
                MailboxContextUtil.asFolderState(getMailboxContext()));
        AttachLinkLoadCommand attachLinkLoadCmd = new AttachLinkLoadCommand(getApplication(), serverParams);
        executeCommand(new AttachLinkCmd(getApplication(), getMailboxContext(), messageContent, attachLinkLoadCmd),
                new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // The instanceof test guards the cast of the result's items.
                if (command instanceof AttachLinkCmd && DatabaseCommandBase.isSuccessful(result)) {
                    final List attaches = ((AsyncDbHandler.CommonResponse) result).getItems();
                    callback.handle(new DataManager.Call<DataManager.RefreshAttachLinksListener>() {
                        @Override
                        public void deliver(DataManager.RefreshAttachLinksListener listener) {
                            listener.onAttachLinksRefreshed(attaches);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.RefreshAttachLinksListener>() {
                        @Override
                        public void deliver(DataManager.RefreshAttachLinksListener listener) {
                            listener.onAttachLinksFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves attachments to the cloud under a root folder named by the cloud_folder_to_save string.
     * OK delivers the saved attachments and the folder URL. ERROR_CLOUD_IS_FULL becomes
     * onCloudSaveFailed, and any other result, errors included, becomes onCloudSaveCancelled.
     */
    @Override
    public void saveAttachesToCloud(AccessCallBackHolder holder,
            final DataManager.Callback<DataManager.SaveAttachToCloudListener> callback,
            Collection<Attach> attaches) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();

        MailboxContext mailboxContext = getMailboxContext();
        DependentStatusCmd commandGroup = new DependentStatusCmd(getApplication(), SaveAttachmentsToCloudCommand.class,
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        // The root folder name is a localized string resource.
        String rootFolderName = getApplication().getString(com.my.mail.R.string.cloud_folder_to_save);
        SaveAttachmentsToCloudCommand.Params params = new SaveAttachmentsToCloudCommand.Params(mailboxContext, attaches,
                rootFolderName);
        commandGroup.addCommand(new SaveAttachmentsToCloudCommand(getApplication(), params));
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // statusOK guards the cast of the data to SaveAttachmentsToCloudCommand.Result.
                if (ServerCommandBase.statusOK(result)) {
                    final SaveAttachmentsToCloudCommand.Result cmdResult = (SaveAttachmentsToCloudCommand.Result) ((CommandStatus.OK) result)
                            .getData();
                    callback.handle(new DataManager.Call<DataManager.SaveAttachToCloudListener>() {
                        @Override
                        public void deliver(DataManager.SaveAttachToCloudListener listener) {
                            listener.onCloudSaveCompleted(cmdResult.getSavedAttaches(), cmdResult.getFolderUrl());
                        }
                    });
                } else if (result instanceof MailCommandStatus.ERROR_CLOUD_IS_FULL) {
                    callback.handle(new DataManager.Call<DataManager.SaveAttachToCloudListener>() {
                        @Override
                        public void deliver(DataManager.SaveAttachToCloudListener listener) {
                            listener.onCloudSaveFailed();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.SaveAttachToCloudListener>() {
                        @Override
                        public void deliver(DataManager.SaveAttachToCloudListener listener) {
                            listener.onCloudSaveCancelled();
                        }
                    });
                }
            }
        };
        executeCommand(commandGroup, commandCompleted);
    }

    /**
     * Creates a folder by name for the folder's account, then runs the messages sync, in one
     * DependentStatusCmd. Failure messages come from CommandResultLogEvaluator.
     */
    @Override
    public void createFolder(AccessCallBackHolder holder, MailBoxFolder createdFolder,
            final DataManager.Callback<DataManager.CreateFolderListener> callback) throws AccessibilityException {
        final MailboxContext mailboxContext = createCheckedContext(createdFolder.getAccountName());
        DependentStatusCmd commandGroup = new DependentStatusCmd(getApplication(), CreateFolder.class,
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
        commandGroup.addCommand(new CreateFolder(getApplication(), new CreateFolder.Params(createdFolder.getName(),
                MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))));
        LoadMailsParams loadMailsParams = new LoadMailsParams<>(mailboxContext, 0L, 0, 0);
        commandGroup.addCommand(SyncCommandBuilder.obtain(getApplication()).messagesCommand(loadMailsParams));
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.CreateFolderListener>() {
                        @Override
                        public void deliver(DataManager.CreateFolderListener listener) {
                            listener.onFolderCreated();
                        }
                    });
                } else {
                    final String message = new CommandResultLogEvaluator().evaluate(command);
                    callback.handle(new DataManager.Call<DataManager.CreateFolderListener>() {
                        @Override
                        public void deliver(DataManager.CreateFolderListener listener) {
                            listener.onFolderCreateFailed(message);
                        }
                    });
                }
            }
        };
        executeCommand(commandGroup, new OnAuthCommandCompletedWithListener(holder, mailboxContext.getProfile(), this,
                commandCompleted));
    }

    /**
     * Wraps the caller's command in AuthorizedCommandImpl for the current account and returns its
     * handle. The Unchecked wrapper also forwards cancelled completions, and anything statusOK
     * rejects ends in onShareCancelled.
     */
    @Override
    public Cancelable runShareCommand(AccessCallBackHolder holder, Command command,
            final DataManager.Callback<DataManager.ShareAppListener> callback) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();

        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.ShareAppListener>() {
                        @Override
                        public void deliver(DataManager.ShareAppListener listener) {
                            listener.onShareCompleted();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.ShareAppListener>() {
                        @Override
                        public void deliver(DataManager.ShareAppListener listener) {
                            listener.onShareCancelled();
                        }
                    });
                }
            }
        };

        return executeCommand(AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(getMailboxContext()),
                MailboxContextUtil.asFolderState(getMailboxContext()), command),
                new OnAuthCommandCompletedWithListenerUnchecked(holder, getMailboxContext().getProfile(), this,
                        commandCompleted));
    }

    /**
     * Logs into a protected folder. The result is checked in this order: cancellation, NO_AUTH
     * (reported with the profile of the context passed in), FOLDER_ACCESS_DENIED, OK, and anything
     * else as an error. The command itself runs on the current mailbox context, not on the one
     * passed in.
     */
    @Override
    public void loginToFolder(AccessCallBackHolder holder, final MailboxContext context, @NonNull FolderLogin folderLogin,
            final DataManager.Callback<DataManager.FolderLoginListener> callback) throws AccessibilityException {
        getAccessChecker().checkAuth().checkPin().checkDataManager();
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (command.isCancelled()) {
                    callback.handle(new DataManager.Call<DataManager.FolderLoginListener>() {
                        @Override
                        public void deliver(DataManager.FolderLoginListener listener) {
                            listener.onFolderLoginCancelled();
                        }
                    });
                } else {
                    if (command.getResult() instanceof NetworkCommandStatus.NO_AUTH) {
                        final MailboxProfile profile = context.getProfile();
                        callback.handle(new DataManager.Call<DataManager.FolderLoginListener>() {
                            @Override
                            public void deliver(DataManager.FolderLoginListener listener) {
                                listener.onFolderLoginUnauthorized(profile);
                            }
                        });
                    } else if (command.getResult() instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED) {
                        callback.handle(new DataManager.Call<DataManager.FolderLoginListener>() {
                            @Override
                            public void deliver(DataManager.FolderLoginListener listener) {
                                listener.onFolderLoginFailed();
                            }
                        });
                    } else if (ServerCommandBase.statusOK(command.getResult())) {
                        callback.handle(new DataManager.Call<DataManager.FolderLoginListener>() {
                            @Override
                            public void deliver(DataManager.FolderLoginListener listener) {
                                listener.onFolderLoginSucceeded();
                            }
                        });
                    } else {
                        callback.handle(new DataManager.Call<DataManager.FolderLoginListener>() {
                            @Override
                            public void deliver(DataManager.FolderLoginListener listener) {
                                listener.onFolderLoginError();
                            }
                        });
                    }
                }
            }
        };

        FolderLoginCmd folderLoginCmd = new FolderLoginCmd(getApplication(), getMailboxContext(), folderLogin);
        executeCommand(folderLoginCmd, commandCompleted);
    }

    /**
     * Creates a filter for the named account after checking access to the filter's target folder.
     * On failure, the command's flags choose the callback: already exists gives failed, over the
     * limit gives a warning, and otherwise an error, each with the evaluated message. On success,
     * the existing filters reported by the command are delivered.
     */
    @Override
    public void createFilter(final String accountName, AccessCallBackHolder holder, FilterParameters filterParameters,
            final DataManager.Callback<DataManager.CreateFilterListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        checkFilterFolderAccess(holder, filterParameters);
        final OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final AddFilterCmd addFilterCmd = (AddFilterCmd) command;
                final List result = addFilterCmd.getExistingFilters();
                // The existing filters are read before the status check, but only the success path
                // passes them on.
                if (ServerCommandBase.statusOK(addFilterCmd.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.CreateFilterListener>() {
                        @Override
                        public void deliver(DataManager.CreateFilterListener listener) {
                            listener.onFilterCreated(result);
                        }
                    });

                } else {
                    final String message = new CommandResultLogEvaluator().evaluate(addFilterCmd);
                    callback.handle(new DataManager.Call<DataManager.CreateFilterListener>() {
                        @Override
                        public void deliver(DataManager.CreateFilterListener listener) {
                            // The flags are read inside deliver, after the command has finished.
                            if (addFilterCmd.isAlreadyExists()) {
                                listener.onFilterCreateFailed(message);
                            } else if (addFilterCmd.isOverLimit()) {
                                listener.onFilterCreateWarning(message);
                            } else {
                                listener.onFilterCreateError(message);
                            }
                        }
                    });
                }
            }
        };
        executeCommand(new AddFilterCmd(getApplication(), context, filterParameters),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Updates an existing filter and, like createFilter, checks the target folder first. Both
     * success and failure deliver the command's existing filters; success also passes
     * updateFilterCmd.getFilterId().
     */
    @Override
    public void updateFilter(String accountName, AccessCallBackHolder holder, FilterParameters filterParameters,
            String filterId, final DataManager.Callback<DataManager.UpdateFilterListener> callback)
            throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final UpdateFilterCmd updateFilterCmd = (UpdateFilterCmd) command;
                final List result = updateFilterCmd.getExistingFilters();
                if (ServerCommandBase.statusOK(command.getResult())) {
                    // The local accountToSync holds the command's filter id.
                    final String accountToSync = updateFilterCmd.getFilterId();
                    callback.handle(new DataManager.Call<DataManager.UpdateFilterListener>() {
                        @Override
                        public void deliver(DataManager.UpdateFilterListener listener) {
                            listener.onFilterUpdated(result, accountToSync);
                        }
                    });
                } else {
                    final String message = new CommandResultLogEvaluator().evaluate(command);
                    callback.handle(new DataManager.Call<DataManager.UpdateFilterListener>() {
                        @Override
                        public void deliver(DataManager.UpdateFilterListener listener) {
                            listener.onFilterUpdateFailed(result, message);
                        }
                    });
                }
            }
        };
        // The folder check runs after the listener is built but before the command exists, so a
        // rejected folder still leaves nothing queued.
        checkFilterFolderAccess(holder, filterParameters);
        UpdateFilterCmd updateFilterCmd = new UpdateFilterCmd(getApplication(), context, filterParameters, filterId);
        executeCommand(updateFilterCmd, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * The target is the filter's move folder. A folder not yet cached resolves to null here, and a
     * reload is queued.
     */
    private void checkFilterFolderAccess(AccessCallBackHolder holder, FilterParameters filterParameters)
            throws AccessibilityException {
        MailBoxFolder folder = getFolderById(holder, filterParameters.getMoveFolderId());
        getAccessChecker().checkFolders(folder);
    }

    /**
     * Queues CheckFilterExistingCmd on the current context; completeListener receives the raw
     * command.
     */
    @Override
    public void submitFilter(final FilterParameters filterParameters, final OnCommandCompleted completeListener) {
        final MailboxContext context = getMailboxContext();
        executeCommand(new CheckFilterExistingCmd(getApplication(), context, filterParameters), completeListener);
    }

    /**
     * Runs DeleteAccountCommand for the named account inside AuthorizedCommandImpl.
     * RequestCommandListener turns an OK result into a token, code length and expiry, and errors
     * into a RequestError.
     */
    @Override
    public void resendAccountCode(AccessCallBackHolder holder, String accountName,
            DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);

        final RequestCommandListener commandListener = new RequestCommandListener(callback);

        DeleteAccountCommand command = new DeleteAccountCommand(getApplication(), new DeleteAccountCommand.Params(context));
        Command authorizedCommand = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), command);
        executeCommand(authorizedCommand,
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Sends a code with TokensSendCommand, target DELETE_ACCOUNT, together with the phone stored
     * for this account; results go through RequestCommandListener.
     */
    @Override
    public void changeAccountSecret(AccessCallBackHolder holder, String accountName, String code,
            final DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        // The phone of this account, where the code is sent, goes with the delete code.
        String deviceId = AccountPhoneSettingsActivity.getAccountPhone(getApplication(), accountName);
        TokensSendCommand tokensSendCommand = new TokensSendCommand(getApplication(),
                new TokensSendCommand.Params(context, code, TokensSendCommand.Target.DELETE_ACCOUNT, deviceId));

        RequestCommandListener commandListener = new RequestCommandListener(callback);
        Command command = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), tokensSendCommand);
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Same as changeAccountSecret, but with target CHECK_PHONE and number as the code.
     */
    @Override
    public void confirmAccountCode(AccessCallBackHolder holder, String accountName, String number,
            DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        final RequestCommandListener commandListener = new RequestCommandListener(callback);

        String deviceId = AccountPhoneSettingsActivity.getAccountPhone(getApplication(), accountName);
        TokensSendCommand tokensSendCommand = new TokensSendCommand(getApplication(),
                new TokensSendCommand.Params(context, number, TokensSendCommand.Target.CHECK_PHONE, deviceId));

        Command command = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), tokensSendCommand);
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Sends TokensSendCommand with target CHANGE_PHONE. email goes where the other two methods
     * pass the code, and number where they pass the stored phone.
     */
    @Override
    public void changeAccountEmail(AccessCallBackHolder holder, String accountName, String email, String number,
            DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        final RequestCommandListener commandListener = new RequestCommandListener(callback);

        TokensSendCommand tokensSendCommand = new TokensSendCommand(
                getApplication(),
                new TokensSendCommand.Params(context, email, TokensSendCommand.Target.CHANGE_PHONE, number));

        Command command = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), tokensSendCommand);
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Runs CheckPhoneCommand, built with DeleteAccountCommand.Params for the context, inside
     * AuthorizedCommandImpl.
     */
    @Override
    public void verifyAccount(AccessCallBackHolder holder, String accountName,
            DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        final RequestCommandListener commandListener = new RequestCommandListener(callback);
        CheckPhoneCommand command = new CheckPhoneCommand(getApplication(), new DeleteAccountCommand.Params(context));
        executeCommand(AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), command),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Confirms a phone code with CheckPhoneConfirmCommand, built with
     * DeleteAccountConfirmCommand.Params(context, code, deviceId). OK delivers the result body as
     * a token; anything else goes through toRequestError.
     */
    @Override
    public void checkPhoneConfirmation(AccessCallBackHolder holder, String accountName, String code, String deviceId,
            final DataManager.Callback<DataManager.CheckPhoneConfirmListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);

        final OnCommandCompleted commandListener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final CommandStatus result = (CommandStatus) command.getResult();
                if (result instanceof CommandStatus.OK) {
                    // The token is the body of the CheckPhoneConfirmCommand.Result.
                    final String token = ((CheckPhoneConfirmCommand.Result) result.getData()).getBody();
                    callback.handle(new DataManager.Call<DataManager.CheckPhoneConfirmListener>() {
                        @Override
                        public void deliver(DataManager.CheckPhoneConfirmListener listener) {
                            listener.onPhoneConfirmResult(token);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    callback.handle(new DataManager.Call<DataManager.CheckPhoneConfirmListener>() {
                        @Override
                        public void deliver(DataManager.CheckPhoneConfirmListener listener) {
                            listener.onPhoneConfirmError(error);
                        }
                    });
                }
            }
        };

        CheckPhoneConfirmCommand command = new CheckPhoneConfirmCommand(
                getApplication(), new DeleteAccountConfirmCommand.Params(context, code, deviceId));
        executeCommand(AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), command),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Maps a failed status to a RequestError, and the first match wins. Retry limit exceeded gives
     * timeout; ATTEMPTS_EXCEEDED gives attemptsExceeded; Integer data gives unableToComplete; the
     * response processor's error object gives its error and reason; anything else gives
     * unableToComplete. The status must not be null, since the third test calls getData().
     */
    private static RequestError toRequestError(CommandStatus<?> commandStatus) {
        if (commandStatus instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED) {
            return RequestErrorImpl.timeout();
        } else if (commandStatus instanceof MailCommandStatus.ATTEMPTS_EXCEEDED) {
            return RequestErrorImpl.attemptsExceeded();
        } else {
            if (commandStatus.getData() instanceof Integer) {
                // Integer data is not inspected, so any number maps to the same generic error.
                return RequestErrorImpl.unableToComplete();
            } else if (commandStatus.getData() instanceof TornadoResponseProcessor.ErrorForFlurry) {
                TornadoResponseProcessor.ErrorForFlurry errorForFlurry = (TornadoResponseProcessor.ErrorForFlurry) commandStatus
                        .getData();
                return RequestErrorImpl.create(errorForFlurry.error, errorForFlurry.reason);
            }
            return RequestErrorImpl.unableToComplete();
        }
    }

    /**
     * Reports true when the address is found or when the check is denied.
     */
    @Override
    public void checkEmailInAddressBook(String email,
            final DataManager.Callback<DataManager.CheckEmailInAddressBookListener> callback) {
        executeCommand(new CheckEmailInAddressBook(getApplication(), email), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                CheckEmailInAddressBook.Result checkResult = (CheckEmailInAddressBook.Result) ((CheckEmailInAddressBook) command)
                        .getResult();
                // A denied check is treated like a hit.
                final boolean result = checkResult.isFound() || checkResult.isDenied();
                callback.handle(new DataManager.Call<DataManager.CheckEmailInAddressBookListener>() {
                    @Override
                    public void deliver(DataManager.CheckEmailInAddressBookListener listener) {
                        listener.onEmailCheckResult(result);
                    }
                });
            }
        });
    }

    /**
     * Requests a phone change with ChangePhoneCommand carrying email and number; results go
     * through RequestCommandListener.
     */
    @Override
    public void changeAccountPhone(AccessCallBackHolder holder, String accountName, String email, String number,
            DataManager.Callback<DataManager.AccountActionListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        final RequestCommandListener commandListener = new RequestCommandListener(callback);
        ChangePhoneCommand changePhoneCommand = new ChangePhoneCommand(getApplication(),
                new ChangePhoneCommand.Params(context, email, number));
        Command command = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), changePhoneCommand);
        executeCommand(command, new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Confirms the new phone with ChangePhoneConfirmCommand, built with
     * DeleteAccountConfirmCommand.Params(context, newEmail, deviceId). OK delivers the result's
     * token; anything else delivers a RequestError.
     */
    @Override
    public void confirmNewPhone(AccessCallBackHolder holder, String accountName, String newEmail, String deviceId,
            final DataManager.Callback<DataManager.ConfirmNewPhoneListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);

        final OnCommandCompleted commandListener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final CommandStatus result = (CommandStatus) command.getResult();
                if (ServerCommandBase.statusOK(result)) {
                    // statusOK guards the cast to ChangePhoneConfirmCommand.Result.
                    final String token = ((ChangePhoneConfirmCommand.Result) result.getData()).getToken();
                    callback.handle(new DataManager.Call<DataManager.ConfirmNewPhoneListener>() {
                        @Override
                        public void deliver(DataManager.ConfirmNewPhoneListener listener) {
                            listener.onNewPhoneConfirmed(token);
                        }
                    });
                } else {
                    final RequestError error = toRequestError(result);
                    callback.handle(new DataManager.Call<DataManager.ConfirmNewPhoneListener>() {
                        @Override
                        public void deliver(DataManager.ConfirmNewPhoneListener listener) {
                            listener.onNewPhoneError(error);
                        }
                    });
                }
            }
        };

        ChangePhoneConfirmCommand command = new ChangePhoneConfirmCommand(
                getApplication(), new DeleteAccountConfirmCommand.Params(context, newEmail, deviceId));
        executeCommand(AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), command),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandListener));
    }

    /**
     * Confirms account deletion on the server. The anonymous subclass replaces response parsing
     * with an EmptyResult, so only the status matters. OK becomes onAccountDeleted and anything
     * else a RequestError; local data is not touched here.
     */
    @Override
    public void deleteAccount(AccessCallBackHolder holder, String accountName, String email, String deviceId,
            final DataManager.Callback<DataManager.DeleteAccountListener> callback) throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        DeleteAccountConfirmCommand serverCmd = new DeleteAccountConfirmCommand(getApplication(),
                new DeleteAccountConfirmCommand.Params(context, email, deviceId)) {
            @Override
            protected Object onPostExecuteRequest(NetworkCommand.Response resp)
                    throws NetworkCommand.PostExecuteException {
                // The response body is ignored.
                return toEmptyResult(resp);
            }

            protected EmptyResult toEmptyResult(NetworkCommand.Response resp) {
                return new EmptyResult();
            }
        };
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final CommandStatus commandStatus = (CommandStatus) command.getResult();
                if (commandStatus instanceof CommandStatus.OK) {
                    callback.handle(new DataManager.Call<DataManager.DeleteAccountListener>() {
                        @Override
                        public void deliver(DataManager.DeleteAccountListener listener) {
                            listener.onAccountDeleted();
                        }
                    });
                } else {
                    final RequestError error = toRequestError(commandStatus);
                    callback.handle(new DataManager.Call<DataManager.DeleteAccountListener>() {
                        @Override
                        public void deliver(DataManager.DeleteAccountListener listener) {
                            listener.onDeleteAccountError(error);
                        }
                    });
                }
            }
        };
        Command authorizedCommand = AuthorizedCommandImpl.create(getApplication(), MailboxContextUtil.getLogin(context),
                MailboxContextUtil.asFolderState(context), serverCmd);
        executeCommand(authorizedCommand,
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, commandCompleted));
    }

    /**
     * Sets the thread helper's state, server included.
     */
    @Override
    public boolean runHelperUpdate(String login, boolean enabled, HelpersRepository.UpdateOperationListener listener) {
        return updateThreadsHelper(login, enabled, listener, false);
    }

    /**
     * Same as runHelperUpdate, but the transaction is marked to skip the server.
     */
    @Override
    public boolean runHelperRemove(String login, boolean enabled,
            HelpersRepository.UpdateOperationListener listener) {
        return updateThreadsHelper(login, enabled, listener, true);
    }

    /**
     * Acts only when the stored thread setting for the login differs from enabled, and returns
     * whether an update was started. For example, enabled = true while threads are already on
     * returns false and changes nothing. enabled = false in that state builds a transaction for
     * the THREAD_HELPER index and passes listener to updateHelperWithCallback.
     */
    private boolean updateThreadsHelper(String login, boolean enabled, HelpersRepository.UpdateOperationListener listener,
            boolean needReset) {
        // Compared with the stored preference for this login, not with the server.
        if (ThreadPreferenceActivity.isThreadEnabledForLogin(getApplication(), login) != enabled) {
            BaseMailboxContext baseContext = new BaseMailboxContext(getProfileByLogin(login));
            HelperUpdateTransaction transaction = new HelperUpdateTransaction(HelperType.THREAD_HELPER.getIndex())
                    .setState(enabled);
            // needReset is true only when called from runHelperRemove.
            if (needReset) {
                transaction.markSkipServer();
            }
            HelpersRepositoryImpl.from(getApplication()).updateHelperWithCallback(baseContext, transaction, listener);
            return true;
        }
        return false;
    }

    /**
     * Deletes the login's mail items from the database, using the reference repo factory from
     * ReferenceTableStateKeeper.
     */
    @Override
    public void clearMailItems(String login) {
        ReferenceRepoFactory referenceRepoFactory = ReferenceTableStateKeeper.getInstance(getApplication()).getRepoFactory();
        executeCommand(new ClearMailItemsDbCommand(getApplication(), login, referenceRepoFactory));
    }

    /**
     * Turns meta threads on or off on the server for the account. On OK, an offline sync of that
     * account starts before the callback hears success; other results call
     * onMetaThreadsOptionFailed. The completion reads the captured command, which is the same
     * object as cmd.
     */
    @Override
    public void setMetaThreadsOption(final boolean showMetaThreads, final String currentAccountName,
            final DataManager.MetaThreadsOptionChangeListener callback) {
        final EnableMetaThreadsOnServerCommand command = new EnableMetaThreadsOnServerCommand(getApplication(),
                new BaseMailboxContext(getProfileByLogin(currentAccountName)), showMetaThreads);
        OnCommandCompleted commandCompleted = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command cmd) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    // The offline sync starts before the callback is told.
                    DefaultDataManagerImpl.this.startOfflineSync(currentAccountName, new Bundle());
                    callback.onMetaThreadsOptionChanged(showMetaThreads);
                } else {
                    callback.onMetaThreadsOptionFailed();
                }
            }
        };
        executeCommand(command, commandCompleted);
    }

    /**
     * Resets the settings sync's run count before syncing the current profile.
     */
    @Override
    public void syncAll() {
        AppSettingsSync appSettingsSync = AppSettingsSync.from(getApplication());
        appSettingsSync.resetRunsCount();
        appSettingsSync.syncAccount(getMailboxContext().getProfile());
    }

    /**
     * Sends the privacy-policy acceptance. Only on OK is
     * is_synced_account_acceptance_privacy_agreement set to true on the system account; failures
     * are silent.
     */
    @Override
    public void setContextEnabled(final MailboxContext context, boolean accept) {
        executeCommand(new UserEditCommandFactory(getApplication(), context).createPrivacyPolicyCommand(accept),
                new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (command.getResult() instanceof CommandStatus.OK) {
                    Account account = new Account(context.getProfile().getLogin(), "com.my.mail");
                    Authenticator.getAccountManagerWrapper(getApplication())
                            .setUserData(account, "is_synced_account_acceptance_privacy_agreement", Boolean.toString(true));
                }
            }
        });
    }

    @Override
    public boolean isLoginValid(String login) {
        return checkPrivacyAgreementAccepted(getApplication(), login);
    }

    /**
     * Sets is_synced_account_acceptance_privacy_agreement to false on every profile's system
     * account; setContextEnabled sets the same flag to true.
     */
    @Override
    public void resetState() {
        AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(getApplication());
        for (MailboxProfile profile : getProfiles()) {
            Account account = new Account(profile.getLogin(), "com.my.mail");
            wrapper.setUserData(account, "is_synced_account_acceptance_privacy_agreement", Boolean.toString(false));
        }
    }

    /**
     * Stores the date's epoch milliseconds under privacy_policy_acceptance_date.
     */
    @Override
    public void setLastSyncDate(Date date) {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .edit()
                .putLong("privacy_policy_acceptance_date", date.getTime())
                .apply();
    }

    @Override
    @androidx.annotation.Nullable
    public Date getLastAuthDate() {
        return getPrivacyPolicyDate(getApplication());
    }

    /**
     * Writes was_shown_receive_newslatters_checkbox, the key that isSyncRunning reads.
     */
    @Override
    public void setSyncEnabled(boolean wasShown) {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .edit()
                .putBoolean("was_shown_receive_newslatters_checkbox", wasShown)
                .apply();
    }

    /**
     * Reads the key that setSyncEnabled writes; false when it was never written.
     */
    @Override
    public boolean isSyncRunning() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean("was_shown_receive_newslatters_checkbox", false);
    }

    /**
     * Writes is_accept_receive_newslatters, the key that isOfflineMode reads.
     */
    @Override
    public void setAutoSync(boolean isAccept) {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .edit()
                .putBoolean("is_accept_receive_newslatters", isAccept)
                .apply();
    }

    /**
     * Reads the key that setAutoSync writes; false when it was never written.
     */
    @Override
    public boolean isOfflineMode() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication())
                .getBoolean("is_accept_receive_newslatters", false);
    }

    /**
     * Reads accept_receive_newsletter from the system account. Boolean.parseBoolean gives false
     * for a null value, so an account where it was never set reads false.
     */
    @Override
    public boolean isLoginRegistered(String login) {
        Account account = new Account(login, "com.my.mail");
        String isAccepted = Authenticator.getAccountManagerWrapper(getApplication())
                .getUserData(account, "accept_receive_newsletter");
        return Boolean.parseBoolean(isAccepted);
    }

    /**
     * Writes the value that isLoginRegistered reads.
     */
    @Override
    public void setNotificationsEnabled(String login, boolean isAccepted) {
        Account account = new Account(login, "com.my.mail");
        Authenticator.getAccountManagerWrapper(getApplication())
                .setUserData(account, "accept_receive_newsletter", Boolean.toString(isAccepted));
    }

    /**
     * Reads was_selected_receive_newsletters, which setAccountEnabled writes; a missing value
     * parses as false.
     */
    @Override
    public boolean isAccountBlocked(String login) {
        Account account = new Account(login, "com.my.mail");
        String isShowed = Authenticator.getAccountManagerWrapper(getApplication())
                .getUserData(account, "was_selected_receive_newsletters");
        return Boolean.parseBoolean(isShowed);
    }

    /**
     * True when the account manager reports the profile valid and the login has ACCOUNT_SETTINGS;
     * isProfileSynced differs only by checking PERSONAL_DATA.
     */
    @Override
    public boolean isProfileValid(MailboxProfile mailboxProfile) {
        // && short-circuits, so the feature check is skipped when the account manager reports the
        // profile invalid.
        return mailboxProfile.isValid(Authenticator.getAccountManagerWrapper(getApplication()))
                && checkFeatureForLogin(mailboxProfile.getLogin(), MailFeature.ACCOUNT_SETTINGS);
    }

    @Override
    public boolean isProfileSynced(MailboxProfile mailboxProfile) {
        return mailboxProfile.isValid(Authenticator.getAccountManagerWrapper(getApplication()))
                && checkFeatureForLogin(mailboxProfile.getLogin(), MailFeature.PERSONAL_DATA);
    }

    /**
     * Writes the value that isAccountBlocked reads.
     */
    @Override
    public void setAccountEnabled(String login, boolean isShowed) {
        Account account = new Account(login, "com.my.mail");
        Authenticator.getAccountManagerWrapper(getApplication())
                .setUserData(account, "was_selected_receive_newsletters", Boolean.toString(isShowed));
    }

    /**
     * Reads was_login, which markWasLoggedIn sets and setCurrentProfile triggers the first time a
     * profile becomes current.
     */
    @Override
    public boolean hasActiveSession() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("was_login", false);
    }

    @Override
    public void markWasLoggedIn() {
        PreferenceManager.getDefaultSharedPreferences(getApplication()).edit().putBoolean("was_login", true).apply();
    }

    /**
     * Loads stored send params by message id. The payload cast happens in the completion, and a
     * null payload becomes onPersistParamsFailed.
     */
    @Override
    public void getSendMessageParams(final long messageId,
            final DataManager.Callback<DataManager.GetSendMessagePersistParamListener> callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final SendMessagePersistParamsImpl param = (SendMessagePersistParamsImpl) ((AsyncDbHandler.CommonResponse) ((SelectSendMessagePersistParamsById) command)
                        .getResult()).getPayload();
                if (param != null) {
                    callback.handle(new DataManager.Call<DataManager.GetSendMessagePersistParamListener>() {
                        @Override
                        public void deliver(DataManager.GetSendMessagePersistParamListener listener) {
                            listener.onPersistParamsLoaded(param);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetSendMessagePersistParamListener>() {
                        @Override
                        public void deliver(DataManager.GetSendMessagePersistParamListener listener) {
                            listener.onPersistParamsFailed();
                        }
                    });
                }
            }
        };
        executeCommand(new SelectSendMessagePersistParamsById(getApplication(), messageId), listener);
    }

    /**
     * Adapts the database command's future so callers receive a list of params instead of the raw
     * database response.
     */
    @Override
    public ObservableFuture<List<SendMessagePersistParamsImpl>> getPendingMessages() {
        return new DbResultTransfromObservableFuture<>(
                executeCommand(new SelectOutdatedSendingMessagesForNotification(getApplication())));
    }

    /**
     * Listener sets are plain HashSets without synchronization; registering the same listener
     * twice keeps one entry.
     */
    @Override
    public void addAccountsChangeListener(DataManager.AccountsChangeListener accountsChangeListener) {
        accountsListeners.add(accountsChangeListener);
    }

    @Override
    public void removeAccountsChangeListener(DataManager.AccountsChangeListener accountsChangeListener) {
        accountsListeners.remove(accountsChangeListener);
    }

    @Override
    public void addFolderNotExistsListener(DataManager.OnFolderNotExistsListener onFolderNotExistsListener) {
        folderNotExistsListeners.add(onFolderNotExistsListener);
    }

    @Override
    public void removeFolderNotExistsListener(DataManager.OnFolderNotExistsListener onFolderNotExistsListener) {
        folderNotExistsListeners.remove(onFolderNotExistsListener);
    }

    /**
     * The folder id is reset to 0 before listeners are told, so they already see folder 0.
     */
    @Override
    public void handleFolderNotExists() {
        setFolderId(0L);
        notifyFolderNotExists();
    }

    private void notifyFolderNotExists() {
        for (DataManager.OnFolderNotExistsListener listener : folderNotExistsListeners) {
            listener.onFolderNotExists();
        }
    }

    /**
     * Tells every account listener onAccountAdded, including when an existing profile becomes
     * current again.
     */
    private void notifyAccountChanged(@NonNull MailboxProfile profile) {
        for (DataManager.AccountsChangeListener listener : accountsListeners) {
            listener.onAccountAdded(profile);
        }
    }

    /**
     * Tells every account listener onAccountRemoved; addLogoutListener calls it before the logout
     * starts.
     */
    private void notifyAccountLoggingOut(@NonNull MailboxProfile profile) {
        for (DataManager.AccountsChangeListener listener : accountsListeners) {
            listener.onAccountRemoved(profile);
        }
    }

    @Override
    public AccountManagerPinStorage getPinStorage() {
        return pinStorage;
    }

    /**
     * Sets personal-data processing for the named account via UserEditCmd; results map to
     * onPersonalDataSet or onPersonalDataFailed.
     */
    @Override
    public void setNewslettersAgreement(AccessCallBackHolder holder, String accountName, boolean personalData,
            final DataManager.Callback<DataManager.SetPersonalDataProcessingListener> callback)
            throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        // The value is the deny flag, which the server keeps as mail_check_disabled: the check is on
        // while the processing is allowed.
        UserEditCommand command = new UserEditCommandFactory(getApplication(), context)
                .createMailCheckCommand(!personalData);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.SetPersonalDataProcessingListener>() {
                        @Override
                        public void deliver(DataManager.SetPersonalDataProcessingListener listener) {
                            listener.onPersonalDataSet();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.SetPersonalDataProcessingListener>() {
                        @Override
                        public void deliver(DataManager.SetPersonalDataProcessingListener listener) {
                            listener.onPersonalDataFailed();
                        }
                    });
                }
            }
        };
        executeCommand(new UserEditCmd(getApplication(), context, command),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Sends the newsletter agreement for the named account; results map to onNewslettersAgreed or
     * onNewslettersAgreeFailed.
     */
    @Override
    public void agreeReceiveNewsletters(AccessCallBackHolder holder, String accountName, boolean agree,
            final DataManager.Callback<DataManager.AgreeReceiveNewslettersListener> callback)
            throws AccessibilityException {
        final MailboxContext context = createCheckedContext(accountName);
        UserEditCommand command = new UserEditCommandFactory(getApplication(), context).createReceiveNewslettersCommand(agree);
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    callback.handle(new DataManager.Call<DataManager.AgreeReceiveNewslettersListener>() {
                        @Override
                        public void deliver(DataManager.AgreeReceiveNewslettersListener listener) {
                            listener.onNewslettersAgreed();
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.AgreeReceiveNewslettersListener>() {
                        @Override
                        public void deliver(DataManager.AgreeReceiveNewslettersListener listener) {
                            listener.onNewslettersAgreeFailed();
                        }
                    });
                }
            }
        };
        executeCommand(new UserEditCmd(getApplication(), context, command),
                new OnAuthCommandCompletedWithListener(holder, context.getProfile(), this, listener));
    }

    /**
     * Finds unique senders among the given messages of the current account and folder;
     * GetUniqueSendersByIdsDbCmdListener turns them into distinct display names. No access check
     * runs before the command.
     */
    @Override
    public void loadSenderNames(AccessCallBackHolder holder, List<String> messageIds, List<String> messageFolders,
            DataManager.Callback<DataManager.SenderNamesLoadListener> callback) {
        MailboxContext context = getMailboxContext();
        String login = context.getProfile().getLogin();
        long folderId = context.getFolderId();

        GetUniqueSendersByIdsDbCmd command = new GetUniqueSendersByIdsDbCmd(getApplication(),
                new GetUniqueSendersByIdsDbCmd.Params(login, folderId, messageIds, messageFolders));
        OnAuthCommandCompletedWithListener authListener = createAuthListener(holder,
                new GetUniqueSendersByIdsDbCmdListener(callback), getMailboxContext());
        executeCommand(command, authListener);
    }

    /**
     * Counts messages with CountAllMessagesCommandGroup; CountAllMessagesCommandGroupListener
     * turns the result into two counts or a failure.
     */
    @Override
    public void loadMessagesCount(AccessCallBackHolder holder, List<String> messageIds, List<String> messageFolders,
            boolean shouldDeleteFromSearch, DataManager.Callback<DataManager.MessagesCountLoadListener> callback)
            throws AccessibilityException {
        CountAllMessagesCommandGroup commandGroup = new CountAllMessagesCommandGroup(getApplication(),
                getMailboxContext(), messageIds, messageFolders, shouldDeleteFromSearch);
        OnAuthCommandCompletedWithListener listener = createAuthListener(holder,
                new CountAllMessagesCommandGroupListener(callback), getMailboxContext());
        executeCommand(commandGroup, listener);
    }

    /**
     * Removes spam messages. RemoveSpamObserver then requests a forced offline sync or shows an
     * error message.
     */
    @Override
    public void applyContactFilter(List<String> messageIds, List<String> messageFolders, boolean shouldDeleteFromSearch) {
        executeCommand(new RemoveSpamMessagesCommand(getApplication(), getMailboxContext(), messageIds, messageFolders,
                shouldDeleteFromSearch), new RemoveSpamObserver(getApplication()));
    }

    @Override
    @Nullable
    public MailboxProfile findProfileByLogin(@NotNull String accountName) {
        // Each call runs the accounts query through getActiveProfiles; the first profile with an
        // equal login wins.
        for (MailboxProfile account : getActiveProfiles()) {
            if (accountName.equals(account.getLogin())) {
                return account;
            }
        }
        return null;
    }

    /**
     * Loads the accounts held in the mail cache by running the command's execute on the account
     * DAO directly. A response carrying an exception, or a thrown SQLException or
     * RuntimeException, yields an empty list, so callers cannot tell a failure from having no
     * accounts.
     */
    @Override
    public List<MailboxProfile> getActiveProfiles() {
        LoadAccountsInMailCacheCmd getAllAccountsNames = new LoadAccountsInMailCacheCmd(getApplication());
        try {
            // Queried in place: database commands call this on the database thread, which would
            // wait for itself if the query were queued there.
            AsyncDbHandler.CommonResponse<MailboxProfile, String> response = getAllAccountsNames
                    .execute(MailContentProvider.getAccountDao(getApplication()));
            // A response carrying an exception is treated like a thrown error.
            if (!response.hasException()) {
                return response.getItems();
            }
        } catch (java.sql.SQLException | RuntimeException e) {
            // As when the query ran as a command: any failure is logged and no profile is returned.
            log.e(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds a context for the named account, not the current one, and checks authorization, PIN
     * and data-manager state for it; a failing check throws before the context is returned.
     */
    private MailboxContext createCheckedContext(String accountProfileName) throws AccessibilityException {
        BaseMailboxContext context = new BaseMailboxContext(getProfileByLogin(accountProfileName));
        new MailboxAccessChecker(getApplication(), context, this).checkAuth().checkPin().checkDataManager();
        return context;
    }

    /**
     * Loads system properties as a string. A non-OK result delivers nothing, so the callback is
     * not called.
     */
    @Override
    public void loadSystemProperties(final DataManager.Callback<DataManager.GetSystemPropertiesListener> callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {

            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    final String systemProperties = (String) ((CommandStatus) command.getResult()).getData();
                    callback.handle(new DataManager.Call<DataManager.GetSystemPropertiesListener>() {
                        @Override
                        public void deliver(DataManager.GetSystemPropertiesListener listener) {
                            listener.onSystemPropertyLoaded(systemProperties);
                        }

                    });
                }
            }
        };

        executeCommand(new GetSystemPropertiesCmd(getApplication()), listener);
    }

    /**
     * Loads a thread's representations for the account from the database; a failed result becomes
     * onRepresentationsFailed.
     */
    @Override
    public void loadThreadRepresentations(String threadId, String accountName,
            final DataManager.Callback<DataManager.LoadThreadRepresentationsListener> callback) {
        LoadThreadRepresentationsCmd.Params params = new LoadThreadRepresentationsCmd.Params(threadId, accountName);
        executeCommand(new LoadThreadRepresentationsCmd(getApplication(), params), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final List groupList = ((AsyncDbHandler.CommonResponse) command.getResult()).getItems();
                    callback.handle(new DataManager.Call<DataManager.LoadThreadRepresentationsListener>() {
                        @Override
                        public void deliver(DataManager.LoadThreadRepresentationsListener listener) {
                            listener.onRepresentationsLoaded(groupList);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.LoadThreadRepresentationsListener>() {
                        @Override
                        public void deliver(DataManager.LoadThreadRepresentationsListener listener) {
                            listener.onRepresentationsFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests an offline sync with no sync-type or folder extras; startOfflineSync adds force and
     * expedited.
     */
    public void requestOfflineSync(String login) {
        startOfflineSync(login, new Bundle());
    }

    /**
     * Chooses the sync type and folder before starting. With the common mail list enabled in
     * configuration, the type is sync_type_common_mail. Otherwise, with threads enabled and a
     * thread-capable current folder, it is sync_type_threads; failing both, it is
     * sync_type_messages. The caller's bundle is changed in place.
     */
    public void requestSyncOfflineData(String login, Bundle requestParams) {
        log.d("requestSyncOfflineData login=" + login);
        long requestFolderId = getCurrentFolderId();
        // Nested conditional: the common-list flag takes precedence over the thread settings.
        String syncType = isCommonMailSyncEnabled()
                ? "sync_type_common_mail"
                : (BaseSettingsActivity.isThreadsEnabled(getApplication()) && MailBoxFolder.isThreadEnabled(requestFolderId))
                ? "sync_type_threads"
                : "sync_type_messages";
        // The folder is the current folder even when login names another account.
        requestParams.putString("sync_type_extra", syncType);
        requestParams.putLong("sync_folder_extra", requestFolderId);
        startOfflineSync(login, requestParams);
    }

    private boolean isCommonMailSyncEnabled() {
        return ConfigurationRepository.from(getApplication()).getConfiguration().isCommonMailListEnabled();
    }

    /**
     * Adds force and expedited to the given bundle, changing it, and requests a sync of the
     * offline authority for the login's system account.
     */
    private void startOfflineSync(String login, Bundle requestParams) {
        Account account = new Account(login, "com.my.mail");
        requestParams.putBoolean("force", true);
        requestParams.putBoolean("expedited", true);
        requestSync(account, "com.my.mailbox.offline", requestParams);
    }

    @Override
    public AdsManager getAdsManager() {
        return adsManager;
    }

    @Override
    public ThreadManager getThreadManager() {
        return threadManager;
    }

    @Override
    public MailManager getMailManager() {
        return mailManager;
    }

    /**
     * Builds a credential for the login with no password. Once a client connects, the credential
     * is saved and auto sign-in is disabled through the Credentials API; the outcome is only
     * logged by SmartLockLogoutConnectionCallback.
     */
    private void disableSmartLockAutoSignIn(MailboxContext context) {
        String login = context.getProfile().getLogin();
        Credential credential = new Credential.Builder(login)
                .setPassword(null)
                .build();
        final SmartLockLogoutConnectionCallback callback = new SmartLockLogoutConnectionCallback();
        GoogleApiClient apiClient = new GoogleApiClient.Builder(getApplication())
                .addConnectionCallbacks(callback)
                .addOnConnectionFailedListener(callback)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        // Set before connect() so that onConnected finds them; the callback reads both fields
        // there.
        callback.apiClient = apiClient;
        callback.credential = credential;
        // connect() returns at once; the work continues in the callback's onConnected.
        apiClient.connect();
    }

    @Override
    public UndoController getUndoController() {
        return undoController;
    }

    /**
     * Holds a SyncLockTask until the task's sync future completes or fails. Release runs on the
     * main thread in both cases, and errors are then passed on to the base observer.
     */
    @Override
    public <T> void runWithSyncLock(DataManager.LockSyncUntil<T> task) {
        final SyncLockTask syncLock = new SyncLockTask();
        // The lock is taken by executing the task; it is released only through the observer below.
        executeCommand(syncLock);
        task.getSyncFuture().observe(Schedulers.mainThread(), new CompleteObserver<T>() {
            @Override
            public void onComplete() {
                // Released on the main thread, where the observer runs.
                syncLock.release();
            }

            @Override
            public void onError(Exception e) {
                syncLock.release();
                super.onError(e);
            }
        });
    }

    @Override
    public void saveWebViewImage(String url, String prefix, String suffix,
            final DataManager.Callback<DataManager.SaveWebViewImageListener> callback) {
        // The builder receives url and then setUrl(prefix); suffix goes to
        // SaveWebViewImageCmd.Params.
        LoadImageCommand.Params loadParams = new LoadImageCommand.Params.Builder(url)
                .setUrl(prefix).build(getApplication());
        SaveWebViewImageCmd.Params params = new SaveWebViewImageCmd.Params(loadParams, suffix);
        executeCommand(new SaveWebViewImageCmd(getApplication(), params), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // An OK result carries the saved File.
                if (ServerCommandBase.statusOK(command.getResult())) {
                    final File result = (File) ((CommandStatus) command.getResult()).getData();
                    callback.handle(new DataManager.Call<DataManager.SaveWebViewImageListener>() {
                        @Override
                        public void deliver(DataManager.SaveWebViewImageListener listener) {
                            listener.onImageSaved(result);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.SaveWebViewImageListener>() {
                        @Override
                        public void deliver(DataManager.SaveWebViewImageListener listener) {
                            listener.onImageSaveFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads smart replies for a message. The listener always receives onSmartRepliesLoaded, with
     * an empty list for any non-OK result; the completion is not auth-wrapped.
     */
    @Override
    public void loadSmartReplies(String mailMessageId, final DataManager.Callback<DataManager.SmartReplyListener> callback) {
        executeCommand(new LoadSmartReplyCmd(getApplication(), getMailboxContext(), mailMessageId), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // Any non-OK result, cancellation included, becomes an empty list.
                final List replies = result instanceof CommandStatus.OK
                        ? (List) ((CommandStatus.OK) result).getData()
                        : new ArrayList<>();
                callback.handle(new DataManager.Call<DataManager.SmartReplyListener>() {
                    @Override
                    public void deliver(DataManager.SmartReplyListener listener) {
                        listener.onSmartRepliesLoaded(replies);
                    }
                });
            }
        });
    }

    /**
     * Resolves taxi plate info from the meta's readable address and locale plus the sender and
     * items. The command's result is cast to Result inside deliver and passed on whatever the
     * status.
     */
    @Override
    public void loadTaxiAddresses(LinkedHashMap<String, Boolean> taxiMetaItems, String from, MetaTaxi taxiMeta,
            final DataManager.Callback<DataManager.TaxiAddressesListener> callback) {
        executeCommand(new ResolveTaxiPlateInfoCmd(getMailboxContext(), from, getApplication(),
                taxiMeta.getReadableAddress(), taxiMeta.getLocale(), taxiMetaItems), new OnCommandCompleted() {
            @Override
            public void onCompleted(final Command command) {
                callback.handle(new DataManager.Call<DataManager.TaxiAddressesListener>() {
                    @Override
                    public void deliver(DataManager.TaxiAddressesListener listener) {
                        listener.onTaxiAddressesLoaded((Result) ((ResolveTaxiPlateInfoCmd) command).getResult());
                    }
                });
            }
        });
    }

    /**
     * Queues a folder-move sync action for the folder with 500002 as the second argument; the
     * callback gets onCompleted whatever the outcome.
     */
    @Override
    public void clearFolder(MailBoxFolder folder, final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(SyncActionType.CHANGE_MAIL_FOLDER_MOVE.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(),
                        UpdateFolderMoveParams.createFromMailBoxFolders(Collections.singletonList(folder), 500002L)),
                new OnCommandCompleted() {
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

    /**
     * Queues a mark sync action with MarkOperation.UNREAD_UNSET for the folder; the callback gets
     * onCompleted whatever the outcome.
     */
    @Override
    public void refreshFolder(MailBoxFolder markedFolder, final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(SyncActionType.CHANGE_MAIL_FOLDER_MARK.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(),
                        UpdateFolderMarkParams.fromFolders(Collections.singletonList(markedFolder), MarkOperation.UNREAD_UNSET)),
                new OnCommandCompleted() {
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

    /**
     * Prepares a message body with the palette's scripts and styles. Without script assets, the
     * body is built and delivered at once on the calling thread. Otherwise the assets are loaded
     * first and their contents appended after the prepared scripts, and then the same Call is
     * delivered.
     */
    @Override
    public void appendScriptsToMailBody(@NotNull MailPalette palette, @NonNull final String body,
            @NonNull final DataManager.Callback<DataManager.AppendScriptsToMailBodyListener> listener) {
        final List<String> scripts = new ArrayList<>(MessageRenderJsBridge.getPreparedScripts(palette));
        final List<String> styles = new ArrayList<>(MessageRenderJsBridge.getPreparedStyles(palette));
        // The Call reads scripts only in deliver, so assets added to the list after the Call is
        // built are included.
        final DataManager.Call<DataManager.AppendScriptsToMailBodyListener> prepareMessageBodyCall = new DataManager.Call<DataManager.AppendScriptsToMailBodyListener>() {
            @Override
            public void deliver(DataManager.AppendScriptsToMailBodyListener bodyListener) {
                // Scripts are inserted first, then styles, each right after </head>. Each
                // insertion pushes the earlier ones back, so with scripts [a, b] and styles [s],
                // the text after </head> becomes
                // <style>s</style><script>b</script><script>a</script>.
                bodyListener.onScriptsAppended(insertStyles(insertScripts(body, scripts), styles).toString());
            }
        };

        List<String> assetsPaths = MessageRenderJsBridge.getAssetsNamesWithScripts();
        // With an empty assets list, the body is built and delivered on the calling thread without
        // running a command.
        if (assetsPaths.isEmpty()) {
            listener.handle(prepareMessageBodyCall);
            return;
        }

        executeCommand(new LoadStringAssetsCommand(getApplication(), assetsPaths), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // The raw result is cast to a list of strings. The assets land after the prepared
                // scripts in the list, and so closer to </head> after insertion.
                scripts.addAll((List<String>) command.getResult());
                listener.handle(prepareMessageBodyCall);
            }
        });
    }

    /**
     * Copies the body into a new builder and inserts each script after the first </head>. indexOf
     * is repeated for each script; a body without </head> is returned unchanged.
     */
    private StringBuilder insertScripts(@NonNull String bodyBadge, @NonNull List<String> scripts) {
        StringBuilder body = new StringBuilder(bodyBadge);
        for (String script : scripts) {
            int headClosing = body.indexOf("</head>");
            // -1 means there is no </head>, and that script is skipped.
            if (headClosing != -1) {
                String scriptTag = "<script type=\"text/javascript\">" + script + "</script>";
                // The tag goes right after </head>, outside the head element.
                body.insert(headClosing + "</head>".length(), scriptTag);
            }
        }
        return body;
    }

    /**
     * Changes and returns the builder passed in; each style goes right after the first </head>, or
     * nowhere when there is none.
     */
    private StringBuilder insertStyles(@NonNull StringBuilder body, @NonNull List<String> styles) {
        for (String style : styles) {
            int headClosing = body.indexOf("</head>");
            if (headClosing != -1) {
                String styleTag = "<style>" + style + "</style>";
                body.insert(headClosing + "</head>".length(), styleTag);
            }
        }
        return body;
    }

    /**
     * Loads the named assets as strings; the raw list is delivered whatever the status.
     */
    @Override
    public void loadAssets(@NonNull List<String> paths,
            @NonNull final DataManager.Callback<DataManager.LoadAssetsListener> callback) {
        executeCommand(new LoadStringAssetsCommand(getApplication(), paths), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final List assetsContent = (List) command.getResult();
                callback.handle(new DataManager.Call<DataManager.LoadAssetsListener>() {
                    @Override
                    public void deliver(DataManager.LoadAssetsListener listener) {
                        listener.onAssetsLoaded(assetsContent);
                    }
                });
            }
        });
    }

    /**
     * Reads the stored ads parameters. A null result, or a response without an item, delivers null
     * rather than a failure.
     */
    @Override
    public void loadAdsParameters(final DataManager.Callback<DataManager.GetAdsParametersListener> callback) {
        executeCommand(new GetAdsParametersCommand(getApplication()), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // A null result delivers null; a non-null result is cast to CommonResponse and its
                // item is used.
                final AdvertisingParameters resultData = result != null
                        ? (AdvertisingParameters) ((AsyncDbHandler.CommonResponse) result).getItem()
                        : null;
                callback.handle(new DataManager.Call<DataManager.GetAdsParametersListener>() {
                    @Override
                    public void deliver(DataManager.GetAdsParametersListener listener) {
                        listener.onAdsParametersLoaded(resultData);
                    }
                });
            }
        });
    }

    /**
     * Selects the money attachments of one message content id; failure becomes
     * onAttachMoneyFailed.
     */
    @Override
    public void selectAttachMoney(int messageContentId,
            final DataManager.Callback<DataManager.SelectAttachMoneyListener> callback) {
        executeCommand(new SelectAttachMoneyByMessageContent(getApplication(), messageContentId), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final List result = ((AsyncDbHandler.CommonResponse) command.getResult()).getItems();
                    callback.handle(new DataManager.Call<DataManager.SelectAttachMoneyListener>() {
                        @Override
                        public void deliver(DataManager.SelectAttachMoneyListener listener) {
                            listener.onAttachMoneySelected(result);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.SelectAttachMoneyListener>() {
                        @Override
                        public void deliver(DataManager.SelectAttachMoneyListener listener) {
                            listener.onAttachMoneyFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a zip of debug data named debug_information_ plus the current time in
     * yyyy_MM_dd_HH_mm_ss, formatted with Locale.US so the digits are ASCII. Success needs a
     * non-cancelled command with an OK status holding the File; the method returns
     * executeCommand's handle.
     */
    @Override
    public Cancelable makeDebugData(final DataManager.Callback<DataManager.MakeDebugDataListener> callback) {
        String zipName = "debug_information_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date())
                + ".zip";
        return executeCommand(new MakeDebugDataZipArchiveCmd(getApplication(), zipName), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // Cancellation is checked first, so a cancelled build is a failure even with an OK
                // status.
                if (!command.isCancelled() && command.getResult() instanceof CommandStatus.OK) {
                    final File resultFile = (File) ((CommandStatus) command.getResult()).getData();
                    callback.handle(new DataManager.Call<DataManager.MakeDebugDataListener>() {
                        @Override
                        public void deliver(DataManager.MakeDebugDataListener listener) {
                            listener.onDebugDataMade(resultFile);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.MakeDebugDataListener>() {
                        @Override
                        public void deliver(DataManager.MakeDebugDataListener listener) {
                            listener.onDebugDataFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads one filter by id and login inside a DatabaseCommandGroup.
     */
    @Override
    public void getFilter(String filterId, String login, final DataManager.Callback<DataManager.GetFilterListener> callback) {
        AccountAndIDParams params = new AccountAndIDParams<>(filterId, login);
        executeCommand(DatabaseCommandGroup.createGroup(new GetFilterCommand(getApplication(), params)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // Success needs the group's getLastCommandClass to be GetFilterCommand, alongside
                // a successful database result.
                if (command instanceof DatabaseCommandGroup
                        && ((DatabaseCommandGroup) command).getLastCommandClass().equals(GetFilterCommand.class)
                        && DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final Filter filter = (Filter) ((AsyncDbHandler.CommonResponse) command.getResult()).getItem();
                    callback.handle(new DataManager.Call<DataManager.GetFilterListener>() {
                        @Override
                        public void deliver(DataManager.GetFilterListener listener) {
                            listener.onFilterLoaded(filter);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetFilterListener>() {
                        @Override
                        public void deliver(DataManager.GetFilterListener listener) {
                            listener.onFilterFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads filters for the login; unlike getFilter and loadFolders, the group's last command
     * class is not checked.
     */
    @Override
    public void loadFilters(String serverLogin, final DataManager.Callback<DataManager.GetFiltersListener> callback) {
        executeCommand(DatabaseCommandGroup.createGroup(new GetFiltersCommand(getApplication(), serverLogin)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final List filters = ((AsyncDbHandler.CommonResponse) command.getResult()).getItems();
                    callback.handle(new DataManager.Call<DataManager.GetFiltersListener>() {
                        @Override
                        public void deliver(DataManager.GetFiltersListener listener) {
                            listener.onFiltersLoaded(filters);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.GetFiltersListener>() {
                        @Override
                        public void deliver(DataManager.GetFiltersListener listener) {
                            listener.onFiltersFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the login's folders ordered by the index column; success needs the group's last
     * command class to be LoadFolderOrdered.
     */
    @Override
    public void loadFolders(String login, final DataManager.Callback<DataManager.LoadFoldersListener> callback) {
        executeCommand(DatabaseCommandGroup.createGroup(new LoadFolderOrdered(getApplication(), login, "index")),
                new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (command instanceof DatabaseCommandGroup
                        && ((DatabaseCommandGroup) command).getLastCommandClass().equals(LoadFolderOrdered.class)
                        && DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final List folders = ((AsyncDbHandler.CommonResponse) command.getResult()).getItems();
                    callback.handle(new DataManager.Call<DataManager.LoadFoldersListener>() {
                        @Override
                        public void deliver(DataManager.LoadFoldersListener listener) {
                            listener.onFoldersLoaded(folders);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.LoadFoldersListener>() {
                        @Override
                        public void deliver(DataManager.LoadFoldersListener listener) {
                            listener.onFoldersFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Moves file into dir, passing the file name, its parent's absolute path and the target; an OK
     * status carries the moved File.
     */
    @Override
    public void moveAttach(File file, File dir, final DataManager.Callback<DataManager.MoveAttachListener> callback) {
        MoveAttachCommand.Params params = new MoveAttachCommand.Params(file.getName(),
                file.getParentFile().getAbsolutePath(), dir);
        MoveAttachCommand cmd = new MoveAttachCommand(getApplication(), params);
        executeCommand(new MoveAttachCommandDependentStatusCmd(cmd), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                CommandStatus result = (CommandStatus) command.getResult();
                // statusOK guards the cast of the data to File.
                if (ServerCommandBase.statusOK(result)) {
                    final File movedFile = (File) result.getData();
                    callback.handle(new DataManager.Call<DataManager.MoveAttachListener>() {
                        @Override
                        public void deliver(DataManager.MoveAttachListener listener) {
                            listener.onMoveCompleted(movedFile);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.MoveAttachListener>() {
                        @Override
                        public void deliver(DataManager.MoveAttachListener listener) {
                            listener.onMoveFailed();
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes the money attachments for a message and group on the current context, with no
     * completion.
     */
    @Override
    public void refreshMoneyAttaches(String mailMessageId, String groupId) {
        executeCommand(new RefreshMoneyAttachesCmd(getApplication(), getMailboxContext(), mailMessageId, groupId));
    }

    /**
     * Deletes the single file in the background; the outcome is not reported.
     */
    @Override
    public void removeFile(File file) {
        executeCommand(new DeleteFilesCommand(Collections.singletonList(file)));
    }

    /**
     * Queues ScheduleLocalPushPollingCmd with the current configuration.
     */
    @Override
    public void refreshProfiles() {
        Configuration configuration = Locator.from(getApplication()).locate(ConfigurationRepository.class)
                .getConfiguration();
        executeCommand(new ScheduleLocalPushPollingCmd(getApplication(), configuration));
    }

    /**
     * Marks the banner invisible locally; the callback gets onCompleted whatever the outcome.
     */
    @Override
    public void reportBannerEvent(AdvertisingBanner banner,
            final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(new MarkBannersInvisibleCmd(getApplication(), banner), new OnCommandCompleted() {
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

    /**
     * Stores the URLs with the action type through InsertAdvertisingUrlCommand; the callback gets
     * onCompleted whatever the outcome.
     */
    @Override
    public void sendAdsStatistic(AdsStatistic.ActionType actionType, Collection<AdvertisingUrl> urls,
            final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(InsertAdvertisingUrlCommand.create(getApplication(), urls, actionType), new OnCommandCompleted() {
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

    /**
     * Updates the thumbnails in the range and delivers the command's raw list.
     */
    @Override
    public void updateThumbnails(ThumbnailsRange range,
            final DataManager.Callback<DataManager.UpdateThumbnailsListener> callback) {
        executeCommand(new UpdateThumbnailsCommand(range), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final List attaches = (List) command.getResult();
                callback.handle(new DataManager.Call<DataManager.UpdateThumbnailsListener>() {
                    @Override
                    public void deliver(DataManager.UpdateThumbnailsListener listener) {
                        listener.onThumbnailsUpdated(attaches);
                    }
                });
            }
        });
    }

    /**
     * Passes maxResults and source to LoadThumbnailsCommand and delivers its raw result as an
     * ArrayList.
     */
    @Override
    public void loadThumbnails(int maxResults, ThumbnailSource source,
            final DataManager.Callback<DataManager.LoadThumbnailsListener> callback) {
        executeCommand(new LoadThumbnailsCommand(maxResults, source), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final ArrayList thumbnails = (ArrayList) command.getResult();
                callback.handle(new DataManager.Call<DataManager.LoadThumbnailsListener>() {
                    @Override
                    public void deliver(DataManager.LoadThumbnailsListener listener) {
                        listener.onThumbnailsLoaded(thumbnails);
                    }
                });
            }
        });
    }

    /**
     * Selects the stored HTML content of a message after checking access to folderId; a failed
     * select delivers nothing.
     */
    @Override
    public void selectMailContent(AccessCallBackHolder holder, String mailMessageId, long folderId,
            final DataManager.Callback<DataManager.SelectMailContentListener> callback) throws AccessibilityException {
        checkFolderAccess(holder, folderId);
        SelectMailContent.Params params = new SelectMailContent.Params(mailMessageId, getCurrentLogin(),
                SelectMailContent.ContentType.HTML);
        executeCommand(new SelectMailContent(getApplication(), params), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final MailMessageContent mailMessageContent = (MailMessageContent) ((AsyncDbHandler.CommonResponse) command
                            .getResult()).getItem();
                    callback.handle(new DataManager.Call<DataManager.SelectMailContentListener>() {
                        @Override
                        public void deliver(DataManager.SelectMailContentListener listener) {
                            listener.onMailContentSelected(mailMessageContent);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the given appwall ads; a null result is delivered as null.
     */
    @Override
    public void loadAppwallAds(List<AppwallAdWrapper> ads,
            final DataManager.Callback<MyTargetAdsManager.LoadAdsListener> callback) {
        executeCommand(new LoadMyTargetAdsCommand(getApplication(), ads), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                final List list = result != null ? (List) result : null;
                callback.handle(new DataManager.Call<MyTargetAdsManager.LoadAdsListener>() {
                    @Override
                    public void deliver(MyTargetAdsManager.LoadAdsListener listener) {
                        listener.onAdsLoaded(list);
                    }
                });
            }
        });
    }

    /**
     * Runs SyncAdvertisingCmd; the callback gets onCompleted whatever the outcome.
     */
    @Override
    public void refreshAllAccounts(final DataManager.Callback<DataManager.OnCompleteListener> callback) {
        executeCommand(new SyncAdvertisingCmd(getApplication()), new OnCommandCompleted() {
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

    /**
     * Marks one push filter item checked or unchecked. Then, whatever the result, it notifies the
     * item's URI and sends settings for all accounts.
     */
    @Override
    public void setPushFilterEnabled(final PushFilter filter, boolean markAsChecked) {
        executeCommand(new MarkPushFilterItemDbCommand(getApplication(),
                new MarkPushFilterDbCommand.Param(filter, markAsChecked)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // The URI is PushFilterEntity.CONTENT_URI plus push_filter_item and the id;
                // appendEncodedPath adds the id text as given, without escaping it again.
                Uri mainFilterUri = PushFilterEntity.CONTENT_URI.buildUpon().appendPath("push_filter_item")
                        .appendEncodedPath(filter.getId().toString()).build();
                DefaultDataManagerImpl.this.notifyResourceChanged(mainFilterUri);
                SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApplication());
            }
        });
    }

    /**
     * Group variant: marks the filter's group and notifies the push_filter_group URI for its id.
     */
    @Override
    public void setPushFilterMuted(final PushFilter filter, boolean markAsChecked) {
        executeCommand(new MarkGroupPushFilterDbCommand(getApplication(),
                new MarkPushFilterDbCommand.Param(filter, markAsChecked)), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Uri mainFilterUri = PushGroupFilterEntity.CONTENT_URI.buildUpon().appendPath("push_filter_group")
                        .appendEncodedPath(filter.getId().toString()).build();
                DefaultDataManagerImpl.this.notifyResourceChanged(mainFilterUri);
                SettingsUtil.sendSettingsAllAccounts(DefaultDataManagerImpl.this.getApplication());
            }
        });
    }

    /**
     * Queues a category sync action for the mail with no completion; the methods down to unsnooze
     * queue sync actions the same way.
     */
    @Override
    public void dropMailCategory(String mailId, boolean isDrop) {
        executeCommand(SyncActionType.DROP_MAIL_CATEGORY.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(), new DropCategoryParams(isDrop, mailId)));
    }

    @Override
    public void changeMetaThread(long metaId, String mailId, boolean enabled) {
        executeCommand(SyncActionType.CHANGE_MAIL_META_THREAD.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(), new ChangeMetaThreadParams(metaId, mailId, enabled)));
    }

    @Override
    public void updateTransactionCategory(MailItemTransactionCategory category, String threadId, boolean isSet) {
        executeCommand(SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(), new ChangeMailCategoryParams(category, isSet, threadId)));
    }

    /**
     * Snoozes the thread through a sync action carrying time and false.
     */
    @Override
    public void snooze(String threadId, long time) {
        executeCommand(SyncActionType.CHANGE_MAIL_SNOOZE.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(), new UpdateSnoozeParams(time, threadId, false)));
    }

    /**
     * Uses the same action type as snooze, with time 0 and the flag set to true.
     */
    @Override
    public void unsnooze(String threadId) {
        executeCommand(SyncActionType.CHANGE_MAIL_SNOOZE.getAddActionsFactory()
                .createAction(getApplication(), getMailboxContext(), new UpdateSnoozeParams(0L, threadId, true)));
    }

    /**
     * Loads all push filters; the payload is a FilterAccessor.
     */
    @Override
    public void loadAllFilters(final DataManager.Callback<DataManager.LoadFiltersListener> callback) {
        executeCommand(new LoadFiltersDbCommand(getApplication()), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (DatabaseCommandBase.isSuccessful(command.getResult())) {
                    final FilterAccessor filterAccessor = (FilterAccessor) ((AsyncDbHandler.CommonResponse) command
                            .getResult()).getPayload();
                    callback.handle(new DataManager.Call<DataManager.LoadFiltersListener>() {
                        @Override
                        public void deliver(DataManager.LoadFiltersListener listener) {
                            listener.onSuccess(filterAccessor);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.LoadFiltersListener>() {
                        @Override
                        public void deliver(DataManager.LoadFiltersListener listener) {
                            listener.onError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches a new ads chunk from the server. OK delivers the AdsConfiguration, and
     * ADS_POST_EXECUTE_ERROR becomes onServerAdsFailed; any other status delivers nothing.
     */
    @Override
    public void loadServerAds(AdvertisingContentInfo info,
            final DataManager.Callback<DataManager.LoadServerAdsListener> callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // The same result is tested twice, once here through command.getResult().
                if (ServerCommandBase.statusOK(command.getResult())) {
                    final AdsConfiguration content = (AdsConfiguration) ((CommandStatus.OK) result).getData();
                    callback.handle(new DataManager.Call<DataManager.LoadServerAdsListener>() {
                        @Override
                        public void deliver(DataManager.LoadServerAdsListener listener) {
                            listener.onServerAdsLoaded(content);
                        }
                    });
                } else if (result instanceof MailCommandStatus.ADS_POST_EXECUTE_ERROR) {
                    callback.handle(new DataManager.Call<DataManager.LoadServerAdsListener>() {
                        @Override
                        public void deliver(DataManager.LoadServerAdsListener listener) {
                            listener.onServerAdsFailed();
                        }
                    });
                }
            }
        };
        executeCommand(AdvertisingSerialCommand.create(new GetNewAdvertisingChunkCmd(getApplication(), info)), listener);
    }

    /**
     * Selects locally stored ads with the command that the info's visitor chooses; a null from
     * extractResult becomes onLocalAdsFailed.
     */
    @Override
    public void loadLocalAds(AdvertisingContentInfo info,
            final DataManager.Callback<DataManager.LoadLocalAdsListener> callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final AdvertisingContent content = (AdvertisingContent) DefaultDataManagerImpl.this.extractResult(command);
                // A null from extractResult covers a failed result, a missing item and an
                // unexpected result type alike.
                if (content != null) {
                    callback.handle(new DataManager.Call<DataManager.LoadLocalAdsListener>() {
                        @Override
                        public void deliver(DataManager.LoadLocalAdsListener listener) {
                            listener.onLocalAdsLoaded(content);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.LoadLocalAdsListener>() {
                        @Override
                        public void deliver(DataManager.LoadLocalAdsListener listener) {
                            listener.onLocalAdsFailed();
                        }
                    });
                }
            }
        };
        executeCommand(info.acceptVisitor(new SelectAdvertisingCommandVisitor(getApplication())), listener);
    }

    /**
     * Calculates image attachment sizes. Any non-cancelled completion delivers the result as
     * AttachScalesData, and cancellation becomes onImageSizesFailed.
     */
    @Override
    public Cancelable calcImageAttachSizes(ArrayList<MailAttacheEntry> attaches,
            final DataManager.Callback<DataManager.ImageAttachSizesListener> callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                // A non-cancelled command's result is passed on even when it is null.
                if (!command.isCancelled()) {
                    final CalcImageAttachSizes.AttachScalesData result = (CalcImageAttachSizes.AttachScalesData) command
                            .getResult();
                    callback.handle(new DataManager.Call<DataManager.ImageAttachSizesListener>() {
                        @Override
                        public void deliver(DataManager.ImageAttachSizesListener listener) {
                            listener.onImageSizesCalculated(result);
                        }
                    });
                } else {
                    callback.handle(new DataManager.Call<DataManager.ImageAttachSizesListener>() {
                        @Override
                        public void deliver(DataManager.ImageAttachSizesListener listener) {
                            listener.onImageSizesFailed();
                        }
                    });
                }
            }
        };
        return executeCommand(new CalcImageAttachSizes(getApplication(), getMailboxContext(), attaches), listener);
    }

    /**
     * Writes the folder to the database with no completion.
     */
    @Override
    public void updateFolder(MailBoxFolder folder) {
        executeCommand(new UpdateFolderCommand(getApplication(), folder));
    }

    /**
     * Stores a pong URL; the callback hears only about success.
     */
    @Override
    public void registerPongUrl(String url, final DataManager.SavePongUrlListener callback) {
        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                Object result = command.getResult();
                // Success only; failure and cancellation call nothing.
                if (command instanceof InsertPongUrlCommand && DatabaseCommandBase.isSuccessful(result)) {
                    callback.onSuccess();
                }
            }
        };
        executeCommand(new InsertPongUrlCommand(getApplication(), new PongUrl(url)), listener);
    }

    /**
     * Switches the account between SMS and password authorization. On OK, the callback receives
     * the type the server returned, compared with SMS; on failure, it receives the requested
     * value.
     */
    @Override
    public void changeAuthType(final String account, final boolean isSmsAuth,
            final DataManager.AccountAuthTypeChangeListener callback) {
        // isSmsAuth true requests AuthType.SMS, false requests AuthType.PASSWORD.
        ChangeAuthTypeCommand.Params params = new ChangeAuthTypeCommand.Params(account,
                isSmsAuth ? AuthType.SMS : AuthType.PASSWORD);
        ChangeAuthTypeCommand changeAuth = new ChangeAuthTypeCommand(getApplication(), params);
        // The folder state argument is null for this command.
        Command authorizedCmd = AuthorizedCommandImpl.create(getApplication(), account, null, changeAuth);

        OnCommandCompleted listener = new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                if (ServerCommandBase.statusOK(command.getResult())) {
                    // The server's returned type is compared with SMS.
                    AuthType resultType = (AuthType) ((CommandStatus.OK) command.getResult()).getData();
                    callback.onAuthTypeChanged(account, resultType == AuthType.SMS);
                } else {
                    callback.onAuthTypeChangeFailed(account, isSmsAuth);
                }
            }
        };
        executeCommand(authorizedCmd, listener);
    }

    /**
     * Fetches bonuses for the current context serially, with no completion.
     */
    @Override
    public void fetchBonuses() {
        executeCommand(SerialCommand.of(new BonusFetchingCommandGroup(getApplication(), getMailboxContext(), false)));
    }

    /**
     * Asks for a message's payment meta to be refreshed; the OK check runs inside deliver.
     */
    @Override
    public void requestPaymentMetaUpdate(@NonNull String messageId, long folderId, @Nullable String threadId,
            @NonNull final DataManager.Callback<DataManager.OnCompleteStatusListener> callback) {
        RequestPaymentMetaUpdateCommandGroup.Params params = new RequestPaymentMetaUpdateCommandGroup.Params(
                getApplication(), getMailboxContext(), messageId, folderId, threadId);
        executeCommand(new RequestPaymentMetaUpdateCommandGroup(params), new OnCommandCompleted() {
            @Override
            public void onCompleted(final Command command) {
                callback.handle(new DataManager.Call<DataManager.OnCompleteStatusListener>() {
                    @Override
                    public void deliver(DataManager.OnCompleteStatusListener listener) {
                        // The result is tested when the Callback hands over a listener.
                        if (command.getResult() instanceof CommandStatus.OK) {
                            listener.onCompleteSucceeded();
                        } else {
                            listener.onCompleteFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores a payment status for the current login.
     */
    @Override
    public void updatePaymentStatus(@NonNull String paymentId, @NonNull MailPaymentsMeta.Status paymentStatus,
            @NonNull MailPaymentsMeta.Type paymentType, int expiredDays) {
        String activeLogin = getCurrentLogin();
        // With a null current login, the update is dropped.
        if (activeLogin != null) {
            executeCommand(new SavePaymentMetaInDatabaseCommandGroup(
                    getApplication(),
                    new SavePaymentMetaInDatabaseCommandGroup.PaymentStatusUpdateParams(activeLogin, paymentId,
                            paymentStatus, paymentType, expiredDays)));
        }
    }

    /**
     * Loads aliases; a failed result delivers nothing, and the items are read inside deliver.
     */
    @Override
    public void loadAliases(final DataManager.Callback<DataManager.LoadAliasesListener> callback) {
        executeCommand(new LoadAliasesFromDbCmd(getApplication()), new OnCommandCompleted() {
            @Override
            public void onCompleted(Command command) {
                final Object result = command.getResult();
                if (DatabaseCommandBase.isSuccessful(result)) {
                    DataManager.Call call = new DataManager.Call<DataManager.LoadAliasesListener>() {
                        @Override
                        public void deliver(DataManager.LoadAliasesListener listener) {
                            listener.onAliasesLoaded(((AsyncDbHandler.CommonResponse) result).getItems());
                        }
                    };
                    callback.handle(call);
                }
            }
        });
    }

    /**
     * Returns the single item of a successful CommonResponse, cast unchecked to the caller's type.
     * Any other result type, a null item or a response with an exception gives null.
     */
    @Nullable
    private <T> T extractResult(Command command) {
        Object result = command.getResult();
        if (result instanceof AsyncDbHandler.CommonResponse) {
            AsyncDbHandler.CommonResponse response = (AsyncDbHandler.CommonResponse) result;
            // Both a non-null item and no exception are needed.
            if (response.getItem() != null && !response.hasException()) {
                return (T) response.getItem();
            }
        }
        return null;
    }

    /**
     * Shared completion for the account-code requests. An OK result's TokenResult supplies the
     * token, code length and expiry; any other status is mapped by toRequestError.
     */
    private static class RequestCommandListener implements OnCommandCompleted {
        private final DataManager.Callback<DataManager.AccountActionListener> callback;

        private RequestCommandListener(DataManager.Callback<DataManager.AccountActionListener> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(Command command) {
            CommandStatus cmdStatus = (CommandStatus) command.getResult();
            // An OK status is cast to carry a TokenResult.
            if (cmdStatus instanceof CommandStatus.OK) {
                final TokenResult tokenResult = (TokenResult) ((CommandStatus.OK) cmdStatus).getData();
                callback.handle(new DataManager.Call<DataManager.AccountActionListener>() {
                    @Override
                    public void deliver(DataManager.AccountActionListener listener) {
                        // The token, code length and expiry are read from the result inside
                        // deliver.
                        listener.onAccountActionCompleted(tokenResult.getToken(), tokenResult.getCodeLength(),
                                tokenResult.getExpiresIn());
                    }
                });
            } else {
                final RequestError error = toRequestError(cmdStatus);
                callback.handle(new DataManager.Call<DataManager.AccountActionListener>() {
                    @Override
                    public void deliver(DataManager.AccountActionListener listener) {
                        listener.onAccountActionError(error);
                    }
                });
            }
        }
    }

    /**
     * Completion for spam removal. A CommonResponse without an exception starts a forced, urgent
     * offline sync of the current account; anything else shows a short error message.
     */
    private static class RemoveSpamObserver implements OnCommandCompleted {
        private final Context context;

        private RemoveSpamObserver(Context context) {
            this.context = context;
        }

        @Override
        public void onCompleted(Command command) {
            // isSuccess needs a CommonResponse without an exception.
            if (isSuccess(command.getResult())) {
                requestSync();
            } else {
                showError();
            }
        }

        private boolean isSuccess(Object object) {
            return object instanceof AsyncDbHandler.CommonResponse
                    && !((AsyncDbHandler.CommonResponse) object).hasException();
        }

        private void requestSync() {
            Bundle args = new Bundle();
            args.putBoolean("sync_force_extra", true);
            args.putBoolean("sync_urgent_extra", true);
            // The data manager is looked up from the context and cast to this class, so a
            // different registered implementation would fail this cast.
            DefaultDataManagerImpl dataManager = (DefaultDataManagerImpl) CommonDataManager.from(context);
            // requestSyncOfflineData adds the sync type and folder to these extras, and
            // startOfflineSync adds force and expedited.
            dataManager.requestSyncOfflineData(dataManager.getCurrentLogin(), args);
        }

        public void showError() {
            ErrorReporter.from(context)
                    .error()
                    .message(context.getString(com.my.mail.R.string.operation_unsuccess)).shortDuration()
                    .show();
        }
    }

    /**
     * Reports two counts from CountAllMessagesCommandGroup. Success needs the command type, an OK
     * status, a Result and a count above zero. For example, a Result with 3 sender emails and a
     * count of 12 delivers (3, 12); a count of 0 falls through to the logged failure.
     */
    private static class CountAllMessagesCommandGroupListener implements OnCommandCompleted {
        private final DataManager.Callback<DataManager.MessagesCountLoadListener> callback;

        private CountAllMessagesCommandGroupListener(DataManager.Callback<DataManager.MessagesCountLoadListener> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(Command command) {
            // Each nested test guards the next cast, and any failed test falls through to the
            // failure path.
            if (command instanceof CountAllMessagesCommandGroup) {
                Object result = command.getResult();
                if (result instanceof CommandStatus.OK) {
                    Object data = ((CommandStatus.OK) result).getData();
                    if (data instanceof CountAllMessagesCommandGroup.Result) {
                        CountAllMessagesCommandGroup.Result commandResult = (CountAllMessagesCommandGroup.Result) data;
                        if (commandResult.getCount() > 0) {
                            // The server count is the number of sender emails, and the cache count
                            // is the group's count.
                            final int removedCountOnServer = commandResult.getSenderEmails().length;
                            final int removedCountInCache = commandResult.getCount();
                            callback.handle(new DataManager.Call<DataManager.MessagesCountLoadListener>() {
                                @Override
                                public void deliver(DataManager.MessagesCountLoadListener listener) {
                                    listener.onMessagesCountLoaded(removedCountOnServer, removedCountInCache);
                                }
                            });
                            return;
                        }
                    }
                }
            }

            // Logged for every failure path, including a count of 0.
            log.e("Count messages for remove command is failed");

            callback.handle(new DataManager.Call<DataManager.MessagesCountLoadListener>() {
                @Override
                public void deliver(DataManager.MessagesCountLoadListener listener) {
                    listener.onMessagesCountFailed();
                }
            });
        }
    }

    /**
     * Turns the sender emails found by GetUniqueSendersByIdsDbCmd into distinct display names; no
     * senders, or an unexpected result, becomes onSenderNamesFailed.
     */
    private static class GetUniqueSendersByIdsDbCmdListener implements OnCommandCompleted {
        private final DataManager.Callback<DataManager.SenderNamesLoadListener> callback;

        private GetUniqueSendersByIdsDbCmdListener(DataManager.Callback<DataManager.SenderNamesLoadListener> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted(Command command) {
            if (command instanceof GetUniqueSendersByIdsDbCmd) {
                final Collection<String> senderEmails = getSenderEmails(command.getResult());
                // An empty collection is a failure, like null.
                if (senderEmails != null && senderEmails.size() > 0) {
                    final String[] userNames = toSenderNames(senderEmails);
                    callback.handle(new DataManager.Call<DataManager.SenderNamesLoadListener>() {
                        @Override
                        public void deliver(DataManager.SenderNamesLoadListener listener) {
                            listener.onSenderNamesLoaded(userNames);
                        }
                    });
                    return;
                }
            }
            callback.handle(new DataManager.Call<DataManager.SenderNamesLoadListener>() {
                @Override
                public void deliver(DataManager.SenderNamesLoadListener listener) {
                    listener.onSenderNamesFailed();
                }
            });
        }

        /**
         * The payload of a CommonResponse is taken as a collection of addresses; other results
         * give null.
         */
        @Nullable
        private Collection<String> getSenderEmails(Object commandResult) {
            if (commandResult instanceof AsyncDbHandler.CommonResponse) {
                return (Collection) ((AsyncDbHandler.CommonResponse) commandResult).getPayload();
            }
            return null;
        }

        /**
         * Names go through a HashSet, so two addresses with the same name part yield one entry and
         * the order is not kept.
         */
        private String[] toSenderNames(Collection<String> senderEmails) {
            Set<String> senderNames = new HashSet<>();
            for (String email : senderEmails) {
                // ParsedAddress yields the name part of each address.
                senderNames.add(new ParsedAddress(email).getName());
            }
            return senderNames.toArray(new String[senderNames.size()]);
        }
    }

    /**
     * Carries a RequestArbiterStateListener as its params and calls onArbiterResumed on the SYNC
     * executor, so the resumed part of a logout runs off the main thread.
     */
    private static class OnRequestArbiterResumedCommand extends Command {
        @Override
        @androidx.annotation.Nullable
        protected Object onExecute(ExecutorSelector selector) {
            // Returns null; the command runs for its side effect.
            return notifyArbiterResumed(selector);
        }

        public OnRequestArbiterResumedCommand(RequestArbiterStateListener listener) {
            super(listener);
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // The resumed listener runs on the SYNC executor, so its blocking get() calls do not
            // block the main thread.
            return selector.getExecutor("SYNC");
        }

        @androidx.annotation.Nullable
        protected Void notifyArbiterResumed(ExecutorSelector selector) {
            ((RequestArbiterStateListener) getParams()).onArbiterResumed(selector);
            return null;
        }
    }

    /**
     * Two-phase contract used by runWithStoppedArbiter: onArbiterStopped runs on the main thread
     * while the arbiter is stopped, then onArbiterResumed runs after it resumes, with the selector
     * of the command that calls it.
     */
    private interface RequestArbiterStateListener {
        @UiThread
        void onArbiterStopped();

        void onArbiterResumed(ExecutorSelector executorSelector);
    }

    /**
     * Folder load completion: after the base handling, folder listeners are told unless the result
     * is a CommandStatus that statusOK rejects. A null or non-status result counts as success,
     * since null is not an instance of CommandStatus.
     */
    private class FoldersRequestCompleted extends OnAuthorizedCommandCompleted {
        public FoldersRequestCompleted(AccessCallBackHolder holder, MailboxProfile profile, DataManager manager) {
            super(holder, profile, manager);
        }

        @Override
        public void onCompleted(Command command) {
            super.onCompleted(command);
            // Folder listeners are notified only after the access-checking completion has run, and
            // not after a failed load: nothing changed, and they would request the folders again.
            if (!(command.getResult() instanceof CommandStatus) || ServerCommandBase.statusOK(command.getResult())) {
                DefaultDataManagerImpl.this.notifyFoldersChanged();
            }
        }
    }

    /**
     * The last step of a retried logout: removes the profile from the object cache and chooses
     * another account, on the COMPUTATION executor. There, switchToNextAccount's no-other-account
     * case calls setCurrentProfile(null) on this thread, while a switch to another account is
     * scheduled on the main thread.
     */
    private class SwitchToNextAccountCmd extends Command {
        @Override
        protected Object onExecute(ExecutorSelector selector) {
            return switchAccount(selector);
        }

        public SwitchToNextAccountCmd(MailboxProfile profile) {
            super(profile);
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
            // Runs on the COMPUTATION executor.
            return selector.getExecutor("COMPUTATION");
        }

        protected Void switchAccount(ExecutorSelector selector) {
            MailboxProfile profile = (MailboxProfile) getParams();
            // The profile leaves the object cache before switchToNextAccount runs.
            DefaultDataManagerImpl.this.getObjectCache().remove(MailboxProfile.class, profile.getLogin());
            DefaultDataManagerImpl.this.switchToNextAccount(profile);
            return null;
        }
    }

    /**
     * Initialization group: the base initialization command first, then one logout group per
     * account still marked as deleting, then a single shrink when there was at least one.
     * isInitialized answers for the base command alone.
     */
    private class LogoutRetryCommandGroup extends CommandGroup
            implements CommonDataManager.DataManagerInitializationCommand {
        private final Command initCommand;
        private boolean needShrink;

        public LogoutRetryCommandGroup(Command initCommand) {
            this.initCommand = initCommand;
            // The base command is added first, so it runs before any retried logout.
            addCommand(this.initCommand);
            // The retry commands are built while this group is constructed, so the deleting marks
            // are read once, when createInitializationCommand builds it.
            List<Command> logoutCmds = createRetryLogoutCommands();
            // needShrink is true when at least one account was marked as deleting.
            needShrink = logoutCmds.size() > 0;
            for (Command cmd : logoutCmds) {
                addCommand(cmd);
            }
        }

        private List<Command> createRetryLogoutCommands() {
            List<Command> logoutCmds = new ArrayList<>();
            AccountManagerWrapper wrapper = Authenticator.getAccountManagerWrapper(DefaultDataManagerImpl.this.getApplication());
            for (Account account : wrapper.getAccountsByType("com.my.mail")) {
                // Only accounts with the deleting mark that markProfileDeleting sets are retried.
                if (Authenticator.isMarkedAsDeleting(wrapper, account)) {
                    // The profile is looked up by the system account's name.
                    logoutCmds.add(createProfileLogoutCommand(DefaultDataManagerImpl.this.getProfileByLogin(account.name)));
                }
            }
            return logoutCmds;
        }

        /**
         * Logout steps for one leftover account, in order: clear its account manager data, delete
         * the profile, run the factory logout command, remove cached data, clear the image cache
         * when a loader existed, and then switch to another account.
         */
        private Command createProfileLogoutCommand(final MailboxProfile mailboxProfile) {
            return new CommandGroup() {
                {
                    Application application = DefaultDataManagerImpl.this.getApplication();
                    // Clearing account manager data is a step only this retry path queues.
                    addCommand(new ClearAccountManagerCommand(new ClearAccountManagerCommand.Params(application,
                            mailboxProfile.getLogin())));
                    addCommand(new DeleteProfileCommand(application, mailboxProfile));
                    addCommand(DefaultDataManagerImpl.this.createLogoutCommand(mailboxProfile));
                    addCommand(new RemoveAccountDataFromCacheCommand(DefaultDataManagerImpl.this.getObjectCache(),
                            mailboxProfile.getLogin()));
                    ImageLoader imageLoader = Locator.from(application).locate(ImageLoaderRepository.class)
                            .removeImageLoader(mailboxProfile.getLogin());
                    if (imageLoader != null) {
                        addCommand(imageLoader.createClearCacheCommand(application));
                    }
                    // The switch comes last, after the profile's data is gone.
                    addCommand(new SwitchToNextAccountCmd(mailboxProfile));
                }
            };
        }

        /**
         * Casts the wrapped command, so the base initialization command must implement
         * DataManagerInitializationCommand.
         */
        @Override
        public boolean isInitialized() {
            return ((CommonDataManager.DataManagerInitializationCommand) initCommand).isInitialized();
        }

        /**
         * After each command, once none remain and a shrink is still due, the shrink is appended
         * and the flag cleared, so it is added once. Example: the init command plus two retries;
         * after the third command the shrink is appended, and after the shrink runs the flag is
         * false and the group ends.
         */
        @Override
        @androidx.annotation.Nullable
        protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector selector) throws JSONException {
            T result = super.onExecuteCommand(command, selector);
            // hasMoreCommands is checked after the command has run.
            if (!hasMoreCommands() && needShrink) {
                addCommand(DefaultDataManagerImpl.this.createShrinkCommand());
                needShrink = false;
            }
            return result;
        }
    }

    /**
     * Completion for disableSmartLockAutoSignIn; it only logs connection events and the results of
     * the two Credentials API calls.
     */
    @LogConfig(logLevel = Level.D, logTag = "SmartLockLogoutConnectionCallback")
    private static class SmartLockLogoutConnectionCallback implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, ResultCallback {
        private static final Log log = Log.getLog(SmartLockLogoutConnectionCallback.class);
        private GoogleApiClient apiClient;
        private Credential credential;

        /**
         * Both calls report here, and the result is cast to Status for logging.
         */
        @Override
        public void onResult(com.google.android.gms.common.api.Result result) {
            logStatus((Status) result);
        }

        /**
         * Once connected, the password-less credential is saved and auto sign-in is disabled; both
         * requests are issued without waiting for each other.
         */
        @Override
        public void onConnected(Bundle bundle) {
            Auth.CredentialsApi.save(apiClient, credential).setResultCallback(this);
            Auth.CredentialsApi.disableAutoSignIn(apiClient).setResultCallback(this);
            log.d("onConnected");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            log.d("onConnectionSuspended");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            log.d("onConnectionFailed");
        }

        public void logStatus(Status status) {
            log.d("onResult, status =" + status);
        }
    }

    /**
     * Forwards to the listener only when the command was not cancelled; the base handling in
     * OnAuthorizedCommandCompleted still runs for cancelled commands.
     */
    public static class OnAuthCommandCompletedWithListener extends OnAuthCommandCompletedWithListenerUnchecked {
        public OnAuthCommandCompletedWithListener(AccessCallBackHolder holder, MailboxProfile profile,
                DataManager dataManager, OnCommandCompleted listener) {
            super(holder, profile, dataManager, listener);
        }

        @Override
        protected boolean shouldNotifyListener(Command command) {
            // Only cancellation suppresses the listener.
            return !command.isCancelled();
        }
    }

    /**
     * Runs OnAuthorizedCommandCompleted's handling first and then the listener, for every command
     * unless a subclass overrides shouldNotifyListener; a null listener is skipped.
     */
    @LogConfig(logLevel = Level.D, logTag = "OnAuthCommandCompletedWithListenerUnchecked")
    public static class OnAuthCommandCompletedWithListenerUnchecked extends OnAuthorizedCommandCompleted {

        private static final Log log = Log.getLog(OnAuthCommandCompletedWithListenerUnchecked.class);

        private OnCommandCompleted listener;

        public OnAuthCommandCompletedWithListenerUnchecked(AccessCallBackHolder holder, MailboxProfile profile,
                DataManager dataManager, OnCommandCompleted listener) {
            super(holder, profile, dataManager);
            this.listener = listener;
        }

        @Override
        public void onCompleted(Command command) {
            super.onCompleted(command);
            // The base handling has already run by the time this check decides about the listener.
            if (shouldNotifyListener(command)) {
                log.d("onCommandCompleted listener = " + listener);
                if (listener != null) {
                    listener.onCompleted(command);
                }
            }
        }

        /**
         * By default every completion is forwarded, cancelled ones included.
         */
        protected boolean shouldNotifyListener(Command command) {
            return true;
        }
    }

    /**
     * Passes a finished, non-cancelled message command to the notifier.
     */
    private static class GetMessageCompleteListenerWrapper implements OnCommandCompleted {
        private final MessageContentReadyNotifier notifier;

        private GetMessageCompleteListenerWrapper(MessageContentReadyNotifier notifier) {
            this.notifier = notifier;
        }

        @Override
        public void onCompleted(Command command) {
            // A cancelled message command is ignored, so the notifier never completes for it.
            if (!command.isCancelled()) {
                notifier.onMessageReceived((GetMailMessageCmd) command);
            }
        }
    }

    /**
     * Delivers the message content together with both banners once all three have been received.
     */
    private static class MessageContentReadyNotifier {
        /**
         * Banner values may be null when their select failed; they are delivered as they are.
         */
        private BannersContent topBanner;
        private BannersContent bottomBanner;
        private GetMailMessageCmd messageCommand;
        /**
         * Records which of the three events have arrived; as a set, it counts a repeated event
         * once.
         */
        private final Set<Events> events = new HashSet<>();
        private final DataManager.Callback<DataManager.OnGetMessageCompleteListener> callback;

        MessageContentReadyNotifier(@NonNull DataManager.Callback<DataManager.OnGetMessageCompleteListener> callback) {
            this.callback = callback;
        }

        void onTopBannerReceived(BannersContent topBanner) {
            this.topBanner = topBanner;
            addEvent(Events.TOP_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onBottomBannerReceived(BannersContent bottomBanner) {
            this.bottomBanner = bottomBanner;
            addEvent(Events.BOTTOM_BANNER_RECEIVED);
            notifyIfReady();
        }

        void onMessageReceived(GetMailMessageCmd messageCommand) {
            this.messageCommand = messageCommand;
            addEvent(Events.MESSAGE_CONTENT_RECEIVED);
            notifyIfReady();
        }

        private void addEvent(Events event) {
            events.add(event);
        }

        /**
         * Ready when all Events values are in the set, whatever the arrival order. An OK message
         * delivers the content with both banners; otherwise onMessageLoadFinished gets isError,
         * which is false only for NO_MSG. For example, a message that the server reports as NO_MSG
         * yields onMessageLoadFinished(false).
         */
        private void notifyIfReady() {
            // With the current enum, all three events are needed.
            if (events.size() == Events.values().length) {
                // messageCommand is set by then, because MESSAGE_CONTENT_RECEIVED is in the set.
                if (messageCommand.getResult() instanceof CommandStatus.OK) {
                    final MailMessageContent content = (MailMessageContent) ((CommandStatus.OK) messageCommand.getResult())
                            .getData();
                    callback.handle(new DataManager.Call<DataManager.OnGetMessageCompleteListener>() {
                        @Override
                        public void deliver(DataManager.OnGetMessageCompleteListener listener) {
                            listener.onMessageWithBannersLoaded(content, topBanner, bottomBanner);
                        }
                    });
                } else {
                    // NO_MSG is not treated as an error.
                    final boolean isError = !(messageCommand.getResult() instanceof MailCommandStatus.NO_MSG);
                    callback.handle(new DataManager.Call<DataManager.OnGetMessageCompleteListener>() {
                        @Override
                        public void deliver(DataManager.OnGetMessageCompleteListener listener) {
                            listener.onMessageLoadFinished(isError);
                        }
                    });
                }
            }
        }

        /**
         * The number of constants is the readiness threshold in notifyIfReady; a new constant
         * needs a matching call that adds it, or nothing is ever delivered.
         */
        private enum Events {
            TOP_BANNER_RECEIVED,
            BOTTOM_BANNER_RECEIVED,
            MESSAGE_CONTENT_RECEIVED
        }
    }
}
