package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.Recoverable;
import ru.pelraro.logic.content.TrackAction;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.plates.NotificationPromoPlate;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.BannerArbiterBinder;
import ru.pelraro.ui.fragments.adapter.BannersAdapter;
import ru.pelraro.ui.fragments.adapter.CancelMoneyTransactionProcessor;
import ru.pelraro.ui.fragments.adapter.OnBannerItemClickListener;
import ru.pelraro.ui.fragments.adapter.ReadEmailAdAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.AbstractMailsItemView;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.MailsBannerView;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.view.letterview.LetterView;

@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks, MailWebView.ActionModeListener,
        LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener,
        SmartReplyAdapter.SmartReplyClickListener, AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback,
        LoadSmartReplyEvent.SmartReplyLoadListener, MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider, MessageRenderStatusListener, Replyable,
        SubmitHandlerListener, ToolbarPromoManager.MailView, MailViewMutationHost, DialogPromoManager.MailView, BubblePopupWindow.BubbleActionsListener, WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

    private static final Log log = Log.getLog(MailViewFragment.class);

    /**
     * Maps each header role to its letter view: FROM is the first view, TO the second and CC the
     * third.
     */
    protected enum LetterViewType {
        TO {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getSecondLetterView();
            }
        },
        FROM {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getFirstLetterView();
            }
        },
        CC {
            @Override
            public LetterView getView(MailViewFragment fragment) {
                return fragment.getThirdLetterView();
            }
        };

        public abstract LetterView getView(MailViewFragment fragment);

    }

    private HeaderInfo headerInfo;

    private ToggleButton toggleButton;
    private CheckableImageView checkableImageView;
    private TextView textView;

    private MailWebView webView;

    private MailMessageContainer messageContainer;

    private String mAccount;

    private ViewGroup adBlock;
    private ViewGroup attachContainer;
    private RecyclerView recyclerView;

    @Nullable
    private BannersContent bannersContent;
    private NotificationPromoPlate notificationPromoPlate;

    private ToolbarPromoManager toolbarPromoManager;
    @Nullable
    private AnalyticsEventListener analyticsEventListener;

    private Collection<AttachCloudStock> cloudStockAttaches;

    private MailFooterConfiguration<FooterSections> footerConfiguration;

    /**
     * Every section uses the default footer delegate except BLANK_FRAME, which uses a BlankFrame
     * delegate.
     */
    enum FooterSections implements AddFooterComponentDelegate.DelegateProvider {
        SMART_REPLY,
        CARD,
        DFP_AD_BAR,
        BOTTOM_AD_BAR,
        BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame());

        private FooterSections() {
            this(new AddFooterComponentDelegate.Default());
        }

        FooterSections(@NonNull AddFooterComponentDelegate delegate) {
            mDelegate = delegate;
        }

        @NonNull
        private final AddFooterComponentDelegate mDelegate;

        @Override
        @NonNull
        public AddFooterComponentDelegate getDelegate() {
            return mDelegate;
        }
    }

    private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();

    private Collection<AttachMoney> attachMoneys = new ArrayList<>();

    private ScrollRegistry scrollRegistry = new ScrollRegistry();

    private ReadDurabilityDelegate readDurabilityDelegate = new ReadDurabilityDelegate();

    private final CancelMoneyTransactionProcessor cancelMoneyTransactionProcessor = new CancelMoneyTransactionProcessor();

    private class TopAdBlockProvider implements ReadEmailAdAdapter.AdHostProvider {

        @Override
        public boolean shouldShow() {
            // Banners are shown only while the fragment is attached.
            return isAdded();
        }

        @Override
        public void setBinder(BannerArbiterBinder binder) {
            // Registering under TOP_AD_BLOCK ties visibility tracking of the top banner to
            // scrolling of the message container.
            scrollRegistry.register(ScrollRegistry.Position.TOP_AD_BLOCK, new TopBarAdBlockScrollListener(getContext(),
                    AdLocation.Type.MSG_BODY, binder));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.StaticBannerHolder bannerHolder) {}

        @Override
        public OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> getItemClickListener() {
            return new OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction>() {
                @Override
                public void onBannerItemClick(BannersAdapter.BannerHolder holder, TrackAction callback) {
                    // Clicks on the top block are always handled as static banner clicks. The
                    // holder is cast to StaticBannerHolder, so any other holder type fails with a
                    // ClassCastException.
                    onStaticBannerClick((BannersAdapter.StaticBannerHolder) holder);
                }
            };
        }

        @Override
        public void setStaticHolder(BannersAdapter.StaticBannerHolder holder) {
            // Old views are removed first, so the top block holds at most one banner.
            adBlock.removeAllViews();

            View itemRoot = holder.itemRoot;
            ViewGroup.LayoutParams layoutParams = createLayoutParams();
            itemRoot.setLayoutParams(layoutParams);

            adBlock.addView(itemRoot);
            // The block stays hidden until a static holder arrives.
            adBlock.setVisibility(View.VISIBLE);
        }

        private ViewGroup.LayoutParams createLayoutParams() {
            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void refresh() {
            adBlock.removeAllViews();
        }

    }

    private class BottomAdBlockProvider implements ReadEmailAdAdapter.AdHostProvider {

        /**
         * Resolved once when the provider is constructed, so the provider must be created while
         * the fragment is attached.
         */
        private final int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_banner_vertical_padding);

        BottomAdBlockProvider() {}

        @Override
        public boolean shouldShow() {
            // Banners are shown only while the fragment is attached.
            return isAdded();
        }

        @Override
        public void setBinder(BannerArbiterBinder binder) {
            // Registering under BOTTOM_AD_BLOCK ties visibility tracking of the bottom banner to
            // scrolling of the message container.
            scrollRegistry.register(ScrollRegistry.Position.BOTTOM_AD_BLOCK, new BottomBarAdBlockScrollListener(
                    getContext(), AdLocation.Type.MESSAGEBELOW, binder));
        }

        @Override
        public void putHolder(ReadEmailAdAdapter.BannerType type, BannersAdapter.StaticBannerHolder bannerHolder) {
            // The bottom default banner sits below the message, so its divider goes on top. Big
            // Google, Facebook and RB banners get a transparent background instead, and other
            // types are left unchanged.
            if (type == ReadEmailAdAdapter.BannerType.DEFAULT_BANNER) {
                MailsBannerView defaultBanner = bannerHolder.itemRoot.findViewById(R.id.item_view_base_internal);
                defaultBanner.setDividerAlignment(AbstractMailsItemView.DividerAlignment.TOP);
            } else if (type == ReadEmailAdAdapter.BannerType.BIG_GOOGLE_BANNER || type == ReadEmailAdAdapter
                    .BannerType.BIG_FACEBOOK_BANNER || type == ReadEmailAdAdapter.BannerType.BIG_RB_BANNER) {
                bannerHolder.itemRoot.setBackgroundColor(ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
            }
        }

        @Override
        public OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction> getItemClickListener() {
            return new OnBannerItemClickListener<BannersAdapter.BannerHolder, TrackAction>() {
                @Override
                public void onBannerItemClick(BannersAdapter.BannerHolder holder, TrackAction callback) {
                    // Clicks on the bottom block are tracked under the MESSAGEBELOW location. The
                    // holder is cast to StaticBannerHolder, so any other holder type fails with a
                    // ClassCastException.
                    trackBannerClick((BannersAdapter.StaticBannerHolder) holder, AdLocation.Type.MESSAGEBELOW);
                }
            };
        }

        @Override
        public void setStaticHolder(BannersAdapter.StaticBannerHolder holder) {
            // The banner is added to the footer first, and then the footer padding is set for the
            // ads.
            footerConfiguration.addComponent(holder.itemRoot, FooterSections.BOTTOM_AD_BAR);
            footerConfiguration.setBottomPadding(getAdsBottomPadding());
        }

        @Override
        public void refresh() {
            // Refreshing drops the bottom ad section from the footer. A new banner returns only
            // through setStaticHolder.
            footerConfiguration.removeComponent(FooterSections.BOTTOM_AD_BAR);
        }
    }

    private class MessageViewedAnalyticsScrollListener implements ScrollRegistry.OnScrollListener {

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int dx, int dy) {
            if (analyticsEventListener != null) {
                // The offset is this fragment's container scroll position plus the pending dy, so
                // events are sent for the position the scroll is moving to. The end comes from the
                // container passed in by the registry.
                int offset = MailViewFragment.this.messageContainer.getScrollContainerY() + dy;
                int end = messageContainer.getMaxScrollContainerY();
                sendScrollEvents(offset, end);
            }
            // This listener always stays registered, so scroll events keep being sent for every
            // scroll while an analytics listener is set.
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private class TopBarAdBlockScrollListener extends AdBlockScrollListener {

        TopBarAdBlockScrollListener(Context appContext, AdLocation.Type bannerPlace, BannerArbiterBinder arbiterBinder) {
            super(appContext, bannerPlace, arbiterBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder bannerHolder, RectF bannerVisibleRect) {
            // The banner sits at the bottom of the attach container; clamp its bounds to the message view height.
            int messageViewHeight = messageContainer.getHeight();
            // Worked example: with the attach container bottom at 1500, a banner height of 200 and
            // a message view height of 1200, both top and bottom clamp to 1200. The rect then has
            // zero height, so the banner counts as not visible. With the bottom at 900 the rect
            // spans 700 to 900. Values are also floored at 0 so a container scrolled above the top
            // never gives negative bounds.
            bannerVisibleRect.set(attachContainer.getLeft(),
                    Math.max(0, Math.min(attachContainer.getBottom() - bannerHolder.itemView.getHeight(), messageViewHeight)),
                    attachContainer.getRight(),
                    Math.max(0, Math.min(attachContainer.getBottom(), messageViewHeight)));
        }
    }

    private class BottomBarAdBlockScrollListener extends AdBlockScrollListener {

        BottomBarAdBlockScrollListener(Context appContext, AdLocation.Type bannerPlace, BannerArbiterBinder arbiterBinder) {
            super(appContext, bannerPlace, arbiterBinder);
        }

        @Override
        void onBannerVisible(BannersAdapter.BannerHolder bannerHolder, RectF bannerVisibleRect) {
            // The footer configuration computes the visible area, since the bottom banner lives
            // inside the footer rather than in the attach container.
            footerConfiguration.computeVisibleRect(bannerHolder.itemView, bannerVisibleRect);
        }
    }

    private class OnMenuListener implements ActionBar.OnMenuVisibilityListener {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            if ((isVisible)) {
                logOptionMenuView();
            }
            // The promo manager hears about every visibility change. The option menu view is
            // logged only when the menu opens.
            toolbarPromoManager.onVisibilityChanged((isVisible));

        }
    }

    private class ChangeCategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showChangeCategoryDialog(Configuration.CategoryChangeBehavior.ViewType.PLATE);
        }
    }

    private static class DfpContainer {

        @NonNull
        private final PublisherAdView adView;
        @NonNull
        private final ViewGroup container;

        DfpContainer(@NonNull Context context, @NonNull PublisherAdView adView) {
            this.adView = adView;
            // Inflating with a null root discards the root's layout params from XML, and the
            // container is not attached anywhere here.
            this.container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.google_dfp_banner_container, null);
            addViewToContainer();
        }

        private void addViewToContainer() {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The ad view fills the container width, and its height wraps the ad.
            adView.setLayoutParams(layoutParams);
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
     * A callback that ignores every message loading event.
     */
    private static class GetMessageEventCallbackStub implements GetMessageEventCallback {

        @Override
        public void onMessageLoadStarted() {
        }

        @Override
        public void onMessageLoaded(MailMessageContent messageContent, @Nullable BannersContent topBanners, @Nullable BannersContent bottomBanners) {
        }

        @Override
        public void onLoadingStateChanged(boolean isLoading) {
        }

        @Override
        public void onMessageLoadFailed() {
        }
    }

    /**
     * Reports an impression on every scroll callback and never unregisters, so any deduplication
     * is left to the impression handler.
     */
    private static class AdScrollListener implements ScrollRegistry.OnScrollListener {
        @NonNull
        private ReadEmailBannerBinder.ImpressionHandler impressionHandler;

        AdScrollListener(@NonNull ReadEmailBannerBinder.ImpressionHandler impressionHandler) {
            this.impressionHandler = impressionHandler;
        }

        @Override
        public ScrollRegistry.ListenerState onScrolled(MailMessageContainer messageContainer, int dx, int dy) {
            impressionHandler.onImpression();
            return ScrollRegistry.ListenerState.LISTENING;
        }
    }

    private static class ClearWebViewCookiesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteListener> {
        private static final long serialVersionUID = 3718046069649231590L;
        private final String mAmpBody;

        ClearWebViewCookiesEvent(@NonNull MailViewFragment fragment, String ampBody) {
            super(fragment);
            mAmpBody = ampBody;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // This event completes through getCallHandler, which chains to PrepareAMPContentEvent.
            getDataManagerOrThrow().clearWebViewCookies(this);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // AMP content is prepared only after the web view cookies are cleared, so the
                    // AMP page never loads with leftover cookies.
                    fragment.getAccessProcessor().process(new PrepareAMPContentEvent(fragment, mAmpBody));
                }
            };
        }
    }

    private static class PrepareAMPContentEvent extends FragmentAccessEvent<MailViewFragment, DataManager.LoadAssetsListener> {

        private static final long serialVersionUID = 6166348488755681452L;
        private final String mAmpBody;

        PrepareAMPContentEvent(@NonNull MailViewFragment fragment, String ampBody) {
            super(fragment);
            mAmpBody = ampBody;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            List<String> fileNames = new ArrayList<>();
            fileNames.add("iframe.html");
            getDataManagerOrThrow().loadAssets(fileNames, this);
        }

        @NonNull
        @Override
        protected DataManager.LoadAssetsListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.LoadAssetsListener() {
                @Override
                public void onAssetsLoaded(List<String> list) {
                    // A null or empty asset list ends the AMP path here, so nothing is rendered
                    // and no JavaScript interfaces are added.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // The logging interface is added only when the web view events config is
                    // enabled.
                    if (fragment.getConfiguration().getWebViewEventsConfig().isEnabled()) {
                        fragment.webView.addJavascriptInterface(new WebViewLoggingInterface(
                                getAppContext(), fragment.getConfiguration().getWebViewEventsConfig(), fragment), "MailRuWebviewInterface");
                    }
                    MailMessageContent messageContent = fragment.getMessageContent();
                    // Without loaded message content, the account stands in as the sender and the
                    // recipient is an empty string.
                    AmpBridge ampBridge = new AmpBridge(fragment.getConfiguration().getAmpConfig(), mAmpBody, messageContent != null ? messageContent.getFrom() : fragment.mAccount,
                            messageContent != null ? messageContent.getTo() : "", fragment);
                    // JavaScript interfaces become visible to a page only after the next load.
                    // Both must therefore be added before renderMessageContent below.
                    fragment.webView.addJavascriptInterface(ampBridge, "AmpBridge");
                    fragment.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    // Only "iframe.html" was requested, so the first entry returned is what gets
                    // rendered.
                    fragment.renderMessageContent(list.get(0));
                }
            };
        }
    }

    private static class LoadAdsParametersEvent extends FragmentAccessEvent<MailViewFragment, DataManager.GetAdsParametersListener> {
        private final AdvertisingBanner mContent;

        LoadAdsParametersEvent(MailViewFragment fragment, AdvertisingBanner banner) {
            super(fragment);
            mContent = banner;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadAdsParameters(this);
        }

        @NonNull
        @Override
        protected DataManager.GetAdsParametersListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.GetAdsParametersListener() {
                @Override
                public void onAdsParametersLoaded(AdvertisingParameters parameters) {
                    // The parameters may arrive after the fragment has been detached, so they are
                    // applied only while it is still added.
                    if (fragment.isAdded()) {
                        fragment.applyAdsParameters(parameters, mContent);
                    }
                }
            };
        }
    }

    private static class LoadAddressesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.LoadAddressesListener> {
        private final LetterViewType mLetterViewType;
        private final String mAddresses;

        private LoadAddressesEvent(MailViewFragment fragment, LetterViewType viewType, String addresses) {
            // This event is built with Recoverable.False, while the other events in this class use
            // the single-argument constructor.
            super(fragment, new Recoverable.False());
            mLetterViewType = viewType;
            mAddresses = addresses;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().loadAddresses(mAddresses, this);
        }

        @NonNull
        @Override
        protected DataManager.LoadAddressesListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.LoadAddressesListener() {
                @Override
                public void onAddressesLoaded(@NonNull List<AddressViewModel> addresses) {
                    // The fragment is notified first, and only then are the addresses filled into
                    // the letter view for the same type.
                    fragment.onAddressesLoaded(mLetterViewType, addresses);
                    fragment.fillAddresses(mLetterViewType, addresses);
                }
            };
        }
    }

    private static class ChangeAddressMuteStateEvent extends FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteListener> {

        private final String mAddress;
        private final boolean mNeedMute;

        private ChangeAddressMuteStateEvent(MailViewFragment fragment, String address, boolean needMute) {
            super(fragment);
            mAddress = address;
            mNeedMute = needMute;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().setAddressMuted(mAddress, mNeedMute, this);
        }

        @NonNull
        @Override
        protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.OnCompleteListener() {
                @Override
                public void onCompleted() {
                    // The mute or unmute confirmation is shown before the header is refreshed to
                    // reflect the new state.
                    AppReporter.getInstance(getAppContext())
                            .createBuilder()
                            .withMessage(mNeedMute ? R.string.user_muted : R.string.user_unmuted)
                            .show();
                    fragment.refreshHeader();
                }
            };
        }
    }

    private static class AppendScriptToMessageEvent extends FragmentAccessEvent<MailViewFragment, DataManager.AppendScriptsToMailBodyListener> {

        private static final long serialVersionUID = 7599802600838621304L;
        private final MailPalette mMailPalette;
        private final String mHtml;

        private AppendScriptToMessageEvent(@NonNull MailViewFragment fragment, boolean isDarkTheme, @NonNull String html) {
            super(fragment);
            mHtml = html;
            // Theme colors are resolved once, when the event is created, so the fragment must have
            // a context at that point. A later theme change is not reflected in this event.
            mMailPalette = new MailPalette(isDarkTheme, ContextCompat.getColor(fragment.getContext(), com.my.mail.R.color.color_bg),
                    ContextCompat.getColor(fragment.getContext(), com.my.mail.R.color.color_link));
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            getDataManagerOrThrow().appendScriptsToMailBody(mMailPalette, mHtml, this);
        }

        @NonNull
        @Override
        protected DataManager.AppendScriptsToMailBodyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.AppendScriptsToMailBodyListener() {
                @Override
                public void onScriptsAppended(String html) {
                    fragment.renderMessageContent(html);
                }
            };
        }
    }

    private static class UpdateAttachMoneyEvent extends FragmentAccessEvent<MailViewFragment, DataManager.SelectAttachMoneyListener> {
        private static final long serialVersionUID = -6897607395798989237L;
        private final Integer mId;

        protected UpdateAttachMoneyEvent(MailViewFragment fragment, Integer id) {
            super(fragment);
            mId = id;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // Unboxing fails with a NullPointerException if the event was created with a null id.
            getDataManagerOrThrow().selectAttachMoney(mId.intValue(), this);
        }

        @NonNull
        @Override
        protected DataManager.SelectAttachMoneyListener getCallHandler(@NonNull final MailViewFragment fragment) {
            return new DataManager.SelectAttachMoneyListener() {
                @Override
                public void onAttachMoneySelected(List<AttachMoney> attachMoneys) {
                    // A null or empty result leaves the current attach money untouched. Otherwise
                    // only the first entry is kept, wrapped in an immutable singleton list.
                    if (attachMoneys != null && ! attachMoneys.isEmpty()) {
                        fragment.setAttachMoneys(Collections.singletonList(attachMoneys.get(0)));
                    }
                }

                @Override
                public void onAttachMoneyFailed() {
                }
            };
        }
    }

}
