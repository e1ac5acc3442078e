/*
 * Declares the facade that UI and logic code use to reach mail data: profiles and accounts,
 * folders, messages and threads, attachments, filters, contacts, ads, PIN and sync settings. Most
 * asynchronous operations take a Callback parameterised by a listener type, and results come back
 * through that listener's named success, failure, warning or cancel methods rather than as return
 * values. Many operations also take an AccessCallBackHolder and declare AccessibilityException,
 * and several return a Cancelable or an ObservableFuture. List loading is offered through
 * factories that build use-case objects rather than through direct queries.
 */
package ru.pelraro.logic.content;

import android.accounts.Account;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.AdsConfiguration;
import ru.pelraro.data.cmd.server.AttachesDownloadCmd;
import ru.pelraro.data.cmd.server.ChangeAvatarCommand;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.logic.cmd.CalcImageAttachSizes;
import ru.pelraro.logic.cmd.GetEmailsInAddressbookCmd;
import ru.pelraro.logic.cmd.UndoController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.helpers.HelpersRepository;
import ru.pelraro.logic.mytarget.AppwallAdWrapper;
import ru.pelraro.logic.mytarget.MyTargetAdsManager;
import ru.pelraro.logic.plates.taxi.Result;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.repository.MailEntityRepositoryFactory;
import ru.pelraro.logic.usecase.CalculateCounterUseCase;
import ru.pelraro.logic.usecase.LoadAccountsUseCase;
import ru.pelraro.logic.usecase.LoadConcreteListUseCase;
import ru.pelraro.logic.usecase.LoadFoldersUseCase;
import ru.pelraro.logic.usecase.LoadHeaderInfoUseCase;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.logic.usecase.LoadRepresentationUseCase;
import ru.pelraro.mailbox.cmd.Cancelable;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.OnCommandCompleted;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.mailbox.FilterParameters;
import ru.pelraro.ui.fragments.mailbox.MailPalette;
import ru.pelraro.ui.fragments.mailbox.PeopleSearchSuggestion;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.ThumbnailViewModel;
import ru.pelraro.ui.fragments.settings.pin.AccountManagerPinStorage;
import ru.pelraro.ui.fragments.settings.pin.CheckPinStatus;
import ru.pelraro.ui.fragments.settings.pin.PinCode;
import ru.pelraro.ui.fragments.view.AddressViewModel;

public interface DataManager {

    /**
     * Receives a value of type T. In the signatures below T is a listener type, so deliver is
     * handed the listener object that the result is meant for.
     */
    interface Call<T> {
        void deliver(T value);
    }

    /**
     * Second half of the result pattern. The code holding a Callback is given a Call and decides
     * whether and when to pass it a T through deliver. For example, loadFolders takes a
     * Callback<LoadFoldersListener>; its handle receives a Call<LoadFoldersListener>, and calling
     * deliver with a LoadFoldersListener hands that listener to the Call.
     */
    interface Callback<T> {
        void handle(Call<T> call);
    }

    /**
     * Result of calcImageAttachSizes: either the computed scale data, or a failure that carries no
     * detail.
     */
    interface ImageAttachSizesListener {
        void onImageSizesCalculated(CalcImageAttachSizes.AttachScalesData data);
        void onImageSizesFailed();
    }

    /**
     * Result of downloadAttaches. Only onAttachesLoaded carries data, as results keyed by String.
     * onAttachesFinished and onAttachesFailed carry nothing, so a caller that needs the results
     * keeps them from onAttachesLoaded.
     */
    interface LoadAttachListener {
        void onAttachesLoaded(Map<String, AttachRequest.Result> results);
        void onAttachesFinished();
        void onAttachesFailed();
    }

    /**
     * Change notifications arrive keyed by a primitive message id. Errors arrive with a separate
     * boolean canRetry alongside the HeaderEventError.
     */
    interface HeaderEventListener {
        void onHeaderChanged(long messageId);

        void onHeaderError(HeaderEventError error, boolean canRetry);
    }

    /**
     * A single completion signal with no success flag. It is used by loadContextData,
     * reportBannerEvent, replyToMessage, changePin, sendAdsStatistic, refreshAllAccounts,
     * clearFolder, clearAccountData and refreshFolder, so none of these can report a distinct
     * failure through it.
     */
    interface OnCompleteListener {
        void onCompleted();
    }

    interface OnFolderNotExistsListener {
        void onFolderNotExists();
    }

    /**
     * A two-way outcome with no payload, used by requestPaymentMetaUpdate and markFolderRead.
     */
    interface OnCompleteStatusListener {
        void onCompleteSucceeded();
        void onCompleteFailed();
    }

    /**
     * Registered through addAccountsChangeListener and removed through
     * removeAccountsChangeListener. Both callbacks receive a profile annotated non-null.
     */
    interface AccountsChangeListener {
        void onAccountAdded(@NonNull MailboxProfile profile);
        void onAccountRemoved(@NonNull MailboxProfile profile);
    }

    /**
     * Registered through addContextChangedListener and removed through
     * removeContextChangedListener. It receives the MailboxContext in effect after the change.
     */
    interface ContextChangedListener {
        void onContextChanged(MailboxContext context);
    }

    /**
     * Reports affected positions as a list of Integer values, for updateThumbnails.
     */
    interface UpdateThumbnailsListener {
        void onThumbnailsUpdated(List<Integer> positions);
    }

    /**
     * Receives a concrete ArrayList of thumbnail view models from loadThumbnails.
     */
    interface LoadThumbnailsListener {
        void onThumbnailsLoaded(ArrayList<ThumbnailViewModel> thumbnails);
    }

