package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.EditOperationContextImpl;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.MailInfo;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.EditOperationFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.dialogs.UndoListenerFabric;
import ru.pelraro.ui.dialogs.UndoListenerMailViewFabric;
import ru.pelraro.ui.dialogs.UnsubscribeCompleteDialog;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.OperationConfirmDialog;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.CancelMoneyTransactionProcessor;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.adapter.SpacingItemDecorator;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.SmartReplyView;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrintAdapter;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver,
        AttachmentsAdapter.OnAttachClickListener,
        SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener,
        ContentImagesView,
        GetMessageEventCallback,
        LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer,
        MailFooterState.FooterBroker,
        MailMessageContentProvider,
        MessageRenderStatusListener,
        Replyable,
        SubmitHandlerListener,
        ToolbarPromoManager.MailView,
        MailViewMutationHost,
        DialogPromoManager.MailView,
        BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener,
        DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(MailViewFragment.class);

    private CommonDataManager dataManager;
    private RelativeLayout fromAddressBlock;
    private ToggleButton flagToggle;
    private TextView titleView;
    private PdfPrintAdapter pdfPrintAdapter;
    private CheckableImageView checkableImageView;
    private LetterView letterView;
    @Nullable
    private AnalyticsEventListener analyticsEventListener;
    private boolean contentLoaded;
    @Nullable
    private MailMessageContent messageContent;
    private LetterReminderDelegate letterReminderDelegate;
    private HeaderInfo headerInfo;
    @Nullable
    private BannersContent topBanners;
    @Nullable
    private BannersContent bannersContent;
    private ViewGroup attachContainer;
    private MailFooter mailFooter;
    private MailFooterConfiguration<FooterSections> footerConfiguration;
    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
    private final CancelMoneyTransactionProcessor cancelMoneyTransactionProcessor = new CancelMoneyTransactionProcessor();
    @NonNull
    private Resolution resolution = new Resolution(new HashMap<>());
    /**
     * emptyMap is immutable, so this field must be replaced, never modified in place.
     */
    @NonNull
    private Map<String, List<String>> extraHeaders = Collections.emptyMap();
    private RecyclerView recyclerView;
    private AttachmentsAdapter attachmentsAdapter;
    private MailMessageContainer messageContainer;
    private NotificationPromoPlate notificationPromoPlate;
    private AnalyticsProviderImpl analyticsProvider = new AnalyticsProviderImpl();
    private MobilesPaymentViewDelegate mobilesPaymentDelegate;

    /**
     * Collapse and enter-password share onActionClick and differ only in the flag passed.
     */
    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClick(false);
        }
    };

    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClick(true);
        }
    };

    /**
     * The press is logged before the images are requested.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logShowImagesPressed();
            imagePresenter.showImage();
        }
    };

    /**
     * Each footer section supplies the delegate that adds it to the footer; only BLANK_FRAME uses
     * BlankFrame, the rest use Default.
     */
    enum FooterSections implements AddFooterComponentDelegate.DelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame());

        @NonNull
        private final AddFooterComponentDelegate mDelegate;

        FooterSections(@NonNull final AddFooterComponentDelegate delegate) {
            mDelegate = delegate;
        }

        FooterSections() {
            this(new AddFooterComponentDelegate.Default());
        }

        @Override
        @NonNull
        public AddFooterComponentDelegate getDelegate() {
            return mDelegate;
        }
    }

    /**
     * Receives the folder path from the SAVE_ATTACHMENT result.
     */
    private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();

    @Analytics
    public void unsubscribe() {
        AbstractAccessDialogFragment dialog = createUnsubscribeDialog(createEditorFactory());
        dialog.setActionCode(EntityAction.UNSUBSCRIBE.getCode(EntityAction.Entity.MAIL));
        // commitAllowingStateLoss does not throw if the fragment state is already saved, but the
        // dialog may then be lost on restore.
        getFragmentManager().beginTransaction().add(dialog, "UnsubscribeCompleteDialog").commitAllowingStateLoss();
        final Context context = getMailContext();

        // eventParams carries only Action and Thread; detailsParams adds message_id and account
        // and is sent through logEventSilently under the same event name. String.valueOf turns a
        // null id or account into the text "null".
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Unsubscribe");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        // No events are logged when the mail context is a DummyContext.
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * The confirm dialog is used only when edit operations are enabled in the configuration and
     * the remove-after-spam feature passes. The configuration check runs first, so the feature
     * check is skipped when it is off. Otherwise the plain unsubscribe dialog is shown.
     */
    private AbstractAccessDialogFragment createUnsubscribeDialog(EditorFactory editorFactory) {
        if (isEditOperationEnabled() && canRemoveAfterSpam(editorFactory)) {
            EditOperationFactory operationFactory = new EditOperationFactory(editorFactory);
            return OperationConfirmDialog.newInstance(operationFactory.createUnsubscribeOperation(),
                    getConfiguration().getLoadingPolicyFactory(), getConfiguration().getImageLoadingState());
        }

        return UnsubscribeCompleteDialog.newInstance(editorFactory);
    }

    private boolean isEditOperationEnabled() {
        return ConfigurationRepository.getInstance(getContext()).getConfiguration().isEditOperationEnabled();
    }

    private boolean canRemoveAfterSpam(EditorFactory editorFactory) {
        return dataManager.checkFeature(MailFeature.REMOVE_AFTER_SPAM,
                new MailFeature.RemoveAfterSpamParams(getContext(),
                        editorFactory.hasNewsletters()));
    }

    private EditorFactory createEditorFactory() {
        if (isThreadEditMode()) {
            EditOperationContextImpl operationContext = new EditOperationContextImpl(getFolderIds(), isNewsletter());
            return new EditorFactory.ThreadEditorFactory(new String[]{getThreadId()}, operationContext);
        } else {
            EditOperationContextImpl operationContext = new EditOperationContextImpl(isNewsletter());
            return new EditorFactory.MailsEditorFactory(getMessageId(), operationContext);
        }
    }

    /**
     * Thread mode only when header info is present, is not comparable with a single mail message
     * and holds just one message. With no header info the single-mail editor is used. The field is
     * read once into a local so both checks see the same object.
     */
    private boolean isThreadEditMode() {
        HeaderInfo headerInfo = this.headerInfo;
        return headerInfo != null && !headerInfo.isComparableWithMailMessage()
                && !headerInfo.hasMultipleMessages();
    }

    private UndoListenerFabric createUndoListenerFabric() {
        return new UndoListenerMailViewFabric();
    }

    private void initPrintLoader() {
        // All three print-loader methods must use the same loader id, otherwise restart and the
        // active check would refer to a different loader than the one initialised.
        getLoaderManager().initLoader(7, null, this);
    }

    private void restartPrintLoader() {
        getLoaderManager().restartLoader(7, null, this);
    }

    private boolean isPrintLoaderActive() {
        return (Loader) getLoaderManager().getLoader(7) != null;
    }

    /**
     * The adapter is stored before the loader restarts so the loader callbacks see the new one;
     * restartLoader drops any earlier print loader with this id, so a second print does not reuse
     * the previous result.
     */
    public void startPrint(PrintDocumentAdapter adapter) {
        pdfPrintAdapter = new PdfPrintAdapter(getActivity(), adapter);
        restartPrintLoader();
    }

    /**
     * False when content is not loaded; one recipient counts as not multiple.
     */
    public boolean hasMultipleRecipients() {
        return getMessageContent() != null && getMessageContent().getRecipientsCount() > 1;
    }

    @Keep
    private boolean isThreadEnabled() {
        return SettingsActivity.enableSystemContacts(getActivity());
    }

    private boolean isSmartReplyFooterShown() {
        return footerConfiguration.containsComponent(FooterSections.SMART_REPLY);
    }

    /**
     * True only if the smart reply footer component was added and the loaded content says it is in
     * the smart reply stage; false when content is not loaded.
     */
    private boolean isSmartReplyStage() {
        return isSmartReplyFooterShown() && messageContent != null && messageContent.isSmartReplyStage();
    }

    /**
     * Only when the smart reply footer is shown and a listener is attached; headerInfo is then
     * read without a null check, so it must already be set.
     */
    private boolean wasSmartReplyShown() {
        if (isSmartReplyFooterShown() && analyticsEventListener != null) {
            String messageId = headerInfo.getMailMessageId();
            return analyticsEventListener.isEventHappened(AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN, messageId);
        }
        return false;
    }

    @Analytics
    public void reply() {
        // Computed before the compose screen starts, so the event reflects what was seen in this
        // view.
        boolean wasSmartReplyShown = wasSmartReplyShown();
        logReplyWithoutSmartReply(wasSmartReplyShown);
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        intent.putExtra("reply_all", false);
        // false: the compose screen is not asked to load smart reply itself.
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Reply");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    @Analytics
    public void replyAll() {
        boolean wasSmartReplyShown = wasSmartReplyShown();
        logReplyWithoutSmartReply(wasSmartReplyShown);
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        intent.putExtra("reply_all", true);
        // Only reply-all passes the current folder to the compose screen.
        intent.putExtra("previous_folder", getFolderId());
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(false));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();

        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("replyAll");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    @Analytics
    private void logReplyWithoutSmartReply(@Analytics.Param boolean wasSmartReplyShown) {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        String stage = String.valueOf(isSmartReplyStage());
        eventParams.put("stage", stage);
        String isViewed = String.valueOf(wasSmartReplyShown);
        eventParams.put("beenViewed", isViewed);

        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("ReplyWithoutSmartReply_Action", eventParams);
        }
    }

    @Analytics
    public void forward() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_forward));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);

        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Forward");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    @Analytics
    public void redirect() {
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_redirect));
        intent.putExtra("extra_new_mail_params", (Parcelable) createNewMailParameters());
        startActivity(intent);
        final Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        Map<String, String> detailsParams = new LinkedHashMap<>();

        final String action = String.valueOf("Redirect");
        detailsParams.put("Action", action);
        eventParams.put("Action", action);
        String statusThread = String.valueOf(isThreadEnabled());
        detailsParams.put("Thread", statusThread);
        eventParams.put("Thread", statusThread);

        String message_id = String.valueOf(getMessageId());
        detailsParams.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        detailsParams.put("account", account);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            eventLogger.logEvent("Message_Action", eventParams);
            eventLogger.logEventSilently("Message_Action", detailsParams);
        }
    }

    /**
     * Compose screens get the header info of the mail being viewed.
     */
    private NewMailParameters createNewMailParameters() {
        return new NewMailParameters.Builder().setHeaderInfo(getHeaderInfo()).build();
    }

    private SmartReplyFragmentParams createSmartReplyParams(boolean shouldLoadSmartReply) {
        return new SmartReplyFragmentParams.Builder()
                .setSmartReplyAvailable(isSmartReplyFooterShown())
                .setSmartReplyViewed(wasSmartReplyShown())
                .setLoadSmartReply(shouldLoadSmartReply)
                .setSmartReplyStage(isSmartReplyStage())
                .build();
    }

    /**
     * The two result-code blocks are independent if statements, and super plus
     * handleActivityResultIntent run afterwards for every request and result code.
     */
    @Override
    public void onActivityResult(RequestCode code, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            boolean retry;
            switch (code) {
                case ATTACHMENTS_ACTIVITY:
                    // A cancelled attachments screen that reports the mail as deleted shows an
                    // error and leaves this screen; a plain cancel does nothing.
                    retry = data != null && data.getBooleanExtra("mail_deleted", false);
                    if (retry) {
                        AppReporter.getInstance(getContext())
                                .createBuilder().message(R.string.unable_to_load_message).error().show();
                        getActivity().onBackPressed();
                    }
                    break;
                case SAVE_TO_CLOUD:
                    // Intentional fallthrough
                case SAVE_ATTACHMENTS_TO_CLOUD:
                    retry = data != null && data.getBooleanExtra("retry", false);
                    if (retry) {
                        showRetrySnackbar();
                    }
                    break;
                // Even a cancelled add-contact flow re-checks whether the sender is in system
                // contacts.
                case ADD_CONTACT:
                    getAccessorComponent().postEvent(new CheckEmailInSystemContactsEvent(this));
                    break;
                // Cancel applies the chosen category without the filter; RESULT_OK applies it with
                // the filter.
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeTransactionCategory(data, false);
                    break;
                case CONTACT_INFO:
                    refreshHeader();
                    break;
                default:
                    break;
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (code) {
                case ADD_CONTACT:
                    onAddContactSuccess();
                    break;
                case CHANGE_CATEGORY_WITH_FILTER:
                    changeTransactionCategory(data, true);
                    break;
                // These RESULT_OK branches read extras from data without a null check, so the
                // started activity must return an intent.
                case SAVE_ATTACHMENT:
                    String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
                    saveAsConfiguration.performSave(path);
                    break;
                case UNSUBSCRIBE_MAIL:
                    updateFooter();
                    break;
                case CONTEXT_MENU:
                    handleWebViewMenuItem(WebViewMenu.getClickedItem(data));
                    break;
                case CANCEL_TRANSACTION:
                    final String transactionId = data.getStringExtra("extra_tr_id");
                    cancelMoneyTransactionProcessor.cancelTransaction(attachmentsAdapter, transactionId);
                    break;
                case LETTER_REMINDER:
                    letterReminderDelegate.applyIntent(data);
                    break;
                default:
                    // nothing
            }
        }
        super.onActivityResult(code, resultCode, data);
        handleActivityResultIntent(data);
    }

    /**
     * A missing transaction_cat extra clears the category for this message; otherwise it is
     * applied. Both use the message id from the header info.
     */
    private void changeTransactionCategory(Intent data, boolean applyFilter) {
        MailItemTransactionCategory transactionCategory = (MailItemTransactionCategory) data
                .getSerializableExtra("transaction_cat");
        if (transactionCategory == null) {
            CommonDataManager.getInstance(getContext())
                    .clearTransactionCategory(getHeaderInfo().getMailMessageId(), applyFilter);
        } else {
            CommonDataManager.getInstance(getContext())
                    .applyTransactionCategory(transactionCategory, getHeaderInfo().getMailMessageId(), applyFilter);
        }
    }

    @Override
    public void onDateTimePicked(Date oldLocalDate, Date oldGmtDate, String reminderTextResId) {
        // Only the GMT date is passed on, as epoch milliseconds.
        letterReminderDelegate.onCustomTimeChosen(oldGmtDate.getTime());
    }

    /**
     * The plural form depends on the attachment count, so the message content must be loaded. An
     * activity that hosts snackbars shows it itself; otherwise the snackbar is attached to this
     * fragment.
     */
    private void showRetrySnackbar() {
        int count = getMessageContent().getAttachCount();
        String text = getResources().getQuantityString(
                R.plurals.save_to_cloud_unable_to_upload,
                count);
        SnackbarParams snackbarParams = new SnackbarParams()
                .setText(text)
                .setAction(getString(R.string.retry), saveToCloudConfiguration.createRetryListener())
                .setDuration(1500);
        if (getActivity() instanceof SnackbarHolder) {
            SnackbarHolder parent = (SnackbarHolder) getActivity();
            parent.show(snackbarParams);
        } else {
            SnackbarWrapper.forFragment(this).show(snackbarParams);
        }
    }

    /**
     * The footer state is rebuilt only for the current fragment with loaded content, but padding
     * and container are reapplied every time.
     */
    private void updateFooter() {
        if (isCurrentFragment() && getMessageContent() != null) {
            buildFooterState().apply(getContext(), headerInfo.getFrom(), getMetaContact(), this, footerConfiguration);
        }
        footerConfiguration.setBottomPadding(getAdsBottomPadding());
        messageContainer.setFooter(footerConfiguration.getContainer());
    }

    /**
     * A single footer view is created lazily and reused; each call rebinds it to the given mail.
     */
    @Override
    public MailFooter bindFooter(MailInfo mailInfo, View.OnClickListener openMailsClickListener) {
        if (mailFooter == null) {
            mailFooter = new MailFooter(getContext());
        }
        mailFooter.bind(mailInfo, openMailsClickListener);
        return mailFooter;
    }

    private void loadSmartReply() {
        MailMessageContent messageContent = getMessageContent();
        if (messageContent != null && canLoadSmartReply()) {
            getAccessorComponent().postEvent(new LoadSmartReplyEvent(this, messageContent.getId()));
        }
    }

    /**
     * showNotificationPromo uses getActivity and the plate without checks, so this must return
     * true before it is called.
     */
    @Override
    public boolean canShowNotificationPromo() {
        return getActivity() != null && letterView != null
                && messageContent != null
                && notificationPromoPlate.canShow(messageContent.getId(), messageContent.isNewsletter());
    }

    @Override
    public void showNotificationPromo() {
        // With attachToRoot true, inflate returns fromAddressBlock itself rather than the inflated
        // layout, so the promo view has to be looked up by id inside it.
        View promoView = getActivity().getLayoutInflater().inflate(R.layout.notification_filter_promo, fromAddressBlock, true);
        final View notificationPromoView = promoView.findViewById(R.id.notification_promo_view);
        View closeButton = notificationPromoView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logNotificationClose();
                notificationPromoView.setVisibility(View.GONE);
                // Closing hides the view and resets the plate state.
                notificationPromoPlate.clearPlateState();
            }
        });
        // Each show counts as an impression and is logged.
        notificationPromoPlate.onImpression();
        logNotificationView();
    }

    @Analytics
    private void logNotificationClose() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();

        final String action = String.valueOf("close");
        eventParams.put("Action", action);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            String eventId = "ContactNotification_Action";
            eventLogger.logEvent(eventId, eventParams);
        }
    }

    @Analytics
    private void logNotificationView() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();

        final String place = String.valueOf("mail");
        eventParams.put("place", place);
        if (!(context instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(context);
            String eventId = "ContactNotification_View";
            eventLogger.logEvent(eventId, eventParams);
        }
    }

    @Analytics
    private void logSmartReplyOpened() {
        Context context = getMailContext();
        Map<String, String> eventParams = new LinkedHashMap<>();
        String stage = String.valueOf(isSmartReplyStage());
        eventParams.put("stage", stage);
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("MessageView_MessageWithSmartReplyOpened_Action", eventParams);
        }
    }

    /**
     * Needs loaded content, the SMART_REPLY feature and a smart-reply message; any one missing
     * means no load event is posted.
     */
    private boolean canLoadSmartReply() {
        return messageContent != null
                && dataManager.checkFeature(MailFeature.SMART_REPLY, getMailContext())
                && messageContent.isSmartReply();
    }

    /**
     * The same order as updateFooter: add the component, recompute the bottom padding, then hand
     * the container back to the message container so the new section becomes visible.
     */
    @Override
    public void onSmartReplySuggestionsLoaded(final List<String> smartReplySuggestions) {
        View smartReplyView = createSmartReplyView(smartReplySuggestions);
        FooterSections smartReplyStage = FooterSections.SMART_REPLY;
        footerConfiguration.addComponent(smartReplyView, smartReplyStage);
        footerConfiguration.setBottomPadding(getAdsBottomPadding());
        messageContainer.setFooter(footerConfiguration.getContainer());
    }

    @NonNull
    private View createSmartReplyView(@NonNull List<String> smartReplySuggestions) {
        // With a null parent the layout params of the root view in XML are ignored until the
        // footer container attaches the view.
        View smartReplyContainer = getLayoutInflater(null)
                .inflate(R.layout.smart_reply_view, null);
        SmartReplyView smartReplyRecyclerView = (SmartReplyView) smartReplyContainer
                .findViewById(R.id.smart_reply_recycler_view);
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        // Auto-measure lets the flow layout size the list to its content inside the footer.
        layoutManager.setAutoMeasureEnabled(true);
        smartReplyRecyclerView.setLayoutManager(layoutManager);
        smartReplyRecyclerView.setAdapter(new SmartReplyAdapter(smartReplySuggestions, this));

        int horizontalOffset = getResources()
                .getDimensionPixelOffset(R.dimen.smart_reply_items_horizontal_offset);
        int verticalOffset = getResources()
                .getDimensionPixelOffset(R.dimen.smart_reply_items_vertical_offset);
        // The offsets come from resources in pixels and space suggestions both across and between
        // rows.
        smartReplyRecyclerView.addItemDecoration(new SpacingItemDecorator(horizontalOffset, verticalOffset));
        return smartReplyContainer;
    }

}
