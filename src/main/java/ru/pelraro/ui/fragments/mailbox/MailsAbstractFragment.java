/*
 * Shows one mail folder as a scrolling list, with pull-to-refresh, a selection-driven edit mode,
 * per-mail quick actions, a folder counter in the toolbar and analytics events. A subclass
 * supplies the layout, the toolbar manager and the BaseMessagesController. The controller owns the
 * adapters and is created in onCreateView, recreated on demand by getController and released in
 * onDestroyView. Edit mode is derived, not stored: it is on when the tutorial flag is set, when
 * either adapter has a selection, or while a saved "edit_state" is still pending. Title and
 * counter work is posted as FragmentAccessEvent objects that run against the CommonDataManager
 * taken from the application in onAttach, so onAttach must run before anything that reads the
 * folder id.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.internal.util.Predicate;
import com.my.mail.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.analytics.LogEvaluator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ActionBuilder;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.logic.content.impl.ActionBuilderImpl;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.event.MailItemsEventReceiver;
import ru.pelraro.logic.folders.BaseMessagesController;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.EditModeListener;
import ru.pelraro.ui.MailsFragmentListener;
import ru.pelraro.ui.NavigationIconSetter;
import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SetTagInterface;
import ru.pelraro.ui.ToolbarAnimatorFactory;
import ru.pelraro.ui.dialogs.EntityAction;
import ru.pelraro.ui.fragments.MailList;
import ru.pelraro.ui.fragments.adapter.AbstractCompositeAdapter;
import ru.pelraro.ui.fragments.adapter.AdapterEventsService;
import ru.pelraro.ui.fragments.adapter.BaseMailMessagesAdapter;
import ru.pelraro.ui.fragments.adapter.CommonMailListAdapter;
import ru.pelraro.ui.fragments.adapter.ItemClickListener;
import ru.pelraro.ui.fragments.adapter.mailholders.MailHeaderViewHolder;
import ru.pelraro.ui.fragments.adapter.mailholders.viewholders.ThreadMailItemViewHolderViews;
import ru.pelraro.ui.fragments.settings.SettingsActivity;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;
import ru.pelraro.ui.fragments.view.CounterDrawable;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarManager;
import ru.pelraro.uikit.animation.ToolBarAnimator;
import ru.pelraro.uikit.animation.ToolBarAnimatorImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.ClearNotificationParams;
import ru.pelraro.util.push.NotificationHandler;
import ru.pelraro.util.reporter.AppReporter;
import ru.pelraro.utils.CastUtils;

/**
 * Receives selection changes, quick-action show and hide, item clicks and back presses from the
 * list and the activity, and supplies the toolbar navigation icon. Subclasses must provide the
 * layout, the controller, the toolbar manager, the title text and the reaction to a loaded folder.
 */