    /**
     * Four outcomes: changed, timed out at the retry limit, a specific error or a general failure.
     */
    interface ChangeAvatarListener {
        void onAvatarChangeFailed(String message);

        void onAvatarTimeout(String message);

        void onAvatarChanged();

        void onAvatarError(ChangeAvatarError error);
    }

    /**
     * Local ads arrive as AdvertisingContent with a wildcard type argument, so a listener cannot
     * rely on the content's type parameter without checking.
     */
    interface LoadLocalAdsListener {
        void onLocalAdsLoaded(AdvertisingContent<?> content);

        void onLocalAdsFailed();
    }

    interface ShareAppListener {
        void onShareCancelled();

        void onShareCompleted();
    }

    interface LoadFiltersListener {
        void onError();
        void onSuccess(FilterAccessor list);
    }

    /**
     * Server ads arrive as an AdsConfiguration, a different type from the AdvertisingContent that
     * the local path in LoadLocalAdsListener delivers.
     */
    interface LoadServerAdsListener {
        void onServerAdsLoaded(AdsConfiguration result);

        void onServerAdsFailed();
    }

    /**
     * Three outcomes. A completed save gives a list of path strings and a caption. Failure and
     * cancellation carry nothing, so they can only be told apart by which method fires.
     */
    interface SaveAttachToCloudListener {
        void onCloudSaveCompleted(List<String> pathToAttachMap, String caption);
        void onCloudSaveFailed();
        void onCloudSaveCancelled();
    }

    /**
     * Success and failure pair for getSendMessageParams. Success carries the persisted send
     * parameters.
     */
    interface GetSendMessagePersistParamListener {
        void onPersistParamsLoaded(SendMessagePersistParamsImpl result);

        void onPersistParamsFailed();
    }

    /**
     * Success only: a Collection of String results with no failure method. It is shared by
     * findSendersInAddressBook and findSenderAddressesInBook.
     */
    interface GetSenderInAddressBookListener {
        void onSendersFound(Collection<String> result);
    }

    interface GetSearchSuggestionsListener {
        /**
         * Both lists are annotated non-null, so a result with nothing found should be delivered as
         * empty lists rather than null.
         */
        void onSearchSuggestionsLoaded(@NonNull List<PeopleSearchSuggestion> peopleSuggestions, @NonNull List<RecentMailboxSearch> recentSearches);

        void onSearchSuggestionsFailed();
    }

    /**
     * Names come back as a String array. Failure carries no detail.
     */
    interface SenderNamesLoadListener {
        void onSenderNamesLoaded(String[] names);
        void onSenderNamesFailed();
    }

    /**
     * Success and failure pair for loadFolders, which looks folders up by login.
     */
    interface LoadFoldersListener {
        void onFoldersLoaded(List<MailBoxFolder> result);

        void onFoldersFailed();
    }

    /**
     * Success and failure pair for loadThreadRepresentations, which looks them up by login and
     * thread id.
     */
    interface LoadThreadRepresentationsListener {
        void onRepresentationsLoaded(List<MailThreadRepresentation> representations);

        void onRepresentationsFailed();
    }

    interface LoadAddressesListener {
        void onAddressesLoaded(List<AddressViewModel> result);
    }

    /**
     * Pairs with loadCloudInfo, while getCloudInfo returns the same UserMailCloudInfo type
     * synchronously and may return null.
     */
    interface CloudInfoListener {
        void onCloudInfoLoaded(UserMailCloudInfo userCloudInfo);

        void onCloudInfoFailed();
    }

    /**
     * Success only: receives the body string produced by appendScriptsToMailBody.
     */
    interface AppendScriptsToMailBodyListener {
        void onScriptsAppended(String newBody);
    }

    /**
     * Success only: receives a list of content strings for the ids given to loadAssets.
     */
    interface LoadAssetsListener {
        void onAssetsLoaded(List<String> contents);
    }

    /**
     * Success echoes the enabled flag, and failure carries nothing. This listener is passed
     * directly to setMetaThreadsOption, not wrapped in a Callback.
     */
    interface MetaThreadsOptionChangeListener {
        void onMetaThreadsOptionChanged(boolean enabled);

        void onMetaThreadsOptionFailed();
    }

    /**
     * Success yields a File. makeDebugData also returns a Cancelable for stopping the work.
     */
    interface MakeDebugDataListener {
        void onDebugDataMade(File file);

        void onDebugDataFailed();
    }

    /**
     * Creation has four outcomes: created with the list of existing filters, failed because it
     * already exists, a single error, or a warning.
     */
    interface CreateFilterListener {
        void onFilterCreateFailed(String message);

        void onFilterCreated(List<String> existingFilters);

        void onFilterCreateError(String error);

        void onFilterCreateWarning(String warning);

    }

    /**
     * Failure carries a message, and success carries nothing. It is used by deleteFilter.
     */
    interface DeleteFilterListener {

        void onFilterDeleteFailed(String message);

        void onFilterDeleted();
    }

    /**
     * Unlike CreateFilterListener, success can still carry a list of errors and a warning. Failure
     * carries dictionary keys plus a default error code instead of a message.
     */
    interface UpdateFilterListener {
        void onFilterUpdated(List<String> errors, String warning);

        void onFilterUpdateFailed(List<String> dictionaryKeys, String defaultErrorCode);
    }

    /**
     * Success and failure pair for loadFilters. Success gives the full list of Filter objects.
     */
    interface GetFiltersListener {

        void onFiltersLoaded(List<Filter> result);

        void onFiltersFailed();
    }

