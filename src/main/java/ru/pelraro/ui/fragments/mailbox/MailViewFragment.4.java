package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.network.PreferenceHostProvider;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.menu.Resolution;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.utils.ViewHidingHelper;
import ru.pelraro.ui.fragments.view.AddressViewModel;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.DarkThemeUtils;
import ru.pelraro.util.DateFormat;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.view.letterview.LetterView;

/**
 * Base class, loader and view-event callbacks that show one mail message: header, address blocks,
 * attachments, footer and the WebView body, plus the analytics these produce.
 */
@LogConfig(logLevel = Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends AbstractWebViewHandlerFragment
		implements
		LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener,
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

	/**
	 * Each footer section carries the delegate used to add its view. Every section gets the
	 * Default delegate except BLANK_FRAME, which uses BlankFrame.
	 */
	enum FooterSections
			implements AddFooterComponentDelegate.DelegateProvider {
		SMART_REPLY,
		CARD,
		DFP_AD_BAR,
		BOTTOM_AD_BAR,
		BLANK_FRAME(new AddFooterComponentDelegate.BlankFrame());

		@NonNull
		private final AddFooterComponentDelegate mDelegate;

		FooterSections(@NonNull final AddFooterComponentDelegate delegate) {
			this.mDelegate = delegate;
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
	 * Clears WebView cookies before AMP content is prepared. The AMP body is held here because it
	 * is only needed once the clear finishes.
	 */
	private static class ClearWebViewCookiesEvent extends FragmentAccessEvent<MailViewFragment, DataManager.OnCompleteListener> {

		private static final long serialVersionUID = 3718046069649231590L;
		private final String mAmpBody;

		ClearWebViewCookiesEvent(@NonNull MailViewFragment fragment, String ampBody) {
			super(fragment);
			mAmpBody = ampBody;
		}

		@Override
		public void access(AccessCallBackHolder ui) throws AccessibilityException {
			getDataManagerOrThrow().clearWebViewCookies(this);
		}

		@NonNull
		@Override
		protected DataManager.OnCompleteListener getCallHandler(@NonNull final MailViewFragment fragment) {
			return new DataManager.OnCompleteListener() {
				@Override
				public void onCompleted() {
					// Runs only after clearWebViewCookies completes, so AMP preparation always
					// sees cleared cookies.
					fragment.getAccessor().access(new PrepareAMPContentEvent(fragment, mAmpBody));
				}
			};
		}
	}

	/**
	 * Only evaluate() takes part in logging, and it returns "banner" whatever itemId is passed.
	 */
	static class AdsEvaluator implements LogEvaluator<String> {

		private final boolean adsDisabled;

		/**
		 * The Boolean is auto-unboxed, so passing null throws NullPointerException.
		 */
		AdsEvaluator(Boolean adBlockVisible) {
			this.adsDisabled = !adBlockVisible;
		}

		public boolean isAdsDisabled() {
			return adsDisabled;
		}

		@Override
		public String evaluate(String itemId) {
			return "banner";
		}
	}

	private boolean fromAddressSelf;
	private CheckableImageView flagButton;
	private CheckableImageView checkableImageView;

	private LetterView letterView;
	private LetterView attachLetterView;
	private LetterView bodyLetterView;
	private View ccAddrBlockTopDivider;
	private View headerView;
	private View loadingView;
	private View accessDeniedView;
	private View accessDeniedBlock;
	private View attachmentsBlock;
	private View attachmentsEmptyView;
	private View detailsToggleContainer;
	private ToggleButton detailsToggle;
	private TextView attachCountLabel;
	private LinearLayout actionsLayout;
	private View attachBarView;
	private MailViewListener mailViewListener;
	private View replyBarView;
	private MailViewImagePresenter imagePresenter;
	private CommonDataManager dataManager;
	private ToolbarPromoManager toolbarPromoManager;
	private DialogPromoManager dialogPromoManager;
	private boolean contentLoaded;
	@Nullable
	private AnalyticsEventListener analyticsEventListener;
	private LinearLayout contentLayout;
	private ViewHidingHelper viewHidingHelper;
	private boolean ampEnabled;

	private ReceiptViewDelegate receiptDelegate;
	private AbandonedCartViewDelegate abandonedCartDelegate;
	private FinesViewDelegate finesDelegate;
	private MobilesPaymentViewDelegate mobilesPaymentDelegate;

	private HeaderInfo headerInfo;

	private TextView titleView;
	private TextView dateView;
	private MailMessageContainer messageContainer;
	private MailWebView webView;
	private ProgressDialog progressDialog;
	@Nullable
	private MailMessageContent messageContent;
	@Nullable
	private BannersContent bannersContent;
	private View attachCounterView;
	private RecyclerView recyclerView;
	private AttachmentsAdapter attachmentsAdapter;

	private ViewGroup attachContainer;
	private DfpContainer dfpContainer;
	private MailFooterConfiguration<FooterSections> footerConfiguration;
	private String accountName;
	private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	private ReadDurabilityDelegate readDurabilityDelegate = new ReadDurabilityDelegate();
	private boolean contentLoadEnabled = false;

	@NonNull
	private Resolution resolution = new Resolution(new HashMap<>());
	private AnalyticsProviderImpl analyticsProvider = new AnalyticsProviderImpl();

	/**
	 * The mapping does not follow declaration order: FROM uses the first letter view, TO the
	 * second and CC the third.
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

	/**
	 * The WebView is detached from its parent before destroy(), because a WebView should leave the
	 * view hierarchy before it is destroyed. Clearing the field afterwards keeps later code from
	 * touching the destroyed instance.
	 */
	@Override
	public void onDestroyView() {
		log.d("onDestroyView");

		dismissProgress();
		dataManager.unregisterResourceObserver(attachMoneyObserver);
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		viewHidingHelper = null;
		super.onDestroyView();
	}

	/**
	 * Unlike releaseDelegates(), nothing here is null-checked, so all four delegates must exist
	 * before the fragment stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		receiptDelegate.releaseIfDetached();
		abandonedCartDelegate.releaseIfNotRotating();
		finesDelegate.onFragmentDestroy();
		mobilesPaymentDelegate.onStop();
	}

	/**
	 * Returns early when the content is missing or the header views are not created, so callbacks
	 * after onDestroyView bind nothing.
	 */
	private void onMessageLoaded() {
		if (messageContent == null) {
			return;
		}
		if (titleView == null) {
			return;
		}
		log.d("loaded messageContent = " + messageContent.getId());
		HeaderInfo headerInfo = buildHeaderInfo(messageContent);
		bindHeader(headerInfo, true);
		updateAttachments();
		sendContentEvent();
		// The options menu is recomputed once counters are known, and its Resolution goes straight
		// to the toolbar promo.
		toolbarPromoManager.onCountersResolved(updateOptionsMenu());
		loadMessageContent();
	}

	/**
	 * Only the fragment currently shown caches its content.
	 */
	public void loadMessageContent() {
		if (isCurrentFragment() && messageContent != null) {
			dataManager.cacheMessageContent(messageContent);
		}
	}

	@Analytics
	public void sendAdsViewEvent() {
		updateFooter();
		unbindReadEmailBanner();
		Context context = getMailContext();
		Map<String, String> eventParams = new LinkedHashMap<>();
		// An event is logged only when the ad block is visible, because adsDisabled is its
		// negation. It is also skipped for DummyContext.
		AdsEvaluator adsEvaluator = new AdsEvaluator(isAdBlockVisible());
		eventParams.put("type", String.valueOf(adsEvaluator.evaluate("banner")));
		boolean ads_disabled = adsEvaluator.isAdsDisabled();
		if (!(context instanceof DummyContext) && !ads_disabled) {
			AnalyticsLogger.from(context).logEvent("ads_readmsg_View", eventParams);
		}
	}

	public void releaseDelegates() {
		if (receiptDelegate != null) {
			receiptDelegate.destroyView();
		}
		if (abandonedCartDelegate != null) {
			abandonedCartDelegate.onFragmentHidden();
		}
		if (finesDelegate != null) {
			finesDelegate.detachView();
		}
		if (mobilesPaymentDelegate != null) {
			mobilesPaymentDelegate.removePulsar();
		}
	}

	/**
	 * AMP mail first clears cookies, then prepares AMP content. Other mail gets a script appended
	 * to the formatted HTML body, using the current dark-theme flag.
	 */
	private void sendContentEvent() {
		if (contentLoadEnabled && messageContent != null) {
			final FragmentAccessEvent dataEvent = ampEnabled
					? new ClearWebViewCookiesEvent(this, messageContent.getAmpBody())
					: new AppendScriptToMessageEvent(this, getDarkThemeEnabled(), messageContent.getFormattedBodyHtml());
			getAccessor().access(dataEvent);
		}
	}

	@SuppressLint("NewApi")
	private void loadHtmlBody(String messageBody) {
		// AMP mail always uses the regular base host. Other mail uses the null host when the
		// feature is on or the authenticator config is active.
		final boolean useNullHost = !ampEnabled && (CommonDataManager.from(getContext()).getFeatureChecker().isEnabled(MailFeature.NULL_WEBVIEW_HOST, new Void[0]) || AuthenticatorConfig.getInstance().isActive());
		final String schema = "https://";
		final String host = useNullHost ? getString(R.string.null_webview_base_host) : getString(R.string.webview_base_host);
		final String baseUrl = schema.concat(host);
		webView.loadDataWithBaseURL(baseUrl, messageBody, "text/html", "utf-8", null);
		PerformanceMonitor monitor = PerformanceMonitor.fromContext(getContext());
		// The render trace started here is stopped in onMessageRendered.
		monitor.getLoadContentTrace().stop();
		monitor.getRenderHtmlTrace().start();
	}

	@Analytics
	private void toggleDarkMode() {
		// Flipping contentLoaded changes what getDarkThemeEnabled() returns. It must happen before
		// the WebView toggle and the logged parameters read it.
		contentLoaded = !contentLoaded;
		webView.toggleDarkTheme(getContext(), getDarkThemeEnabled());
		updateOptionsMenu();
		Context context = getMailContext();
		Map<String, String> emailOpenParams = new LinkedHashMap<>();
		emailOpenParams.put("enable_mail_dark_theme", String.valueOf(getDarkThemeEnabled()));
		emailOpenParams.put("user_dark_theme_setting", String.valueOf(getNightModeSetting()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("ToggleMailDarkMode_Action", emailOpenParams);
		}
	}

	@Keep
	private boolean getDarkThemeEnabled() {
		// True only when contentLoaded is set and isDataLoaded() is false.
		return contentLoaded && !isDataLoaded();
	}

	@Keep
	private String getNightModeSetting() {
		DarkThemeUtils.DarkThemeSetting setting = new DarkThemeUtils(getContext()).getSavedSetting();
		if (setting == DarkThemeUtils.DarkThemeSetting.LIGHT) {
			return "light";
		} else if (setting == DarkThemeUtils.DarkThemeSetting.DARK) {
			return "dark";
		}
		// Any value other than LIGHT or DARK, including null, is reported as "system".
		return "system";
	}

	@Override
	public void onMessageHeightComputed(final int contentHeight) {
		if (messageContainer != null) {
			PerformanceMonitor.fromContext(getMailContext()).getDomLoadedTrace().stop();
			messageContainer.setContentHeight(contentHeight);
		}
		// The read state is marked shown even when there is no message container.
		readDurabilityDelegate.setShown();
	}

	@Override
	public void onDomContentLoaded() {
		if (isCurrentFragment()) {
			dialogPromoManager.onViewReady(this);
		}
	}

	/**
	 * Scroll analytics use the container's stored content height, not the contentHeight argument.
	 */
	@Override
	@Analytics
	public void onMessageRendered(int contentHeight) {
		if (messageContainer != null) {
			updateScrollOffset(messageContainer.getContentHeight());
			scrollRegistry.invalidate(messageContainer);
			PerformanceMonitor monitor = PerformanceMonitor.fromContext(getMailContext());
			monitor.getNewMessageTrace().stop();
			monitor.getOpenMailByPushTrace().stop();
			monitor.getRenderHtmlTrace().stop();
			if (hasReplacedSignature()) {
				logFinesView();
			}
		}
		Context context = getMailContext();
		Map<String, String> eventParams = new LinkedHashMap<>();
		eventParams.put("html_thumbnail_shown", String.valueOf(hasHtmlThumbnail()));
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("MessageView_Event", eventParams);
		}
	}

	@Analytics
	private void logFinesView() {
		Context context = getMailContext();
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		if (!(context instanceof DummyContext)) {
			AnalyticsLogger.from(context).logEvent("FinesURLIdSig_View", params);
		}
	}

	private boolean hasReplacedSignature() {
		MailMessageContent messageContent = getMessageContent();
		// The marker class in the body HTML flags a replaced signature, which drives the fines
		// view event.
		return messageContent != null && messageContent.getFormattedBodyHtml().contains("mail-app-replaced-attr-sig");
	}

	@Keep
	private boolean hasHtmlThumbnail() {
		MailMessageContent messageContent = getMessageContent();
		if (messageContent != null) {
			for (Attach attach : messageContent.getAttachList()) {
				if (!TextUtils.isEmpty(attach.getThumbnailHtml())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onFormSubmitPrevented() {
		log.d("onSubmitClick");
		showSubmitFormUnsupported();
	}

	private void updateScrollOffset(int webViewContentHeight) {
		// Precondition: once a listener is set and the height is positive, attachCounterView,
		// attachContainer, footerConfiguration and messageContainer must all exist.
		if (analyticsEventListener != null && webViewContentHeight > 0) {
			// the attachments block may not be laid out yet, so measure it to know its height
			if (attachmentsAdapter != null && attachmentsAdapter.getItemCount() > 0 && attachCounterView.getMeasuredHeight() == 0) {
				final View parent = (View) attachCounterView.getParent();
				// 1073741823 is 2^30 - 1, the largest size a MeasureSpec can carry, so the height
				// is effectively unbounded. The width is capped by the parent.
				attachCounterView.measure(
						View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.AT_MOST)
				);
			}
			final int attachHeight = attachCounterView.getMeasuredHeight();
			final int scrollHeight = attachContainer.getHeight();
			final int smartReplyHeight = footerConfiguration.getContainer().getHeight();
			// The offset is the total scrollable height. For example, 2000 body + 300 header + 120
			// attachments + 80 footer = 2500. With a 1800 window the offset is 700. With a 3000
			// window it is clamped to 0.
			final int offset =  webViewContentHeight + scrollHeight + attachHeight + smartReplyHeight;
			final int scrollWindowHeight = messageContainer.getHeight();
			final int correctOffset = Math.max(0, offset - scrollWindowHeight);
			sendScrollEvents(messageContainer.getScrollContainerY(), correctOffset);
		} else {
			log.d("mAnalyticsEventListener is null object or MessageContainer height less zero");
		}
	}

	public void setAnalyticsEventListener(AnalyticsEventListener analyticsEventListener) {
		this.analyticsEventListener = analyticsEventListener;
		analyticsProvider.setListener(analyticsEventListener);
	}

	public AnalyticsProvider getAnalyticsProvider() {
		return analyticsProvider;
	}

	/**
	 * This is the vertical midpoint of the smart-reply section within the footer. For example, 400
	 * above + 100 / 2 = 450.
	 */
	private int getSmartReplyCenter() {
		return footerConfiguration.getHeightAbove(FooterSections.SMART_REPLY) + footerConfiguration.getComponentHeight(FooterSections.SMART_REPLY) / 2;
	}

	private void sendScrollEvents(final int scrollY, final int scrollHeight) {
		// Both events are evaluated on every call; each decides for itself whether to fire.
		ScrollAnalyticEvent.MESSAGE_VIEW_SCROLL.sendEventIfNeeded(scrollY, scrollHeight, this);
		ScrollAnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN.sendEventIfNeeded(scrollY, scrollHeight, this);
	}

	private void setupWebView() {
		configureWebView(webView);
		this.webView.getSettings().setMixedContentMode(getMixedContentMode());
		PreferenceHostProvider hostProvider = new PreferenceHostProvider(getActivity().getApplicationContext(), "new_mail_api", R.string.new_mail_api_defualt_scheme, R.string.new_mail_api_default_host);
		webView.getSettings().setUserAgentString(hostProvider.getUserAgent());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				log.d("Console message: " + consoleMessage.message());
				return super.onConsoleMessage(consoleMessage);
			}

		});
		registerForContextMenu(webView);
	}

	private void loadImages() {
		if (messageContent != null && (messageContent.hasImages() || messageContent.hasInlineAttaches())) {
			imagePresenter.isImageShown();
		}
	}

	private HeaderInfo buildHeaderInfo(MailMessageContent data) {
		return HeaderInfoBuilder.fromContent(data, headerInfo);
	}

	/**
	 * Also enables the button, which may have been disabled earlier.
	 */
	void setFlagChecked(boolean checked) {
		flagButton.setChecked(checked);
		flagButton.setEnabled(true);
	}

	private void bindHeader(final HeaderInfo headerInfo, boolean trustHeaders) {
		setSubject(headerInfo.getSubject());
		setNavigationEnabled(headerInfo.isComparableWithMailMessage());
		setFlagChecked(headerInfo.isFlagged());
		setCheckableState(headerInfo.isNew());

		// The same formatted string is shown and copied on long click, so the clipboard matches
		// the screen.
		final String date = DateFormat.getInstance().formatTimestamp(headerInfo.getTime(), getActivity().getApplicationContext());
		dateView.setText(date);
		dateView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_date, date));

		bindFromAddress(headerInfo, trustHeaders);
		setupDetailsToggle();
		if (attachBarView != null) {
			bindRecipients();
		}
	}

	private void refreshHeader() {
		// Falls back to the stored headerInfo when no content has loaded yet.
		HeaderInfo info = messageContent != null ? buildHeaderInfo(messageContent) : headerInfo;
		bindFromAddress(info, false);
		if (attachBarView != null) {
			bindRecipients();
		}
	}

	private void setSubject(String subject) {
		// Null and empty subjects both show the placeholder, and that placeholder is what long
		// click copies.
		if (TextUtils.isEmpty(subject)) {
			subject = getString(R.string.mailbox_mailmessage_empty_subject);
		}
		titleView.setText(subject);
		titleView.setOnLongClickListener(new CopyToClipboardListener(R.string.clipboard_label_subject, subject));
	}

	protected void bindFromAddress(HeaderInfo headerInfo, boolean trustHeaders) {
		findFromAddressBlock();
		bindAddressLine(LetterViewType.FROM, headerInfo.getFrom(), R.string.mailbox_from, detailsToggleContainer, null);
	}

	protected void findFromAddressBlock() {
		letterView = (LetterView) attachContainer.findViewById(R.id.from_addr_block);
	}

	protected void findToAddressBlock() {
		attachLetterView = (LetterView) attachContainer.findViewById(R.id.to_addr_block);
	}

	protected void findCcAddressBlock() {
		bodyLetterView = (LetterView) attachContainer.findViewById(R.id.cc_addr_block);
	}

	protected void findCcDivider() {
		ccAddrBlockTopDivider = attachContainer.findViewById(R.id.cc_addr_block_top_divider);
	}

	protected void findToDivider() {
		headerView = attachContainer.findViewById(R.id.to_addr_block_top_divider);
	}

	protected void addAddressLabel(LetterViewType letterViewType, String address, int addressLabelTextResId) {
		bindAddressLine(letterViewType, address, addressLabelTextResId, null, null);
	}

	protected void bindAddressLine(final LetterViewType letterViewType, final String address, int addressLabelTextResId, View view, View footer) {
		final LetterView letterView = letterViewType.getView(this);
		View label = LayoutInflater.from(getActivity()).inflate(R.layout.mailview_header_to_label, null);
		((TextView) label.findViewById(R.id.label)).setText(addressLabelTextResId);
		// A blank View stands in when no trailing view is given.
		letterView.setViews(label, view == null ? new View(getActivity()) : view);
		letterView.setVisibility(View.VISIBLE);
		// An empty address clears old bubbles. The block stays visible only if a footer is given
		// to show instead.
		if (TextUtils.isEmpty(address)) {
			letterView.removeBubbles();
			if (footer != null) {
				letterView.addView(footer, createAddressLayoutParams());
			} else {
				letterView.setVisibility(View.GONE);
			}
		} else {
			getAccessor().access(new LoadAddressesEvent(this, letterViewType, address));
		}
	}

	/**
	 * Only the FROM block matters here, and only its first address's muted flag.
	 */
	protected void onAddressesLoaded(final LetterViewType letterViewType, @NonNull final List<AddressViewModel> addressModels) {
		if (letterViewType != LetterViewType.FROM) {
			return;
		}
		// An empty list leaves the toolbar promo un-notified.
		if (!addressModels.isEmpty()) {
			final boolean muted = addressModels.get(0).isMuted();
			// The options menu is rebuilt only when the flag changes. Otherwise the stored
			// resolution is passed on.
			if (fromAddressSelf != muted) {
				fromAddressSelf = muted;
				toolbarPromoManager.onAccountsResolved(updateOptionsMenu());
			} else {
				toolbarPromoManager.onAccountsResolved(resolution);
			}
		}
	}

	protected void fillAddresses(final LetterViewType letterViewType, final List<AddressViewModel> addressModels) {
		final LetterView letterView = letterViewType.getView(this);
		// Old bubbles are removed first, so repeated loads never duplicate addresses.
		letterView.removeBubbles();
		for (AddressViewModel model : addressModels) {
			letterView.addView(createBubbleView(model), createAddressLayoutParams());
		}
	}

	private static LinearLayout.LayoutParams createAddressLayoutParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	private void setupDetailsToggle() {
		if (detailsToggleContainer != null) {
			detailsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The hidden block is inflated lazily on the first toggle. ViewHidingHelper
					// can only be built once it exists.
					if (attachBarView == null) {
						LayoutInflater.from(getContext()).inflate(getHiddenBlockLayoutResId(), contentLayout, true);
						attachBarView = contentLayout.findViewById(R.id.hidden_block);
						bindRecipients();
						viewHidingHelper = new ViewHidingHelper(attachBarView);
					}

					if (animateHiddenBlock(isChecked)) {
						final ViewGroup.LayoutParams params = buttonView.getLayoutParams();
						int padding = detailsToggle.getPaddingLeft() + detailsToggle.getPaddingRight();

						CharSequence text = isChecked ? detailsToggle.getTextOn() : detailsToggle.getTextOff();
						String toggleText = text.toString();
						// The width is set to fit the new label, so the button resizes between its
						// on and off texts. For example, 32 px padding + 88 px text = 120.
						int width = (int) (padding + detailsToggle.getPaint().measureText(toggleText.toUpperCase()));

						params.width = width;
						buttonView.setLayoutParams(params);
					} else {
						// Reverting the checked state fires this listener again with the opposite
						// value.
						buttonView.setChecked(!isChecked);
					}

				}

			});
		}
	}

	protected void bindRecipients() {
		if (messageContent != null) {
			findToAddressBlock();
			addAddressLabel(LetterViewType.TO, messageContent.getTo(), R.string.mailbox_to);

			findCcAddressBlock();
			addAddressLabel(LetterViewType.CC, messageContent.getCC(), R.string.mailbox_cc);
			findCcDivider();
			// Each divider is hidden when the field below it is empty.
			ccAddrBlockTopDivider.setVisibility(TextUtils.isEmpty(messageContent.getCC()) ? View.GONE : View.VISIBLE);
			findToDivider();
			headerView.setVisibility(TextUtils.isEmpty(messageContent.getTo()) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns false without animating when the block is already in the requested state. Requires
	 * attachBarView and viewHidingHelper to exist.
	 */
	protected boolean animateHiddenBlock(boolean show) {
		webView.invalidate();
		final boolean isVisible = attachBarView.getVisibility() == View.VISIBLE;
		if (isVisible && !show) {
			return viewHidingHelper.hide();
		} else if (!isVisible && show) {
			return viewHidingHelper.show();
		}
		return false;
	}

}
