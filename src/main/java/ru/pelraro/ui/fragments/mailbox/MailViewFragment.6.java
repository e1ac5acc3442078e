package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailWebView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.cmd.server.parser.MailPaymentsMetaParser;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.contact_info.ContactActivity;
import ru.pelraro.ui.dialogs.ArraySelectionDialog;
import ru.pelraro.ui.dialogs.WebViewMenu;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.CancelMoneyTransactionProcessor;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.newmail.BubbleView;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.AlertDialog;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrintAdapter;
import ru.pelraro.util.printing.PdfPrintLoader;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.MemoryUtils;
import ru.pelraro.view.letterview.LetterView;

/**
 * Shows one mail message. It handles the header bubbles, web view body, attachments list, web view
 * context menus and read/flag actions, and saves its own and its plate delegates' state across
 * recreation.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener, LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener,
        SmartReplyAdapter.SmartReplyClickListener, AmpBridge.AmpLoadingListener, ContentImagesView,
        GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView,
        MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(MailViewFragment.class);

    private CheckableImageView checkableImageView;

    private LetterView letterView;
    private LetterView attachLetterView;
    private LetterView bodyLetterView;
    private View ccAddrBlockTopDivider;
    private View headerView;
    private View detailsToggleContainer;

    private MailViewImagePresenter imagePresenter;

    private NotificationPromoPlate notificationPromoPlate;
    private ToolbarPromoManager toolbarPromoManager;
    private DialogPromoManager dialogPromoManager;
    private ToolbarManager toolbarManager;

    private boolean darkThemeInMail;

    private MailApplication application;
    private PdfPrintAdapter pdfPrintAdapter;

    private DkimDelegate dkimDelegate;

    private boolean ampEnabled;

    private ReceiptViewDelegate receiptDelegate;
    private AbandonedCartViewDelegate abandonedCartDelegate;
    private FinesViewDelegate finesDelegate;
    private MobilesPaymentViewDelegate mobilesPaymentDelegate;
    private TaxiDelegate taxiDelegate;

    private HeaderInfo headerInfo;
    private TextView titleView;
    private TextView dateView;

    private MailWebView webView;

    private ProgressDialog progressDialog;

    @Nullable private MailMessageContent messageContent;
    @Nullable private BannersContent bannersContent;

    private RecyclerView recyclerView;

    private ReadEmailBannerBinder bannerBinder;
    private String accountName;

    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();

    private AttachInformation attachInformation = null;

    private State state = State.INITIALIZATION_STARTED;

    private ReadEmailAdBannerStorage adBannerStorage = new ReadEmailAdBannerStorage();

    private final CancelMoneyTransactionProcessor cancelMoneyTransactionProcessor =
            new CancelMoneyTransactionProcessor();

    /**
     * Posted to redraw the mail body web view.
     */
    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            getContentWebView().invalidate();
        }
    };

    protected LetterView getLetterView() {
        return letterView;
    }

    protected LetterView getBodyLetterView() {
        return bodyLetterView;
    }

    protected WebView getContentWebView() {
        return webView;
    }

    protected View getCcAddrBlockTopDivider() {
        return ccAddrBlockTopDivider;
    }

    protected View getHeaderView() {
        return headerView;
    }

    protected LetterView getAttachLetterView() {
        return attachLetterView;
    }

    @Override
    public void onActionModeStarted() {
        onActionModeStateChanged(true);
    }

    @Override
    public void onActionModeFinished() {
        onActionModeStateChanged(false);
    }

    private class BubbleLongClickListener implements View.OnLongClickListener {

        private final AddressViewModel address;

        private BubbleLongClickListener(AddressViewModel address) {
            this.address = address;
        }

        @Override
        public boolean onLongClick(View v) {
            logContactLongTap();
            showBubblePopup(v, address);
            // Returning true consumes the long press, so the bubble's click listener does not also
            // fire.
            return true;
        }
    }

    private class BubbleClickListener implements View.OnClickListener {

        private final AddressViewModel address;

        private BubbleClickListener(AddressViewModel address) {
            this.address = address;
        }


        @Override
        public void onClick(View v) {
            logContactTap();
            openContactInfo(address);
        }
    }

    /**
     * Starts attach details activity
     */
    private void openAttachmentGallery(AttachInformation visibleAttachment, int startPosition) {
        // The cast requires the list to use a LinearLayoutManager. The visible range is read
        // before launch so the gallery gets the positions shown at tap time.
        int firstVisibleRecyclerViewPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        int lastVisibleRecyclerViewPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findLastVisibleItemPosition();
        Intent intent = new Intent(getActivity(), AttachmentGalleryActivity.class);
        intent.putExtra("visible_attachments", createAttachHolder(startPosition, visibleAttachment));
        // The start position is sent under two keys, current_visible_attach_position and
        // start_position.
        intent.putExtra("current_visible_attach_position", startPosition);
        intent.putExtra("mail_id", headerInfo.getMailMessageId());
        intent.putExtra("mail_account", headerInfo.getAccountName());
        intent.putExtra("folder_id", headerInfo.getFolderId());
        intent.putExtra("from", accountName);
        intent.putExtra("start_position", startPosition);
        // Requires messageContent to be non-null, which holds once content is loaded.
        intent.putExtra("attachments_count", messageContent.getAttachCount());
        intent.putExtra("first_visible_position", firstVisibleRecyclerViewPosition);
        intent.putExtra("last_visible_position", lastVisibleRecyclerViewPosition);
        // The flags and the zero transition together open the gallery without the system window
        // animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().overridePendingTransition(0, 0);
        startActivityForResult(intent, RequestCode.ATTACHMENTS_ACTIVITY);
    }

    private AttachPagerAdapter.AttachHolder createAttachHolder(int startPosition, AttachInformation visibleAttachment) {
        return new AttachPagerAdapter.AttachHolder(visibleAttachment,
                getPreviewInfo(visibleAttachment, startPosition), true);
    }

    private AttachmentGalleryActivity.PreviewInfo getPreviewInfo(AttachInformation attachInformation, int position) {
        // Returns null when the tapped item has no laid-out holder, for example when it is
        // off-screen, or when its thumbnail has no preview. The gallery then gets no preview
        // geometry.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForPosition(position);
        View view = holder == null ? null : holder.itemView;
        return view == null ? null
                : (AttachViewBinder.hasPreview(getContext(), view, attachInformation) ? createPreviewInfo(view) : null);
    }

    private AttachmentGalleryActivity.PreviewInfo createPreviewInfo(View v) {
        AttachmentGalleryActivity.PreviewInfo previewInfo = new AttachmentGalleryActivity.PreviewInfo();
        ImageView imageView = ((ImageView) (v.findViewById(R.id.attachment_thumbnail)));
        int [] imgLocation = new int[2];
        // Start coordinates are in window space, so they stay valid across the activity switch,
        // while the rect below is local to the thumbnail.
        imageView.getLocationInWindow(imgLocation);
        previewInfo.startX = imgLocation[0];
        previewInfo.startY = imgLocation[1];
        previewInfo.width = imageView.getWidth();
        previewInfo.height = imageView.getHeight();
        Rect srcRect = new Rect();
        // The local visible rect covers only the unclipped part. For a 100 px tall thumbnail whose
        // top 30 px are scrolled off, top is 30 and bottom is 100.
        imageView.getLocalVisibleRect(srcRect);
        previewInfo.left = srcRect.left;
        previewInfo.top = srcRect.top;
        previewInfo.right = srcRect.right;
        previewInfo.bottom = srcRect.bottom;
        return previewInfo;
    }

    private void showSdCardNotReadyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // no op
            }
        });
        builder.create().show();
    }

    /**
     * Checks whether the image directory for the cookie exists (or can be created)
     * and has more free space than the attachment needs.
     */
    public static boolean hasEnoughSpaceForAttach(String cookie, AttachInformation visibleAttachment, Context context) {
        DirectoryRepository directoryRepository = DirectoryRepository.from(context);
        File imageDir = directoryRepository.getImageDirFor(cookie);
        boolean result = false;
        // A null directory, or one that neither exists nor can be created, reports not enough
        // space.
        if(imageDir != null) {
            if(imageDir.exists() || imageDir.mkdirs()) {
                long availableSpace = MemoryUtils.getAvailableDiskSpace(imageDir);
                // The comparison is strict: a 10 MB attachment with exactly 10 MB free returns
                // false.
                result = visibleAttachment.getFileSizeInBytes() < availableSpace;
            }
        }
        return result;
    }

    public void markAsReadIfNew() {
        // Only new messages are marked. The checkable view is unchecked and re-enabled before the
        // UNREAD_UNSET command is sent.
        if (headerInfo.isNew()) {
            setCheckableState(false);
            getAccessProcessor().execute(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        }
    }

    private void releaseBannerBinder() {
        if (bannerBinder != null) {
            bannerBinder.getController().release();
        }
    }

    /**
     * The flag change itself happens inside logUnflag and logFlag, which execute the
     * MarkMessageEvent before logging, so these calls cannot be dropped as mere analytics. The
     * current flag state picks the direction: a flagged message gets FLAG_UNSET, an unflagged one
     * gets FLAG_SET.
     */
    public void toggleFlag() {
        if (headerInfo.isFlagged()) {
            logUnflag();
        } else {
            logFlag();
        }
    }

    /**
     * As with toggleFlag, logMarkRead and logMarkUnread both send the mark command and log it. A
     * new message is marked read; any other message is marked unread.
     */
    public void toggleRead() {
        if (headerInfo.isNew()) {
            logMarkRead();
        } else {
            logMarkUnread();
        }
    }

    @Nullable
    public MailPaymentsMeta getMailPaymentsMeta() {
        try {
            String json = getMailPaymentsMetaJson();
            if (json != null) {
                List<MailPaymentsMeta> metaList =
                        MailPaymentsMetaParser.instance.parse(new JSONArray(json));
                // Only the first entry of the parsed array is used, and an empty array gives null.
                return !metaList.isEmpty() ? metaList.get(0) : null;
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and treated like missing metadata, so callers only ever see
            // null, never the exception.
            log.w("Getting MailPaymentsMeta failed!", e);
        }
        return null;
    }

    @Nullable
    public String getMailPaymentsMetaJson() {
        // Null-tolerant on headerInfo, unlike markAsReadIfNew, toggleFlag and toggleRead, which
        // dereference it directly.
        return headerInfo != null ? headerInfo.getMailPaymentsMeta() : null;
    }

    @Analytics
    private void logMarkUnread() {
        getAccessProcessor().execute(new MarkMessageEvent(this, MarkOperation.UNREAD_SET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkUnread");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        // The mark command above has already been sent, so a DummyContext suppresses only the
        // analytics events, never the state change.
        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            // Two events go out under the same name. The plain one carries only Action and Thread.
            // The silent one also carries message_id and account. LinkedHashMap keeps the keys in
            // insertion order.
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);

        }
    }

    @Analytics
    private void logMarkRead() {
        getAccessProcessor().execute(new MarkMessageEvent(this, MarkOperation.UNREAD_UNSET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkRead");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    @Analytics
    private void logUnflag() {
        getAccessProcessor().execute(new MarkMessageEvent(this, MarkOperation.FLAG_UNSET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkUnflag");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    @Analytics
    private void logFlag() {
        getAccessProcessor().execute(new MarkMessageEvent(this, MarkOperation.FLAG_SET, createEditorFactory()));
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();
        Map<String, String> event = new LinkedHashMap<>();

        String action = String.valueOf("MarkFlag");
        event.put("Action", action);
        eventWithoutTheme.put("Action", action);
        String thread = String.valueOf(isThreadEnabled());
        event.put("Thread", thread);
        eventWithoutTheme.put("Thread", thread);
        String message_id = String.valueOf(getMessageId());
        event.put("message_id", message_id);
        String account = String.valueOf(getAccount());
        event.put("account", account);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
            eventLogger.logEventSilently("Message_Action", event);
        }
    }

    private View createBubbleView(@NotNull AddressViewModel contact) {
        // With a null parent the XML root's layout params are not applied, so whoever adds this
        // view supplies its own params.
        BubbleView view = (BubbleView) getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
        view.setBaselineChildIndex(0);
        view.setOnClickListener(new BubbleClickListener(contact));
        view.setOnLongClickListener(new BubbleLongClickListener(contact));
        TextView nameView = (TextView) view.findViewById(R.id.text);
        nameView.setText(contact.getFormattedName());

        // GONE rather than INVISIBLE, so an unmuted contact's bubble takes no space for the icon.
        view.findViewById(R.id.mute_icon).setVisibility(contact.isMuted() ? View.VISIBLE : View.GONE);

        ImageView avatarIcon = (ImageView) view.findViewById(R.id.left_icon);
        Locator.from(application).locate(ImageLoaderRepository.class)
                .getSafeAvatarLoader(contact.getEmail())
                .loadAvatar(avatarIcon, contact.getName(), getActivity());
        return view;
    }

    private void openContactInfo(AddressViewModel contact) {
        ContactInfoFragment.ContactInfo contactInfo = new ContactInfoFragment.ContactInfo(contact.getName(),
                contact.getEmail(), contact.getRfc822Token(), contact.isMuted());
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("contactInfo", contactInfo);
        startActivityForResult(intent, RequestCode.CONTACT_INFO);
    }

    private void showBubblePopup(View v, @NotNull AddressViewModel contact) {
        // Zero offsets place the popup directly below the tapped bubble.
        new BubblePopupWindow(getActivity(), contact, this).showAsDropDown(v, 0, 0);
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Override
    @Nullable
    public MailMessageContent getMessageContent() {
        return messageContent;
    }

    private void setCheckableState(boolean checked) {
        checkableImageView.setChecked(checked);
        checkableImageView.setEnabled(true);
    }

    public boolean isContentLoaded() {
        // Content counts as loaded only when it is present and initialization did not end in an
        // error. State starts at INITIALIZATION_STARTED, so the error check alone is not enough.
        return messageContent != null && state != State.INITIALIZATION_ERROR;
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Requires message content to be present, since getMessageContent may return null. A null
        // or empty subject falls back to the empty-subject string for the print job name.
        String subject = getMessageContent().getSubject();
        String jobName = TextUtils.isEmpty(subject) ? getString(R.string.mailbox_mailmessage_empty_subject) : subject;
        return new PdfPrintLoader(getMailContext(), pdfPrintAdapter, jobName);
    }

    public void onPrintLoadFinished(Loader<String> loader, String data) {
        // The loader is destroyed once its result arrives, so it is not kept and its result is not
        // delivered again. The result string is then shown as an error report.
        getLoaderManager().destroyLoader(loader.getId());
        AppReporter.getInstance(getContext()).createBuilder()
                .setMessage(data)
                .asError()
                .show();
    }

    protected View getDetailsToggleContainer() {
        return detailsToggleContainer;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        adBannerStorage.resumeAll();
        super.onSaveInstanceState(outState);
        // These keys and the delegates' own entries share one bundle, so a delegate must not reuse
        // any key written here.
        outState.putSerializable("selected_attach", attachInformation);
        outState.putBoolean("menu_visibility", isMenuVisible());
        outState.putBoolean("extra_dark_theme_in_mail", darkThemeInMail);
        outState.putParcelable("extra_image_loader_state", imagePresenter.saveState());
        receiptDelegate.onSaveInstanceState(outState);
        abandonedCartDelegate.onSaveInstanceState(outState);
        finesDelegate.onSaveInstanceState(outState);
        mobilesPaymentDelegate.onSaveInstanceState(outState);
    }

    @Analytics
    private void logContactTap() {
        // Contact taps send only the plain event, with no message or account data.
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();

        String action = String.valueOf("contactTap");
        eventWithoutTheme.put("Action", action);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);

        }
    }

    @Analytics
    private void logContactLongTap() {
        Context applicationContext = getMailContext();
        Map<String, String> eventWithoutTheme = new LinkedHashMap<>();

        String action = String.valueOf("contactLongTap");
        eventWithoutTheme.put("Action", action);

        if (!(applicationContext instanceof DummyContext)) {
            EventLogger eventLogger = AnalyticsLogger.getEventLogger(applicationContext);
            eventLogger.logEvent("Message_Action", eventWithoutTheme);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the mail body web view gets a context menu; calls for other views do nothing.
        if (view.getId() == webView.getId()) {
            WebViewMenu.Creator menuCreator = new WebViewMenu.Creator();
            String extra = getHitTestExtra();
            int type = getHitTestType();
            // Order matters here. An anchor whose target yields a mailto address also passes
            // isLinkType, so the e-mail check must come first or such links would get link actions
            // instead of e-mail actions.
            if (hasMailtoTarget(extra, type)) {
                addEmailMenuItems(menuCreator, extra, type);
            } else if (isLinkType(extra, type)) {
                addLinkMenuItems(menuCreator, extra, type);
            } else if (isImageLinkType(extra, type)) {
                addImageMenuItems(menuCreator, extra, extra, type);
            } else {
                // A hit that is neither an address, a link nor an image URL shows no menu at all.
                return;
            }
            showContextMenu(menuCreator);
        }
    }

    @Nullable
    private String getHitTestExtra() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return hitTestResult != null ? hitTestResult.getExtra() : null;
    }

    @Nullable
    private int getHitTestType() {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // With no hit result the type is UNKNOWN_TYPE, so every type check in onCreateContextMenu
        // fails and no menu is shown.
        return hitTestResult != null ? hitTestResult.getType() : WebView.HitTestResult.UNKNOWN_TYPE;
    }

    private void showContextMenu(WebViewMenu.Creator menuCreator) {
        ArraySelectionDialog dialog = menuCreator.create();
        // The target fragment and request code route the chosen item back to this fragment.
        dialog.setTargetFragment(this, RequestCode.CONTEXT_MENU);
        getFragmentManager()
                .beginTransaction()
                .add(dialog, "CONTEXT_MENU_FRAGMENT")
                .commitAllowingStateLoss();
    }

    private void addEmailMenuItems(WebViewMenu.Creator menuCritic, String extra, int type) {
        menuCritic.addItem(R.id.action_email_copy, R.string.action_email_copy, extra, type);
        menuCritic.addItem(R.id.action_email_send, R.string.action_email_send, extra, type);
        menuCritic.addItem(R.id.action_email_find, R.string.action_email_find, extra, type);
    }

    private void addLinkMenuItems(WebViewMenu.Creator menuCritic, String extra, int type) {
        menuCritic.addItem(R.id.action_link_open, R.string.action_link_open, extra, type);
        menuCritic.addItem(R.id.action_link_copy, R.string.action_link_copy, extra, type);
        menuCritic.addItem(R.id.action_link_share, R.string.action_link_share, extra, type);
    }

    private void addImageMenuItems(WebViewMenu.Creator menuCritic, String extra, String imgUrl, int type) {
        // An image hit first gets the ordinary link actions for the same URL, then a title and the
        // image actions. The only caller passes the same value for extra and imgUrl.
        addLinkMenuItems(menuCritic, imgUrl, type);
        menuCritic.setTitle(extra);
        menuCritic.addItem(R.id.action_image_save, R.string.action_image_save, imgUrl, type);
        menuCritic.addItem(R.id.action_image_save_as, R.string.action_image_save_as, imgUrl, type);
        menuCritic.addItem(R.id.action_image_share, R.string.action_image_share, imgUrl, type);
        menuCritic.addItem(R.id.action_image_open, R.string.action_image_open, imgUrl, type);
    }

    private static boolean hasMailtoTarget(String extra, int type) {
        return extractEmailAddress(extra, type) != null;
    }

    private static boolean isLinkType(String extra, int type) {
        return extra != null && type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                && Patterns.WEB_URL.matcher(extra).matches();
    }

    private static boolean isImageLinkType(String extra, int type) {
        return extra != null && isSpecialFolderType(type) && Patterns.WEB_URL.matcher(extra).matches();
    }

    /**
     * Returns the e-mail address of an e-mail hit or of a mailto link, or null.
     */
    @Nullable
    private static String extractEmailAddress(String extra, int type) {
        boolean emailType = extra != null && type == WebView.HitTestResult.EMAIL_TYPE;
        if (emailType) {
            // An e-mail hit already holds the bare address, so it is returned unchanged.
            return extra;
        }
        if (isLinkType(extra, type)) {
            String mailto = MailWebViewClient.extractMailto(extra);
            if (mailto != null) {
                // Expects the extracted value to begin with "mailto:" and drops that 7-character
                // prefix, returning only the address part.
                return mailto.substring("mailto:".length());
            }
        }
        return null;
    }
}
