package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.my.mail.R;
import com.bridelio.android.view.web.MailMessageContainer;
import com.bridelio.android.view.web.MailWebView;
import com.bridelio.android.view.web.ScrollRegistry;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.logic.content.impl.MessageReadDurationEvaluator;
import ru.pelraro.logic.event.LoadHeaderInfoEvent;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.fragments.AbstractWebViewHandlerFragment;
import ru.pelraro.ui.fragments.adapter.AttachmentsAdapter;
import ru.pelraro.ui.fragments.adapter.ReadEmailBannerBinder;
import ru.pelraro.ui.fragments.adapter.SmartReplyAdapter;
import ru.pelraro.ui.fragments.mailbox.mutations.MailViewMutationHost;
import ru.pelraro.ui.fragments.mailbox.newmail.FragmentPermissionListener;
import ru.pelraro.ui.fragments.mailbox.plates.abandonedCart.AbandonedCartViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.fines.FinesViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment.MobilesPaymentViewDelegate;
import ru.pelraro.ui.fragments.mailbox.plates.receipt.ReceiptViewDelegate;
import ru.pelraro.ui.fragments.mailbox.promodialog.DialogPromoManager;
import ru.pelraro.ui.fragments.view.BubblePopupWindow;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.ui.readmail.MailViewListener;
import ru.pelraro.ui.webview.WebViewLoggingInterface;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.dialog.DateTimePickerDialog;
import ru.pelraro.uikit.dialog.ProgressDialog;
import ru.pelraro.uikit.view.CheckableImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.utils.CastUtils;
import ru.pelraro.view.letterview.LetterView;

/**
 * Shows one message: a header with flags and attachments, a web view body, ads and footers.
 * Lifecycle steps are delegated to a State object.
 */