    /**
     * Success only: receives a single String value from loadSystemProperties.
     */
    interface GetSystemPropertiesListener {
        void onSystemPropertyLoaded(String value);
    }

    /**
     * Success and failure pair for getFilter, which looks a filter up by folder and filter id.
     */
    interface GetFilterListener {

        void onFilterLoaded(Filter result);

        void onFilterFailed();
    }

    /**
     * Success only: receives the selected MailMessageContent from selectMailContent.
     */
    interface SelectMailContentListener {
        void onMailContentSelected(MailMessageContent result);
    }

    /**
     * Result of moveAttach. Success gives the resulting File.
     */
    interface MoveAttachListener {
        void onMoveCompleted(File result);
        void onMoveFailed();
    }

    /**
     * Result of saveWebViewImage. Success gives the saved File.
     */
    interface SaveWebViewImageListener {
        void onImageSaved(File file);

        void onImageSaveFailed();
    }

    /**
     * Reports a boolean completion flag and, through a separate method, the message content
     * together with its top and bottom banner content. It is used by loadMessageWithBanners.
     */
    interface OnGetMessageCompleteListener {
        void onMessageLoadFinished(boolean isSuccess);

        void onMessageWithBannersLoaded(MailMessageContent messageContent, BannersContent topBannersContent,
                                        BannersContent bottomBannersContent);
    }

    /**
     * Shared by sendMessage and sendPersistedMessage. Success hands back the
     * SendMessagePersistParamsImpl that was sent.
     */
    interface SendMessageListener {
        void onMessageSent(SendMessagePersistParamsImpl request);

        void onSendMessageFailed();
    }

    /**
     * Success only, and passed to registerPongUrl directly rather than through a Callback.
     */
    interface SavePongUrlListener {

        void onSuccess();
    }

    /**
     * Three outcomes for loadMessage: loaded content, cancelled, or failed. The last two carry no
     * data.
     */
    interface GetMailMessageListener {

        void onMessageLoaded(MailMessageContent content);

        void onMessageCancelled();

        void onMessageFailed();
    }

    /**
     * Interface members are implicitly public, so the modifier here changes nothing. This listener
     * serves loadMessageHeader.
     */
    public interface GetMailMessageHeaderListener {

        void onMessageHeaderLoaded(MailMessage message);

        void onMessageHeaderFailed();
    }

    /**
     * The public modifier is implicit here as well. This listener serves loadMessageContent and
     * delivers MailMessageContent rather than a MailMessage header.
     */
    public interface GetMailMessageContentListener {

        void onMessageContentLoaded(MailMessageContent content);

        void onMessageContentFailed();
    }

    /**
     * Single boolean result for checkEmailInAddressBook, with no separate failure method.
     */
    interface CheckEmailInAddressBookListener {
        void onEmailCheckResult(boolean isFound);
    }

    /**
     * Success gives the refreshed AttachLink list for refreshAttachLinks. Failure carries nothing.
     */
    interface RefreshAttachLinksListener {
        void onAttachLinksRefreshed(List<AttachLink> attachLinks);
        void onAttachLinksFailed();
    }

    /**
     * The reply list is annotated non-null, and there is no failure method, for loadSmartReplies.
     */
    interface SmartReplyListener {
        void onSmartRepliesLoaded(@NonNull List<String> replies);
    }

    /**
     * Success gives total and unread counts as ints, for loadMessagesCount.
     */
    interface MessagesCountLoadListener {
        void onMessagesCountLoaded(int total, int unread);
        void onMessagesCountFailed();
    }

    /**
     * Shared by loadContacts, loadAllContacts and loadRecentContacts. The delivered list is
     * annotated non-null.
     */
    interface GetContactsListener {
        void onContactsLoaded(@NonNull List<Contact> contacts);
        void onContactsFailed();
    }

    /**
     * Three outcomes for terminateSession: failure with a message, success, or a warning with its
     * own text.
     */
    interface TerminateSessionListener {

        void onSessionTerminateFailed(String message);

        void onSessionTerminated();

        void onSessionTerminateWarning(String warning);
    }

    /**
     * Failure carries a message and success carries nothing, for changeProfileName.
     */
    interface ChangeNameListener {

        void onNameChangeFailed(String message);

        void onNameChanged();

    }

    /**
     * Used by setNewslettersAgreement, whose handler is typed with this listener.
     */
    interface SetPersonalDataProcessingListener {

        void onPersonalDataSet();

        void onPersonalDataFailed();

    }

    /**
     * Used by agreeReceiveNewsletters. Neither outcome carries data.
     */
    interface AgreeReceiveNewslettersListener {

        void onNewslettersAgreed();

        void onNewslettersAgreeFailed();
    }

    /**
     * checkPin reports a single CheckPinStatus value instead of separate success and failure
     * methods.
     */
    interface CheckPinListener {
        void onPinChecked(CheckPinStatus result);
    }

    /**
     * Failure carries a message and success carries nothing, for createFolder.
     */
    interface CreateFolderListener {
        void onFolderCreateFailed(String message);

        void onFolderCreated();
    }

    /**
     * Shared by changeFolder and moveFolder. The three outcomes are failure with a message,
     * warning with text, and success.
     */
    interface ChangeFolderListener {
        void onFolderChangeFailed(String message);

        void onFolderChangeWarning(String warning);

        void onFolderChanged();

    }

    /**
     * Five outcomes, including an unauthorized account. Handle all of them so the UI does not stall.
     */
    interface FolderLoginListener {

        void onFolderLoginUnauthorized(MailboxProfile profile);

