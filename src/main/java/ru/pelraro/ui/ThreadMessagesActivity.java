/*
 * Shows the messages of one mail thread, read from the launch intent's "thread_representation"
 * extra, inside a ThreadMessagesFragment stored under the tag "thread_messages_fragment". Around
 * that fragment it sets up the toolbar, the reply menu, snackbars and analytics. onCreate builds
 * the toolbar and the snackbar updater and creates or recovers the fragment. It then waits for a
 * layout pass in which the container has a size before it attaches the reply menu presenter. While
 * resumed, an adapter observer calls onMailOpened whenever the message list changes between empty
 * and non-empty. Reply, reply-all and forward dispatch an access event that checks folder access
 * before opening the write screen.
 */
package ru.pelraro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RepresentationToThreadModelMapper;
import ru.pelraro.data.entities.ThreadModel;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActionBuilder;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailFeature;
import ru.pelraro.logic.content.SnackbarUpdater;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.BaseReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.BottomLineReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.MailsAbstractFragment;
import ru.pelraro.ui.fragments.mailbox.ReplyMenuFragment;
import ru.pelraro.ui.fragments.mailbox.Replyable;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.ui.fragments.mailbox.ThreadMessagesFragment;
import ru.pelraro.ui.fragments.settings.BaseSettingsActivity;
import ru.pelraro.ui.fragments.view.RelativeLayoutPosition;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.CustomToolbarResolver;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerFactory;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManagerResolver;
import ru.pelraro.ui.writemail.WriteActivity;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThreadMessagesActivity")
public class ThreadMessagesActivity extends TwoPanelActivity
		implements ViewTreeObserver.OnGlobalLayoutListener, CurrentMailViewFragmentInterface, NavigationIconSetter,
		SetTagInterface, BaseReplyMenuFragment.ReplyMenuInterface, Replyable, SnackbarHolder, CustomToolbarResolver,
		ToolbarManagerResolver {

	/**
	 * Created lazily by getScrollListenerDelegate.
	 */
	private MailsScrollListenerDelegate scrollListenerDelegate;
	private ThreadMessagesFragment threadMessagesFragment;
	/**
	 * Registered in onResumeFragments and unregistered in onPause, so list changes only reach
	 * onMailOpened while the screen is resumed. The same instance is reused across pauses, so its
	 * recorded size carries over.
	 */
	private RecyclerView.AdapterDataObserver mailHeadersObserver = new MailHeadersListChangeListener();
	/**
	 * Built lazily by getToolBarAnimator from the root view and the toolbar layout.
	 */
	private ToolBarAnimator toolBarAnimator;
	/**
	 * Assigned in setupToolbar. setNavigationIcon and onEditModeChanged dereference it, so they
	 * rely on onCreate having run.
	 */
	private CustomTabletLandscapeToolbar customToolbar;
	private ToolbarManager toolbarManager;
	/**
	 * Used by showSnackbar only when the thread fragment cannot be found.
	 */
	private SnackbarUpdater snackbarUpdater;

	@Override
	public CustomToolbar getCustomToolbar() {
		return getLandscapeToolbar();
	}

	@Analytics
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() returns null for an intent without extras, so launching this screen requires
		// the thread extra.
		ThreadModel threadModel = getThreadModel();

		setContentView(R.layout.thread_messages_activity);
		// Must run before anything that uses customToolbar or toolbarManager.
		setupToolbar();
		snackbarUpdater = new SnackbarUpdater((ViewGroup) findViewById(R.id.thread_messages_fragment_container), LayoutInflater.from(getContext()), getContext());
		// Reply actions stay disabled until onMailOpened calls show().
		ReplyMenuPresenter presenter = getReplyMenuPresenter();
		if (presenter != null) {
			presenter.showWithReplyDisabled();
		}
		// After recreation the fragment manager restores the fragment itself, so it is looked up
		// by the same tag rather than added a second time.
		if (savedInstanceState == null) {
			threadMessagesFragment = ThreadMessagesFragment.newInstance(threadModel);
			getSupportFragmentManager().beginTransaction().replace(R.id.thread_messages_fragment_container,
					threadMessagesFragment, "thread_messages_fragment").commitAllowingStateLoss();
		} else {
			threadMessagesFragment = (ThreadMessagesFragment) getSupportFragmentManager()
					.findFragmentByTag("thread_messages_fragment");
		}
		// The presenter needs a container that has been measured. onGlobalLayout removes this
		// listener once that is true.
		getFragmentRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		dispatchEvent(new ChangeAccountAccessEvent(getAccessFragment()));
		Map<String, String> params = new LinkedHashMap<>();
		params.put("fromPush", String.valueOf(isLaunchFromPush()));
		// The view event is logged only when this activity is not a DummyContext.
		if (!((Object) this instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(this).logEvent("ThreadMessages_View", params);
		}
	}

	@Override
	public void onGlobalLayout() {
		ReplyMenuPresenter presenter = getReplyMenuPresenter();
		View view = findViewById(R.id.thread_messages_fragment_container);
		// While the container has zero width or height, the listener stays registered and the
		// check repeats on the next layout pass. It is removed before attachView, so one
		// registration attaches the view at most once.
		if (presenter != null && view != null && view.getHeight() > 0 && view.getWidth() > 0) {
			getFragmentRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
			presenter.attachView(view);
		}
	}

	@Override
	protected void onRequestResult(RequestCode code, int resultCode, Intent data) {
		// The fragment sees the result before the base class handles it.
		ThreadMessagesFragment fragment = getThreadMessagesFragment();
		if (fragment != null) {
			fragment.onRequestResult(code, resultCode, data);
		}
		super.onRequestResult(code, resultCode, data);
	}

	private MailThreadRepresentation getThreadRepresentation() {
		return getIntent().getExtras().getParcelable("thread_representation");
	}

	private ThreadModel getThreadModel() {
		MailThreadRepresentation representation = getIntent().getExtras().getParcelable("thread_representation");
		return RepresentationToThreadModelMapper.INSTANCE.mapToThreadModel(representation);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		dispatchEvent(new ChangeAccountAccessEvent(getAccessFragment()));
	}

	@Override
	protected void handleLaunchIntent() throws AccessibilityException {
		// Only a launch from a push opens the thread's folder for its account.
		if (isLaunchFromPush()) {
			MailThreadRepresentation threadRepresentation = getThreadRepresentation();
			if (threadRepresentation != null) {
				openProfileFolder(threadRepresentation.getMailThread().getAccountName(),
						threadRepresentation.getFolderId());
			}
		}
	}

	@Override
	protected boolean isEntityActionResult(RequestCode code, int resultCode, Intent data) {
		// Returns true for any recognised action that ends with RESULT_OK, except a MOVE into a
		// folder where isThreadEnabled holds. The folder id defaults to -1 when the extra is
		// absent.
		if (resultCode == Activity.RESULT_OK) {
			EntityAction action = EntityAction.from(code);
			if (action == EntityAction.MOVE) {
				long selectedFolderId = data.getLongExtra("destination_folder_id", -1);
				return !MailBoxFolder.isThreadEnabled(selectedFolderId);
			}
			return action != null;
		} else {
			return false;
		}
	}

	@Override
	public ToolbarManager getToolbarManager() {
		return this.toolbarManager;
	}

	@Override
	public void setNavigationIcon(@Nullable Drawable icon) {
		this.customToolbar.setNavigationIcon(icon);
	}

	@Nullable
	@Override
	protected RelativeLayoutPosition getContainer() {
		View view = findViewById(R.id.fragment_root_view);
		// Null when the view is missing or is not a RelativeLayoutPosition.
		return view instanceof RelativeLayoutPosition ? (RelativeLayoutPosition) view : null;
	}

	@NonNull
	protected View getFragmentRootView() {
		return findViewById(R.id.fragment_root_view);
	}

	@Nullable
	@Override
	protected ViewGroup getMailViewContainer() {
		return (ViewGroup) findViewById(R.id.message_fragment_container);
	}

	@Override
	protected BaseReplyMenuFragment.Mode getReplyMode() {
		// Bottom-line mode needs both the feature flag and a message_fragment_container in the
		// layout; otherwise the floating action button is used.
		if (CommonDataManager.from(this).isFeatureEnabled(MailFeature.BOTTOM_LINE_REPLY_MENU, this) && getMailViewContainer() != null) {
			return BaseReplyMenuFragment.Mode.BOTTOM_LINE;
		} else {
			return BaseReplyMenuFragment.Mode.FLOATING_ACTION_BUTTON;
		}
	}

	@Nullable
	@Override
	protected BaseReplyMenuFragment createReplyMenuFragment() {
		if (getReplyMode() == BaseReplyMenuFragment.Mode.BOTTOM_LINE) {
			return new BottomLineReplyMenuFragment();
		} else {
			return new ReplyMenuFragment();
		}
	}

	@Nullable
	@Override
	protected ViewGroup getFloatingMenuContainer() {
		return (ViewGroup) findViewById(R.id.floating_menu_fragment);
	}

	@NotNull
	@Override
	protected MailsAbstractFragment getMailsAbstractFragment() {
		return threadMessagesFragment;
	}

	@Override
	protected boolean isMailMenuVisible() {
		// Reads the field directly, so it assumes the fragment was set in onCreate.
		return super.isMailMenuVisible() && !threadMessagesFragment.isEditMode();
	}

	@Override
	protected void onHeaderSelected(HeaderInfo headerInfo) {
		super.onHeaderSelected(headerInfo);
		if (threadMessagesFragment != null) {
			threadMessagesFragment.setHeaderInfo(headerInfo);
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Looks the fragment up by tag, so it uses the instance the fragment manager holds now.
		getThreadMessagesFragment().registerDataObserver(mailHeadersObserver);
		onMailOpened();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getToolBarAnimator().applyOnNextDraw();
		showMailIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		getThreadMessagesFragment().unregisterDataObserver(mailHeadersObserver);
	}

	@Override
	public void onBackPressed() {
		ReplyMenuPresenter presenter = getReplyMenuPresenter();
		// After a push launch, with the reply menu not shown, back replaces this screen with
		// SlideStackActivity using CLEAR_TOP and no animation. Otherwise it is a normal back with
		// a fade-out exit.
		if (presenter != null && !presenter.isMenuShown() && isLaunchFromPush()) {
			Intent intent = new Intent(this, SlideStackActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
			overridePendingTransition(0, R.anim.fade_out);
		}
	}

	@Override
	public void onMailOpened() {
		ThreadMessagesFragment fragment = getThreadMessagesFragment();
		// The second toolbar part is shown when the thread has messages or edit work is in
		// progress. The first part keeps its current visibility.
		boolean visible = !fragment.getMessages().isEmpty();
		boolean isEdit = fragment.isEditMode() || fragment.hasPendingChanges();
		ReplyMenuPresenter presenter = getReplyMenuPresenter();
		if (presenter != null) {
			presenter.show();
		}
		getToolBarAnimator().setShown(getToolBarAnimator().isPrimaryVisible(), visible || isEdit);
	}

	@Override
	protected boolean isMailViewFullscreen() {
		// Full screen when a mail view fragment exists or the thread has any message.
		return getMailViewFragment() != null || !getThreadMessagesFragment().getMessages().isEmpty();
	}

	private ThreadMessagesFragment getThreadMessagesFragment() {
		return (ThreadMessagesFragment) getSupportFragmentManager().findFragmentByTag("thread_messages_fragment");
	}

	@Override
	public void onEditModeChanged(boolean isEdit) {
		super.onEditModeChanged(isEdit);
		// Entering edit mode forces both toolbar parts visible. The buttons' second flag is true
		// only when the current header's folder is the outbox. Leaving edit mode only re-enables
		// the mail options and the toolbar menu.
		if (isEdit) {
			getToolBarAnimator().setShown(true, true);
			ReplyMenuPresenter presenter = getReplyMenuPresenter();
			if (presenter != null) {
				HeaderInfo headerInfo = getCurrentHeaderInfo();
				presenter.setButtonsEnabled(isEdit, headerInfo != null && MailBoxFolder.isOutbox(headerInfo.getFolderId()));
			}
		}
		setMailOptionsEnabled(!isEdit);
		customToolbar.setMenuEnabled(!isEdit);
	}

	@Override
	public void onListReset() {
		// A push launch goes through onBackPressed, so the route to SlideStackActivity can apply;
		// otherwise the screen simply finishes.
		if (isLaunchFromPush()) {
			onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public boolean canSwipe() {
		return hasContainer();
	}

	@Override
	public int getListTopOffset() {
		// The list starts below the toolbar's minimum height.
		return getResources().getDimensionPixelSize(R.dimen.toolbar_min_height);
	}

	@Override
	public ToolBarAnimator getToolBarAnimator() {
		if (toolBarAnimator == null) {
			toolBarAnimator = ToolBarAnimatorImpl.create(findViewById(R.id.fragment_root_view),
					findViewById(R.id.toolbar_layout), BaseSettingsActivity.getToolbarAnimationSetting(this));
		}
		return toolBarAnimator;
	}

	@Override
	public ToolBarAnimator.InnerScrollListenerDelegate getScrollListenerDelegate() {
		if (scrollListenerDelegate == null) {
			scrollListenerDelegate = new MailsScrollListenerDelegate();
		}
		return scrollListenerDelegate;
	}

	@Override
	public void setTag(String tag) {
		View view = findViewById(R.id.toolbar);
		if (view != null) {
			view.setTag(tag);
		}
	}

	@Override
	public View getMenuView() {
		// With hasContainer() true, the message_fragment_container is returned. Otherwise
		// the fragment's recycler_view is returned, or null when the fragment or its view is not
		// yet available.
		return hasContainer() ? getMailViewContainer() :
				(getThreadMessagesFragment() == null ? null : getThreadMessagesFragment().getView() == null ? null :
						getThreadMessagesFragment().getView().findViewById(R.id.recycler_view));
	}

	@Override
	public void onReplyClicked() {
		// Reply uses only the current header and does nothing without one. Reply-all and forward
		// fall back to the first message through getReplyHeaderInfo.
		HeaderInfo headerInfo = getCurrentHeaderInfo();
		if (headerInfo != null) {
			logMessageAction(headerInfo.getMailMessageId(), "Reply", headerInfo.getAccountName());
			ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_reply));
			builder.addExtra("reply_all", false);
			// Folder of the first message in the thread, or -1 when the thread is empty.
			builder.addExtra("previous_folder", getFirstMessageFolderId());
			builder.addExtra("extra_new_mail_params", createNewMailParameters(headerInfo));
			startReply(headerInfo, builder);
		}
	}

	@Override
	public void onReplyAllClicked() {
		HeaderInfo headerInfo = getReplyHeaderInfo();
		if (headerInfo != null) {
			logMessageAction(headerInfo.getMailMessageId(), "ReplyAll", headerInfo.getAccountName());
			ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_reply));
			builder.addExtra("reply_all", true);
			builder.addExtra("previous_folder", getFirstMessageFolderId());
			builder.addExtra("extra_new_mail_params", createNewMailParameters(headerInfo));
			startReply(headerInfo, builder);
		}
	}

	@Override
	public void onForwardClicked() {
		HeaderInfo headerInfo = getReplyHeaderInfo();
		if (headerInfo != null) {
			logMessageAction(headerInfo.getMailMessageId(), "Forward", headerInfo.getAccountName());
			// Forward carries only the new-mail parameters, with no reply_all or previous_folder
			// extra.
			ReplyIntentBuilder builder = new ReplyIntentBuilder(getString(R.string.action_forward));
			builder.addExtra("extra_new_mail_params", createNewMailParameters(headerInfo));
			startReply(headerInfo, builder);
		}
	}

	@Override
	protected HeaderInfo transformHeader(HeaderInfo headerInfo) {
		return HeaderInfoBuilder.toThreadMessage(headerInfo);
	}

	public CustomTabletLandscapeToolbar getLandscapeToolbar() {
		return (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
	}

	private void setupToolbar() {
		customToolbar = (CustomTabletLandscapeToolbar) findViewById(R.id.toolbar);
		// The toolbar becomes the action bar before its manager is built. The manager is then
		// attached to it, and the shadow visibility follows the same configuration.
		setSupportActionBar(customToolbar);
		ConfigToolbarConfigurationCreator configurationCreator = new ConfigToolbarConfigurationCreator(this.getApplicationContext());
		ToolbarConfiguration toolbarConfiguration = configurationCreator.createToolbarConfiguration();
		ToolbarManagerFactory managerFactory = new ToolbarManagerFactory(this.getApplicationContext());
		toolbarManager = managerFactory.createLeelooManager(this, toolbarConfiguration, customToolbar);
		customToolbar.setToolbarManager(toolbarManager);
		findViewById(R.id.toolbar_shadow).setVisibility(toolbarConfiguration.getVisibility());
	}

	@Analytics
	private void logMessageAction(@Analytics.Param String headerId, @Analytics.Param String action,
								  @Analytics.Param String account) {
		// params, holding Thread and Action, goes to logEvent. optParams adds message_id and
		// account and goes to logEventSilently. A null argument is logged as the text "null".
		Map<String, String> params = new LinkedHashMap<>();
		Map<String, String> optParams = new LinkedHashMap<>();
		optParams.put("Thread", String.valueOf(String.valueOf(true)));
		params.put("Thread", String.valueOf(String.valueOf(true)));
		optParams.put("message_id", String.valueOf(headerId));
		optParams.put("Action", String.valueOf(action));
		params.put("Action", String.valueOf(action));
		optParams.put("account", String.valueOf(account));

		if (!((Object) this instanceof DummyContext)) {
			EventLogger eventLogger = AnalyticsLogger.getEventLogger(this);
			eventLogger.logEvent("Message_Action", params);
			eventLogger.logEventSilently("Message_Action", optParams);
		}
	}

	private void startReply(HeaderInfo headerInfo,  ReplyIntentBuilder builder) {
		// The intent is not started here. The event's access method starts it once folder access
		// passes.
		dispatchEvent(new ReplyMenuAccessEvent(getAccessFragment(), headerInfo, builder));
	}

	private NewMailParameters createNewMailParameters(HeaderInfo headerInfo) {
		return new NewMailParameters.Builder().headerInfo(headerInfo).build();
	}

	@Nullable
	private HeaderInfo getReplyHeaderInfo() {
		HeaderInfo headerInfo = getCurrentHeaderInfo();
		// Prefers the header currently selected and falls back to the thread's first message; null
		// only when both are absent.
		return headerInfo == null ? getFirstMessageHeaderInfo() : headerInfo;
	}

	@Nullable
	private HeaderInfo getFirstMessageHeaderInfo() {
		List<MailMessage> messages = getThreadMessagesFragment().getMessages();
		// The first message in the fragment's list supplies the header; an empty list gives null.
		return messages.isEmpty() ? null : HeaderInfoBuilder.fromMessage(messages.get(0));
	}

	public long getFirstMessageFolderId() {
		HeaderInfo headerInfo =  getFirstMessageHeaderInfo();
		return headerInfo != null ? headerInfo.getFolderId() : -1;
	}

	/**
	 * Holds the write-screen action and its extras in a Serializable form, so it can be stored
	 * inside the Serializable access event. build() creates the intent through
	 * WriteActivity.createIntentForAction and copies every extra onto it. Extras go into a
	 * HashMap, so a repeated key keeps only its last value.
	 */
	private static class ReplyIntentBuilder implements Serializable {
		private static final long serialVersionUID = -4253441806827110403L;
		private final Map<String, Serializable> mExtras = new HashMap<>();
		private final String mAction;

		private ReplyIntentBuilder(String action) {
			mAction = action;
		}

		public String getAction() {
			return mAction;
		}

		public Map<String, Serializable> getExtras() {
			return mExtras;
		}

		public void addExtra(String key, Serializable value) {
			mExtras.put(key, value);
		}

		public Intent build() {
			Intent intent = WriteActivity.createIntentForAction(mAction);
			for (Map.Entry<String, Serializable> entry : mExtras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
			return intent;
		}
	}

	/**
	 * access() builds an action that first checks access to the header's folder. It then starts
	 * the write intent from the owning fragment's activity, but only while the fragment is still
	 * attached. onEventComplete runs once doAction returns. Cancelling is not handled, because
	 * onCancelled returns false.
	 */
	private static class ReplyMenuAccessEvent extends FragmentAccessEvent<AbstractAccessFragment, EmptyCallHandler> {
		private static final long serialVersionUID = 2072031423763589698L;
		private HeaderInfo mHeaderInfo;
		private ReplyIntentBuilder mIntentBuilder;

		protected ReplyMenuAccessEvent(AbstractAccessFragment owner, HeaderInfo headerInfo, ReplyIntentBuilder builder) {
			super(owner);
			mHeaderInfo = headerInfo;
			mIntentBuilder = builder;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			new ActionBuilderImpl<>(getOwnerOrThrow().getContext(), getDataManagerOrThrow())
					.withAccessCallBack(accessCallBackHolder)
					.withFolderAccessCheck(mHeaderInfo.getFolderId())
					.doAction(new ActionBuilder.AccessAction() {
						@Override
						public void run() {
							final AbstractAccessFragment fragment = getOwnerOrThrow();
							if (fragment.getActivity() != null) {
								fragment.getActivity().startActivity(mIntentBuilder.build());
							}
						}
					});
			onEventComplete();

		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull AbstractAccessFragment owner) {
			return new EmptyCallHandler();
		}

		@Override
		public boolean onCancelled() {
			return false;
		}
	}

	private class MailHeadersListChangeListener extends RecyclerView.AdapterDataObserver {

		/**
		 * onMailOpened runs only when the size crosses between empty and non-empty: 0 to 3 fires,
		 * 3 to 5 does not, 5 to 0 fires.
		 */
		private int lastSize = 0;

		@Override
		public void onChanged() {
			int size = getThreadMessagesFragment().getMessages().size();
			if (lastSize == 0 && size > 0 || lastSize > 0 && size == 0) {
				onMailOpened();
			}
			lastSize = size;
		}
	}

	public class MailsScrollListenerDelegate extends ToolBarAnimator.InnerScrollListenerDelegateImpl {
		@Override
		public void setVisible(boolean visible) {
			// The second toolbar part appears only when the toolbar is visible and the thread has
			// messages.
			getToolBarAnimator().setShown(visible, visible && !getThreadMessagesFragment().getMessages().isEmpty());
		}
	}

	@Override
	public boolean showSnackbar(SnackbarParams params) {
		// Prefers the fragment's own snackbar. Without the fragment, the activity-level updater
		// shows it and the call reports success.
		ThreadMessagesFragment fragment = getThreadMessagesFragment();
		if (fragment != null) {
			return fragment.showSnackbar(params);
		} else {
			snackbarUpdater.show(params);
			return true;
		}
	}
}
