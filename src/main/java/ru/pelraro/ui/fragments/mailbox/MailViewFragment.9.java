package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AdsManager;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailAttacheMoney;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.CurrentMailViewFragmentInterface;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BaseAttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.menu.MailViewMenuBuilder;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.mutations.AbandonedCartViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.CategoryViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.FinesViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.mutations.MobilesPaymentViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.Mutation;
import ru.pelraro.ui.fragments.mailbox.mutations.NotificationFilterPromoMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.ReceiptViewMutation;
import ru.pelraro.ui.fragments.mailbox.mutations.TaxiMutation;
import ru.pelraro.ui.fragments.mailbox.newmail.WayToOpenNewEmail;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.reminder.LetterReminderDelegate;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.printing.MessagePrinter;
import ru.pelraro.utils.CastUtils;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements
        LoaderManager.LoaderCallbacks,
        MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver,
        AttachmentsAdapter.OnAttachClickListener,
        SmartReplyAdapter.SmartReplyClickListener,
        AmpBridge.AmpLoadingListener,
        ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
        MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider,
        MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView, MailViewMutationHost,
        DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener,
        WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {
    /**
     * Asks the data manager for ad parameters and hands them, with the DFP banner found earlier,
     * to applyAdsParameters on the fragment.
     */
    private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.GetAdsParametersListener> {
        private final AdvertisingBanner mContent;

        LoadAdsParametersEvent(MailViewFragment fragment, AdvertisingBanner content) {
            super(fragment);
            mContent = content;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            getDataManagerOrThrow().loadAdsParameters(this);
        }

        @NonNull
        @Override
        protected DataManager.GetAdsParametersListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.GetAdsParametersListener() {
                @Override
                public void onAdsParametersLoaded(AdvertisingParameters params) {
                    // The parameters can arrive after the fragment has been detached, and
                    // applyAdsParameters needs the footer, context and resources, so late results
                    // are dropped.
                    if (fragment.isAdded()) {
                        fragment.applyAdsParameters(params, mContent);
                    }
                }
            };
        }
    }

    private static class DfpContainer {

        @NonNull
        private final ViewGroup container;
        @NonNull
        private final PublisherAdView adView;

        DfpContainer(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;

            // With a null parent the layout params of the inflated root are not applied. Only the
            // ad view gets explicit params below: full width and height wrapping its content.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addViewToContainer();
        }

        private void addViewToContainer() {
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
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
     * Every section uses the default footer delegate except BLANK_FRAME, which gets its own
     * blank-frame delegate.
     */
    enum FooterSections implements AddFooterComponentDelegate.DelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame()),
        ;

        @NonNull
        private final AddFooterComponentDelegate mDelegate;

        FooterSections() {
            this(new AddFooterComponentDelegate.Default());
        }

        FooterSections(@NonNull AddFooterComponentDelegate delegate) {
            mDelegate = delegate;
        }

        @NonNull
        @Override
        public AddFooterComponentDelegate getDelegate() {
            return mDelegate;
        }
    }

    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ReadEmailBannerBinder.ImpressionHandler impressionHandler;

        AdScrollListener(@NonNull ReadEmailBannerBinder.ImpressionHandler handler) {
            this.impressionHandler = handler;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int dx, int dy) {
            impressionHandler.onImpression();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    static class AdsEvaluator implements LogEvaluator<String> {

        private final boolean adsDisabled;

        /**
         * The ad block is taken as disabled whenever it is not visible. isAdBlockVisible returns a
         * primitive value boxed, so the unboxing here does not meet null from that caller.
         */
        AdsEvaluator(Boolean adBlockVisible) {
            adsDisabled = !adBlockVisible;
        }

        public boolean isAdsDisabled() {
            return adsDisabled;
        }

        @Override
        public String format(String parentValue) {
            return "banner";
        }
    }

    private static final Log log = Log.getLog(MailViewFragment.class);
    private ViewGroup adBlock;
    private ViewGroup attachContainer;
    private MailFooterConfiguration<FooterSections> footerConfiguration;
    @Nullable
    private MailMessageContent messageContent;
    private HeaderInfo headerInfo;
    private CheckableImageView checkableImageView;
    @Nullable
    private BannersContent bannersContent;
    @Nullable
    private BannersContent topBanners;
    private RelativeLayout fromAddressBlock;
    private LinearLayout platesContainer;
    private TextView emptyView;
    private CommonDataManager dataManager;
    private String accountName;
    private LinearLayout mailContentLayout;
    private ProgressDialog progressDialog;
    private boolean fromAddressSelf;
    private boolean contentLoaded;
    private boolean ampEnabled;
    private boolean hasSavedState;
    private MailViewListener mailViewListener;
    private LetterReminderDelegate letterReminderDelegate;
    private MobilesPaymentViewDelegate mobilesPaymentViewDelegate;
    private MailMessageContainer messageContainer;
    private MailWebView webView;
    private State state = State.INITIALIZATION_STARTED;
    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
    private Collection<AttachMoney> attachMoneys = new ArrayList<>();
    /**
     * The AMP and WebView callbacks below post their work here, so it runs on the main thread
     * whatever thread calls them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ReadEmailAdBannerStorage adBannerStorage = new ReadEmailAdBannerStorage();
    private ScrollRegistry scrollRegistry = new ScrollRegistry();
    @NonNull
    private Resolution resolution = new Resolution(new HashMap<>());
    private DfpContainer dfpContainer;
    private ReadEmailBannerBinder bannerBinder;
    @NonNull
    private Map<String, List<String>> extraHeaders = Collections.emptyMap();
    private MailViewImagePresenter imagePresenter;
    private PdfPrintWebViewClient pdfPrintClient;
    private BaseAttachmentsAdapter.DeleteAttachmentCallback deleteAttachmentCallback = new BaseAttachmentsAdapter.DeleteAttachmentCallback() {
        @Override
        public void onDeleteRequested(int position) {
            MailAttacheMoney attacheRemoveRequest = CastUtils.safeCast(attachmentsAdapter.getAttachment(position), MailAttacheMoney.class);
            showConfirmAttachRemovingDialog(attacheRemoveRequest);
        }
    };
    private SaveAsActionConfiguration saveAsConfiguration = new SaveAsActionConfiguration();

    /**
     * Opens the reply screen as reply-all, with smart-reply parameters and the chosen text. The
     * analytics event is sent after the activity starts and is skipped for a DummyContext.
     */
    @Analytics
    @Override
    public void onReplySelected(String type) {
        NewMailParameters params = new NewMailParameters.Builder()
                .setHeaderInfo(getHeaderInfo())
                .setText(type)
                .build();
        Intent intent = WriteActivity.createIntentForAction(getString(R.string.action_reply));
        WriteActivity.putOpenedFrom(intent, WayToOpenNewEmail.SMART_REPLY);
        intent.putExtra("reply_all", true);
        // The cast picks the Parcelable overload of putExtra.
        intent.putExtra("extra_smart_reply_params", (Parcelable) createSmartReplyParams(true));
        intent.putExtra("extra_new_mail_params", (Parcelable) params);
        startActivity(intent);

        Context context = getMailContext();
        Map<String, String> params2 = new LinkedHashMap<>();
        params2.put("stage", String.valueOf(isSmartReplyStage()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("MessageView_SmartReplyClicked_Action",
                            params2);
        }
    }

    @Analytics
    private void logShowImagesPressed() {
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("preference_state", String.valueOf(getLoadingPolicyFactory()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Show_Images_Btn_Pressed_Event",
                            params);
        }
    }

    @Override
    public void onUnsubscribe() {
        unsubscribe();
    }

    @Override
    public void onAddContact() {
        onAddContactClick();
    }

    @Override
    public void onAmpError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onAmpLoadingError();
            }
        });
    }

    @Override
    public void onLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showContent();
            }
        });
    }

    public ViewGroup getAttachContainer() {
        return attachContainer;
    }

    public ViewGroup getPlatesContainer() {
        return platesContainer;
    }

    public void showLawyersText() {
        attachContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.VISIBLE);
    }

    public void hideLawyersText() {
        attachContainer.findViewById(R.id.receipt_view_lawyers_text).setVisibility(View.GONE);
    }

    private void createDfpContainer() {
        dfpContainer = new DfpContainer(getActivity(), new PublisherAdView(getActivity()));
    }

    private void showBannerAds(BannersContent bannersContent) {
        AdvertisingBanner googleBanner = findMessageBanner(bannersContent);
        if (googleBanner != null) {
            LoadAdsParametersEvent event = new LoadAdsParametersEvent(this, googleBanner);
            getAccessProcessor().process(event);
        }
    }

    /**
     * Only banners at the MESSAGE location are searched. moveToNext changes each banner's provider
     * cursor. The match is returned with its current provider left on GOOGLE_DFP, and
     * applyAdsParameters reads getCurrentProvider() to pick the binder factory. Banners with no
     * DFP provider are left with their cursor moved past their providers. Returns null when
     * nothing matches.
     */
    private AdvertisingBanner findMessageBanner(BannersContent bannersContent) {
        if (bannersContent.getLocation().getType() == AdLocation.Type.MESSAGE) {
            for (AdvertisingBanner content : bannersContent.getBanners()) {
                while (content.moveToNext()) {
                    AdsProvider provider = content.getCurrentProvider();
                    if (provider.getType() == AdsProvider.Type.GOOGLE_DFP) {
                        return content;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs only once per fragment: a binder that already exists makes later calls a no-op.
     * dfpContainer must already exist (createDfpContainer), since its container and ad view are
     * used here.
     */
    private void applyAdsParameters(AdvertisingParameters gdbParameters, AdvertisingBanner googleBanner) {
        if (!hasBannerBinder()) {
            // The DFP container goes into the footer before the binder is created and its surface
            // attached, and that surface uses footerConfiguration as its position provider.
            footerConfiguration.addComponent(dfpContainer.getContainer(), FooterSections.DFP_AD_BAR);
            bannerBinder = googleBanner.getCurrentProvider().getType().getBinderFactory()
                            .createReadEmailBannerBinder(getContext(), googleBanner);
            ReadEmailBannerBinder binder = bannerBinder;
            binder.setParameters(gdbParameters);
            binder.attachSurface(addHeadersToSurface(ReadEmailBannerBinder.Surface.of(dfpContainer.getAdView())
                    .setPositionProvider(footerConfiguration)
    ));
            // Impressions are then reported on scroll through AdScrollListener.
            scrollRegistry.register(ScrollRegistry.Position.ITALIA_AD, new AdScrollListener(binder.getImpressionHandler()));
            // After the ad is added, the footer is padded so the ad is not hidden under the
            // floating reply button (see getAdsBottomPadding).
            footerConfiguration.setBottomPadding(getAdsBottomPadding());
        }
    }

    /**
     * Copies every extra header into the surface parameters. The default map is empty, so no
     * parameters are added until setExtraHeaders has run.
     */
    private ReadEmailBannerBinder.Surface addHeadersToSurface(@NonNull ReadEmailBannerBinder.Surface surface) {
        for (Map.Entry<String, List<String>> entry: extraHeaders.entrySet()) {
            surface.putParam(entry.getKey(), entry.getValue());
        }
        return surface;
    }

    /**
     * Four mutations share the value 1000 and the rest take 999, 998 and 997 in turn. The list
     * from Arrays.asList has a fixed size.
     */
    private List<Mutation> createMutations() {
        return Arrays.asList(
                new ReceiptViewMutation(1000, this),
                new AbandonedCartViewMutation(1000, this),
                new FinesViewMutation(1000, this),
                new MobilesPaymentViewMutation(1000, this),
                new TaxiMutation(999, this),
                new NotificationFilterPromoMutation(998, this),
                new CategoryViewMutation(997, this)
        );
    }

    private boolean hasBannerBinder() {
        return bannerBinder != null;
    }

    /**
     * Unsubscribe wins over add-contact, and DISABLED is the fallback. The unsubscribe check is
     * skipped when there is no context.
     */
    private MailFooterState buildFooterState() {
        Context context = getContext();
        if (context != null) {
            MailViewMenuBuilder.UnsubscribeAction action = new MailViewMenuBuilder.UnsubscribeAction(context);
            if (action.isUnsubscribeAvailable(headerInfo, messageContent)) {
                return MailFooterState.UNSUBSCRIBE;
            }
        }
        if (canAddContact()) {
            return MailFooterState.ADD_CONTACT;
        }
        return MailFooterState.DISABLED;
    }

    protected int getContainerLayoutResId() {
        return R.layout.mailview_message_container;
    }

    protected int getHeaderLayoutResId() {
        return R.layout.mailview_header_from_to;
    }

    protected int getHiddenBlockLayoutResId() {
        return R.layout.hidden_block_from_to;
    }

    private boolean isViewUnavailable() {
        return !isAdded() || webView == null;
    }

    private boolean isCurrentFragment() {
        MailViewFragment currentFragment = getCurrentFragment();
        // Compares references, so only this exact instance counts as current.
        return currentFragment != null && currentFragment == this;
    }

    private MailViewFragment getCurrentFragment() {
        // The hosting activity must implement CurrentMailViewFragmentInterface. A detached
        // fragment yields null.
        return isAdded() ? ((CurrentMailViewFragmentInterface) getActivity()).getMailViewFragment() : null;
    }

    public long getFolderId() {
        return getHeaderInfo().getFolderId();
    }

    /**
     * The field is set before apply runs, so the new state already sees itself as the current one.
     */
    protected void applyState(State pendingState) {
        log.d("Apply state " + pendingState + " this = " + this);
        state = pendingState;
        pendingState.apply(this);
    }

    private void applyPendingState(State immediateState) {
        // The current state decides what to do with the incoming one.
        state.applyPendingState(this, immediateState);
    }

    @Analytics
    private void showTopAds() {
        // With no top banners, or when the ads manager declines them, the block is hidden. The
        // view event below is then not logged, because isAdBlockVisible reads the visibility after
        // this branch.
        if (topBanners != null && canShowBanners(topBanners)) {
            showBanner(topBanners, new TopAdBlockProvider());
        } else {
            adBlock.setVisibility(View.GONE);
        }
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        AdsEvaluator adsEvaluator = new AdsEvaluator(isAdBlockVisible());
        params.put("type", String.valueOf(adsEvaluator.format("banner")));
        boolean isAdsDisabled = adsEvaluator.isAdsDisabled();
        // Logged only for the current fragment with a visible ad block and a real context.
        if (!(context instanceof DummyContext) && !isAdsDisabled) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("ads_readmsg_View",
                            params);
        }
    }

    private void showBottomAds() {
        if (bannersContent != null && canShowBanners(bannersContent)) {
            showBanner(bannersContent, new BottomAdBlockProvider());
        }
    }

    /**
     * Padding is the FAB size, plus the reply-menu margin on both sides, plus the extra ads
     * padding. For example, 56 + 16 * 2 + 8 = 96 px.
     */
    private int getAdsBottomPadding() {
        return getResources().getDimensionPixelSize(R.dimen.fab_size_normal) +
                getResources().getDimensionPixelSize(R.dimen.reply_menu_margin) * 2 +
                getResources().getDimensionPixelSize(R.dimen.ads_in_letter_bottom_padding);
    }

    private void requestReadEmailAds() {
        dataManager.getAdsManager().onScreenVisited(AdsManager.Screen.READ_EMAIL);
    }

    private boolean canShowBanners(BannersContent topBanners) {
        return dataManager.getAdsManager().shouldShowBanner(AdsManager.Screen.READ_EMAIL, topBanners);
    }

    private void showBanner(BannersContent bannersContent, ReadEmailAdAdapter.AdHostProvider hostProvider) {
        // only the first banner of the content is shown
        for (AdvertisingBanner banner : bannersContent.getBanners()) {
            adBannerStorage.createAdapter(getActivity(), banner, hostProvider, bannersContent.getLocation().getType()).bindBanner();
            break;
        }
    }

    private void setAttachMoneys(Collection<AttachMoney> moneys) {
        setMoneyAttachments(moneys);
        refreshAttachments();
    }

    private Boolean isAdBlockVisible() {
        return isCurrentFragment() && adBlock.getVisibility() == View.VISIBLE;
    }

    /**
     * Pairs whether saved state exists with the name of the image-loading policy read from the
     * default preferences.
     */
    Pair<Boolean, String> getImageLoadingState() {
        return new Pair<>(hasSavedState, getLoadingPolicyFactory().toString());
    }

    ImageLoaderModeManagerImpl.LoadingPolicyFactory getLoadingPolicyFactory() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getMailContext());
        return ImageLoaderModeManagerImpl.LoadingPolicyFactory.from(preferences);
    }

    @Nullable
    private Resolution updateOptionsMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null && headerInfo != null) {
            boolean isReminderSetting = false;
            if (letterReminderDelegate != null) {
                isReminderSetting = letterReminderDelegate.isReminderSet();
            }
            resolution = new MailViewMenuBuilder(activity).buildResolution(headerInfo, messageContent, fromAddressSelf, isReminderSetting, getDarkThemeEnabled(), isDataLoaded());
            activity.invalidateOptionsMenu();
            return resolution;
        }
        return null;
    }

    /**
     * Does nothing once the fragment is detached or the WebView is gone. headerInfo must be set,
     * since its message id tags the WebView.
     */
    private void renderMessageContent(String messageHtml) {
        if (isViewUnavailable()) {
            return;
        }
        log.d("Setting message content to the WebView");
        // Cache and history are cleared so the earlier message's pages do not stay in this
        // WebView.
        webView.clearCache(true);
        webView.clearHistory();
        webView.setTag(headerInfo.getMailMessageId());
        // The client is attached before the body is loaded, so it already handles that load. An
        // AMP failure reported by the client is moved to the main thread.
        attachWebViewClient(webView, messageContent, new MessageContentInlineAttachProvider(messageContent), new MailWebViewClient.AMPCallback() {
            @Override
            public void onFailure() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAmpLoadingError();
                    }
                });
            }
        });

        loadImages();

        if (canLoadSmartReply()) {
            logSmartReplyOpened();
        }

        loadHtmlBody(messageHtml);
        webView.refreshDrawableState();
        // For AMP content, showContent waits for onLoaded, or for the fallback in
        // onAmpLoadingError.
        if (!ampEnabled) {
            showContent();
        }
        updateFooter();
        // Ads are requested and shown only after the body and footer are in place.
        requestReadEmailAds();
        showTopAds();
        showBottomAds();
        DfpAdInjector.injectDfpAd(this);
    }

    @Analytics
    private void onAmpLoadingError() {
        webView.stopLoading();
        webView.getSettings().setMixedContentMode(getMixedContentMode());
        webView.loadUrl("about:blank");
        // Cleared before sendContentEvent, so a render that follows through renderMessageContent
        // calls showContent directly instead of waiting for an AMP onLoaded.
        ampEnabled = false;
        sendContentEvent();
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("AMP_Loading_Error", params);
        }
    }

    private int getMixedContentMode() {
        // Mixed content is either always allowed or never allowed, as the configuration says.
        // There is no middle mode.
        return !getConfiguration().isMixedContentAllowed() ? WebSettings.MIXED_CONTENT_NEVER_ALLOW : WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
    }

    /**
     * The headers are stored before the Google ads load is started, so surfaces created afterwards
     * carry them. The sender is empty when there is no message content yet.
     */
    void setExtraHeaders(@NonNull Map<String, List<String>> extraHeaders) {
        this.extraHeaders = extraHeaders;
        MailMessageContent content = getMailMessageContent();
        String sender = content != null ? content.getFrom() : "";
        getAccessProcessor().process(new LoadGoogleAdsEvent(this, sender));
    }

    /**
     * Keeps the view within the middle third of the screen. For example, with a height of 1920,
     * the bounds are 640 and 1280. At y = 200 it scrolls by -440, at y = 1500 by 220, and between
     * the bounds it does not scroll. Views outside the message container are ignored.
     */
    public void scrollToView(@NonNull View view) {
        if (isChildOf(view, getMessageContainer())) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            int y = loc[1];
            int height = getMailContext().getResources().getDisplayMetrics().heightPixels;
            int topBound = height / 3;
            int bottomBound = topBound * 2;

            if (y < topBound) {
                getMessageContainer().scrollBy(0, y - topBound);
            } else if (y > bottomBound) {
                getMessageContainer().scrollBy(0, y - bottomBound);
            }
        }
    }

    private boolean isChildOf(@NonNull View candidate, @NonNull ViewGroup viewGroup) {
        // The walk starts at the parent, so the view group itself does not count as its own child.
        for (ViewParent iterator = candidate.getParent(); iterator != null; iterator = iterator.getParent()) {
            if (iterator == viewGroup) {
                return true;
            }
        }
        return false;
    }

    @Analytics
    private void logOptionMenuView() {
        Context context = getMailContext();
        Map<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context)
                    .logEvent("Message_OptionMenu_View",
                            params);
        }
    }

    public MailMessageContainer getMessageContainer() {
        return messageContainer;
    }

    private boolean isGreaterOrEqual(int left, int right) {
        return left >= right;
    }

    private static boolean isSpecialFolderType(int folderType) {
        return folderType == 5 || folderType == 8;
    }

    @Override
    public void onAmpMessage(String message) {
    }

    @Override
    public void onAmpWarning(String message) {
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Loads the message content again by id and folder, then prints it with the fragment's
     * activity.
     */
    private static class PrintEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectMailContentListener> {

        private static final long serialVersionUID = -6897607395798989237L;
        private final String mMessageId;
        private final long mFolderId;

        protected PrintEvent(MailViewFragment fragment, final String messageId, final long folder) {
            super(fragment);
            mMessageId = messageId;
            mFolderId = folder;
        }

        @Override
        public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
            CommonDataManager dataManagerOrThrow = getDataManagerOrThrow();
            dataManagerOrThrow.selectMailContent(accessCallBackHolder, mMessageId, mFolderId, this);
        }

        @NonNull
        @Override
        protected DataManager.SelectMailContentListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectMailContentListener() {
                @Override
                public void onMailContentSelected(MailMessageContent content) {
                    MessagePrinter printer = new MessagePrinter(getAppContext(), content);
                    printer.print(fragment.getActivity());
                }
            };
        }
    }
}