        void onFolderLoginFailed();

        void onFolderLoginSucceeded();

        void onFolderLoginCancelled();

        void onFolderLoginError();
    }

    /**
     * Both outcomes echo the email and an oauthEnabled flag. changeAuthType takes isSmsAuth
     * instead, so the listener sees a differently named flag than the one the caller passed.
     */
    interface AccountAuthTypeChangeListener {
        void onAuthTypeChanged(String email, boolean oauthEnabled);

        void onAuthTypeChangeFailed(String email, boolean oauthEnabled);
    }

    /**
     * Receives a non-null Result from the taxi package, for loadTaxiAddresses.
     */
    interface TaxiAddressesListener {
        void onTaxiAddressesLoaded(@NonNull Result addresses);
    }

    /**
     * Success carries a token, a code length and a wait in seconds, while errors arrive as
     * RequestError. It is shared by changeAccountEmail, verifyAccount, resendAccountCode,
     * changeAccountSecret, confirmAccountCode and changeAccountPhone.
     */
    interface AccountActionListener {
        void onAccountActionCompleted(String token, int codeLength, int waitSeconds);

        void onAccountActionError(RequestError error);
    }

    /**
     * Success only: receives AdvertisingParameters from loadAdsParameters.
     */
    interface GetAdsParametersListener {
        void onAdsParametersLoaded(AdvertisingParameters result);
    }

    /**
     * Used by deleteAccount. Errors arrive as RequestError.
     */
    interface DeleteAccountListener {
        void onAccountDeleted();

        void onDeleteAccountError(RequestError error);
    }

    /**
     * Used by checkPhoneConfirmation. Success returns a phone string, and errors arrive as
     * RequestError.
     */
    interface CheckPhoneConfirmListener {
        void onPhoneConfirmResult(String phone);

        void onPhoneConfirmError(RequestError error);
    }

    /**
     * Success and failure pair for selectAttachMoney, which is keyed by an int app id.
     */
    interface SelectAttachMoneyListener {
        void onAttachMoneySelected(List<AttachMoney> result);

        void onAttachMoneyFailed();
    }

    /**
     * Used by confirmNewPhone. Success returns a phone string, and errors arrive as RequestError.
     */
    interface ConfirmNewPhoneListener {

        void onNewPhoneConfirmed(String phone);

        void onNewPhoneError(RequestError error);
    }

    /**
     * Success only, with a list annotated non-null, for loadAliases.
     */
    interface LoadAliasesListener {

        void onAliasesLoaded(@NonNull List<Alias> aliases);

    }

    /**
     * Passed directly to logoutAccount and registered through addLogoutListener. It receives the
     * affected profile.
     */
    interface LogoutLastAccountListener {

        void onLogout(MailboxProfile profile);

    }

    /**
     * Passed to runWithSyncLock. Its only method supplies an ObservableFuture of T.
     */
    interface LockSyncUntil<T> {

        ObservableFuture<T> getSyncFuture();

    }

    List<MailboxProfile> getProfiles();

    Application getApplication();

    String normalizeLogin(String email);

    /**
     * Returns synchronously but declares AccessibilityException. getAllFolders has the same shape.
     */
    List<MailBoxFolder> getFolders(AccessCallBackHolder listener) throws AccessibilityException;

    List<MailBoxFolder> getAllFolders(AccessCallBackHolder listener) throws AccessibilityException;

    /**
     * Builds a use case keyed by Long whose result is a list of MailListItem of any element type.
     * folderId is a boxed Long, so the compiler accepts null.
     */
    LoadItemsUseCase<Long, List<MailListItem<?>>> createItemsLoadUseCase(AccessCallBackHolder holder, Long folderId, boolean isScroll);

    /**
     * The trailing boolean is isScroll here but isLoadMore in the thread, login and search
     * variants. Each is passed positionally, so a wrong value still compiles.
     */
    LoadConcreteListUseCase<MailMessage, Long> createMessagesLoadUseCase(AccessCallBackHolder holder, Long folderId, boolean isScroll);

    LoadConcreteListUseCase<MailThreadRepresentation, Long> createThreadsLoadUseCase(AccessCallBackHolder holder, Long folderId, boolean isLoadMore);

    LoadConcreteListUseCase<MailMessage, String> createMessagesLoadUseCaseByLogin(AccessCallBackHolder holder, String login, boolean isLoadMore);

    /**
     * Two booleans in a row, initial then isLoadMore. Swapping them compiles, so the order must be
     * kept by hand.
     */
    LoadConcreteListUseCase<MailMessage, MailboxSearch> createSearchLoadUseCase(AccessCallBackHolder holder, MailboxSearch search, boolean initial, boolean isLoadMore);

    /**
     * Takes a single boolean named hashFolderMessageRows besides the holder.
     */
    LoadFoldersUseCase createFoldersLoadUseCase(AccessCallBackHolder holder, boolean hashFolderMessageRows);

    LoadHeaderInfoUseCase createHeaderLoadUseCase(AccessCallBackHolder holder, HeaderInfo headerInfo);

    /**
     * Takes a primitive long folderId, which cannot be null, unlike the boxed Long in the list
     * factories, plus a String threadId.
     */
    LoadRepresentationUseCase createRepresentationLoadUseCase(AccessCallBackHolder holder, long folderId, String threadId);

    boolean isProfileSynced(MailboxProfile profile);

    boolean isProfileValid(MailboxProfile profile);

    MailEntityRepositoryFactory getEntityRepositoryFactory();

    CalculateCounterUseCase createCounterUseCase(AccessCallBackHolder holder);