@LogConfig(logLevel = Level.V, logTag = "MailsAbstractFragment")
public abstract class MailsAbstractFragment extends HeadersAccessorFragment<MailItemsEventReceiver<?>> implements OnMailItemSelectedListener, OnBackPressedCallback, AdapterEventsService.QuickActionsListener,
		CommonMailListAdapter.OnMailListItemSelectionListener, ItemClickListener<MailHeaderViewHolder<ThreadMailItemViewHolderViews, ? extends MailItem<?>>>, NavigationDrawableResolver {
	private static final Log LOG = Log.getLog(MailsAbstractFragment.class);
	/**
	 * Shared by the quick-action callbacks and the action helpers. onQuickActionsShown resets it,
	 * each helper such as moveMail marks it suppressed, and onQuickActionsHidden reads it to
	 * decide whether to log a hide without any action.
	 */
	QuickActionsObserver mQuickActionsObserver = new QuickActionsObserver();
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CommonDataManager mDataManager;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;
	private MsgIdsGetter mMsgIdsGetter;
	private CounterDrawable mCounterDrawable;
	private MailsFragmentListener mListener;
	/**
	 * Null before onCreateView and after releaseController. getController rebuilds it when it is
	 * null, but isEditMode, hasPendingChanges and refreshAdapterOnPreDraw test the field directly
	 * so that they never create one.
	 */
	private BaseMessagesController<?, ?, ?> mController;
	private PullToRefreshListener mPullToRefreshListener;
	private ToolBarAnimator mToolBarAnimator;
	private ToolBarAnimator.ShowRule mShowRule;
	/**
	 * Forces edit mode on even when nothing is selected. startMetaThreadEdit sets it, cancel and
	 * exit clear it, and it is saved under "extra_meta_thread_edit_tutorial".
	 */
	private boolean mMetaThreadEditTutorial;
	/**
	 * Kept after a restore until restoreEditState manages to re-apply the selection. While it is
	 * non-null, its "edit_state" flag keeps isEditMode true, and onControllerAttached feeds it to
	 * the adapter events service.
	 */
	private Bundle mSavedState;
	private View mRootView;
	private MailsListAnalytics mAnalytics;
	private ViewTreeObserver.OnPreDrawListener mContainerPreDrawListener;
	private ViewGroup mContainer;
	private NextTabletLandscapeItemSelector mItemSelector;
	/**
	 * Holds header info that setHeaderInfo received while no controller existed.
	 * onControllerAttached passes it back through setHeaderInfo, which then clears it.
	 */
	private HeaderInfo mPendingHeaderInfo;
	private RecyclerViewOcScrollListener mScrollListener;
	/**
	 * Lets the list scroll for quick actions only outside edit mode.
	 */
	private final MailList.QaEnableInfo mQaEnableInfo = new MailList.QaEnableInfo() {
		@Override
		public boolean canScroll() {
			return !MailsAbstractFragment.this.isEditMode();
		}
	};
	/**
	 * Pushes adapter position 0 down by the listener's current top offset and leaves every other
	 * row with zero top and bottom offsets. For example, an offset of 120 px gives the first row a
	 * 120 px top gap.
	 */
	private RecyclerView.ItemDecoration mItemDecoration = new RecyclerView.ItemDecoration() {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			if (parent.getChildViewHolder(view).getPosition() == 0) {
				outRect.top = getListTopOffset();
				outRect.bottom = 0;
			} else {
				outRect.top = 0;
				outRect.bottom = 0;
			}
		}
	};
	private ToolBarAnimator.ViewAction mViewAction;
	/**
	 * Runs before every frame and copies the current top offset into the controller's mails
	 * decoration, so an offset change reaches it without any explicit notification. It returns
	 * true so the frame is still drawn. It is added and removed together with the controller.
	 */
	private ViewTreeObserver.OnPreDrawListener mDecorationPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			getController().getMailsDecoration().setTopOffset(getListTopOffset());
			return true;
		}
	};

	/**
	 * Click listener bound to one mail id, and a null id is rejected at construction. At click
	 * time it acts only if the adapter still holds a MailItem with that id, so a click that
	 * arrives after the mail has left the list does nothing.
	 */
	public abstract class MailItemAction implements View.OnClickListener {
		private String mMailId;
		public MailItemAction(String mailId) {
			if (mailId == null) {
				throw new IllegalArgumentException("mailId is empty");
			}
			mMailId = mailId;
		}

		@Override
		public void onClick(View v) {
			if (isMailPresent()) {
				performAction(mMailId);
			}
		}

		private boolean isMailPresent() {
			return getController().getAdapter().findItem(MailItem.class, mMailId) != null;
		}

		public abstract void performAction(String mailId);
	}

	@SuppressWarnings("unused")
	public class ArchiveAction extends MailItemAction {
		public ArchiveAction(String mailId) {
			super(mailId);
		}

		@Override
		public void performAction(String mailId) {
			getEditModeController().archive(mailId);
		}
	}

	public final class MoveAction extends MailItemAction {
		public MoveAction(String mailId) {
			super(mailId);
		}

		@Override
		public void performAction(String mailId) {
			moveMail(mailId);
		}
	}

	public final class TrashAction extends MailItemAction {
		public TrashAction(String mailId) {
			super(mailId);
		}

		@Override
		public void performAction(String mailId) {
			// mails already in the trash folder are deleted permanently
			if (getFolderId() == 500002L) {
				deleteForever(mailId);
			} else {
				moveToTrash(mailId);
			}
		}
	}

	/**
	 * The constructor is private, but the enclosing fragment's factory can still call it because
	 * this is an inner class.
	 */
	public class NoSpamAction extends MailItemAction {
		private NoSpamAction(String mailId) {
			super(mailId);
		}

		@Override
		public void performAction(String mailId) {
			markNotSpam(mailId);
		}
	}

	@SuppressWarnings("unused")
	public class SpamAction extends MailItemAction {
		public SpamAction(String mailId) {
			super(mailId);
		}

		@Override
		public void performAction(String mailId) {
			markSpam(mailId);
		}
	}

	/**
	 * Both the mark and unmark factory methods build this class. The direction comes only from the
	 * MarkOperation passed in.
	 */
	public class MarkMailAction extends MailItemAction {
		private final MarkOperation mOperation;

		public MarkMailAction(MarkOperation operation, String mailId) {
			super(mailId);
			mOperation = operation;
		}

		@Override
		public void performAction(String mailId) {
			performMarkAction(mOperation, mailId);
		}
	}

	/**
	 * Maps each quick-action kind to a MailItemAction. The delete listener is a TrashAction, which
	 * decides at click time, from the current folder, between moving to trash and deleting for
	 * good.
	 */
	private final MailsActionsFactory mActionsFactory = new MailsActionsFactory() {
		@Override
		public View.OnClickListener createMarkListener(MarkOperation operation, String mailId) {
			return createMarkAction(operation, mailId);
		}

		@Override
		public View.OnClickListener createUnmarkListener(MarkOperation operation, String mailId) {
			return createUnmarkAction(operation, mailId);
		}

		@Override
		public View.OnClickListener createNoSpamListener(String mailId) {
			return createNoSpamAction(mailId);
		}

		@Override
		public View.OnClickListener createMoveListener(String mailId) {
			return createMoveAction(mailId);
		}

		@Override
		public View.OnClickListener createDeleteListener(String mailId) {
			return createTrashAction(mailId);
		}

		@Override
		public View.OnClickListener createArchiveListener(String mailId) {
			return createArchiveAction(mailId);
		}

		@Override
		public View.OnClickListener createSpamListener(String mailId) {
			return createSpamAction(mailId);
		}

		public MailItemAction createUnmarkAction(MarkOperation operation, String mailId) {
			return new MarkMailAction(operation, mailId);
		}

		public MailItemAction createMarkAction(MarkOperation operation, String mailId) {
			return new MarkMailAction(operation, mailId);
		}

		public MailItemAction createTrashAction(String mailId) {
			return new TrashAction(mailId);
		}

		public MailItemAction createSpamAction(String mailId) {
			return new SpamAction(mailId);
		}

		public MailItemAction createNoSpamAction(String mailId) {
			return new NoSpamAction(mailId);
		}

		public MailItemAction createMoveAction(String mailId) {
			return new MoveAction(mailId);
		}

		public MailItemAction createArchiveAction(String mailId) {
			return new ArchiveAction(mailId);
		}
	};

	MailsActionsFactory getActionsFactory() {
		return mActionsFactory;
	}

	@Override
	public Drawable getNavigationIcon() {
		return getCounterDrawable();
	}

	protected abstract int getLayoutResId();

	protected abstract BaseMessagesController<?, ?, ?> createController();

	@NotNull
	public BaseMailMessagesAdapter<? extends MailListItem<?>, ?> getAdapter() {
		return getController().getAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Assumes that the application object is a MailApplication. The data manager is kept for
		// the fragment's lifetime, and getFolderId and getCurrentFolder depend on it.
		mDataManager = ((MailApplication) activity.getApplicationContext()).getDataManager();
		mMsgIdsGetter = new MsgIdsGetter();
		mListener = CastUtils.cast(activity, MailsFragmentListener.class);
		mAnalytics = new MailsListAnalytics(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the listener is dropped here. getListTopOffset and openMessage dereference it,
		// while the container pre-draw listener checks it for null first.
		mListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundleSaved) {
		mRootView = inflater.inflate(getLayoutResId(), container, false);
		mSwipeRefreshLayout = mRootView.findViewById(R.id.swipe);
		// The container must be non-null, because its context supplies the swipe colours.
		Context context = container.getContext();
		mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.swipe1), ContextCompat.getColor(context, R.color.swipe2),
				ContextCompat.getColor(context, R.color.swipe3), ContextCompat.getColor(context, R.color.swipe4));
		mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.color_bg_popup));
		mRecyclerView = mRootView.findViewById(R.id.recycler_view);
		LOG.d("onCreateView , mRecyclerView = " + mRecyclerView);
		mRecyclerView.setHasFixedSize(true);
		SimpleAnimation animator = new SimpleAnimation();
		// Change animations are off, so notifyDataSetChanged and item updates rebind rows in place
		// without a change animation.
		animator.setSupportsChangeAnimations(false);
		mRecyclerView.setItemAnimator(animator);
		mRecyclerView.addItemDecoration(mItemDecoration);
		// Predictive item animations are turned off for this list.
		mLayoutManager = new LinearLayoutManager(getActivity()) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		((MailList) mRecyclerView).setQaEnableInfo(mQaEnableInfo);
		// The controller must be created after mRecyclerView is set, because onControllerAttached
		// registers a pre-draw listener on it.
		createAndAttachController();
		mContainer = container;
		// The container listener is kept in a field so that onDestroyView can remove it if the
		// first frame never drew.
		addPreDrawListener(mContainer);
		return mRootView;
	}

	private void addPreDrawListener(final ViewGroup container) {
		// Runs once: it removes itself on the first frame, then sets where the refresh spinner
		// comes to rest, as top offset + shadow height + list boundary padding. For example, 120 +
		// 4 + 8 gives a resting offset of 132 px. It does nothing if the listener was detached
		// first.
		mContainerPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				container.getViewTreeObserver().removeOnPreDrawListener(this);
				if (mListener == null) {
					return true;
				}

				mSwipeRefreshLayout.setProgressViewOffset(false, 0, getListTopOffset()
						+ getContext().getResources().getDimensionPixelSize(R.dimen.shadow_height)
						+ getContext().getResources()
						.getDimensionPixelSize(R.dimen.list_boundary_padding));
				return true;
			}
		};
		container.getViewTreeObserver().addOnPreDrawListener(mContainerPreDrawListener);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (savedInstanceState != null) {
			// mSavedState must be set before restoreEditState, which reads only the field.
			mSavedState = savedInstanceState;
			mMetaThreadEditTutorial = savedInstanceState.getBoolean("extra_meta_thread_edit_tutorial");
			restoreEditState();
			mAnalytics.restoreState(savedInstanceState);
		}

		// The start state comes from the tutorial flag or from either adapter's selection. The
		// null reason means nothing is logged, and the call only notifies the activity and updates
		// the toolbar.
		boolean editModeEnabled = mMetaThreadEditTutorial ||
				getController().getAdapter().getSelectedCount() > 0 ||
				getController().getMetaThreadsAdapter().getSelectedCount() > 0;
		if (editModeEnabled) {
			onEditModeEnabled((EnablingEditModeReason) null, true);
		} else {
			onEditModeDisabled((DisablingEditModeReason) null, true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the one-shot container listener in case it never fired, then releases the
		// controller along with its listeners.
		mContainer.getViewTreeObserver().removeOnPreDrawListener(mContainerPreDrawListener);
		mContainer = null;
		releaseController();
	}

	protected View getCoordinatorLayout() {
		return getActivity().findViewById(R.id.coordinator_layout);
	}

	/**
	 * "edit_state_select_all" holds the adapter's multi-select flag, "real_edit_state_select_all"
	 * holds the adapter's edit mode, and "edit_state" holds the fragment's edit mode. Multi-select
	 * restarts a selection, and otherwise an edit state restores it. Meta-thread state and the
	 * adapter edit mode are restored in every case. mSavedState is cleared only when the selection
	 * was actually restored, so its "edit_state" keeps edit mode on until then.
	 */
	protected void restoreEditState() {
		if (mSavedState != null) {
			boolean isMultiSelect = mSavedState.getBoolean("edit_state_select_all");
			boolean isEditMode = mSavedState.getBoolean("real_edit_state_select_all");
			boolean isEditingAllowed = mSavedState.getBoolean("edit_state");
			//noinspection unchecked
			BaseMailMessagesAdapter.StateList selectedState = (BaseMailMessagesAdapter.StateList) mSavedState.getSerializable("extra_selected_state");
			boolean restored = false;
			//noinspection unchecked
			BaseMailMessagesAdapter adapter = getAdapter();
			if (isMultiSelect) {
				restored = adapter.startSelection(selectedState);
			} else if (isEditingAllowed) {
				restored = adapter.restoreSelection(selectedState);
			}

			getController().getMetaThreadsAdapter().restoreState(mSavedState);
			adapter.setEditMode(isEditMode);
			if (restored) {
				getAdapter().notifyDataSetChanged();
				mSavedState = null;
			}
		}
	}

	@Override
	public MailItemsEventReceiver<?> getEventReceiver() {
		return getController().getItemsEventReceiver();
	}

	/**
	 * Lazily builds the controller, so any caller, including getAdapter, can trigger a creation.
	 */
	protected BaseMessagesController<?, ?, ?> getController() {
		if (mController == null) {
			resetController();
		}
		return mController;
	}

	protected void startMetaThreadEdit() {
		setMetaThreadEditTutorial(true);
		onEditModeEnabled(EnablingEditModeReason.META_THREAD_EDIT, true);
	}

	protected void cancelMetaThreadEdit() {
		getAdapter().deselectAll();
		setMetaThreadEditTutorial(false);
		onEditModeDisabled(DisablingEditModeReason.META_THREAD_CANCEL_EDIT, true);
	}

	private void setMetaThreadEditTutorial(boolean selected) {
		mMetaThreadEditTutorial = selected;
	}

	private EditModeController getEditModeController() {
		return getController().getEditModeController();
	}

	/**
	 * Stops the old controller listening before createAndAttachController releases it and builds
	 * the new one.
	 */
	final void resetController() {
		if (mController != null) {
			mController.stopListening();
		}
		createAndAttachController();
	}

	/**
	 * Order matters: the old controller is detached and released, the new one is created and
	 * attached, which applies the pending header info and registers listeners, and only then does
	 * it start listening.
	 */
	private void createAndAttachController() {
		releaseController();
		mController = createController();
		onControllerAttached(mController);
		mController.startListening();
	}

	private NextTabletLandscapeItemSelector getItemSelector() {
		// Built on first use from the controller current at that time.
		if (mItemSelector == null) {
			mItemSelector = new NextTabletLandscapeItemSelector(getController());
		}
		return mItemSelector;
	}

	private void releaseController() {
		if (mController != null) {
			onControllerDetached(mController);
			mController.release();
			mController = null;
		}
	}

	protected abstract boolean isFolderSupported();

	/**
	 * Applies header info queued while no controller existed, hooks the decoration offset and
	 * quick-action callbacks, and restores quick-action state from a pending saved bundle.
	 */
	protected void onControllerAttached(@NotNull BaseMessagesController<?, ?, ?> controller) {
		setHeaderInfo(mPendingHeaderInfo);
		mRecyclerView.getViewTreeObserver().addOnPreDrawListener(mDecorationPreDrawListener);
		getAdapterEventsService().addQuickActionsListener(this);
		if (mSavedState != null) {
			getAdapterEventsService().restoreState(mSavedState);
		}
	}

	protected void onControllerDetached(@NotNull BaseMessagesController controller) {
		// Undoes exactly what onControllerAttached registered, so listeners do not pile up across
		// controller resets.
		mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(mDecorationPreDrawListener);
		getAdapterEventsService().removeQuickActionsListener(this);
	}

	public HeaderInfo resolveHeaderInfo(HeaderInfo currentInfo, EditorFactory editorFactory) {
		// Delegates to the item selector to find the header that follows currentInfo.
		return getItemSelector().findNextInfo(currentInfo, editorFactory);
	}

	private <T extends MailListItem<?>> HeaderInfo headerInfoFor(BaseMessagesController<T, ?, ?> controller, MailItem<?> item) {
		// Raw casts bridge the wildcard types, so that any MailItem can be passed to a controller
		// typed on some MailListItem subtype.
		return ((BaseMessagesController) controller).getHeaderInfo((MailListItem) item);
	}

	@Override
	public void onQuickActionsShown(QuickActionsAdapter.QaHolder holder) {
		// The activity is notified first if it listens too. The observer then starts a fresh
		// record for this holder, so a later hide can tell whether an action was taken.
		FragmentActivity act = getActivity();
		if (act instanceof AdapterEventsService.QuickActionsListener) {
			((AdapterEventsService.QuickActionsListener) act).onQuickActionsShown(holder);
		}
		mQuickActionsObserver.onHolderBound(holder);
	}

	@Override
	public void onQuickActionsHidden(QuickActionsAdapter.QaHolder holder) {
		FragmentActivity act = getActivity();
		if (act instanceof AdapterEventsService.QuickActionsListener) {
			((AdapterEventsService.QuickActionsListener) act).onQuickActionsHidden(holder);
		}
		mQuickActionsObserver.onActionReleased();
	}

	/**
	 * Formats a holder as its relative top for log output. isLoggable returns false.
	 */
	public static class HolderEvaluator implements LogEvaluator<MailHeaderViewHolder<
			ThreadMailItemViewHolderViews, ? extends MailItem<?>>> {
		@Override
		public String format(MailHeaderViewHolder<ThreadMailItemViewHolderViews, ?
				extends MailItem<?>> mailHeaderViewHolder) {

			return String.valueOf(mailHeaderViewHolder.getRelativeTop());
		}

		public boolean isLoggable() {
			return false;
		}
	}

	public static class MsgIdsGetter {
		/**
		 * Reads only attached child views, meaning the rows currently laid out, in child order,
		 * and skips holders that are not mail headers.
		 */
		public List<String> getMailIds(RecyclerView recyclerView) {
			List<String> mailIds = new ArrayList<>();
			for (int i = 0; i < recyclerView.getChildCount(); i++) {
				RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
				if (viewHolder instanceof MailHeaderViewHolder) {
					MailHeaderViewHolder itemView = (MailHeaderViewHolder) viewHolder;
					mailIds.add(itemView.getItem().getMailMessageId());
				}
			}
			return mailIds;
		}
	}

	ToolBarAnimator.ShowRule getShowRule() {
		// Cached so that the same instance added to the scroll delegate in createScrollListener
		// can be removed in onPause. The rule holds only outside edit mode and when the list is at
		// neither end.
		if (mShowRule == null) {
			mShowRule = new ToolBarAnimator.ShowRule() {
				@Override
				public boolean isSatisfied() {
					return !isEditMode() && !isAtTop(mRecyclerView) && !isAtBottom(mRecyclerView);
				}

				public boolean isAtTop(RecyclerView rv) {
					// Counts as at the top when the adapter is empty, when no child is attached,
					// or when the first attached child is adapter position 0.
					View firstItem = rv.getChildAt(0);
					return (rv.getAdapter().getItemCount() == 0 || firstItem == null || rv.getChildViewHolder(firstItem).getPosition() == 0);
				}

				public boolean isAtBottom(RecyclerView rv) {
					// Counts as at the bottom only when the last attached child is the last
					// adapter position and that position's view type is non-zero.
					View lastItem = rv.getChildAt(rv.getChildCount() - 1);
					final boolean lastPos = lastItem != null && rv.getChildViewHolder(lastItem).getPosition() == rv.getAdapter().getItemCount() - 1;
					final int lastType = rv.getAdapter().getItemViewType(rv.getAdapter().getItemCount() - 1);
					return lastPos && lastType != 0;
				}
			};
		}
		return mShowRule;
	}

	protected void refreshAdapterOnPreDraw() {
		// Defers notifyDataSetChanged to the next frame and runs once. It is skipped if the
		// controller was released in the meantime.
		mRootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
				if (mController != null) {
					getAdapter().notifyDataSetChanged();
				}
				return true;
			}
		});
	}

	protected int getListTopOffset() {
		// Requires an attached MailsFragmentListener.
		return mListener.getListTopOffset();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must implement ToolbarAnimatorFactory. A new scroll listener, which
		// also registers the show rule, is made on every resume and removed in onPause.
		mToolBarAnimator = ((ToolbarAnimatorFactory) getActivity()).getToolBarAnimator();
		mScrollListener = createScrollListener();
		mRecyclerView.addOnScrollListener(mScrollListener);
		refreshAdapterOnPreDraw();
		setMenuVisibility(true);
		// Reads mController directly, so a controller must exist by resume. It then stops the
		// login and permissions traces.
		PerformanceMonitor monitor = PerformanceMonitor.fromContext(mController.getContext());
		monitor.getLoginAccountTrace().stop();
		monitor.getPermissionsTrace().stop();
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		// Writes the keys that onViewCreated and restoreEditState read back, together with
		// meta-thread, quick-action and analytics state.
		super.onSaveInstanceState(outState);
		outState.putBoolean("edit_state", isEditMode());
		outState.putBoolean("extra_meta_thread_edit_tutorial", mMetaThreadEditTutorial);
		outState.putBoolean("edit_state_select_all", getAdapter().isMultiSelect());
		outState.putBoolean("real_edit_state_select_all", getAdapter().isEditMode());
		outState.putSerializable("extra_selected_state", getController().getAdapter().getSelectionState());
		getController().getMetaThreadsAdapter().saveState(outState);
		getAdapterEventsService().saveState(outState);
		mAnalytics.saveState(outState);
	}

	@Override
	public void onPause() {
		((ToolbarAnimatorFactory) getActivity()).getScrollListenerDelegate().removeRule(getShowRule());
		if (mToolBarAnimator != null) {
			mToolBarAnimator.removeAction(mViewAction);
		}
		if (mScrollListener != null) {
			mScrollListener.cancelPrefetch();
			mRecyclerView.removeOnScrollListener(mScrollListener);
		}
		mToolBarAnimator = null;
		super.onPause();
	}

	/**
	 * Plates are otherwise logged only when the scroll state changes, so the plates still on
	 * screen when the list is left are logged here.
	 */
	protected void updateAnalyticsOnPause() {
		if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
			mAnalytics.logVisibleMailPlates(mRecyclerView, getAdapter());
		}
	}

	protected RecyclerViewOcScrollListener createScrollListener() {
		// Adds the show rule to the delegate on every call. onPause removes it again.
		ToolBarAnimator.InnerScrollListenerDelegate delegate = ((ToolbarAnimatorFactory) getActivity()).getScrollListenerDelegate();
		delegate.addRule(getShowRule());
		return new RecyclerViewOcScrollListener(this, delegate);
	}

	public CommonDataManager getDataManager() {
		return mDataManager;
	}

	public boolean isDataLoaded() {
		return mDataManager.isArchiveEnabled();
	}

	public void setActivityTag(String tag2) {
		((SetTagInterface) getActivity()).setTag(tag2);
	}

	public void invalidateItemDecorations() {
		if (mRecyclerView != null) {
			mRecyclerView.invalidateItemDecorations();
		}
	}

	/**
	 * Without a controller the info is queued. With one, the adapter gets it only when the
	 * activity reports that swiping is possible, and otherwise it gets null.
	 */
	public void setHeaderInfo(HeaderInfo info) {
		if (mController == null) {
			mPendingHeaderInfo = info;
		} else {
			mPendingHeaderInfo = null;
			mController.getAdapter().setHeaderInfo(isHeaderInfoAllowed() ? info : null);
		}
	}

	private boolean isHeaderInfoAllowed() {
		return ((MailsFragmentListener) getActivity()).canSwipe();
	}

	public void notifyAdapterChanged() {
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onItemSelectionChanged(int currentlySelectedItems, int previouslySelectedItems, @NonNull SelectionChangedReason reason, boolean automatic) {
		// A selection that grows while a real select-all is active turns the adapter's edit mode
		// off.
		if (currentlySelectedItems - previouslySelectedItems > 0 && isRealSelectAll()) {
			getAdapter().setEditMode(false);
		}

		if (currentlySelectedItems == 0 && previouslySelectedItems != 0) {
			logEditAction(automatic);
			if (!mMetaThreadEditTutorial) {
				switch (reason) {
					case AVATAR_CLICK:
						logEnableEditMode(EnablingEditModeReason.AVATAR_TAP);
						TutorialManager.getInstance(getContext()).resetUserInteractionCounter();
						break;
					case LONG_ITEM_CLICK:
						logEnableEditMode(EnablingEditModeReason.LONG_ITEM_CLICK);
						TutorialManager.getInstance(getContext()).resetUserInteractionCounter();
						break;
				}
			}
		} else if (currentlySelectedItems != 0 && previouslySelectedItems == 0) {
			setMetaThreadEditTutorial(false);
			onEditModeDisabled((DisablingEditModeReason) null, automatic);
			switch (reason) {
				case AVATAR_CLICK:
				case LONG_ITEM_CLICK:
				case ITEM_CLICK:
					logDisableEditMode(DisablingEditModeReason.LAST_ITEM_CLICK);
					break;
			}
		} else {
			// Reached when the count changes without crossing zero, for example 2 to 5 items, and
			// then only the title is refreshed.
			updateActionBarTitle();
		}
	}

	@Override
	public void onSelectAllChanged(boolean isSelectAll) {
		// The title is refreshed only when the edit-mode controller allows select-all.
		if (getEditModeController().isSelectAllAllowed()) {
			updateActionBarTitle();
		}
	}

	@SuppressWarnings("unused")
	@Analytics
	private void logEditAction(boolean automatic) {
		onEditModeEnabled((EnablingEditModeReason) null, automatic);
		FragmentActivity activity = getActivity();
		Map<String, String> data = new LinkedHashMap<>();
		data.put("Action", String.valueOf("Edit"));
		data.put("metathread", String.valueOf(isMetaThreadFolder()));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("MessageList_Action", data);
		}
	}

	@SuppressWarnings("unused")
	@Analytics
	protected final void logEnableEditMode(@Analytics.Param EnablingEditModeReason reason) {
		FragmentActivity activity = getActivity();
		Map<String, String> data = new LinkedHashMap<>();
		data.put("Folder", String.valueOf(getFolderAnalyticsName()));
		data.put("Reason", String.valueOf(reason));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("EditModeStart_Action", data);
		}
	}

	@SuppressWarnings("unused")
	@Analytics
	protected final void logDisableEditMode(@Analytics.Param DisablingEditModeReason reason) {
		FragmentActivity activity = getActivity();
		Map<String, String> data = new LinkedHashMap<>();
		data.put("Folder", String.valueOf(getFolderAnalyticsName()));
		data.put("Reason", String.valueOf(reason));
		if (!((Object) activity instanceof DummyContext)) {
			AnalyticsLogger.getEventLogger(activity).logEvent("EditModeExit_Action", data);
		}
	}

	protected String getFolderAnalyticsName() {
		// A system folder reports its id as a string and a user folder reports "user". With no
		// folder the result is null, and String.valueOf turns that into "null" in the logged map.
		MailBoxFolder folder = getCurrentFolder();
		String name = null;
		if (folder != null) {
			name = folder.isSystem() ? String.valueOf(folder.getId()) : "user";
		}
		return name;
	}

	protected void updateActionBarTitle() {
		// The title is computed inside UpdateActionBarTitleEvent.access once the accessor
		// component runs it, not here.
		getAccessorComponent().postEvent(new UpdateActionBarTitleEvent(this));
	}

	int countUnread() {
		// Returns 1 if every selected mail is unread, 0 if none is, and -1 if the selection is
		// mixed or holds no mail.
		return getUniformCount(new Predicate<MailItem<?>>() {
			@Override
			public boolean apply(MailItem<?> item) {
				return item.isUnread();
			}
		});
	}

	/**
	 * Returns 1 if the predicate holds for all selected mail items, 0 if it holds for none of them,
	 * -1 if the result is mixed or nothing is selected.
	 */
	private int getUniformCount(Predicate<MailItem<?>> condition) {
		// Trace for selected [unread, unread, read] with the unread predicate: count goes -1 → 1 →
		// 1, then the read item gives 0 against 1, so -1 is returned. Selected items that are not
		// MailItem are ignored.
		int count = -1;
		for (MailListItem<?> item : getAdapter().getSelectedItems()) {
			if (item instanceof MailItem) {
				@SuppressWarnings("unchecked")
				int matched = condition.apply((MailItem<?>) item) ? 1 : 0;
				if (count < 0) {
					count = matched;
				} else if (count == 0 && matched == 1 || count == 1 && matched == 0) {
					return -1;
				}
			}
		}
		return count;
	}

	int countUnflagged() {
		// Uniform over the selection: 1 means every selected mail is unflagged.
		return getUniformCount(new Predicate<MailItem<?>>() {
			@Override
			public boolean apply(MailItem<?> item) {
				return !item.isFlagged();
			}
		});
	}

	int countOrdinary() {
		// Here "ordinary" means a send date of 0 and a folder that is not the outbox.
		return getUniformCount(new Predicate<MailItem<?>>() {
			@Override
			public boolean apply(MailItem<?> item) {
				return item.getSendDate() == 0 && !MailBoxFolder.isOutbox(item.getFolderId());
			}
		});
	}

	List<String> getUnreadIds() {
		// Scans every adapter item, not only the selection, and keeps the string form of the ids
		// of unread MailItem entries.
		List<? extends MailListItem<?>> items = getAdapter().getItems();
		List<String> unreadItems = new ArrayList<>(items.size());
		for (MailListItem<?> item : items) {
			if (item instanceof MailItem && ((MailItem<?>) item).isUnread()) {
				unreadItems.add(item.getId().toString());
			}
		}
		return unreadItems;
	}

	List<String> getAllIds() {
		List<? extends MailListItem<?>> items = getAdapter().getItems();
		List<String> ids = new ArrayList<>(items.size());
		for (MailListItem<?> item : items) {
			if (item instanceof MailItem) {
				ids.add(item.getId().toString());
			}
		}
		return ids;
	}

	public String[] getSelectedIds() {
		// The array is sized by the selected count, so toArray fills it exactly when both adapter
		// calls agree.
		return getAdapter().getSelectedIds().toArray(new String[getAdapter().getSelectedCount()]);
	}

	public List<MetaThread> getSelectedThreads() {
		return getController().getMetaThreadsAdapter().getSelectedMetaThreads();
	}

	public boolean isEditMode() {
		// Any one of three sources turns edit mode on: the tutorial flag, a selection in either
		// adapter (checked only when a controller exists, so no controller is created), or a saved
		// "edit_state" that is still pending.
		return mMetaThreadEditTutorial
				|| (mController != null
				&& (getAdapter().getSelectedCount() > 0
				|| getController().getMetaThreadsAdapter().getSelectedCount() > 0))
				|| (mSavedState != null
				&& mSavedState.getBoolean("edit_state"));
	}

	public boolean isRealSelectAll() {
		// Requires fragment edit mode as well as adapter edit mode.
		return isEditMode() && getAdapter().isEditMode();
	}

	public boolean hasPendingChanges() {
		// False whenever no controller exists, without creating one.
		return mController != null && (
				getAdapter().isSelectionActive()
						|| getController().getMetaThreadsAdapter().isSelectionActive());
	}

	protected MailBoxFolder getCurrentFolder() {
		// May return null, and getFolderAnalyticsName and getFolderName check for that.
		return mDataManager.getFolderById(new AccessCallBackHolder(getErrorDelegate(), null), getFolderId());
	}

	protected List<MailBoxFolder> getCurrentFolders() {
		// The current folder is reported only while the adapter is in edit mode, and otherwise the
		// list is empty.
		return getAdapter().isEditMode() ? Collections.singletonList(getCurrentFolder()) : Collections.<MailBoxFolder>emptyList();
	}

	protected String getFolderName() {
		MailBoxFolder folder = getCurrentFolder();
		return folder != null ? folder.getName(getActivity()) : null;
	}

	protected abstract void onFolderLoaded(MailBoxFolder folder);

	public boolean hasMoreMessages() {
		// Compares the folder's total with the adapter's row count. For example, 50 messages
		// against 30 rows gives true.
		return getCurrentFolder().getMessagesCount() > getAdapter().getItemCount();
	}

	protected void onEditModeEnabled(@Nullable EnablingEditModeReason reason, boolean automatic) {
		// A null reason skips analytics, and "automatic" is not read here. The activity hears
		// about the change before the toolbar updates.
		if (reason != null) {
			logEnableEditMode(reason);
		}
		if (getActivity() instanceof EditModeListener) {
			((EditModeListener) getActivity()).onEditModeChanged(true);
		}
		updateToolbar();
	}

	protected void onEditModeDisabled(@Nullable DisablingEditModeReason reason, boolean automatic) {
		if (reason != null) {
			logDisableEditMode(reason);
		}
		if (getActivity() instanceof EditModeListener) {
			((EditModeListener) getActivity()).onEditModeChanged(false);
		}
		updateToolbar();
	}

	@SuppressLint("RestrictedApi")
	protected void updateNavigationIcon() {
		Activity activity = getActivity();
		if (activity != null) {
			if (activity instanceof NavigationIconSetter) {
				// Shows the close icon from the toolbar configuration, then invalidates the menu
				// through the support action bar.
				int resid = getToolbarManager().getConfiguration().getCloseIcon();

				((NavigationIconSetter) activity).setNavigationIcon(AppCompatResources.getDrawable(activity, resid));
			}
			((AppCompatActivity) activity).getSupportActionBar().invalidateOptionsMenu();
		}
	}

	public void updateToolbar() {
		// In edit mode this resets quick-action state and sets the close icon. Outside it only the
		// menu is invalidated. The folder counter is refreshed in both cases.
		if (isEditMode()) {
			refreshAdapter();
			updateNavigationIcon();
		} else {
			invalidateMenu();
		}
		updateCounterForFolder();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The edit-mode controller owns the menu, and no items are added outside edit mode.
		if (isEditMode()) {
			getEditModeController().createOptionsMenu(menu, inflater);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (isEditMode()) {
			getEditModeController().updateMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Edit mode is re-checked after the controller handles the item. If the action ended it,
		// the select-all item is logged as unselect-all and anything else as an action performed.
		if (isEditMode() && getEditModeController().handleMenuItem(item)) {
			if (!isEditMode()) {
				if (item.getItemId() == R.id.toolbar_action_select_all) {
					logDisableEditMode(DisablingEditModeReason.TOOLBAR_UNSELECT_ALL);
				} else {
					logDisableEditMode(DisablingEditModeReason.ACTION_PERFORMED);
				}
			}
		} else if (item.getItemId() == android.R.id.home) {
			// Home exits edit mode when active, and otherwise asks the listener to reset the list.
			if (isEditMode()) {
				logDisableEditMode(DisablingEditModeReason.SOFT_BACK_BUTTON);
				exitEditMode();
			} else {
				mListener.onListReset();
			}
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	protected void invalidateMenu() {
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	private CounterDrawable createCounterDrawable() {
		return new CounterDrawable(getActivity());
	}

	public Drawable getToolbarDrawable() {
		return getToolbarManager().getConfiguration().getNavigationIcon(this);
	}

	public CounterDrawable getCounterDrawable() {
		// Created once and tagged on the toolbar so other code can find it. If no activity exists
		// at first use, the tag is not set and later calls do not retry it.
		if (mCounterDrawable == null) {
			mCounterDrawable = createCounterDrawable();
			FragmentActivity activity = getActivity();
			Toolbar toolbar = activity == null ? null : (Toolbar) activity.findViewById(R.id.toolbar);
			if (toolbar != null) {
				toolbar.setTag(R.id.toolbar_counter_drawable_tag, mCounterDrawable);
			}
		}
		return mCounterDrawable;
	}

	@Override
	public void onRequestResult(@NonNull RequestCode requestCode, int resultCode, Intent data) {
		// Results that arrive before the view exists are ignored and do not reach super.
		if (mRootView == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			// A successful result first clears both selections, which ends edit mode unless the
			// tutorial flag is set.
			if (isEditMode()) {
				getAdapter().deselectAll();
				getController().getMetaThreadsAdapter().clearSelection();
			}

			EntityAction pendingAction = EntityAction.from(requestCode);
			if (pendingAction != null) {
				BaseMailActivity activity = (BaseMailActivity) getActivity();
				if (activity == null) {
					// A recognised action needs an attached BaseMailActivity. Otherwise the
					// intent's meta-data list is carried in the thrown exception.
					throw new NonAttachableFragmentException(data.getStringArrayListExtra("state_meta_data_key"));
				}
				activity.onDialogResult(requestCode, resultCode, data);
				if (pendingAction == EntityAction.ARCHIVE) {
					AppReporter.getInstance(getContext()).createBuilder().setSnackbarHolder((getActivity()) instanceof SnackbarHolder ? (SnackbarHolder) getActivity() : null).setMessage(R.string.message_archived).show();
				}
				if (pendingAction == EntityAction.MOVE || pendingAction == EntityAction.SPAM) {
					logDisableEditMode(DisablingEditModeReason.ACTION_PERFORMED);
				}
			}
		}
		super.onRequestResult(requestCode, resultCode, data);
	}

	protected int getOrangeFolderCounter(long folderId) {
		// Returns whatever the event stored by the time postEvent returns. If access has not run
		// by then, the value is the field's default of 0.
		GetOrangeFolderCounterEvent event = new GetOrangeFolderCounterEvent(this, folderId);
		getAccessorComponent().postEvent(event);
		return event.getCounter();
	}

	protected void bindRefreshListener() {
		// Pull-to-refresh reaches onPullRefresh only after this method has attached the cached
		// listener.
		mSwipeRefreshLayout.setOnRefreshListener(getPullToRefreshListener());
	}

	protected PullToRefreshListener getPullToRefreshListener() {
		if (mPullToRefreshListener == null) {
			mPullToRefreshListener = new PullToRefreshListener();
		}
		return mPullToRefreshListener;
	}

	protected void onPullRefresh() {
		reloadData();
	}

	protected void reloadData() {
		getController().refresh();
	}

	protected void updateCounterForFolder() {
		// Skipped when detached, because the counter event and the toolbar both need the activity.
		if (getActivity() != null) {
			final int folderCounter = getOrangeFolderCounter(getFolderId());
			showCounter(folderCounter);
		}
	}

	@SuppressWarnings("unused")
	protected void showCounter(int countersValue) {
		if (getActivity() != null) {
			// The counter drawable changes only outside edit mode, while the title is refreshed
			// either way.
			if (!isEditMode()) {
				applyCounter(countersValue);
			}
			updateActionBarTitle();
		}
	}

	@SuppressWarnings("unused")
	protected void applyCounter(long countersValue) {
		// The value is stored in the drawable and also tagged on the toolbar under R.id.counter.
		getCounterDrawable().setCount(countersValue);
		Activity activity = getActivity();
		Toolbar toolbar = activity == null ? null : (Toolbar) activity.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTag(R.id.counter, countersValue);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press, and it is consumed only while in edit mode.
		if (isEditMode()) {
			logDisableEditMode(DisablingEditModeReason.SYSTEM_BACK_BUTTON);
			exitEditMode();
			return true;
		}
		return false;
	}

	private void exitEditMode() {
		// The tutorial flag is cleared first so that isEditMode can turn false before
		// onEditModeDisabled updates the toolbar.
		setMetaThreadEditTutorial(false);
		getAdapter().deselectAll();
		getController().getMetaThreadsAdapter().clearSelection();
		onEditModeDisabled((DisablingEditModeReason) null, true);
	}

	@Override
	public void onMetaThreadSelected(@NonNull MetaThread thread) {

	}

	@Override
	public void onMailMessageSelected(@NonNull MailMessage mailMessage) {
		openMessage(mailMessage);
	}

	@Override
	public void onMailThreadSelected(@NonNull MailThreadRepresentation mailThread) {
		openMessage(mailThread);
	}

	private void openMessage(MailItem<?> mailItem) {
		// Uses mController directly, so a controller must exist. The listener opens the message
		// through a GetMessageEvent built from the item's header info.
		HeaderInfo info = headerInfoFor(mController, mailItem);
		MailViewFragment.GetMessageEvent event = new MailViewFragment.GetMessageEvent(this, info, false);
		mListener.onMessageEvent(event);
	}

	protected abstract ToolbarManager getToolbarManager();

	/**
	 * Reads the folder's message count while the data manager is accessible. If access is denied,
	 * the owner's adapter items are cleared.
	 */
	protected static class GetOrangeFolderCounterEvent extends FragmentAccessEvent<MailsAbstractFragment, EmptyCallHandler> {

		private static final long serialVersionUID = 6482791130592544109L;
		private int mCounter;
		private final long mFolderId;

		protected GetOrangeFolderCounterEvent(MailsAbstractFragment fragment, long folderId) {
			super(fragment);
			mFolderId = folderId;
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			mCounter = getDataManagerOrThrow().getFolderMessageCount(accessCallBackHolder, mFolderId);
			onEventComplete();
		}

		@Override
		public void onAccessDenied() {
			MailsAbstractFragment owner = getOwner();
			if (owner != null) {
				owner.getAdapter().clearItems();
			}
		}

		protected int getCounter() {
			return mCounter;
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull MailsAbstractFragment fragment) {
			return new EmptyCallHandler();
		}
	}

	protected void clearNotifications(MailboxContext context) {
		// Clears notifications for the context's login limited to its folder.
		ClearNotificationParams params = new ClearNotificationParams.Builder(context.getProfile().getLogin())
				.setFolderId(context.getFolderId()).build();
		NotificationHandler.from(getActivity()).clearNotification(params);
	}

	protected void updateSelectionTitle(int totalCount, int selectedCount) {
		// The menu is invalidated after the title so that menu state matches the new selection.
		setActionBarTitle(buildTitle(totalCount, selectedCount));
		getActivity().invalidateOptionsMenu();
	}

	public abstract String buildTitle(int totalCount, int selectedCount);

	protected void setActionBarTitle(String title) {
		// Swaps in an empty custom view. The display options are replaced wholesale with
		// home-as-up plus title, which also stops the custom view from showing.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(title);
		View customViewLayout = new View(getActivity());
		actionBar.setCustomView(customViewLayout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
	}

	protected void performMarkAction(MarkOperation operation, String mailId) {
		// Each action helper marks the observer suppressed after acting, so the following hide is
		// not logged as a hide without an action.
		getEditModeController().markMessages(operation, new String[] {mailId});
		mQuickActionsObserver.suppress();
	}

	protected void moveMail(String mailId) {
		getEditModeController().moveToFolder(mailId);
		mQuickActionsObserver.suppress();
	}

	protected void moveToTrash(String mailId) {
		getEditModeController().moveToTrash(Collections.<MetaThread>emptyList(), mailId);
		mQuickActionsObserver.suppress();
	}

	protected void deleteForever(String mailId) {
		getEditModeController().removeFromTrash(mailId);
		mQuickActionsObserver.suppress();
	}

	protected void markNotSpam(String mailId) {
		getEditModeController().markNotSpam(mailId);
		mQuickActionsObserver.suppress();
	}

	protected void markSpam(String mailId) {
		getEditModeController().markSpam(mailId);
		mQuickActionsObserver.suppress();
	}

	@Keep
	protected boolean isThreadsEnabled() {
		return SettingsActivity.isThreadsEnabled(getContext());
	}

	@Keep
	protected String isMetaThreadFolder() {
		// Returns "yes" or "no" as text for the analytics maps.
		return MailBoxFolder.isMetaFolder(getFolderId()) ? "yes" : "no";
	}

	/**
	 * Tracks one shown quick-action holder at a time. A hide is logged as "HideNoAction" only when
	 * the holder was a mail header and no action suppressed it since it was shown.
	 */
	class QuickActionsObserver {
		private boolean mSuppressed;
		private boolean mHasActions;

		boolean isSuppressed() {
			return mSuppressed;
		}

		void onHolderBound(QuickActionsAdapter.QaHolder holder) {
			mSuppressed = false;
			mHasActions = getController().getAdapter().isMailHeaderHolder(holder);
		}

		void suppress() {
			mSuppressed = true;
		}

		void onActionReleased() {
			if (!mSuppressed && mHasActions) {
				logHideNoAction();
			}
		}

		@SuppressWarnings("unused")
		@Analytics
		private void logHideNoAction() {
			FragmentActivity activity = getActivity();
			Map<String, String> data = new LinkedHashMap<>();
			data.put("action", String.valueOf("HideNoAction"));
			data.put("metathread", String.valueOf(isMetaThreadFolder()));
			if (!((Object) activity instanceof DummyContext)) {
				AnalyticsLogger.getEventLogger(activity).logEvent("MessageList_Quick_Action", data);
			}
		}
	}

	/**
	 * access runs this event as an ActionBuilder action. run then clears notifications for the
	 * current login, with extra parameters added by the subclass. Nothing happens if the owner or
	 * the data manager is gone.
	 */
	protected abstract static class BaseResetPushNotificationsEvent<T extends MailsAbstractFragment> extends FragmentAccessEvent<T, EmptyCallHandler> implements ActionBuilder.AccessAction {

		private static final long serialVersionUID = 7996808861722644763L;

		protected BaseResetPushNotificationsEvent(T owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			Activity activity = getOwnerOrThrow().getActivity();
			CommonDataManager dm = getDataManagerOrThrow();
			new ActionBuilderImpl(activity, dm).doAction(this);
			onEventComplete();
		}

		@Override
		public void run() {
			T owner = getOwner();
			CommonDataManager dataManager = getDataManager();
			if (owner != null && dataManager != null) {
				String login = dataManager.getMailboxContext().getProfile().getLogin();
				ClearNotificationParams.Builder params = new ClearNotificationParams.Builder(login);
				appendClearPushParams(params, dataManager, owner);
				NotificationHandler.from(owner.getActivity()).clearNotification(params.build());
			}
		}

		protected abstract void appendClearPushParams(ClearNotificationParams.Builder params, CommonDataManager dataManager, T owner);

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull T owner) {
			return new EmptyCallHandler();
		}
	}

	private static class UpdateActionBarTitleEvent extends FragmentAccessEvent<MailsAbstractFragment, EmptyCallHandler> {
		private static final long serialVersionUID = -1734998905594454374L;

		protected UpdateActionBarTitleEvent(MailsAbstractFragment owner) {
			super(owner);
		}

		@Override
		public void access(AccessCallBackHolder accessCallBackHolder) throws AccessibilityException {
			CommonDataManager dataManager = getDataManagerOrThrow();
			dataManager.ensureMailboxAccessible();
			MailBoxFolder folder = dataManager.getFolderById(accessCallBackHolder, dataManager.getCurrentFolderId());
			if (folder == null) {
				onEventComplete();
				return;
			}

			MailsAbstractFragment owner = getOwnerOrThrow();
			if (owner.getActivity() != null) {
				if (owner.isEditMode()) {
					int totalCount;
					int selectedCount;
					// In real select-all the selected count is the folder total plus selected meta
					// threads. For example, 40 messages and 2 meta threads give the title 42 of
					// 40.
					if (owner.isRealSelectAll()) {
						totalCount = folder.getMessagesCount();
						selectedCount = folder.getMessagesCount()
								+ owner.getAdapter().filterItemsOfType(MetaThread.class, Arrays.asList(owner.getSelectedIds())).size();
					} else {
						totalCount = folder.getMessagesCount();
						selectedCount = owner.getAdapter().getSelectedCount();
					}
					owner.updateSelectionTitle(totalCount, selectedCount);
				} else {
					// Outside edit mode the subclass gets the loaded folder instead of a selection
					// title.
					owner.onFolderLoaded(folder);
				}
				// The activity tag follows the folder name, which is null when no folder is found.
				owner.setActivityTag(owner.getFolderName());
			}
			LOG.d("remove access event " + this);
			onEventComplete();
		}

		@NonNull
		@Override
		protected EmptyCallHandler getCallHandler(@NonNull MailsAbstractFragment owner) {
			return new EmptyCallHandler();
		}
	}

	private static class NonAttachableFragmentException extends IllegalStateException {
		private static final long serialVersionUID = -1787818555918605528L;
		private final List<String> mMetaData;

		private NonAttachableFragmentException(@NotNull List<String> metaData) {
			mMetaData = metaData;
		}

		@Override
		public String toString() {
			return super.toString() + " MetaData : " + Arrays.toString(mMetaData.toArray());
		}

		@Override
		public String getMessage() {
			return toString();
		}
	}

	protected class PullToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Order: quick actions are reset, the refresh trace starts, the spinner stops at once
			// if animations are off, the data reloads, and then notifications for the current
			// mailbox are cleared.
			refreshAdapter();
			PerformanceMonitor.fromContext(getContext().getApplicationContext()).getPullToRefreshTrace().start();
			if (!Animations.areAnimationsEnabled(getContext())) {
				mSwipeRefreshLayout.setRefreshing(false);
			}
			onPullRefresh();
			clearNotifications(mDataManager.getMailboxContext());
		}
	}

	private class RecyclerViewOcScrollListener extends ToolBarAnimatorImpl.RecyclerViewOnScrollListener {

		private DelayedSnippetsPrefetch prefetchTask;

		public RecyclerViewOcScrollListener(MailsAbstractFragment fragment, ToolBarAnimator.InnerScrollListenerDelegate delegate) {
			super(fragment.getActivity(), delegate);
		}

		@Override
		public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (recyclerView.getAdapter() != null) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					schedulePrefetch(recyclerView);
				} else {
					cancelPrefetch();
					MailsAbstractFragment.this.refreshAdapter();
				}
				mAnalytics.logVisibleMailPlates(recyclerView, MailsAbstractFragment.this.getAdapter());
			}
		}

		private void schedulePrefetch(RecyclerView recyclerView) {
			// Cancelling first keeps at most one prefetch pending, posted 1000 ms after the list
			// settles.
			cancelPrefetch();
			prefetchTask = new DelayedSnippetsPrefetch();
			recyclerView.postDelayed(prefetchTask, 1000);
		}

		void cancelPrefetch() {
			if (MailsAbstractFragment.this.getRecyclerView() != null && prefetchTask != null) {
				MailsAbstractFragment.this.getRecyclerView().removeCallbacks(prefetchTask);
			}
		}
	}

	private class DelayedSnippetsPrefetch implements Runnable {

		@Override
		public void run() {
			// The posted task can run after the fragment is removed, so it acts only while the
			// fragment is still added.
			if (isAdded()) {
				List<String> ids = mMsgIdsGetter.getMailIds(getRecyclerView());
				mDataManager.prefetchSnippets(ids);
			}
		}
	}

	public void refreshAdapter() {
		// The reset is skipped until the recycler view has an adapter.
		if (mRecyclerView.getAdapter() != null) {
			getAdapterEventsService().reset();
		}
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return mSwipeRefreshLayout;
	}

	public long getFolderId() {
		return mDataManager.getCurrentFolderId();
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public LinearLayoutManager getLayoutManager() {
		return mLayoutManager;
	}

	protected AdapterEventsService getAdapterEventsService() {
		// Assumes the endless adapter wraps an AbstractCompositeAdapter whose extra data is the
		// AdapterEventsService, and goes through getController, which may build a controller.
		return (AdapterEventsService) ((AbstractCompositeAdapter) getController().getEndlessAdapter().getWrappedAdapter()).getExtraData();
	}

	public MailsFragmentListener getListener() {
		return mListener;
	}

	@Override
	public void onItemClick(MailHeaderViewHolder<ThreadMailItemViewHolderViews, ? extends MailItem<?>> holder) {
		// A row click opens its item exactly as message and thread selection do.
		openMessage(holder.getItem());
	}

}
