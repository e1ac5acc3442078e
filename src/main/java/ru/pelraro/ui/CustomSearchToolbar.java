/*
 * Toolbar that switches between a normal state (navigation icon, title or folder filter spinner,
 * and overflow) and an inline search state. animateExpand finds the cancel and search actions and
 * moves them into this toolbar. It then slides the search action from the offset x toward the
 * navigation icon and fades the other views, and attaches the full-width input when that slide
 * ends. collapse slides the search action back, and its end removes the input and fades the views
 * back in. The expanded flag and searchStartX are shared by the listeners and onLayout, and
 * collapse relies on views that animateExpand finds and creates.
 */
package ru.pelraro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.my.mail.R;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.fragments.adapter.MailListFiltersAdapter;

public class CustomSearchToolbar extends CustomToolbar {
	@Nullable
	private AppCompatTextView searchAction;
	/**
	 * X position in pixels passed to animateExpand; onLayout starts the search action here, and
	 * the folder spinner may end here.
	 */
	private int searchStartX;
	private int expandDuration = 220;
	private int fadeDuration = 140;
	private int collapseDuration = 200;
	private Animator.AnimatorListener collapseAnimationListener;
	private Animator.AnimatorListener externalEndListener;
	private AutoCompleteTextView searchInput;
	private ImageView composeIcon;
	@Nullable
	private AppCompatTextView cancelAction;
	private View.OnClickListener cancelClickListener;
	private Drawable backIcon;
	private int cancelFadeDuration = 150;
	private View folderSpinnerView;
	/**
	 * True from the end of an expand slide until the end of a collapse slide; it keeps searchInput
	 * from being attached twice.
	 */
	private boolean expanded = false;

	public CustomSearchToolbar(Context context) {
		this(context, null);
	}

