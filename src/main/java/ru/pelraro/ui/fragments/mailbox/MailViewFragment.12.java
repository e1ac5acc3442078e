package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBack;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.EmptyCompleteListener;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.TransitionAccessEvent;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

/**
 * The fragment itself implements GetMessageEventCallback, so GetMessageEvent delivers results
 * straight to it instead of to the stub.
 */
@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
        implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener,
        ToolbarPromoManager.MailView, MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(MailViewFragment.class);

    private HeaderInfo headerInfo;
    private TextView dateView;
    private RecyclerView recyclerView;
    private TextView titleView;
    private MailMessageContainer messageContainer;

    private String accountName;

    private ReceiptViewDelegate receiptDelegate;

    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();

    private CheckableImageView checkableImageView;
    private ToggleButton toggleButton;
    private MailFooterConfiguration<FooterSections> footerConfiguration;
    private boolean ampEnabled;

    @Nullable
    private MailMessageContent messageContent;
    @Nullable
    private BannersContent bannersContent;
    @Nullable
    private AnalyticsEventListener analyticsEventListener;


    /**
     * Every fragment is built with the header info and the primary flag stored in its arguments
     * bundle, so both survive recreation of the fragment.
     */
    private static final class FragmentsFactory {

        /**
         * Fragments created this way are never primary.
         */
        private static MailViewFragment createFragment(@NotNull HeaderInfo headerInfo) {
            return createFragmentWithPrimary(headerInfo, false);
        }

        private static MailViewFragment createFragmentWithPrimary(@NotNull HeaderInfo headerInfo, boolean primary) {
            Bundle arguments = new Bundle();
            arguments.putParcelable("extra_mail_header_info", headerInfo);
            arguments.putBoolean("extra_is_primary_fragment", primary);
            MailViewFragment fragment = createFragmentFor(headerInfo);
            fragment.setArguments(arguments);
            return fragment;
        }

        /**
         * Only the folder id chooses the subclass. A null header or any other folder gets the
         * plain MailViewFragment.
         */
        private static MailViewFragment createFragmentFor(HeaderInfo headerInfo) {
            if (headerInfo != null && headerInfo.getFolderId() == 500000L) {
                return new MailViewSentFragment();
            } else {
                return new MailViewFragment();
            }
        }
    }

    private static class GetMessageEventCallbackStub implements GetMessageEventCallback {
        @Override
        public void onMessageLoadStarted() {
            // do nothing
        }

        @Override
        public void onMessageLoaded(MailMessageContent mailMessageContent, @Nullable BannersContent topBannersContent,
                                    @Nullable BannersContent bottomBannersContent) {
            // do nothing
        }

        @Override
        public void onLoadingStateChanged(boolean isActive) {
            // do nothing
        }

        @Override
        public void onMessageLoadFailed() {
            // do nothing
        }
    }

    /**
     * createPrintDocumentAdapter() without arguments needs API 19.
     */
    @TargetApi(19)
    private static class PdfPrintWebViewClient extends WebViewClient {

        /**
         * A weak reference stops the WebView client from keeping a destroyed fragment alive. Once
         * the fragment is collected, page callbacks do nothing.
         */
        private final WeakReference<MailViewFragment> fragmentRef;

        private PdfPrintWebViewClient(MailViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Printing starts only after the page has fully loaded, so the print adapter captures the
         * finished document.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            log.d("PdfPrintWebViewClient onPageFinished");
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.startPrint(view.createPrintDocumentAdapter());
        }

        /**
         * Requests whose URL ends in print_logo.png are served from the bundled asset. Every other
         * URL goes through the default handling.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.endsWith("print_logo.png")) {
                try {
                    InputStream stream = getFragmentContext().getAssets().open("print_logo.png");
                    return new WebResourceResponse("image/*", "UTF-8", stream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returning null lets the WebView fetch the resource itself when the asset cannot
                // be opened.
                return null;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        }

        private Context getFragmentContext() {
            MailViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }
            return fragment.getMailContext();
        }

        public void clearFragmentRef() {
            fragmentRef.clear();
        }

        /**
         * Returning false lets the WebView load every URL itself instead of handing it to the app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    private class SaveToCloudClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveToCloud();
        }
    }

    private class SaveOneAttachToCloudListener implements View.OnClickListener {

        private final Attach attach;

        SaveOneAttachToCloudListener(Attach attach) {
            this.attach = attach;
        }

        @Override
        public void onClick(View v) {
            // A null attachment makes the click do nothing.
            if (attach != null) {
                saveAttachToCloud(attach);
            }
        }
    }

    /**
     * The save-to-cloud button saves the whole message by default. After setAttachClickListener it
     * saves only that attachment, until resetClickListener restores the default.
     */
    private class SaveToCloudConfiguration {
        private final View.OnClickListener defaultClickListener = new SaveToCloudClickListener();
        private View.OnClickListener activeClickListener = defaultClickListener;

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

    private class BubbleClickListener implements View.OnClickListener {
        private final AddressViewModel address;

        private BubbleClickListener(AddressViewModel address) {
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            logContactTap();
            openContact(address);
        }
    }

    private class BubbleLongClickListener implements View.OnLongClickListener {
        private final AddressViewModel address;

        private BubbleLongClickListener(AddressViewModel address) {
            this.address = address;
        }

        /**
         * Returning true consumes the long press, so the bubble's short-click listener does not
         * also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            logContactLongTap();
            showBubblePopup(v, address);
            return true;
        }
    }

    private class ToolBarShowRule implements ToolBarAnimator.ShowRule {

        @Override
        public boolean isSatisfied() {
            // A fragment that is not the current page always allows the toolbar, so only the
            // visible message hides it at the scroll edges.
            if (!isCurrentFragment()) {
                return true;
            }
            return !isScrolledToTop() && !isScrolledNearBottom();
        }

        public boolean isScrolledToTop() {
            return messageContainer.getScrollContainerY() < getMinToolbarHeight(messageContainer.getContext());
        }

        private int getMinToolbarHeight(Context context) {
            return context.getResources().getDimensionPixelSize(com.my.mail.R.dimen.toolbar_min_height);
        }

        public boolean isScrolledNearBottom() {
            // Toolbar show window, with a minimum toolbar height of 56 px and a max scroll of
            // 1000: the top test is y < 56 and the bottom test is 944 < y, so the toolbar is shown
            // only for 56 <= y <= 944.
            return (messageContainer.getMaxScrollContainerY() - getMinToolbarHeight(messageContainer.getContext()))
                    < messageContainer.getScrollContainerY();
        }
    }

    public static class MailMessageContainerOnScrollListener implements ScrollRegistry.OnScrollListener {

        private final ToolBarAnimator.InnerScrollListener innerScrollListener;

        public MailMessageContainerOnScrollListener(Context context, ToolBarAnimator.InnerScrollListenerDelegate delegate) {
            innerScrollListener = new ToolBarAnimator.InnerScrollListener(context, delegate);
        }

        /**
         * Only vertical movement drives the toolbar animation; dx is ignored. LISTENING is always
         * returned, so the listener is never unregistered by the registry.
         */
        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
            innerScrollListener.onScroll(dy);
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    enum ScrollAnalyticEvent {
        MESSAGE_VIEW_SCROLL {
            @Override
            public void sendEventIfNeeded(int offset, int height, MailViewFragment fragment) {
                // headerInfo is read here without a null check, so it must be set before scroll
                // events reach this enum.
                if (fragment.analyticsEventListener != null && fragment.isGreaterOrEqual(offset, height)) {
                    fragment.analyticsEventListener.onAnalyticsEvent(
                            AnalyticEventId.MESSAGE_VIEW_SCROLL,
                            new MessageViewScrollAnalyticEvent(),
                            fragment.headerInfo.getMailMessageId()
                    );
                }
            }
        },

        MESSAGE_VIEW_SMART_REPLY_SHOWN {
            @Override
            public void sendEventIfNeeded(int offset, int height, MailViewFragment fragment) {
                // This needs an analytics listener and a shown smart reply footer before the
                // scroll position is checked at all.
                boolean needLog = fragment.analyticsEventListener != null && fragment.isSmartReplyFooterShown() &&
                        isSmartReplyVisible(offset, height, fragment);

                if (needLog) {
                    fragment.analyticsEventListener.onAnalyticsEvent(
                            AnalyticEventId.MESSAGE_VIEW_SMART_REPLY_SHOWN,
                            new SmartReplyShownAnalyticEvent(fragment.isSmartReplyStage()),
                            fragment.headerInfo.getMailMessageId()
                    );
                }
            }

            private boolean isSmartReplyVisible(int offset, int height, MailViewFragment fragment) {
                return fragment.isGreaterOrEqual(offset, toScrollOffset(height, fragment));
            }

            // Threshold for the smart reply footer: content height minus the part of the footer
            // below the smart reply centre. For example, height 2000, footer container 300 and
            // centre 120 give 2000 - (300 - 120) = 1820.
            private int toScrollOffset(int height, MailViewFragment fragment) {
                return height - (fragment.footerConfiguration.getContainer().getHeight() - fragment.getSmartReplyCenter());
            }
        };

        public abstract void sendEventIfNeeded(int offset, int height, MailViewFragment fragment);
    }

    public static class MarkMessageEvent extends FragmentAccessEvent<AbstractAccessFragment, DataManager.OnCompleteListener> {

        private static final long serialVersionUID = -4703733704540668149L;

        private final MarkOperation mMarkMethod;
        private final EditorFactory mFactory;

        public MarkMessageEvent(AbstractAccessFragment owner, MarkOperation markMethod, EditorFactory factory) {
            super(owner);
            mMarkMethod = markMethod;
            mFactory = factory;
        }

        /**
         * The editor gets this event as its listener, and the completion handler is an
         * EmptyCompleteListener, so the mark result is not passed back to the fragment.
         */
        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            Editor editor = (Editor) mFactory.edit(getDataManagerOrThrow())
                    .withListener(this)
                    .withAccessCallBack(accessCallBackHolder);
            editor
                    .mark(mMarkMethod);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull AbstractAccessFragment owner) {
            return new EmptyCompleteListener();
        }

        @Override
        public boolean onCancelled() {
            return false;
        }
    }

    @LogConfig(logTag = "GetMessageEvent", logLevel = Level.D)
    public static class GetMessageEvent extends TransitionAccessEvent<AbstractAccessFragment, GetMessageEventCallback, DataManager.OnGetMessageCompleteListener> {

        private static final long serialVersionUID = 9074578488588399815L;

        private static final Log log = Log.getLog(GetMessageEvent.class);

        private final HeaderInfo mHeaderInfo;
        private final boolean mShowPasswordDialog;

        public GetMessageEvent(AbstractAccessFragment owner, HeaderInfo headerInfo, boolean showPasswordDialog) {
            super(owner);
            mHeaderInfo = headerInfo;
            mShowPasswordDialog = showPasswordDialog;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // Both formatted HTML and AMP content are requested in one load, together with
            // banners.
            getDataManagerOrThrow()
                    .loadMessageWithBanners(accessCallBackHolder, mHeaderInfo, RequestInitiator.MANUAL, this,
                            new SelectMailContent.ContentType[]{SelectMailContent.ContentType.FORMATTED_HTML,
                                    SelectMailContent.ContentType.AMP});
            handleAction(new OnGetMessageStartedPending());
        }

        @Override
        public GetMessageEventCallback getFragmentAsInterface(Fragment fragment) {
            // Owners that do not implement the callback get a no-op stub, so pending actions can
            // run against any fragment without a type check at each call site.
            return fragment instanceof GetMessageEventCallback ? (GetMessageEventCallback) fragment : new GetMessageEventCallbackStub();
        }

        @Override
        public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
            // Without the password dialog, a denied folder does not prompt. The event reports
            // through a pending action and marks itself logically complete.
            if (mShowPasswordDialog) {
                super.onFolderAccessDenied(accessCallBack, folder);
            } else {
                handleAction(new OnFolderAccessDeniedPending());
                setLogicallyComplete(true);
            }
        }

        /**
         * The delivered call and getCallHandler each build a fresh listener that behaves the same,
         * so both delivery paths end in the same pending actions.
         */
        @Override
        public void handle(DataManager.Call<DataManager.OnGetMessageCompleteListener> call) {
            call.deliver(createCompleteListener());
        }

        @NonNull
        @Override
        protected DataManager.OnGetMessageCompleteListener getCallHandler(@NonNull AbstractAccessFragment fragment) {
            return createCompleteListener();
        }

        private DataManager.OnGetMessageCompleteListener createCompleteListener() {
            return new DataManager.OnGetMessageCompleteListener() {
                // Results are forwarded only once the event is logically complete.
                @Override
                public void onMessageWithBannersLoaded(MailMessageContent mailMessageContent, BannersContent topBannersContent, BannersContent bottomBannersContent) {
                    if (isLogicallyComplete()) {
                        handleAction(new OnGetMessageSuccessPending(topBannersContent, bottomBannersContent, mailMessageContent));
                    }
                }

                @Override
                public void onMessageLoadFinished(boolean isRetryPossible) {
                    if (isLogicallyComplete()) {
                        handleAction(new OnGetMessageErrorPending(isRetryPossible));
                    }
                }
            };
        }

        public HeaderInfo getHeaderInfo() {
            return mHeaderInfo;
        }

        @Override
        public boolean onCancelled() {
            return true;
        }

        private class OnGetMessageStartedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2237817037150862987L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadFailed();
            }
        }

        private class OnFolderAccessDeniedPending implements SerializableRunnable {

            private static final long serialVersionUID = 2828645178678382091L;

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onMessageLoadStarted();
            }
        }

        private class OnGetMessageErrorPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            private boolean mIsRetryPossible;

            OnGetMessageErrorPending(boolean isRetryPossible) {
                mIsRetryPossible = isRetryPossible;
            }

            @Override
            public void run() {
                getFragmentAsInterface(getOwner()).onLoadingStateChanged(mIsRetryPossible);
                onEventComplete();
            }
        }

        private class OnGetMessageSuccessPending implements SerializableRunnable {

            private static final long serialVersionUID = -4970961458129144187L;

            /**
             * Marked transient, so it is not written when the pending action is serialized.
             */
            private transient Command<?, ?> cmd;
            private final MailMessageContent mMailMessageContent;
            @Nullable
            private final BannersContent mTopBannersContent;
            @Nullable
            private final BannersContent mBottomBannersContent;

            OnGetMessageSuccessPending(@Nullable BannersContent topBannersContent, @Nullable BannersContent bottomBannersContent, MailMessageContent mailMessageContent) {
                mMailMessageContent = mailMessageContent;
                mTopBannersContent = topBannersContent;
                mBottomBannersContent = bottomBannersContent;
            }

            @Override
            public void run() {
                GetMessageEventCallback callbackFragment = getFragmentAsInterface(getOwner());

                CommonDataManager dataManager = getDataManager();
                ConfigurationRepository configRepo = Locator.from(getAppContext()).locate(ConfigurationRepository.class);

                // Top banners are kept only if a data manager exists, the remote configuration
                // enables them and the user setting allows banners. Bottom banners depend on the
                // user setting alone. Otherwise null is passed to the callback.
                BannersContent usedTopBannersContent = (dataManager != null) && configRepo.getConfiguration().isTopBannersEnabled()
                        && BaseSettingsActivity.isBannersEnabled(getAppContext()) ? mTopBannersContent : null;
                BannersContent usedBottomBannersContent = BaseSettingsActivity.isBannersEnabled(getAppContext()) ? mBottomBannersContent : null;
                callbackFragment.onMessageLoaded(mMailMessageContent, usedTopBannersContent, usedBottomBannersContent);
                onEventComplete();
            }
        }
    }

    private static class LoadAttachLinksEvent extends FragmentAccessEvent<MailViewFragment, DataManager.RefreshAttachLinksListener> {

        protected LoadAttachLinksEvent(MailViewFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            // The event uses the owner's current message content, so that content must already be
            // loaded when this runs.
            getDataManagerOrThrow().refreshAttachLinks(accessCallBackHolder, getOwnerOrThrow().getMessageContent(), this);
        }

        @NonNull
        @Override
        protected DataManager.RefreshAttachLinksListener getCallHandler(@NonNull final MailViewFragment fragment) {
            // Links are stored before refresh so that the adapter redraws with the new list. A
            // failure is ignored and the current links stay.
            return new DataManager.RefreshAttachLinksListener() {
                @Override
                public void onAttachLinksRefreshed(List<AttachLink> linkList) {
                    fragment.setAttachLinks(linkList);
                    fragment.refreshAttachments();
                }

                @Override
                public void onAttachLinksFailed() {
                }
            };
        }
    }

    /**
     * Clicks that arrive after the fragment has detached from its activity are dropped.
     */
    private final class ToggleFlagUnflagListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                toggleFlag();
            }
        }
    }

    /**
     * Clicks that arrive after the fragment has detached from its activity are dropped.
     */
    private final class ReadUnreadAction implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                toggleRead();
            }
        }
    }

}