    MailboxContext getCurrentMailbox();

    /**
     * getFolderByIdForProfile does the same lookup for an explicit profile. Neither declares
     * AccessibilityException, although both take the holder.
     */
    MailBoxFolder getFolderById(AccessCallBackHolder holder, long folderId);

    MailBoxFolder getFolderByIdForProfile(AccessCallBackHolder holder, long folderId, MailboxProfile profile);

    MailMessage findMessage(String login, String messageId);

    /**
     * The final modifier on an interface method parameter has no effect on implementations or
     * callers.
     */
    MailThread getThreadById(final AccessCallBackHolder holder, String threadId);

    List<Filter> getFilters(String login);

    boolean isTokenValid(String login);

    boolean hasAccount(String login);

    /**
     * Completion is a bare OnCompleteListener with no failure method. The final modifiers have no
     * effect on implementers.
     */
    void loadContextData(final MailboxContext context, final Callback<OnCompleteListener> call);

    /**
     * Annotated nullable, so callers must handle the case where there is no current login.
     */
    @Nullable
    String getCurrentLogin();

    /**
     * Nullable synchronous result. loadCloudInfo fetches the same type asynchronously, and
     * shouldRequestCloudInfo takes the same context type.
     */
    @Nullable
    UserMailCloudInfo getCloudInfo(MailboxContext context);

    /**
     * maxResults is an int and source is the ThumbnailSource to read from. Results arrive through
     * LoadThumbnailsListener.
     */
    void loadThumbnails(int maxResults, ThumbnailSource source, Callback<LoadThumbnailsListener> call);

    void updateThumbnails(ThumbnailsRange range, Callback<UpdateThumbnailsListener> call);

    void addProfileObserver(MailboxProfileResourceObserver l);

    /**
     * Returns a future instead of taking a Callback. Its element type is the
     * SendMessagePersistParamsImpl that getSendMessageParams looks up by a long id.
     */
    ObservableFuture<List<SendMessagePersistParamsImpl>> getPendingMessages();

    void getSendMessageParams(long id, Callback<GetSendMessagePersistParamListener> handler);

    void resetState();

    void syncAll();

    void markWasLoggedIn();

    long getCurrentFolderId();

    /**
     * Takes a String mail id and a long time. unsnooze takes only the mail id.
     */
    void snooze(String mailId, long time);

    void saveRecentSearch(RecentMailboxSearch recentMailboxSearch);

    void removeFile(File path);

    /**
     * Nullable, so there may be no recorded date.
     */
    @Nullable
    Date getLastAuthDate();

    boolean hasActiveSession();

    /**
     * Returns a Cancelable for the running change. Progress comes through the
     * ChangeAvatarCommand.ProgressData tracker, and the outcome through ChangeAvatarListener.
     * changeAvatarAsync is the variant keyed by MailboxContext and a path, and it reports through
     * OnCommandCompleted.
     */
    Cancelable changeAvatar(String login, AccessCallBackHolder listener, String fullName, ProgressListener<ChangeAvatarCommand.ProgressData> progressTracker,
                            Callback<ChangeAvatarListener> handler) throws AccessibilityException;

    /**
     * Returns a Cancelable. Input is a concrete ArrayList of MailAttacheEntry, and the outcome
     * goes to ImageAttachSizesListener.
     */
    Cancelable calcImageAttachSizes(ArrayList<MailAttacheEntry> attachList, Callback<ImageAttachSizesListener> handler);

    void fetchBonuses();

    /**
     * Uses the JetBrains NotNull annotation rather than the AndroidX NonNull. findProfileByLogin
     * takes the same argument.
     */
    MailboxProfile getProfileByLogin(@NotNull String login);

    MailboxProfile findProfileByLogin(@NotNull String login);

    /**
     * The thread id is nullable, and the outcome comes back as success or failure through the status
     * listener.
     */
    void requestPaymentMetaUpdate(@NonNull String messageId, long folderId, @Nullable String threadId, @NonNull Callback<OnCompleteStatusListener> callback);

    /**
     * Returns a Cancelable. Progress arrives as AttachesDownloadCmd.ProgressHolder, and results
     * arrive through LoadAttachListener. from, msgId and login are adjacent Strings, so their
     * order must be kept.
     */
    Cancelable downloadAttaches(AccessCallBackHolder listener, Collection<AttachInformation> attaches, String from, String msgId, String login,
                                ProgressListener<AttachesDownloadCmd.ProgressHolder> progressTracker, Callback<LoadAttachListener> callback) throws AccessibilityException;

    /**
     * Takes a long id together with the parameters. sendPersistedMessage takes only the
     * parameters, and both report through SendMessageListener.
     */
    void sendMessage(long id, SendMessagePersistParamsImpl params, Callback<SendMessageListener> handler);

    void refreshMoneyAttaches(String login, String alias);

    /**
     * Runs an arbitrary Command passed by the caller and returns a Cancelable. The outcome arrives
     * through ShareAppListener.
     */
    Cancelable runShareCommand(AccessCallBackHolder listener, Command command, Callback<ShareAppListener> handler) throws AccessibilityException;

    Cancelable changeAvatarAsync(MailboxContext context, String path, ProgressListener<ChangeAvatarCommand.ProgressData> progressTracker, OnCommandCompleted onCommandCompleted);

    /**
     * login, folder and name are adjacent Strings, so a swap compiles.
     */
    void saveWebViewImage(String login, String folder, String name, Callback<SaveWebViewImageListener> handler);

    void notifyFolderMessagesChanged(long folderId);

    <P> boolean isFeatureEnabled(MailFeature<P> feature, P... args);