@SuppressLint("ValidFragment")
@LogConfig(logTag = "MailViewFragment", logLevel = Level.D)
public class MailViewFragment extends AbstractWebViewHandlerFragment implements LoaderManager.LoaderCallbacks,
		MailWebView.ActionModeListener, LoadHeaderInfoEvent.Receiver, AttachmentsAdapter.OnAttachClickListener, SmartReplyAdapter.SmartReplyClickListener,
		AmpBridge.AmpLoadingListener, ContentImagesView, GetMessageEventCallback, LoadSmartReplyEvent.SmartReplyLoadListener,
		MailFooterConfiguration.MailFooterContainer, MailFooterState.FooterBroker, MailMessageContentProvider, MessageRenderStatusListener, Replyable, SubmitHandlerListener, ToolbarPromoManager.MailView, MailViewMutationHost, DialogPromoManager.MailView,
		BubblePopupWindow.BubbleActionsListener,
		WebViewLoggingInterface.AmpListener, DateTimePickerDialog.DateTimePickerObserver {

	private static final Log log = Log.getLog(MailViewFragment.class);

	private CheckableImageView checkableImageView;
	private CheckableImageView flagButton;
	private TextView titleView;
	private TextView dateView;
	private LinearLayout actionsLayout;
	private ToolbarManager toolbarManager;
	private View loadingView;
	private View retryBlock;
	private ViewGroup adBlock;
	private View detailsToggleContainer;
	private LinearLayout contentLayout;
	private ToggleButton toggleButton;
	private TextView attachCountLabel;
	private ViewGroup attachContainer;
	private RecyclerView recyclerView;
	private Collection<Attach> attachments;
	private MailMessageContainer messageContainer;
	private MailWebView webView;
	private boolean isHtmlRendered;
	private SaveToCloudConfiguration saveToCloudConfiguration = new SaveToCloudConfiguration();
	private View replyBarView;
	private MailFooterConfiguration<FooterSections> footerConfiguration;
	private MailViewImagePresenter imagePresenter;

	private FragmentPermissionListener permissionListener = new FragmentPermissionListener(this);
	private ReceiptViewDelegate receiptDelegate;
	private AbandonedCartViewDelegate abandonedCartDelegate;
	private FinesViewDelegate finesDelegate;
	private MobilesPaymentViewDelegate mobilesPaymentDelegate;
	private ScrollRegistry scrollRegistry = new ScrollRegistry();
	/**
	 * Lifecycle callbacks are routed through the current State, starting from
	 * INITIALIZATION_STARTED.
	 */
	private State state = State.INITIALIZATION_STARTED;

	private HeaderInfo headerInfo;
	private PdfPrintWebViewClient pdfPrintClient;

	private ReadDurabilityDelegate readDurabilityDelegate = new ReadDurabilityDelegate();
	private boolean fromAddressSelf;

	private boolean contentLoadEnabled = false;
	private ToolBarAnimator.ShowRule showRule;
	private ProgressDialog progressDialog;
	private MailViewListener mailViewListener;
	private String accountName;

	/**
	 * The retry button calls requestMessage with false; the password button below calls it with
	 * true.
	 */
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
	private LetterView letterView;
	private ToolBarAnimator toolBarAnimator;
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logShowImagesPressed();
			imagePresenter.showImage();
		}
	};
	private LetterView attachLetterView;
	private LetterView bodyLetterView;
	private RelativeLayout fromAddressBlock;
	private View ccAddrBlockTopDivider;
	private DfpContainer dfpContainer;
	private ReadEmailBannerBinder bannerBinder;
	private ReadEmailAdBannerStorage adBannerStorage = new ReadEmailAdBannerStorage();
	private View attachmentsBlock;
	private View accessDeniedBlock;
	private View attachmentsEmptyView;
	private View attachCounterView;

	/**
	 * A state deferred until the next onResume; null when nothing is waiting.
	 */
	private State pendingState = null;

	private class MessageViewedAnalyticsScrollListener implements ScrollRegistry.OnScrollListener {
		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
			if (analyticsEventListener != null) {
				// The offset is taken from this fragment's messageContainer, not the container
				// argument, plus the pending dy.
				int offsetBottom = messageContainer.getScrollContainerY() + dy;
				int containerHeight = container.getMaxScrollContainerY();
				sendScrollEvents(offsetBottom, containerHeight);
			}
			// Always keeps listening, so this listener is never dropped by the registry.
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.d(System.currentTimeMillis() + " onCreateView start");
		View view = inflater.inflate(getContainerLayoutResId(), container, false);
		// headerInfo must already be set by the time the view is built, or this throws. The tag is
		// the message id's hashCode widened to long, so two ids with equal hashes share a tag.
		view.setTag(R.id.tag_item_id, (long) headerInfo.getMailMessageId().hashCode());

		// Inflated without a parent, so the root's layout_* attributes are not applied; the header
		// is attached through setHeader below.
		attachContainer = (ViewGroup) inflater.inflate(R.layout.mailview_header, null);
		actionsLayout = (LinearLayout) attachContainer.findViewById(R.id.notice_container);
		detailsToggleContainer = inflater.inflate(R.layout.mailview_toggle_view, null);
		messageContainer = (MailMessageContainer) view.findViewById(R.id.mailbox_mailmessage_content_view);
		messageContainer.setScrollListener(scrollRegistry);
		messageContainer.setNeedDrawBody(true);
		replyBarView = attachContainer.findViewById(R.id.show_images_layout);
		replyBarView.setVisibility(View.GONE);
		replyBarView.setOnClickListener(refreshClickListener);
		toolbarManager = CastUtils.cast(getActivity(), ToolbarManagerResolver.class).getToolbarManager();
		updateNavigationIcon();
		webView = messageContainer.getWebView();
		webView.initBackground(getContext(), getDarkThemeEnabled());
		webView.addJavascriptInterface(new MessageRenderJsBridge(this), "MessageRenderJsBridge");
		webView.addJavascriptInterface(new SubmitHandlerJsBridge(this, getMailContext()), "SubmitHandlerJsBridge");
		webView.addActionModeListener(this);
		// The host activity also gets action-mode callbacks when it implements the listener;
		// otherwise only this fragment does.
		MailWebView.ActionModeListener activityListener = (getActivity() instanceof MailWebView.ActionModeListener)
				? (MailWebView.ActionModeListener) getActivity()
				: null;
		if (activityListener != null) {
			webView.addActionModeListener(activityListener);
		}
		webView.setVisibility(View.INVISIBLE);
		setupWebView();
		messageContainer.setHeader(attachContainer);
		updateHeaderPadding(false);
		loadingView = attachContainer.findViewById(R.id.progress_bar);

		retryBlock = attachContainer.findViewById(R.id.retry_block);

		attachmentsEmptyView = attachContainer.findViewById(R.id.retry);
		attachmentsEmptyView.setOnClickListener(collapseClickListener);

		accessDeniedBlock = attachContainer.findViewById(R.id.access_denied_block);
		accessDeniedBlock.findViewById(R.id.enter_password).setOnClickListener(enterPasswordClickListener);

		attachmentsBlock = attachContainer.findViewById(R.id.unable_to_load_message);

		attachCountLabel = (TextView) attachContainer.findViewById(R.id.mailbox_attach_count_label);
		attachCounterView = attachContainer.findViewById(R.id.mailbox_mailcontent_attachcounter_view);
		titleView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_theme);

		dateView = (TextView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_date);
		flagButton = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_flagged);
		flagButton.setImageDrawable(createFlagIconDrawable(getContext()));
		flagButton.setOnClickListener(new ToggleFlagUnflagListener());

		checkableImageView = (CheckableImageView) attachContainer.findViewById(R.id.mailbox_mailmessage_content_readed);
		checkableImageView.setImageDrawable(createUnreadIconDrawable(getContext()));
		checkableImageView.setOnClickListener(new ReadUnreadAction());

		toggleButton = (ToggleButton) detailsToggleContainer.findViewById(R.id.toggle_btn);
		toggleButton.setEnabled(false);
		updateToggleWidth();
		contentLayout = (LinearLayout) attachContainer.findViewById(R.id.from_to_layout);
		inflater.inflate(getHeaderLayoutResId(), contentLayout, true);
		fromAddressBlock = (RelativeLayout) contentLayout.findViewById(R.id.from_addr_block_container);
		adBlock = (ViewGroup) attachContainer.findViewById(R.id.read_msg_ad_block);

		bindHeader(headerInfo, false);
		recyclerView = (RecyclerView) attachContainer.findViewById(R.id.attachments_gallery);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		if (isLoaderActive()) {
			initContentLoader();
		}
		log.d(System.currentTimeMillis() + " onCreateView finish");

		// Only moves forward from the initial state, so a state reached earlier in this call (for
		// example an error from the loader) is not overwritten.
		if (state == State.INITIALIZATION_STARTED) {
			applyState(State.INITIALIZATION_FINISHED);
		}

		footerConfiguration = new MailFooterConfiguration<>(getActivity(), this);

		// The analytics scroll listener is registered each time the view is created.
		scrollRegistry.register(ScrollRegistry.Position.MESSAGE_SHOWED, new MessageViewedAnalyticsScrollListener());
		createDfpContainer();
		return view;
	}

	public static Drawable createUnreadIconDrawable(final Context context) {
		StateListDrawable checkedIcon = new StateListDrawable();

		// StateListDrawable uses the first state set that matches, so the order must stay from
		// most to least specific. Checked+enabled comes before checked alone, enabled before the
		// wildcard, and WILD_CARD is last because it matches everything. mutate() keeps each tint
		// from spreading to other users of the same drawable resource.
		Drawable enabledCheckedDrawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		enabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary));
		checkedIcon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, enabledCheckedDrawable);

		Drawable disabledCheckedDrawable = context.getDrawable(R.drawable.ic_unread_checked).mutate();
		disabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.contrast_primary_disabled));
		checkedIcon.addState(new int[]{android.R.attr.state_checked}, disabledCheckedDrawable);

		Drawable enabledDefaultDrawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		enabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary));
		checkedIcon.addState(new int[]{android.R.attr.state_enabled}, enabledDefaultDrawable);

		Drawable disabledDefaultDrawable = context.getDrawable(R.drawable.ic_unread_normal).mutate();
		disabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary_disabled));
		checkedIcon.addState(StateSet.WILD_CARD, disabledDefaultDrawable);

		return checkedIcon;
	}

	public static Drawable createFlagIconDrawable(final Context context) {
		StateListDrawable checkedIcon = new StateListDrawable();

		// Same rule as the unread icon: the most specific state set comes first and WILD_CARD
		// last. Each copy is mutated before tinting so the four tints stay separate.
		Drawable enabledCheckedDrawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		enabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.ic_flag));
		checkedIcon.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, enabledCheckedDrawable);

		Drawable disabledCheckedDrawable = context.getDrawable(R.drawable.ic_flag_checked).mutate();
		disabledCheckedDrawable.setTint(ContextCompat.getColor(context, R.color.ic_flag_disabled));
		checkedIcon.addState(new int[]{android.R.attr.state_checked}, disabledCheckedDrawable);

		Drawable enabledDefaultDrawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		enabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary));
		checkedIcon.addState(new int[]{android.R.attr.state_enabled}, enabledDefaultDrawable);

		Drawable disabledDefaultDrawable = context.getDrawable(R.drawable.ic_flag_normal).mutate();
		disabledDefaultDrawable.setTint(ContextCompat.getColor(context, R.color.color_icon_secondary_disabled));
		checkedIcon.addState(StateSet.WILD_CARD, disabledDefaultDrawable);

		return checkedIcon;
	}

	@Override
	protected void onLoadError() {
		super.onLoadError();
		// Drops any deferred state so the next onResume cannot replace the error state.
		pendingState = null;
		applyState(State.INITIALIZATION_ERROR);
	}

	public void updateHeaderPadding(boolean isActionModeVisible) {
		// attachContainer being non-null means createView has run, and that also assigns webView,
		// so the requestLayout call below has a target. The top padding is whatever
		// mailViewListener returns for the current action mode visibility.
		if (attachContainer != null && mailViewListener != null) {
			int paddingTop = mailViewListener.getUnreadCount(isActionModeVisible);
			attachContainer.setPadding(attachContainer.getPaddingLeft(), paddingTop, attachContainer.getPaddingRight(), attachContainer.getPaddingBottom());
			webView.requestLayout();
		}
	}

	ToolBarAnimator.ShowRule getShowRule() {
		// Created lazily once and reused afterwards.
		if (showRule == null) {
			showRule = new ToolBarShowRule();
		}
		return showRule;
	}

	private void updateToggleWidth() {
		// The minimum width fits the wider of the two uppercase labels plus horizontal padding, so
		// the toggle keeps one size when its text flips. Example: with padding 16 + 16 and labels
		// measuring 40 and 52, the width is 84.
		int largestWidth = (int) (toggleButton.getPaddingLeft() +
				toggleButton.getPaddingRight() +
				Math.max(toggleButton.getPaint().measureText(getString(R.string.mailbox_hide).toUpperCase()),
						toggleButton.getPaint().measureText(getString(R.string.mailbox_show).toUpperCase()))
		);
		detailsToggleContainer.setMinimumWidth(largestWidth);
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void configureWebView(final WebView webView) {
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webView.setLongClickable(true);
		webView.setInitialScale(1);
		WebSettings settings = webView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		state.onViewCreated(this);
		super.onViewCreated(view, savedInstanceState);
	}

	public void finishActionMode() {
		if (webView != null) {
			webView.finishActionMode();
		}
	}

	protected void clearNotificationIfNeeded() {
		String id = headerInfo == null ? null : headerInfo.getMailMessageId();
		// Clears the notification only when the listener reports this message as the selected one.
		if (id != null && mailViewListener != null && mailViewListener.isMailSelected(id)) {
			clearNotification();
		}
	}

	public void clearNotification() {
		String mailId = headerInfo == null ? null : headerInfo.getMailMessageId();
		// Without a message id there is nothing to clear, so the call is a no-op.
		if (mailId != null) {
			ClearNotificationParams params = new ClearNotificationParams.Builder(headerInfo.getAccountName())
					.setMessageIds(headerInfo.getMailMessageId()).build();
			NotificationHandler.from(getActivity()).clearNotification(params);
		}
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		// With no arguments, headerInfo keeps its previous value; if it was never set, createView
		// fails when it reads the message id.
		if (arguments == null) {
			log.e("Mail view fragment invoked with null arguments");
			return;
		}

		HeaderInfo info = arguments.getParcelable("extra_mail_header_info");
		log.d("Header argument is '" + info);
		if (info != null) {
			headerInfo = info;
		}
		// Once true, the flag stays true; reading the arguments again can turn loading on but
		// never off.
		if (!contentLoadEnabled) {
			contentLoadEnabled = getArguments().getBoolean("extra_is_primary_fragment");
		}
	}

	public void resetDelegates() {
		readDurabilityDelegate.setResumed();

		if (receiptDelegate != null) {
			receiptDelegate.onShown();
		}
		if (abandonedCartDelegate != null) {
			abandonedCartDelegate.onFragmentShown();
		}
		if (finesDelegate != null) {
			finesDelegate.onViewShown();
		}
		if (mobilesPaymentDelegate != null) {
			mobilesPaymentDelegate.resumePulsar();
		}
	}

	public void reportReadTime() {
		// Logging depends on stopReading() returning true, so a stop that reports false sends
		// nothing.
		if (readDurabilityDelegate.stopReading()) {
			logViewTime(readDurabilityDelegate.getElapsedTime());
		}
	}

	private void logViewTime(long viewTime) {
		logLeaveAction(viewTime);
		logReadDuration(viewTime, getContext());
	}

	@Analytics
	private void logLeaveAction(@Analytics.Param long viewTime) {
		Context context = getMailContext();
		Map<String, String> faParams = new LinkedHashMap<>();
		Map<String, String> retargetingParams = new LinkedHashMap<>();
		String leaveValue = String.valueOf("leave");
		retargetingParams.put("Action", leaveValue);
		faParams.put("Action", leaveValue);

		retargetingParams.put("message_id", String.valueOf(getMessageId()));
		retargetingParams.put("account", String.valueOf(getAccount()));
		retargetingParams.put("view_time", String.valueOf(viewTime));
		// Events are dropped entirely when the context is a DummyContext. The first map is sent
		// normally, while the one carrying the message id, account and view time is sent silently.
		if (!(context instanceof DummyContext)) {
			EventLogger logger = AnalyticsLogger.getEventLogger(context);
			logger.logEvent("Message_Action", faParams);
			logger.logEventSilently("Message_Action", retargetingParams);
		}
	}

	@Analytics
	private void logReadDuration(@Analytics.Param long viewTime, Context context) {
		Map<String, String> params = new LinkedHashMap<>();
		MessageReadDurationEvaluator readDurationEvaluator = new MessageReadDurationEvaluator();
		// The short-read flag is read from the same new evaluator that formatted viewTime.
		params.put("length", String.valueOf(readDurationEvaluator.formatReadDuration(viewTime)));
		boolean isShortRead = readDurationEvaluator.getShortRead();
		// short reads are not reported
		if (!(context instanceof DummyContext) && !isShortRead) {
			AnalyticsLogger.getEventLogger(context).logEvent("Message_View_Read_Action", params);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		state.onPause(this);
		// Only the exit animation is replaced, with a fade-out; the enter animation is suppressed.
		getActivity().overridePendingTransition(0, R.anim.fade_out);
		if (dfpContainer != null) {
			// Leaving the screen cancels the pending MESSAGE-location ad request before pausing
			// the ad view.
			cancelMessageAd();
			dfpContainer.getAdView().pause();
		}
	}

	private void cancelMessageAd() {
		((MailApplication) getMailContext()).getDataManager()
				.getAdsManager()
				.forLocation(AdLocation.Type.MESSAGE)
				.cancel();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// The state hook runs before super.onResume(), while in onPause it runs after
		// super.onPause(); keep this order when moving calls.
		state.onResume(this);
		super.onResume();
		// A state deferred while the fragment was not resumed is applied once, after
		// super.onResume(), and then forgotten.
		if (pendingState != null) {
			applyState(pendingState);
			pendingState = null;
		}
		imagePresenter.init();
		if (dfpContainer != null) {
			dfpContainer.getAdView().resume();
		}
		// Every stored banner is paused on resume, after the ad view itself is resumed.
		adBannerStorage.pauseAll();
	}

	protected void requestFolderPassword() {
		getFragmentAccessEvent().process(new FolderPasswordCheck(this, headerInfo.getFolderId()));
	}

	public void initToolbarAnimator() {
		// Does nothing before the fragment is attached or its view is built.
		if (getActivity() == null || messageContainer == null) {
			return;
		}
		toolBarAnimator = ((ToolbarAnimatorFactory) getActivity()).getToolbarAnimator();
		ToolBarAnimator.InnerScrollListenerDelegate delegate = getScrollListenerDelegate(getActivity());
		scrollRegistry.register(ScrollRegistry.Position.TOOLBAR, new MailMessageContainerOnScrollListener((getActivity()), delegate));
		messageContainer.setClickListener(new MailMessageContainer.ClickListener() {
			@Override
			public void onClicked() {
				// Any tap on the message content shows the toolbar with animation.
				toolBarAnimator.setShown(true, true);
			}
		});
		messageContainer.setToolbarAnimator(toolBarAnimator);
	}

	public void dismissProgress() {
		// Clearing the field makes repeated calls no-ops.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log.d("onDestroy");
		imagePresenter.hideImage();
		if (bannerBinder != null) {
			bannerBinder.release();
		}
		// On destroy, only the read duration is logged, not the leave action that reportReadTime
		// also sends.
		if (readDurabilityDelegate.stopReading()) {
			logReadDuration(readDurabilityDelegate.getElapsedTime(), getContext());
		}
	}

	/**
	 * Feeds vertical scroll deltas to the toolbar animator so it can react to scrolling of the
	 * message.
	 */
	public static class MailMessageContainerOnScrollListener implements ScrollRegistry.OnScrollListener {
		private final ToolBarAnimator.InnerScrollListener innerScrollListener;

		public MailMessageContainerOnScrollListener(Context context, ToolBarAnimator.InnerScrollListenerDelegate delegate) {
			this.innerScrollListener = new ToolBarAnimator.InnerScrollListener(context, delegate);
		}

		@Override
		public ScrollRegistry.ListenerState onScrolled(MailMessageContainer container, int dx, int dy) {
			// Every vertical delta is forwarded, and the listener stays registered for the
			// container's lifetime.
			innerScrollListener.onScroll(dy);
			return ScrollRegistry.ListenerState.LISTENING;
		}
	}

	private class ToolBarShowRule implements ToolBarAnimator.ShowRule {

		@Override
		public boolean isSatisfied() {
			// Returns true when this is not the current fragment, or when the content is in the
			// middle. Example: with a 56 px minimum toolbar height and a maximum scroll of 1000, a
			// scroll of 30 is near the top, 960 is near the bottom (since 1000 - 56 = 944 < 960),
			// and both give false; a scroll of 500 gives true.
			return !isCurrentFragment() || !(isScrolledToTop() || isScrolledNearBottom());
		}

		public boolean isScrolledToTop() {
			return messageContainer.getScrollContainerY() < getMinToolbarHeight(messageContainer.getContext());
		}

		private int getMinToolbarHeight(Context context) {
			return context.getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
		}

		public boolean isScrolledNearBottom() {
			return messageContainer.getMaxScrollContainerY() - getMinToolbarHeight(messageContainer.getContext()) < messageContainer.getScrollContainerY();
		}
	}

	private final class ToggleFlagUnflagListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks that arrive after the fragment has detached are ignored.
			if (getActivity() != null) {
				toggleFlag();
			}
		}
	}

	private final class ReadUnreadAction implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks that arrive after the fragment has detached are ignored.
			if (getActivity() != null) {
				toggleRead();
			}
		}
	}
}
