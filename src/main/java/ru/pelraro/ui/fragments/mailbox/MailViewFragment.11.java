package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataManagerAccess;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachIntent;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.mutations.MutationKt;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.BuildVariantHelper;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrinter;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.view.letterview.LetterView;

/**
 * Screen for a single mail message. Its lifecycle and loading steps are driven through State, and
 * storage, ads and folder-access work runs as access events queued against this fragment.
 */
@SuppressLint("ValidFragment")
@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
public class MailViewFragment extends AbstractWebViewHandlerFragment implements AmpBridge.AmpLoadingListener,
        DateTimePickerDialog.DateTimePickerObserver, LoadHeaderInfoEvent.Receiver, MailWebView.ActionModeListener,
        AttachmentsAdapter.OnAttachClickListener, LoaderManager.LoaderCallbacks, ContentImagesView,
        GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener, MailFooterConfiguration.MailFooterContainer,
        MailFooterState.FooterBroker, MailMessageContentProvider, MessageRenderStatusListener, Replyable,
        SmartReplyAdapter.SmartReplyClickListener, SubmitHandlerListener, ToolbarPromoManager.MailView, MailViewMutationHost,
        DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener, WebViewLoggingInterface.AmpListener {

    private static final Log log = Log.getLog(MailViewFragment.class);

    /**
     * Each constant's apply runs when that state is applied. The default lifecycle hooks below
     * apply to every state except INITIALIZATION_ERROR, which overrides them to only log.
     */
    public enum State {
        INITIALIZATION_STARTED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        INITIALIZATION_FINISHED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
            }

            @Override
            public void onViewCreated(MailViewFragment fragment) {
                super.onViewCreated(fragment);
                // Requests the message only when nothing else will show it: no state is waiting to
                // be applied and no content is already held. If content is held,
                // super.onViewCreated has already requested LOADED_CONTENT_OK.
                if (fragment.pendingState == null && fragment.messageContent == null) {
                    fragment.requestMessage(false);
                    boolean isHeaderInfoComparableWithMailMessage = fragment.headerInfo.isComparableWithMailMessage();
                    fragment.setNavigationEnabled(isHeaderInfoComparableWithMailMessage);
                }
            }
        },
        /**
         * Overrides every lifecycle hook with logging only, so in this state the header is not
         * loaded, the web view is not paused or resumed, and requested states are dropped instead
         * of being kept as pending.
         */
        INITIALIZATION_ERROR {
            @Override
            public void onViewCreated(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onViewCreated");
            }

            @Override
            public void onPause(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onPause");
            }

            @Override
            public void onResume(MailViewFragment fragment) {
                log.d("INITIALIZATION_ERROR, onResume");
            }

            @Override
            public void applyPendingState(MailViewFragment fragment, State state) {
                log.d("INITIALIZATION_ERROR, applyPendingState");
            }

            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOADING_CONTENT {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.hideProtectedFolderMessage();
                fragment.updateLoadingState();
            }
        },
        LOADED_CONTENT_OK {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.updateLoadingState();
                if (fragment.messageContent != null) {
                    // Content left over from a different message is dropped, so it is never
                    // treated as the message that headerInfo now points to.
                    if (!fragment.messageContent.getId().equals(fragment.headerInfo.getMailMessageId())) {
                        fragment.messageContent = null;
                    }
                }
                fragment.contentLayout.setVisibility(View.VISIBLE);
                fragment.attachDkimBanner();
                fragment.hideProtectedFolderMessage();
                fragment.onMessageLoaded();
                fragment.updateFooter();
                CheckEmailInSystemContactsEvent checkEmailInSystemContactsEvent = new CheckEmailInSystemContactsEvent(fragment);
                fragment.getAccessProcessor().enqueue(checkEmailInSystemContactsEvent);
                fragment.mailViewListener.onLinkClicked(fragment.headerInfo.getMailMessageId());
                fragment.toggleButton.setEnabled(true);
                fragment.loadSmartReply();
                MutationKt.applyOneTopPriority(fragment.createMutations());
                // Moves straight on to RENDERED, so LOADED_CONTENT_OK is only passed through,
                // never held.
                fragment.applyState(State.RENDERED);
            }
        },
        RENDERED {
            @Override
            void apply(MailViewFragment fragment) {
            }
        },
        LOAD_ERROR {
            @Override
            void apply(MailViewFragment fragment) {
                // Shows the content according to isHtmlRendered as it was last set.
                fragment.showMailContent(fragment.isHtmlRendered);
            }
        },
        ACCESS_DENIED {
            @Override
            void apply(MailViewFragment fragment) {
                fragment.showProtectedFolderMessage();
            }
        };

        /**
         * When content is already held, LOADED_CONTENT_OK is requested. Subclass overrides that
         * call super before their own checks see this request already made.
         */
        public void onViewCreated(MailViewFragment fragment) {
            fragment.loadHeaderInfo();
            fragment.dataManager.registerResourceObserver(fragment.attachMoneyObserver);
            if (fragment.messageContent != null) {
                fragment.requestState(LOADED_CONTENT_OK);
            }
            fragment.clearNotificationIfNeeded();
        }

        public void onPause(MailViewFragment fragment) {
            fragment.webView.onPause();
        }

        public void onResume(MailViewFragment fragment) {
            fragment.requestFolderPassword();
            fragment.initToolbarAnimator();
            if (fragment.messageContent != null) {
                fragment.webView.onResume();
            }
            fragment.mailViewListener.onMailClosed();
        }

        /**
         * Applied at once only while resumed. Otherwise the state is kept in pendingState, and a
         * later call before resume replaces it, so only the last request survives.
         */
        public void applyPendingState(MailViewFragment fragment, State state) {
            if (fragment.isResumed()) {
                fragment.applyState(state);
            } else {
                fragment.pendingState = state;
            }
        }

        abstract void apply(MailViewFragment fragment);
    }

    private ToggleButton toggleButton;
    private TextView titleView;
    private TextView dateView;
    private MailWebView webView;
    private ProgressDialog progressDialog;
    private PdfPrintWebViewClient pdfPrintClient;
    private MailViewListener mailViewListener;
    @Nullable
    private MailMessageContent messageContent;
    private MailMessageContainer messageContainer;
    private Collection<AttachCloudStock> cloudStockAttaches;
    private CheckableImageView checkableImageView;
    private LinearLayout contentLayout;
    private boolean isHtmlRendered;
    private CommonDataManager dataManager;

    private String accountName;
    private int attachCount;
    private LetterView attachLetterView;
    private LetterView bodyLetterView;

    private HeaderInfo headerInfo;

    private DfpContainer dfpContainer;
    @Nullable
    private BannersContent bannersContent;

    private MobilesPaymentViewDelegate mobilesPaymentDelegate;
    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
    private RecyclerView recyclerView;
    /**
     * State requested while the fragment was not resumed. It is null when nothing is waiting.
     */
    private State pendingState = null;
    /**
     * Holds the last address-book result for the sender. The footer is only refreshed when this
     * value changes.
     */
    private boolean contactAddPending = false;

    private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();

    // Keeps what is to be saved until the target folder has been chosen
    private class SaveAsActionConfiguration {

        /**
         * Holds only the most recent choice. Picking an image save replaces a pending attachment
         * save, and the reverse.
         */
        private SaveAsCallback callback;

        void setBodyImageSaveAs(String url) {
            callback = new BodyImageSaveAsCallback(url);
        }

        void setAttachSaveAs(AttachInformation attachInformation) {
            callback = new AttachSaveAsCallback(attachInformation);
        }

        /**
         * Does nothing when no save target was chosen first.
         */
        void performSave(String dirPath) {
            if (callback != null) {
                callback.save(dirPath);
            }
        }

    }

    private class AttachSaveAsCallback implements SaveAsCallback {

        private final AttachInformation information;

        AttachSaveAsCallback(AttachInformation information) {
            this.information = information;
        }

        @Override
        public void save(String path) {
            // Reads messageContent when the folder is picked, not when the attachment was chosen,
            // so the content must still be set at that point.
            SaveAttachEvent event = new SaveAttachEvent(MailViewFragment.this, information, messageContent.getId(), accountName, path);
            getAccessProcessor().execute(event);
        }
    }

    private class BodyImageSaveAsCallback implements SaveAsCallback {

        private final String url;

        public BodyImageSaveAsCallback(String url) {
            this.url = url;
        }

        @Override
        public void save(String dirPath) {
            // Always writes under the fixed name attach.png in the chosen folder, so repeated
            // saves to one folder reuse that name.
            getAccessProcessor().execute(new LoadBodyImageEvent(MailViewFragment.this, url, dirPath + "/attach.png"));
        }
    }


    private interface SaveAsCallback {
        void save(String path);
    }

    private static class ShowAttachDialogEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -3284947406300668210L;
        private final AttachInformation mAttachInformation;

        ShowAttachDialogEvent(MailViewFragment handler, AttachInformation attachInformation) {
            super(handler);
            mAttachInformation = attachInformation;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            final String[] items = buildItems(getOwnerOrThrow(), getDataManagerOrThrow());
            final Runnable[] actions = buildActions(getOwnerOrThrow());
            final AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerOrThrow().getActivity());
            builder.setTitle(mAttachInformation.getFullName());
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes actions in the same order as the items built below. The dialog
                    // can only offer as many rows as buildItems produced.
                    actions[which].run();
                }
            });
            builder.show();
            // Completes the event as soon as the dialog is shown. The user's choice runs later,
            // outside this event.
            onEventComplete();
        }

        private String[] buildItems(MailViewFragment fragment, DataManager dataManager) {
            // The order here must match buildActions: save, save to, share, open, and then cloud
            // only if it was added.
            List<String> items = new ArrayList<>(Arrays.asList(
                    fragment.getString(R.string.save),
                    fragment.getString(R.string.save_to),
                    fragment.getString(R.string.share_title),
                    fragment.getString(R.string.open_in_title)
            ));
            // The cloud row is added only for the main flavor, with the feature on and an Attach.
            // Otherwise only four rows exist and the fifth action cannot be reached.
            if (BuildVariantHelper.isMainFlavor()
                    && dataManager.isFeatureEnabled(MailFeature.SAVE_TO_CLOUD)
                    && mAttachInformation instanceof Attach) {
                items.add(fragment.getResources().getQuantityString(R.plurals.save_attachments_to_cloud, 1));
            }
            return items.toArray(new String[items.size()]);
        }

        private Runnable[] buildActions(final MailViewFragment fragment) {
            // Always five actions. The last one is reachable only when buildItems added the cloud
            // row.
            return new Runnable[]{new Runnable() {
                @Override
                public void run() {
                    String pathToSave = DirectoryRepository.from(fragment.getContext()).getStorageRoot().getAbsolutePath();
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.accountName, pathToSave);
                    fragment.getAccessProcessor().execute(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    fragment.saveAsConfiguration.setAttachSaveAs(mAttachInformation);
                    fragment.openFileBrowser();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Share and open pass a null default path, unlike the plain save above, which
                    // uses the storage root.
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                    event.setAction(ActionOnAttach.SHARE);
                    fragment.getAccessProcessor().execute(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    SaveAttachEvent event = new SaveAttachEvent(fragment, mAttachInformation, fragment.messageContent.getId(), fragment.messageContent.getFrom(), null);
                    event.setAction(ActionOnAttach.OPEN);
                    fragment.getAccessProcessor().execute(event);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Reached only through the cloud row, which buildItems adds only when
                    // mAttachInformation is an Attach.
                    fragment.saveAttachToCloud((Attach) mAttachInformation);
                }
            }
            };
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    private static class OpenFileBrowserEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -7373053558497504154L;

        OpenFileBrowserEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder accessCallbacks) throws AccessibilityException {
            // Runs the parent's write-storage permission step first. If it throws, the browser is
            // not opened.
            super.access(accessCallbacks);
            MailViewFragment fragment = getOwnerOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            intent.putExtra("extra_only_folder", true);
            // The chosen folder comes back as an activity result under
            // RequestCode.SAVE_ATTACHMENT.
            fragment.startActivityForResult(intent, RequestCode.SAVE_ATTACHMENT);
            fragment.getActivity().overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    static class LoadingPolicyEvaluator implements LogEvaluator<String> {

        private Pair<Boolean, String> policy;
        private boolean triggered;

        public LoadingPolicyEvaluator(Pair<Boolean, String> policy) {
            this.policy = policy;
        }

        @Override
        public String evaluate(String url) {
            // triggered latches: once any evaluation sees policy.first true, it stays true.
            // policy.second is returned for every url.
            if (policy.first) {
                triggered = true;
            }
            return policy.second;
        }

        public boolean isTriggered() {
            return triggered;
        }
    }

    static class AdsEvaluator implements LogEvaluator<String> {

        private final boolean adsDisabled;

        AdsEvaluator(Boolean adsDisabled) {
            this.adsDisabled = !adsDisabled;
        }

        public boolean isAdsDisabled() {
            return adsDisabled;
        }

        @Override
        public String evaluate(String url) {
            return "banner";
        }
    }

    private static class CheckEmailInSystemContactsEvent extends FragmentAccessEvent<MailViewFragment, DataManager.CheckEmailInAddressBookListener> {

        private static final long serialVersionUID = 7225124376663981031L;

        protected CheckEmailInSystemContactsEvent(MailViewFragment handler) {
            super(handler);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            MailViewFragment fragment = getOwnerOrThrow();
            if (fragment.getMailMessageContent() != null) {
                getDataManagerOrThrow().checkEmailInAddressBook(fragment.getMailMessageContent().getFrom(), this);
            } else {
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected DataManager.CheckEmailInAddressBookListener getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.CheckEmailInAddressBookListener() {
                @Override
                public void onEmailCheckResult(boolean isInContacts) {
                    // Skips the footer refresh when the result matches what is already known.
                    if (owner.contactAddPending != isInContacts) {
                        owner.contactAddPending = isInContacts;
                        owner.updateFooter();
                    }
                }
            };
        }
    }

    private static class SaveAsPdfEvent extends WriteExternalStoragePermissionCheckEvent<MailViewFragment, DataManager.SelectMailContentListener> {

        private static final long serialVersionUID = -1655525513876400454L;
        private final String mMessageId;
        private final long mFolderId;

        protected SaveAsPdfEvent(MailViewFragment handler, String messageId, long folderId) {
            super(handler);
            mMessageId = messageId;
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder accessCallbacks) throws AccessibilityException {
            super.access(accessCallbacks);
            File file = DirectoryRepository.from(getAppContextOrThrow()).getStorageRoot();
            // mkdir creates only the last path element, so this succeeds only if the parent
            // already exists. A failure is only logged here, and the check below decides.
            if (!directoryExists(file)) {
                if (!file.mkdir()) {
                    log.w("Cant create directory " + file);
                }
            }
            // Checked again after the create attempt. Content is selected only if the folder now
            // exists. Otherwise an error is reported and the event completes without printing.
            if (directoryExists(file)) {
                getDataManagerOrThrow().selectMailContent(accessCallbacks, mMessageId, mFolderId, this);
            } else {
                String defaultPath = file.getAbsolutePath();
                log.e(defaultPath + " - directory not exist");
                String errorMsg = getAppContextOrThrow().getString(R.string.directory_not_exist, defaultPath);
                AppReporter.getInstance(getAppContextOrThrow()).createBuilder().withMessage(errorMsg).asError().show();
                onEventComplete();
            }
        }

        private boolean directoryExists(File file) {
            return file.exists() && file.isDirectory();
        }

        @NonNull
        @Override
        protected DataManager.SelectMailContentListener getCallHandler(@NonNull final MailViewFragment owner) {
            return new DataManager.SelectMailContentListener() {
                @Override
                public void onMailContentSelected(MailMessageContent content) {
                    PdfPrinter printer = new PdfPrinter(getAppContext(), content);
                    // Prints through the fragment's pdfPrintClient as it is set when the content
                    // arrives.
                    printer.print(owner.pdfPrintClient);
                }
            };
        }
    }

    private static class LoadBodyImageEvent extends LoadImageEvent<MailViewFragment> {

        private static final long serialVersionUID = 858991321681457914L;
        private ActionOnAttach mAction = ActionOnAttach.NONE;

        LoadBodyImageEvent(MailViewFragment fragment, String url, String dirPath) {
            // The last argument receives the full file path, such as a folder plus "/attach.png",
            // not just a folder.
            super(fragment, fragment.getHeaderInfo().getAccountName(), url, dirPath);
        }

        void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        void onSuccess(MailViewFragment fragment, String url, File file) {
            AttachIntent intent = new AttachIntent(fragment.getActivity(), "image/*");
            // With the default NONE the action yields a null intent.
            fragment.startIntentSafely(mAction.perform(intent, file));
        }
    }

    private static class FolderPasswordCheck extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> {
        private final long mFolderId;

        protected FolderPasswordCheck(MailViewFragment handler, long folderId) {
            super(handler);
            mFolderId = folderId;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            try {
                new ActionBuilderImpl<>(getOwnerOrThrow().getActivity(), getDataManagerOrThrow())
                        .withoutPinAccessCheck()
                        .withoutAuthorizedAccessCheck()
                        .withFolderAccessCheck(mFolderId)
                        .performChecks();
                onEventComplete();
            } catch (DataManagerAccess.DataManagerNotReadyException e) {
                // Caught first so that a data manager that is not ready propagates, instead of
                // being turned into ACCESS_DENIED by the catch below.
                throw e;
            } catch (AccessibilityException e) {
                // Any other access failure switches the screen to the protected-folder message.
                getOwnerOrThrow().requestState(State.ACCESS_DENIED);
                onEventComplete();
            }
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }
    }

    static class LoadGoogleAdsEvent extends FragmentAccessEvent<MailViewFragment, EmptyCallHandler> implements AdsManager.AdsLoadListener {

        private static final long serialVersionUID = -3633705376646411478L;
        private final String mParticipants;

        LoadGoogleAdsEvent(MailViewFragment handler, String participants) {
            super(handler);
            mParticipants = participants;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            BannersAdvertisingContentInfo contentInfo = new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.MESSAGE)).withParticipants(mParticipants);
            getDataManagerOrThrow().getAdsManager()
                    .createLoader(contentInfo)
                    .withListener(this)
                    .withoutPinAccessCheck()
                    .withoutDataManagerCheck()
                    .withoutAuthorizedAccessCheck()
                    .withoutAllFoldersAccessCheck()
                    .load();

            // Completes as soon as loading starts. The result arrives through onSuccess or onError
            // after this event has finished.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull MailViewFragment owner) {
            return new EmptyCallHandler();
        }

        @Override
        public void onSuccess(AdvertisingContent<?> content) {
            MailViewFragment fragment = getOwner();
            // By the time ads arrive the fragment may be gone or detached, so banners are shown
            // only while it is still added.
            if (fragment != null && fragment.isAdded()) {
                fragment.showBannerAds((BannersContent) content);
            }
        }

        @Override
        public void onError() {

        }
    }

    private enum ActionOnAttach {
        NONE {
            @Override
            Intent perform(AttachIntent intent, File saved) {
                // A plain save has no follow-up intent.
                return null;
            }
        },
        SHARE {
            @Override
            Intent perform(AttachIntent intent, File saved) {
                return intent.createSendIntent(saved);
            }
        },
        OPEN {
            @Override
            Intent perform(AttachIntent intent, File saved) {
                return intent.createViewIntent(saved);
            }
        };

        abstract Intent perform(AttachIntent intent, File saved);
    }

    private static class SaveAttachEvent extends SaveAllAttachesEvent<MailViewFragment> {

        private static final long serialVersionUID = -1956297044501022950L;
        private ActionOnAttach mAction = ActionOnAttach.NONE;
        private String mMimeType;

        public SaveAttachEvent(
                final MailViewFragment fragment,
                AttachInformation attachInformations,
                String messageId,
                String login,
                String defaultPath) {
            // Wraps the save-all event around a single attachment. The attachment's content type
            // is kept for the share or open intent.
            super(fragment, Collections.singletonList(attachInformations), messageId, login, defaultPath);
            mMimeType = attachInformations.getContentType();
        }

        public void setAction(ActionOnAttach action) {
            mAction = action;
        }

        @Override
        public void onSuccessComplete(@NonNull MailViewFragment owner, String id, Map<String, File> files) {
            File saved = getSavedFile(files);
            AttachIntent intent = new AttachIntent(owner.getActivity(), mMimeType);
            owner.startIntentSafely(mAction.perform(intent, saved));
        }

        private File getSavedFile(Map<String, File> files) {
            // Takes the first saved file. The event was built from one attachment, and an empty
            // map would throw NoSuchElementException.
            return files.values().iterator().next();
        }
    }

}