    /**
     * Takes a long meta thread id, then a String mail id and the enabled flag.
     */
    void changeMetaThread(long metaThreadId, String mailId, boolean enabled);

    void reportBannerEvent(AdvertisingBanner banner, Callback<OnCompleteListener> callback);

    boolean isLoginRegistered(String login);

    /**
     * Takes the folder string before the filter id. Both are Strings, so their order matters.
     */
    void getFilter(String folder, String filterId, Callback<GetFilterListener> handler);

    void loadFilters(String login, Callback<GetFiltersListener> handler);

    /**
     * The argument order is lastName, holder, login, firstName. Both name parameters are Strings,
     * so exchanging them compiles.
     */
    void changeProfileName(String lastName, AccessCallBackHolder listener, String login, String firstName, Callback<ChangeNameListener> handler)
            throws AccessibilityException;

    void replyToMessage(AccessCallBackHolder listener, String login, String messageId, String text, Callback<OnCompleteListener> handler)
            throws AccessibilityException;

    /**
     * Takes the FilterParameters and the id of the filter to replace. The result arrives through
     * UpdateFilterListener.
     */
    void updateFilter(String folder, AccessCallBackHolder listener, FilterParameters filter, String filterId, Callback<UpdateFilterListener> handler)
            throws AccessibilityException;

    void createFilter(String folder, AccessCallBackHolder listener, FilterParameters filter, Callback<CreateFilterListener> handler)
            throws AccessibilityException;

    /**
     * Reports through OnCommandCompleted rather than a Callback, and takes no holder.
     */
    void submitFilter(FilterParameters filter, OnCommandCompleted onCommandCompleted);

    /**
     * Takes two lists of Strings and a mute flag.
     */
    void applyContactFilter(List<String> vipEmails, List<String> vipSenderIds, boolean mute);

    void handleFolderNotExists();

    void terminateSession(String login, Callback<TerminateSessionListener> handler);

    void setAccountEnabled(String login, boolean enabled);

    void registerPongUrl(String postponeRegUrl, SavePongUrlListener handler);

    void requestSync(Account account, String authority, Bundle extras);

    /**
     * Status and Type are types nested in MailPaymentsMeta. The int id is passed alongside them.
     */
    void updatePaymentStatus(@NonNull String login, @NonNull MailPaymentsMeta.Status status,
                             @NonNull MailPaymentsMeta.Type type, int id);

    /**
     * isSmsAuth goes in, while the listener, passed directly and not in a Callback, reports
     * oauthEnabled.
     */
    void changeAuthType(String login, boolean isSmsAuth, AccountAuthTypeChangeListener handler);

    void setLastSyncDate(Date date);

    /**
     * ids is typed as a LinkedHashMap, so iterating it follows the caller's insertion order.
     */
    void loadTaxiAddresses(LinkedHashMap<String, Boolean> ids, String accuracyAddresses, MetaTaxi metaTaxi, Callback<TaxiAddressesListener> handler);

    void postTask(Runnable runnable);

    void setAutoSync(boolean enable);

    /**
     * Both arguments are annotated non-null. An empty id list is still a valid argument.
     */
    void loadAssets(@NonNull List<String> ids, @NonNull Callback<LoadAssetsListener> handler);

    /**
     * Reports through OnCommandCompleted instead of a Callback.
     */
    void cancelMoneyTransaction(String transactionId, OnCommandCompleted onCommandCompleted);

    /**
     * checkPin reports a CheckPinStatus. changePin only reports completion.
     */
    void checkPin(PinCode pin, Callback<CheckPinListener> handler);

    void changePin(PinCode pin, Callback<OnCompleteListener> handler);

    /**
     * setPushFilterMuted takes the same filter and boolean form.
     */
    void setPushFilterEnabled(PushFilter filter, boolean value);

    /**
     * Sends one action type for a whole collection of urls. Completion has no failure method.
     */
    void sendAdsStatistic(AdsStatistic.ActionType action, Collection<AdvertisingUrl> url, Callback<OnCompleteListener> handler);

    /**
     * loadLocalAds takes the same AdvertisingContentInfo but reports through LoadLocalAdsListener.
     */
    void loadServerAds(AdvertisingContentInfo info, Callback<LoadServerAdsListener> handler);

    void loadLocalAds(AdvertisingContentInfo info, Callback<LoadLocalAdsListener> handler);

    void loadAdsParameters(Callback<GetAdsParametersListener> handler);

    void refreshAllAccounts(Callback<OnCompleteListener> handler);

    void updateAttachMoney(AttachMoney attach, String account);

    /**
     * All three arguments are annotated non-null.
     */
    void appendScriptsToMailBody(@NonNull MailPalette palette, @NonNull String body, @NonNull Callback<AppendScriptsToMailBodyListener> handler);

    List<MailboxProfile> getActiveProfiles();

    void updateFolder(MailBoxFolder folder);

    Cancelable makeDebugData(Callback<MakeDebugDataListener> handler);

    void dropMailCategory(String mailId, boolean enabled);

    /**
     * email1, email2 and status are adjacent Strings, so their order must be kept.
     */
    void changeAccountEmail(AccessCallBackHolder listener, String email1, String email2, String status, Callback<AccountActionListener> handler)
            throws AccessibilityException;

    void clearFolder(MailBoxFolder folder, Callback<OnCompleteListener> handler);

    void setCurrentProfile(MailboxProfile profile);

    void updateMailboxProfile(MailboxProfile profile);

