package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.data.dao.ResourceObserver;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.content.MetaContact;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.EventFactory;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.ui.CancelMoneyTransactionDialog;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AlertResultReceiverDialog;
import ru.pelraro.ui.dkim.DkimDelegate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.AttachMoneyViewModel;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.CancelMoneyTransactionProcessor;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.menu.ResolutionApplier;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.mutations.Mutation;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.taxi.TaxiDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.utils.ViewHidingHelper;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.PdfPrintAdapter;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeUtils;
import ru.pelraro.view.letterview.LetterView;

/**
 * Класс фрагмента для отображения письма на устройствии.
 */
@SuppressLint("ValidFragment")
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView,
        MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    private final static Log log = Log.getLog(MailViewFragment.class);

    private boolean hasSavedState;

    private CheckableImageView flagButton;

    private CheckableImageView checkableImageView;

    private ToggleButton toggleButton;

    private LetterView letterView;

    private LetterView attachLetterView;

    private LetterView bodyLetterView;

    private View attachBarView;

    private View replyBarView;

    private RelativeLayout fromAddressBlock;

    private View ccAddrBlockTopDivider;

    private View headerView;
    private HeaderInfo headerInfo;
    private TextView titleView;
    private View attachmentsBlock;
    private View attachmentsEmptyView;
    private View detailsToggleContainer;
    private MailMessageContainer messageContainer;
    private MailWebView webView;

    @Nullable
    private MailMessageContent messageContent;

    @Nullable
    private BannersContent topBanners;

    @Nullable
    private BannersContent bannersContent;

    private ViewGroup adBlock;

    private LinearLayout actionsLayout;
    private LinearLayout contentLayout;
    private TextView attachCountLabel;
    private int attachCount;
    private Collection<Attach> attachments;
    private Collection<AttachLink> attachLinks;

    private AttachmentsAdapter attachmentsAdapter;

    private Collection<AttachCloud> cloudAttaches;

    private Collection<AttachCloudStock> cloudStockAttaches;

    private View attachCounterView;
    private View loadingView;
    private View accessDeniedView;
    private View accessDeniedBlock;
    private MailViewImagePresenter imagePresenter;
    private TextView dateView;
    private CommonDataManager dataManager;
    private MailApplication application;

    private NotificationPromoPlate notificationPromoPlate;

    private ToolbarPromoManager toolbarPromoManager;

    private DialogPromoManager dialogPromoManager;

    private ToolbarManager toolbarManager;

    private PdfPrintAdapter pdfPrintAdapter;

    private PdfPrintWebViewClient pdfPrintClient;

    private RecyclerView recyclerView;

    private ProgressDialog progressDialog;

    private boolean isHtmlRendered;

    private MailFooter mailFooter;

    private DfpContainer dfpContainer;

    private ReadEmailBannerBinder bannerBinder;

    private CategoryViewModel categoryViewModel;

    private MailFooterConfiguration<FooterSections> footerConfiguration;

    @Nullable
    private AnalyticsEventListener analyticsEventListener;

    private AnalyticsProviderImpl analyticsProvider = new AnalyticsProviderImpl();

    private boolean ampEnabled;

    private boolean attachCloudRequested;

    private boolean bannersShown;

    private boolean darkThemeInMail;

    private String accountName;

    private LetterReminderDelegate letterReminderDelegate;

    private ReceiptViewDelegate receiptDelegate;

    private AbandonedCartViewDelegate abandonedCartDelegate;

    private FinesViewDelegate finesDelegate;

    private MobilesPaymentViewDelegate mobilesPaymentDelegate;

    private TaxiDelegate taxiDelegate;

    private DkimDelegate dkimDelegate;

    private boolean contactAddPending = false;

    private boolean contentLoadEnabled = false;

    /**
     * Starts with an empty, non-null resolution, so menu code can apply it before any real
     * resolution arrives.
     */
    @NonNull
    private Resolution resolution = new Resolution(new HashMap<>());
    private MetaContact metaContact;
    private OnMenuListener menuListener;
    private ViewGroup attachContainer;
    private MailViewListener mailViewListener;

    /**
     * Collections.emptyMap is immutable: put throws UnsupportedOperationException, so this field
     * must be replaced, not modified.
     */
    @NonNull
    private Map<String, List<String>> extraHeaders = Collections.emptyMap();

    private Collection<AttachMoney> attachMoneys = new ArrayList<>();

    /**
     * Event that reloads the money attachments of the open message by its generated id. The result
     * is delivered to the fragment passed to getCallHandler.
     */
    private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectAttachMoneyListener> {

        private static final long serialVersionUID = -6897607395798989237L;
        private final Integer mId;

        protected UpdateAttachMoneyEvent(MailViewFragment mailViewFragment, Integer id) {
            super(mailViewFragment);
            mId = id;
        }

        @Override
        public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
            // mId is unboxed here, so it must not be null or this throws a NullPointerException.
            getDataManagerOrThrow().selectAttachMoney(mId.intValue(), this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectAttachMoneyListener() {
                @Override
                public void onAttachMoneySelected(List<AttachMoney> attachMoney) {
                    // A null or empty result leaves the current money attachments unchanged.
                    // Otherwise only the first entry is kept, wrapped as a one-element list.
                    if (attachMoney == null || attachMoney.isEmpty()) {
                        return;
                    }
                    fragment.setAttachMoneys(Collections.singletonList(attachMoney.get(0)));
                }

                @Override
                public void onAttachMoneyFailed() {
                }
            };
        }
    }

    private FragmentPermissionListener permissionListener = new FragmentPermissionListener(this);

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onPdfPrintFinished(loader, (String) data);
    }

    /**
     * Watches the money-attachments content type so open letters refresh when transfers change.
     */
    private final ResourceObserver attachMoneyObserver = new ResourceObserver("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mails_money_attachments") {
        @Override
        public void onChanged() {
            // Changes in the money attachments table are ignored until message content has loaded,
            // because the generated id comes from it.
            if (messageContent != null) {
                getAccessorComponent().handle(new UpdateAttachMoneyEvent(MailViewFragment.this, messageContent.getGeneratedId()));
            }
        }
    };

    private BaseAttachmentsAdapter.DeleteAttachmentCallback deleteAttachmentCallback = new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
        @Override
        public void onDeleteRequested(int attachmentPosition) {
            MailAttacheMoney attachMoney = CastUtils.cast(attachmentsAdapter.getAttachment(attachmentPosition), MailAttacheMoney.class);
            showCancelTransactionDialog(attachMoney);
        }
    };

    private void showCancelTransactionDialog(AttachMoneyViewModel model) {
        // The dialog reports its result back to this fragment through the CANCEL_TRANSACTION
        // request code.
        AlertResultReceiverDialog fragment = CancelMoneyTransactionDialog.newInstance(
                model.getCardNumber(), "SENT");
        fragment.setTargetWithCode(this, RequestCode.CANCEL_TRANSACTION);
        // commitAllowingStateLoss lets the dialog be shown even after the state has been saved. In
        // that case the dialog is not restored when the activity is recreated.
        getFragmentManager().beginTransaction()
                .add(fragment, "cancel_money")
                .commitAllowingStateLoss();
    }

    private final CancelMoneyTransactionProcessor cancelMoneyTransactionProcessor = new CancelMoneyTransactionProcessor();

    private void setNavigationEnabled(boolean enabled) {
        checkableImageView.setEnabled(enabled);
        flagButton.setEnabled(enabled);
    }

    public State getState() {
        return state;
    }

    private class OnMenuListener implements ActionBar.OnMenuVisibilityListener {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                logOptionMenuView();
            }
            toolbarPromoManager.onVisibilityChanged(isVisible);
        }
    }

    private void showMailContent(boolean accessDenied) {
        setSnackbarHolder((SnackbarHolder) null);
        showContent();
        dismissProgress();
        accessDeniedView.setVisibility(View.VISIBLE);
        attachmentsBlock.setVisibility(View.VISIBLE);
        if (accessDenied) {
            attachmentsEmptyView.setVisibility(View.VISIBLE);
        }
        mailViewListener.onAttachmentOpened(headerInfo.getMailMessageId());
        webView.setVisibility(View.GONE);
    }

    private void hideProtectedFolderMessage() {
        accessDeniedBlock.setVisibility(View.GONE);
        updateOptionsMenu();
    }

    /**
     * Hides the letter body, attachments and navigation, clears the subject and dismisses every
     * mutation, so nothing of the letter stays on screen. The menu is refreshed last, after all of
     * this state has changed.
     */
    private void showProtectedFolderMessage() {
        showContent();
        dismissProgress();
        accessDeniedView.setVisibility(View.GONE);
        attachmentsBlock.setVisibility(View.GONE);
        accessDeniedBlock.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        TextView messageTextView = (TextView) accessDeniedBlock.findViewById(R.id.message_in_protected_folder);
        messageTextView.setText(getProtectedFolderMessage());

        contentLayout.setVisibility(View.GONE);
        checkableImageView.setEnabled(false);
        flagButton.setEnabled(false);
        mailViewListener.onAttachmentSaved(headerInfo.getMailMessageId());
        attachCounterView.setVisibility(View.GONE);
        setSubject(null);
        // Dismissing the mutations removes any plates they added to the letter view.
        for (Mutation mutation : createMutations()) {
            mutation.dismiss();
        }
        updateOptionsMenu();
    }

    private void attachDkimBanner() {
        if (messageContent != null && dkimDelegate.shouldShowWarning(messageContent.getDkim())) {
            dkimDelegate.addWarningHeader(LayoutInflater.from(getContext()), attachContainer);
        }
    }

    public void addContentView(View view) {
        // A DKIM warning header, when present, sits at index 0 of the attach container, so new
        // content goes in at index 1 and the warning stays on top. Without the header, content
        // goes in at index 0.
        attachContainer.addView(view, dkimDelegate.hasWarningHeader(attachContainer) ? 1 : 0);
    }

    public ViewGroup getAttachContainer() {
        return attachContainer;
    }

    protected String getProtectedFolderMessage() {
        long folderId = getMailHeaderInfo().getFolderId();
        MailBoxFolder folder = dataManager.getFolderById(new AccessCallBackHolder(getAccessDelegate(), null), folderId);
        // A folder that cannot be found, or one with no name, falls back to the generic
        // protected-folder message.
        String folderName = folder != null ? folder.getName(getActivity()) :
                null;

        return folderName == null ? getString(R.string.message_in_protected_folder)
                : getString(R.string.message_in_protected_folder_template, folderName);
    }

    public static MailViewFragment newInstance(@NotNull HeaderInfo headerInfo) {
        return FragmentsFactory.createFragment(headerInfo);
    }

    public static MailViewFragment newInstance(@NotNull HeaderInfo headerInfo, boolean isPrimary) {
        return FragmentsFactory.createFragmentWithPrimary(headerInfo, isPrimary);
    }

    @Override
    @Nullable
    public View findView(int id) {
        // Only the current fragment exposes its views. Otherwise, or before the view exists, the
        // result is null.
        if (isCurrentFragment()) {
            View view = getView();
            return view != null ? view.findViewById(id) : null;
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public String getPlateTitle() {
        // The checks run in a fixed priority order and the first active plate supplies the title:
        // receipt, then abandoned cart, then fines, then mobile payment. If none is active, the
        // result is null.
        if (receiptDelegate.isActive()) {
            return receiptDelegate.getReceiptPeriod();
        }
        if (abandonedCartDelegate.isActive()) {
            return abandonedCartDelegate.getPaymentDescription();
        }
        if (finesDelegate.isActive()) {
            return finesDelegate.getStatusText();
        }
        if (mobilesPaymentDelegate.isActive()) {
            return mobilesPaymentDelegate.getLogoUrl();
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mailViewListener = CastUtils.cast(activity, MailViewListener.class);
        pdfPrintClient = new PdfPrintWebViewClient(this);
        // Plate delegates and the print client are created here, so they exist before onCreate
        // restores their state.
        getScrollListenerDelegate(activity).addRule(getShowRule());
        receiptDelegate = new ReceiptViewDelegate(this);
        abandonedCartDelegate = new AbandonedCartViewDelegate(this);
        finesDelegate = new FinesViewDelegate(this);
        mobilesPaymentDelegate = new MobilesPaymentViewDelegate(this);
        taxiDelegate = new TaxiDelegate(new TimeUtils.Time(), this);
        log.d("onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A pending invalidate must not reach the web view after the fragment leaves its activity,
        // so it is dropped here.
        mainHandler.removeCallbacks(invalidateRunnable);
        // Undoes the rule added in onAttach. This relies on getShowRule returning the same rule
        // both times.
        getScrollListenerDelegate(getActivity()).removeRule(getShowRule());
        // Drops the print client's fragment reference, so a late print callback cannot reach a
        // detached fragment.
        pdfPrintClient.clearFragmentRef();
        log.d("onDetach");
    }

    public void loadHeaderInfo() {
        Locator.from(getContext()).locate(EventFactory.class).loadHeaderInfoEvent(this, headerInfo);
    }

    public void onContentRendered() {
        // The content event is sent only once per fragment, on the first render. Later renders
        // only update the scroll offset.
        if (!contentLoadEnabled) {
            contentLoadEnabled = true;
            sendContentEvent();
        }
        // The container can be null when rendering finishes before the views are bound.
        if (messageContainer != null) {
            updateScrollOffset(messageContainer.getContentHeight());
        }
    }

    private MailViewImagePresenter createImagePresenter(ImageLoaderModeManager imageLoaderModeManager, ContentImagesView contentImagesView) {
        return new MailViewImagePresenterImpl(imageLoaderModeManager, contentImagesView);
    }

    @NonNull
    @Override
    public TransitionDetachableFactory createTransitionFactory() {
        return new TransitionDetachableFactory.MailViewFactory<>(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records whether this is a recreation, as opposed to a fresh open.
        hasSavedState = savedInstanceState != null;
        imagePresenter = createImagePresenter(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(getContext()), getContext()),
                this);
        if (savedInstanceState != null) {
            attachInformation = (Attach) savedInstanceState.getSerializable("selected_attach");
            setMenuVisibility(savedInstanceState.getBoolean("menu_visibility"));
            MailViewImagePresenterImpl.State state = (MailViewImagePresenterImpl.State) savedInstanceState.getParcelable("extra_image_loader_state");
            if (state != null) {
                imagePresenter.restoreState(state);
            }
            // The plate delegates are created in onAttach, which runs before onCreate, so they
            // already exist when their state is restored.
            receiptDelegate.restoreState(savedInstanceState);
            abandonedCartDelegate.restoreState(savedInstanceState);
            finesDelegate.restoreState(savedInstanceState);
            mobilesPaymentDelegate.restoreState(savedInstanceState);
        }
        restoreDarkTheme(savedInstanceState);
        // This assumes the application context is a MailApplication and fails with
        // ClassCastException otherwise.
        application = (MailApplication) getActivity().getApplicationContext();
        toolbarPromoManager = new ToolbarPromoManager(this);
        dialogPromoManager = DialogPromoManager.FACTORY.create(getMailContext());
        dataManager = CommonDataManager.getInstance(getActivity());
        notificationPromoPlate = new NotificationPromoPlate(getMailContext());
        readArguments();
        setHasOptionsMenu(true);
        letterReminderDelegate = new LetterReminderDelegate(this);
        dkimDelegate = new DkimDelegate(getContext(), getConfiguration());
        updateOptionsMenu();
    }

    private void restoreDarkTheme(Bundle savedInstanceState) {
        final boolean isDarkTheme = DarkThemeUtils.isDarkThemeActive(getContext());
        // A saved flag takes precedence over the current theme. If the key is missing from the
        // bundle, the current theme is used, so a recreation keeps the theme the letter was opened
        // with.
        darkThemeInMail = savedInstanceState != null ? savedInstanceState.getBoolean("extra_dark_theme_in_mail", isDarkTheme) : isDarkTheme;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only the visible fragment builds the menu. menu.clear() removes items left by another
        // fragment or an earlier pass, so the two inflations below do not duplicate entries.
        if (isVisible()) {
            menu.clear();
            menuInflater.inflate(toolbarManager.getConfiguration().getMenuResId(), menu);
            menuInflater.inflate(R.menu.mailview_additional_actions, menu);
            super.onCreateOptionsMenu(menu, menuInflater);
            ActionBar actionBar = findSupportActionBar();
            // The null check keeps the listener from being registered twice across repeated menu
            // creation. onDestroyOptionsMenu resets it to null.
            if (actionBar != null && menuListener == null) {
                menuListener = new OnMenuListener();
                actionBar.addOnMenuVisibilityListener(menuListener);
            }
            toolbarPromoManager.onMailsResolved(resolution);
        }
    }

    @Nullable
    private ActionBar findSupportActionBar() {
        FragmentActivity activity = getActivity();
        // The activity is cast to AppCompatActivity, so this fails for any other host. The result
        // is null once the fragment is detached.
        return activity != null ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    @Override
    public void onDestroyOptionsMenu() {
        // The visibility listener is unregistered before the menu goes away, so it cannot outlive
        // the menu it reports on.
        if (menuListener != null) {
            ActionBar actionBar = findSupportActionBar();
            if (actionBar != null) {
                actionBar.removeOnMenuVisibilityListener(menuListener);
            }
            menuListener = null;
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Menu preparation is skipped while the fragment is not visible, like menu creation.
        if (isVisible()) {
            mailViewListener.onMailOpened();
            log.d("onPrepareOptionsMenu, " + headerInfo.getSubject());
            new ResolutionApplier(getMailContext()).applyResolution(menu, resolution);
            new PromoteBadgeAdder(getMailContext()).addBadge(menu);
            updateToolbarMenu(menu);
        }
    }

    private static final class FragmentsFactory {
        private static MailViewFragment createFragment(@NotNull HeaderInfo headerInfo) {
            return createFragmentWithPrimary(headerInfo, false);
        }

        private static MailViewFragment createFragmentWithPrimary(@NotNull HeaderInfo headerInfo, boolean primaryFragment) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_mail_header_info", headerInfo);
            bundle.putBoolean("extra_is_primary_fragment", primaryFragment);
            // The concrete class is chosen first, and the arguments are set on whichever instance
            // comes back.
            final MailViewFragment fragment = createFragmentFor(headerInfo);
            fragment.setArguments(bundle);
            return fragment;
        }

        private static MailViewFragment createFragmentFor(HeaderInfo headerInfo) {
            // A null header yields the base fragment.
            if (headerInfo != null) {
                long folderId = headerInfo.getFolderId();
                // messages of the sent folder get their own fragment
                if (folderId == 500000L) {
                    return new MailViewSentFragment();
                }
            }
            return new MailViewFragment();
        }
    }

    private static class DfpContainer {

        @NonNull
        private final PublisherAdView adView;

        @NonNull
        private final ViewGroup container;

        DfpContainer(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflating with a null root ignores the root's layout params. The ad view gets
            // MATCH_PARENT width and WRAP_CONTENT height inside it.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addViewToContainer();
        }

        private void addViewToContainer() {
            adView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            container.addView(adView);
        }

        ViewGroup getContainer() {
            return container;
        }

        PublisherAdView getAdView() {
            return adView;
        }
    }

    /**
     * Footer sections. Each carries the delegate that adds its component. Only BLANK_FRAME uses a
     * blank-frame delegate; all others use the default.
     */
    enum FooterSections implements AddFooterComponentDelegate.DelegateProvider {

        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame());

        @NonNull
        private final AddFooterComponentDelegate mDelegate;

        FooterSections(@NonNull AddFooterComponentDelegate delegate) {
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
     * Holds the pending "save as" target. The last setter called wins, and performSave does
     * nothing until one of them has been called.
     */
    private class SaveAsActionConfiguration {

        private SaveAsCallback callback;

        void setBodyImageSaveAs(String url) {
            callback = new BodyImageSaveAsCallback(url);
        }

        void setAttachSaveAs(AttachInformation attachInformation) {
            callback = new AttachSaveAsCallback(attachInformation);
        }

        void performSave(String savePath) {
            if (callback != null) {
                callback.save(savePath);
            }
        }
    }

    /**
     * The click listener for saving to the cloud. It starts as the default listener, which a
     * single attachment can replace until resetClickListener restores the default.
     */
    private class SaveToCloudConfiguration {

        private final View.OnClickListener defaultClickListener;
        private View.OnClickListener activeClickListener;

        {
            defaultClickListener = new SaveToCloudClickListener();
            activeClickListener = defaultClickListener;
        }

        View.OnClickListener getClickListener() {
            return activeClickListener;
        }

        void resetClickListener() {
            activeClickListener = defaultClickListener;
        }

        void setAttachClickListener(Attach attach) {
            activeClickListener = new SaveOneAttachToCloudListener(attach);
        }
    }

    private AttachInformation attachInformation = null;

    /**
     * pendingState is null when no state change is waiting.
     */
    private State state = State.INITIALIZATION_STARTED;
    private State pendingState = null;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private ReadDurabilityDelegate readDurabilityDelegate = new ReadDurabilityDelegate();

    private ReadEmailAdBannerStorage adBannerStorage = new ReadEmailAdBannerStorage();

    private ViewHidingHelper viewHidingHelper;

    private ToolBarAnimator toolBarAnimator;

    private ToolBarAnimator.ShowRule showRule;

    /**
     * Posted through mainHandler and removed in onDetach.
     */
    private Runnable invalidateRunnable = new Runnable() {

        @Override
        public void run() {
            getWebView().invalidate();
        }
    };

    private View.OnClickListener collapseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(false);
        }
    };

    private View.OnClickListener enterPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestMessage(true);
        }
    };

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logShowImagesPressed();
            imagePresenter.showImage();
        }
    };

    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();

    private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();

}