	public CustomSearchToolbar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.toolbarStyle);
	}

	public CustomSearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSearchInput();
	}

	private void initSearchInput() {
		final int layout = configuration.getSearchLayout();
		// Inflated without a parent, so the input stays detached until the expand animation ends
		// and adds it.
		searchInput = (AutoCompleteTextView) LayoutInflater.from(getContext()).inflate(layout, null);
		searchInput.setClickable(true);
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		// Suggestions appear after the first typed character.
		searchInput.setThreshold(1);
		searchInput.setCustomSelectionActionModeCallback(new DisableActionMenuCallback());
	}

	public void addComposeIcon() {
		// Removing the earlier icon keeps repeated expands from stacking compose icons; copying
		// the search action's padding needs searchAction to have been found first.
		if (composeIcon != null) {
			removeView(composeIcon);
		}
		composeIcon = new ImageView(getContext());
		composeIcon.setImageResource(R.drawable.ic_action_compose);
		composeIcon.setPadding(
				searchAction.getPaddingLeft(),
				searchAction.getPaddingTop(),
				searchAction.getPaddingRight(),
				searchAction.getPaddingBottom()
		);
		Toolbar.LayoutParams layoutParams = generateDefaultLayoutParams();
		addView(composeIcon, layoutParams);
	}

	public void setBackIcon(Drawable backIcon) {
		this.backIcon = backIcon;
	}

	public void setCollapseAnimationListener(Animator.AnimatorListener animationListener) {
		this.collapseAnimationListener = animationListener;
	}

	public AutoCompleteTextView getSearchInput() {
		return searchInput;
	}

	public void animateExpand(boolean animate, int offset) {
		// Without animation, or with a negative offset, both durations become 0 so the animations
		// end at once.
		if (!animate || offset < 0) {
			fadeDuration = expandDuration = 0;
		}
		// The keyboard is only raised here for an empty query.
		if (searchInput.getText().length() == 0) {
			showKeyboard();
		}
		// Must run first, because the steps below use cancelAction and searchAction, and it
		// attaches the current click listeners, so setCancelClickListener has to be called before
		// this.
		findActionViews();
		setStartOffset(offset);
		Rect globalVisibleRect = new Rect();
		getNavigationView().getGlobalVisibleRect(globalVisibleRect);
		setNavigationIcon(backIcon);
		Rect searchRect = new Rect();
		searchAction.getGlobalVisibleRect(searchRect);
		// Moves the search action from its laid-out left edge at offset to the navigation view's
		// left edge plus padding; for example, offset 600, navigation left 0 and padding 12 give
		// -588.
		float translationX = -(offset - globalVisibleRect.left - searchAction.getPaddingLeft());
		((ViewGroup) cancelAction.getParent()).removeView(cancelAction);
		((ViewGroup) searchAction.getParent()).removeView(searchAction);
		getOverflowView().setVisibility(GONE);
		// Both actions were detached from their former parents just above and are now children of
		// this toolbar with END gravity, so this class's onLayout places them; addView throws
		// while a view still has a parent.
		addView(cancelAction, createEndLayoutParams());
		addView(searchAction, createEndLayoutParams());
		addComposeIcon();
		searchAction.animate()
				.setListener(expandListener)
				.translationX(translationX)
				.setDuration(expandDuration)
				.start();
	}

	public void toggleKeyboard() {
		// Posted so that focus and the keyboard request run later on the UI thread, after the
		// current call returns.
		searchInput.post(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Unlike showKeyboard, this flips the soft keyboard: it opens when hidden and
				// closes when it was shown implicitly.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}

	public void showKeyboard() {
		searchInput.post(new Runnable() {
			@Override
			public void run() {
				searchInput.requestFocus();
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * Drives the expand slide: its start fades out the navigation, title, spinner and compose icon
	 * and fades in the cancel action, and its end swaps in the search input.
	 */
	private final Animator.AnimatorListener expandListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			getNavigationView().animate().alpha(0).setListener(null).setDuration(fadeDuration).start();
			getTitleView().animate().alpha(0).setDuration(fadeDuration).start();
			if (folderSpinnerView != null) {
				folderSpinnerView.animate().alpha(0).setDuration(fadeDuration).start();
			}
			composeIcon.animate().alpha(0).setDuration(fadeDuration).start();
			// Reset to 0 first so the fade-in always starts from fully transparent.
			cancelAction.setAlpha(0);
			cancelAction.animate().alpha(1).setDuration(fadeDuration).start();
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The end work runs once per expansion; the collapse end clears expanded and removes
			// searchInput again. This matters since addView throws if searchInput already has a parent.
			if (!expanded) {
				expanded = true;
			} else {
				return;
			}
			// The navigation icon changes from backIcon to the configured up icon and turns
			// opaque. The search action hides so the input can fill the space between the
			// navigation view and the cancel action.
			int hamburgerIconResId = configuration.getUpIcon();
			setNavigationIcon(hamburgerIconResId);
			getNavigationView().setAlpha(1);
			searchAction.setVisibility(GONE);
			Toolbar.LayoutParams lp = generateDefaultLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			searchInput.setLayoutParams(lp);
			searchInput.setVisibility(VISIBLE);
			addView(searchInput);
			// The external listener hears only the first end of each expansion, after the input is
			// attached.
			if (externalEndListener != null) {
				externalEndListener.onAnimationEnd(animation);
			}
		}
	};

	@NonNull
	public Toolbar.LayoutParams createEndLayoutParams() {
		Toolbar.LayoutParams lp = generateDefaultLayoutParams();
		lp.gravity = Gravity.END;
		return lp;
	}

	public void setCancelClickListener(OnClickListener cancelClickListener) {
		this.cancelClickListener = cancelClickListener;
	}

	public void collapse(boolean animate, int offset) {
		// Same zero-duration rule as animateExpand, applied to the slide and to the cancel fade.
		if (!animate || offset < 0) {
			collapseDuration = cancelFadeDuration = 0;
		}
		// With animate false, the compose icon and cancel action keep their current alpha.
		if (animate) {
			composeIcon.animate().alpha(1).setDuration(cancelFadeDuration).start();
			cancelAction.setAlpha(1);
			cancelAction.animate().alpha(0).setDuration(cancelFadeDuration).start();
		}
		// The input hides at once; only the search action animates, back to translation 0, which
		// is searchStartX, where onLayout places it.
		getNavigationView().setVisibility(GONE);
		searchInput.setVisibility(GONE);
		searchAction.setVisibility(VISIBLE);
		Rect searchRect = new Rect();
		searchAction.getGlobalVisibleRect(searchRect);
		searchAction.animate()
				.setListener(collapseListener)
				.translationX(0)
				.setDuration(collapseDuration)
				.start();
	}

	private Animator.AnimatorListener collapseListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			setNavigationIcon(backIcon);
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			// Removing the input and clearing expanded let the next expand attach it again.
			removeView(searchInput);
			expanded = false;
			getNavigationView().setVisibility(GONE);
			// The navigation view stays GONE here, and collapseAnimationListener hears the end of
			// this alpha animation, which comes after the slide back.
			getNavigationView().animate().alpha(1).setListener(collapseAnimationListener).setDuration(collapseDuration).start();
			if (folderSpinnerView != null) {
				folderSpinnerView.animate().alpha(1).setDuration(collapseDuration).start();
			}
			getTitleView().animate().alpha(1).setDuration(fadeDuration).start();
		}
	};

	/**
	 * Looked up on every expand, which also reattaches the current cancel and search click
	 * listeners.
	 */
	private void findActionViews() {
		cancelAction = (AppCompatTextView)findViewById(R.id.toolbar_action_cancel);
		cancelAction.setOnClickListener(cancelClickListener);
		searchAction = (ActionMenuItemView)findViewById(R.id.toolbar_action_search);
		searchAction.setOnClickListener(searchClickListener);
	}

	private void setStartOffset(int offset) {
		searchStartX = offset;
	}

	private final View.OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleKeyboard();
		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Order matters: the compose icon is placed from the search action's bounds, so the search
		// action goes first; all of these run after super, so the cancel action and navigation
		// view already have their positions.
		layoutSearchAction();
		layoutFolderSpinner();
		layoutTitle();
		layoutSearchInput();
		layoutComposeIcon();
	}

	private void layoutSearchAction() {
		if (searchAction != null) {
			int left = searchStartX;
			// Takes the cancel action's width and vertical bounds so the two actions line up;
			// cancelAction is found together with searchAction.
			int right = left + cancelAction.getWidth();
			int bottom = cancelAction.getBottom();
			int top = cancelAction.getTop();
			searchAction.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			searchAction.layout(left, top, right, bottom);
		}
	}

	private void layoutSearchInput() {
		if (searchInput != null && cancelAction != null) {
			// Fills the gap from the navigation view's right edge to the cancel action's left edge
			// and keeps its own height.
			int left = getNavigationView().getRight();
			int right = cancelAction.getLeft();
			int bottom = searchInput.getBottom();
			int top = searchInput.getTop();
			searchInput.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			searchInput.layout(left, top, right, bottom);
		}
	}

	private void layoutFolderSpinner() {
		if (folderSpinnerView != null) {
			int offset = configuration.getTitleLeftMargin();
			int left = getNavigationView().getRight() + offset;
			// Ends at the overflow view while that view is visible, otherwise at searchStartX,
			// where the search action starts.
			int right = isSpinnerVisible() ? getOverflowView().getLeft() : searchStartX;
			int bottom = folderSpinnerView.getBottom();
			int top = folderSpinnerView.getTop();
			folderSpinnerView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			folderSpinnerView.layout(left, top, right, bottom);
		}
	}

	private boolean isSpinnerVisible() {
		return getOverflowView() != null && getOverflowView().getVisibility() == VISIBLE;
	}

	private void layoutTitle() {
		final TextView title = getTitleView();
		if (title != null) {
			int offset = configuration.getTitleLeftMargin();
			int left = getNavigationView().getRight() + offset;
			int right = getOverflowView().getLeft();
			int bottom = title.getBottom();
			int top = title.getTop();
			// A middle ellipsis keeps both ends of a long title visible in the space from the
			// navigation view to the overflow.
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			title.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			title.layout(left, top, right, bottom);
		}
	}

	private void layoutComposeIcon() {
		if (composeIcon != null && searchAction != null) {
			// Placed directly right of the search action, with the same width and height.
			int left = searchAction.getRight();
			int top = searchAction.getTop();
			int right = left + searchAction.getMeasuredWidth();
			int bottom = searchAction.getBottom();
			composeIcon.layout(left, top, right, bottom);
		}
	}

	public void setSearchMode(boolean searchMode) {
		// true brings back overflow, title and navigation and hides the input and actions; false
		// shows the input and cancel action and hides title and overflow. Navigation only changes
		// once searchAction has been found.
		if (searchMode) {
			getOverflowView().setVisibility(VISIBLE);
			setTitleAlpha(1);
			getTitleView().setVisibility(VISIBLE);
			searchInput.setVisibility(GONE);
			if (searchAction != null) {
				searchAction.setVisibility(GONE);
				getNavigationView().setVisibility(VISIBLE);
				getNavigationView().setAlpha(1);
			}
			if (cancelAction != null) {
				cancelAction.setVisibility(GONE);
			}
		} else {
			getOverflowView().setVisibility(GONE);
			getTitleView().setVisibility(GONE);
			searchInput.setVisibility(VISIBLE);
			// Puts the cursor after any query already typed.
			searchInput.setSelection(searchInput.getText().length());
			if (searchAction != null) {
				searchAction.setVisibility(VISIBLE);
				getNavigationView().setVisibility(GONE);
			}
			if (cancelAction != null) {
				cancelAction.setVisibility(VISIBLE);
			}
		}
	}

	public void setFolder(MailBoxFolder folder, int position) {
		if (folder != null) {
			// Virtual, spam and trash folders get a plain title, other folders get the filter
			// spinner, and a null folder is ignored.
			if (MailBoxFolder.isVirtual(folder) || MailBoxFolder.isSpam(folder) || MailBoxFolder.isTrash(folder)) {
				setTitle(folder.getName(getContext()));
			} else {
				showFolderSpinner(folder, position);
			}
		}
	}

	public void showFolderSpinner(MailBoxFolder folder, int position) {
		// The earlier spinner is removed so two are never attached at once.
		if (folderSpinnerView != null) {
			removeView(folderSpinnerView);
		}
		folderSpinnerView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_spinner_custom_view, null);
		Spinner spinner = (Spinner) folderSpinnerView.findViewById(R.id.spinner);
		MailListFiltersAdapter mailListFiltersAdapter = new MailListFiltersAdapter(getContext(), folder);
		mailListFiltersAdapter.setSelectedIndex(position);
		spinner.setAdapter(mailListFiltersAdapter);
		// The selection is read back from the adapter rather than taken straight from position.
		spinner.setSelection(mailListFiltersAdapter.getSelectedIndex());
		// Both the spinner and its container are disabled, so it only shows the current filter.
		spinner.setEnabled(false);
		Toolbar.LayoutParams params = generateDefaultLayoutParams();
		addView(folderSpinnerView, params);
		folderSpinnerView.setEnabled(false);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExternalEndListener(Animator.AnimatorListener externalEndListener) {
		this.externalEndListener = externalEndListener;
	}

	public int getFadeDuration() {
		return fadeDuration;
	}

	public int getCancelFadeDuration() {
		return cancelFadeDuration;
	}

	private static class DisableActionMenuCallback implements android.view.ActionMode.Callback {
		/**
		 * True only on API 23 and later; below that, returning false from onCreateActionMode
		 * cancels the text selection action mode.
		 */
		private boolean actionModeEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

		@Override
		public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
			return actionModeEnabled;
		}

		@Override
		public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
			return actionModeEnabled;
		}

		@Override
		public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(android.view.ActionMode mode) {

		}
	}
}