    /**
     * property and error are Strings that follow login, so their order must be kept.
     */
    void deleteAccount(AccessCallBackHolder listener, String login, String property, String error, Callback<DeleteAccountListener> handler)
            throws AccessibilityException;

    void verifyAccount(AccessCallBackHolder listener, String login, Callback<AccountActionListener> handler) throws AccessibilityException;

    /**
     * The listener is passed directly. addLogoutListener registers the same listener type.
     */
    void logoutAccount(@NotNull MailboxProfile profile, LogoutLastAccountListener l);

    /**
     * Returns the count as an int synchronously and declares AccessibilityException.
     */
    int getFolderMessageCount(AccessCallBackHolder accessCallBackHolder, long folderId) throws AccessibilityException;

    void markFolderRead(AccessCallBackHolder listener, long folderId, Callback<OnCompleteStatusListener> handler) throws AccessibilityException;

    LoadAccountsUseCase createAccountsLoadUseCase(AccessCallBackHolder holder);

    /**
     * msgId is a long here, while findMessage and loadSmartReplies take a String message id.
     */
    void selectMailContent(AccessCallBackHolder listener, String from, long msgId, Callback<SelectMailContentListener> handler) throws AccessibilityException;

    void sendPersistedMessage(SendMessagePersistParamsImpl persistParams, Callback<SendMessageListener> handler);

    void loadMessageHeader(AccessCallBackHolder listener, String folder, Callback<GetMailMessageHeaderListener> handler) throws AccessibilityException;

    void clearAccountData(AccessCallBackHolder listener, String property, Callback<OnCompleteListener> handler) throws AccessibilityException;

    /**
     * The content types are a trailing varargs parameter. Passing none gives an empty array.
     */
    void loadMessageContent(AccessCallBackHolder listener, String folder, Callback<GetMailMessageContentListener> handler, RequestInitiator initiator, SelectMailContent.ContentType... types) throws AccessibilityException;

    void setNewslettersAgreement(AccessCallBackHolder listener, String login, boolean agree, Callback<SetPersonalDataProcessingListener> handler) throws AccessibilityException;

    void agreeReceiveNewsletters(AccessCallBackHolder listener, String login, boolean agree, Callback<AgreeReceiveNewslettersListener> handler) throws AccessibilityException;

    void loadSenderNames(AccessCallBackHolder listener, List<String> folders, List<String> field, Callback<SenderNamesLoadListener> handler)
            throws AccessibilityException;

    /**
     * Two lists of Strings, then a refresh flag, then the handler.
     */
    void loadMessagesCount(AccessCallBackHolder listener, List<String> folder, List<String> value, boolean refresh, Callback<MessagesCountLoadListener> handler)
            throws AccessibilityException;

    void changeFolder(AccessCallBackHolder listener, MailBoxFolder folderId, Callback<ChangeFolderListener> handler) throws AccessibilityException;

    void createFolder(AccessCallBackHolder listener, MailBoxFolder folder, Callback<CreateFolderListener> handler) throws AccessibilityException;

    void refreshAttachLinks(AccessCallBackHolder listener, MailMessageContent current, Callback<RefreshAttachLinksListener> handler)
            throws AccessibilityException;

    void loadSearchSuggestions(AccessCallBackHolder listener, Callback<GetSearchSuggestionsListener> handler) throws AccessibilityException;

    /**
     * values is a varargs parameter after folderId. Passing none gives an empty array.
     */
    void deleteFilter(AccessCallBackHolder listener, Callback<DeleteFilterListener> handler, String folderId, String... values) throws AccessibilityException;

    void saveAttachesToCloud(AccessCallBackHolder listener, Callback<SaveAttachToCloudListener> handler, Collection<Attach> attaches)
            throws AccessibilityException;

    /**
     * findSenderAddressesInBook has the same parameter list and listener.
     */
    void findSendersInAddressBook(AccessCallBackHolder listener, Callback<GetSenderInAddressBookListener> handler,
                                  ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressTracker, String... emails) throws AccessibilityException;

    /**
     * limit is an int. loadAllContacts and loadRecentContacts take no limit.
     */
    void loadContacts(AccessCallBackHolder listener, Callback<GetContactsListener> handler, int limit) throws AccessibilityException;

    /**
     * folderLogin is annotated not-null. The outcome arrives through the five methods of
     * FolderLoginListener.
     */
    void loginToFolder(AccessCallBackHolder listener, MailboxContext context, @NotNull FolderLogin folderLogin, Callback<FolderLoginListener> handler)
            throws AccessibilityException;

    /**
     * The initiator comes before the handler here, but after it in loadMessage and
     * loadMessageContent, so calls cannot be copied between them unchanged.
     */
    void loadMessageWithBanners(AccessCallBackHolder listener, HeaderInfo info, RequestInitiator initiator, Callback<OnGetMessageCompleteListener> handler, SelectMailContent.ContentType... types)
            throws AccessibilityException;

    /**
     * The handler comes before the initiator, the same order as loadMessageContent.
     */
    void loadMessage(AccessCallBackHolder listener, HeaderInfo info, Callback<GetMailMessageListener> handler, RequestInitiator initiator, SelectMailContent.ContentType... types) throws AccessibilityException;

    void moveAttach(File src, File dest, Callback<MoveAttachListener> handler);

    void setContextEnabled(MailboxContext context, boolean enabled);

    <T> void runWithSyncLock(LockSyncUntil<T> callback);

    void removeContextChangedListener(ContextChangedListener contextChangedListener);

    void setNotificationsEnabled(String account, boolean enabled);

    void addLogoutListener(LogoutLastAccountListener l);

    /**
     * Uses the listener type nested in MyTargetAdsManager rather than one declared here.
     */
    void loadAppwallAds(List<AppwallAdWrapper> ads, Callback<MyTargetAdsManager.LoadAdsListener> handler);

    void updateTransactionCategory(MailItemTransactionCategory category, String mailId, boolean enabled);

    MailBoxFolderManager getFolderManager();

    void removeProfileObserver(MailboxProfileResourceObserver l);

    /**
     * removeFolderNotExistsListener takes the same listener type.
     */
    void addFolderNotExistsListener(OnFolderNotExistsListener listener);

    void removeFolderNotExistsListener(OnFolderNotExistsListener listener);

    void changeAccountPhone(AccessCallBackHolder listener, String login, String phone, String email, Callback<AccountActionListener> handler)
            throws AccessibilityException;

    void addContextChangedListener(ContextChangedListener listener);

    void refreshFolder(MailBoxFolder folder, Callback<OnCompleteListener> handler);

    /**
     * phone and value are adjacent Strings after login, so their order must be kept.
     */
    void checkPhoneConfirmation(AccessCallBackHolder listener, String login, String phone, String value, Callback<CheckPhoneConfirmListener> handler)
            throws AccessibilityException;

    void resendAccountCode(AccessCallBackHolder listener, String login, Callback<AccountActionListener> handler) throws AccessibilityException;

    void loadSystemProperties(Callback<GetSystemPropertiesListener> handler);

    void confirmNewPhone(AccessCallBackHolder listener, String login, String phone, String value, Callback<ConfirmNewPhoneListener> handler)
            throws AccessibilityException;

    /**
     * isSyncEnabled reads the same setting. setAutoSync and isSyncRunning are separate members.
     */
    void setSyncEnabled(boolean enable);

    void changeAccountSecret(AccessCallBackHolder listener, String login, String phone, Callback<AccountActionListener> handler) throws AccessibilityException;

    void confirmAccountCode(AccessCallBackHolder listener, String login, String code, Callback<AccountActionListener> handler) throws AccessibilityException;

    void removeAccountsChangeListener(AccountsChangeListener l);

    void moveFolder(AccessCallBackHolder listener, MailBoxFolder mailFolder, Callback<ChangeFolderListener> handler) throws AccessibilityException;

    /**
     * The listener is passed directly rather than in a Callback.
     */
    void setMetaThreadsOption(boolean areEnabled, String login, MetaThreadsOptionChangeListener l);

    void unsnooze(String mailId);

    void clearMailItems(String login);

    boolean isOfflineMode();

    boolean isAccountBlocked(String email);

    AdsManager getAdsManager();

    void logoutAllProfiles();

    MetaThreadManager getMetaThreadManager();

    boolean isSyncEnabled();

    boolean isPinEnabled();

    void refreshProfiles();

    void selectAttachMoney(int appId, Callback<SelectAttachMoneyListener> handler);

    AccountManagerPinStorage getPinStorage();

    void loadAllContacts(AccessCallBackHolder listener, Callback<GetContactsListener> handler) throws AccessibilityException;

    void findSenderAddressesInBook(AccessCallBackHolder listener, Callback<GetSenderInAddressBookListener> handler,
                                   ProgressListener<GetEmailsInAddressbookCmd.ProgressData> progressTracker, String... emails) throws AccessibilityException;

    boolean isSyncRunning();

    /**
     * Returns a future of CommandStatus with a wildcard type argument.
     */
    ObservableFuture<CommandStatus<?>> getCommandStatusFuture();

    /**
     * Takes no login, unlike loadFilters. Results arrive as a FilterAccessor.
     */
    void loadAllFilters(Callback<LoadFiltersListener> handler);

    /**
     * Returns a boolean and also reports through a listener passed directly. runHelperRemove has
     * the same shape.
     */
    boolean runHelperUpdate(String email, boolean unpaid, HelpersRepository.UpdateOperationListener l);

    boolean runHelperRemove(String login, boolean isCallback, HelpersRepository.UpdateOperationListener l);

    void checkEmailInAddressBook(String email, Callback<CheckEmailInAddressBookListener> handler);

    void loadThreadRepresentations(String login, String threadId, Callback<LoadThreadRepresentationsListener> handler);

    void loadSmartReplies(String messageId, Callback<SmartReplyListener> handler);

    void loadFolders(String login, Callback<LoadFoldersListener> handler);

    /**
     * Returns an int counter for the given login.
     */
    int getCounter(String login);

    UndoController getUndoController();

    ThreadManager getThreadManager();

    void setPushFilterMuted(PushFilter filter, boolean value);

    void requestCurrentAccountSync(String authority);

    boolean isLoginValid(String login);

    void loadRecentContacts(AccessCallBackHolder listener, Callback<GetContactsListener> handler) throws AccessibilityException;

    /**
     * Pairs with CloudInfoListener. See getCloudInfo for the synchronous nullable form.
     */
    void loadCloudInfo(MailboxContext current, Callback<CloudInfoListener> handler);

    MailManager getMailManager();

    /**
     * The final modifier on the parameter has no effect on implementers.
     */
    void loadAliases(final Callback<LoadAliasesListener> handler);

    boolean isInitializationFinished();

    /**
     * Whether mails of the current account can be archived.
     */
    boolean isArchiveAvailable();

    /**
     * Pairs with removeAccountsChangeListener.
     */
    void addAccountsChangeListener(AccountsChangeListener l);

    /**
     * Takes the same MailboxContext type as loadCloudInfo and getCloudInfo.
     */
    boolean shouldRequestCloudInfo(MailboxContext context);
}
