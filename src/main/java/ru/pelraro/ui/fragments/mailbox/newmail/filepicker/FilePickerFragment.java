/*
 * Shows a full-screen bottom dialog for picking attachments: a list of attach actions, a
 * horizontal strip of thumbnails, and a bar with attach and cancel buttons. The fragment builds
 * the views, creates a presenter in onCreateView and forwards lifecycle events, clicks and
 * permission results to it. It also acts as the presenter's view, its permission validator and its
 * source of compose context. The presenter calls back to fill the strip, switch between the
 * gradient page and the selection page, and finish. On finish, a slide-out and scrim fade run
 * before the stored finish listener is called once and the dialog is dismissed.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.my.mail.R;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.AbstractAccessDialogFragment;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "FilePickerFragment", logLevel = Level.D)
public class FilePickerFragment extends AbstractAccessDialogFragment implements FilePickerPresenter.EditStateInfoProvider, FilePickerPresenter.PermissionValidator, FilePickerPresenter.View, FinishableView {

	private static final Log log = Log.getLog(FilePickerFragment.class);

	/**
	 * Packs the four values into the arguments Bundle under the same keys that hasMoneyAttaches,
	 * getLogin, isScheduledMessage and getMailType read back.
	 */
	public static FilePickerFragment newInstance(String login, boolean hasMoneyAttaches, boolean isScheduledMessage, String mailType) {
		FilePickerFragment instance = new FilePickerFragment();
		Bundle arguments = new Bundle();
		arguments.putString("extra_login", login);
		arguments.putBoolean("extra_has_money_attaches", hasMoneyAttaches);
		arguments.putBoolean("extra_scheduled_message", isScheduledMessage);
		arguments.putString("extra_mail_type", mailType);
		instance.setArguments(arguments);
		return instance;
	}

	private RecyclerView thumbnailsList;
	private ThumbnailsAdapter thumbnailsAdapter;
	private View windowView;
	/**
	 * Alpha byte 0xB4 is 180, the same value animateContainerIn fades the scrim up to, so a
	 * restored dialog with no entry animation ends up with the same dimming.
	 */
	private ColorDrawable scrimDrawable = new ColorDrawable(0xB4000000);
	private ViewGroup buttonsContainer;
	private AnimatedViewSwitcher switcher;
	private TextView selectionInfoView;
	private Button attachButton;
	private Button cancelButton;
	private FilePickerPresenter presenter;
	private LinearLayoutManager thumbnailsLayoutManager;
	private View gradientView;
	private View containerView;
	/**
	 * Half of the minimum thumbnail width in pixels. SmoothHorizontalScroller adds it, together
	 * with thumbnailsSpacing, as extra room around a thumbnail it scrolls into view.
	 */
	private int thumbnailHalfWidth;
	private int thumbnailsSpacing;

	/**
	 * Set by finish and consumed by BottomDialog.runFinishCallback, which clears it so the
	 * listener runs at most once.
	 */
	@Nullable
	private OnFinishCompleteListener finishListener;

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new BottomDialog(getActivity(), R.style.PickerDialogWindow);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The presenter is assigned only in onCreateView, so this relies on the view having been
		// created first.
		presenter.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.file_picker, container, false);
		windowView = rootView.findViewById(R.id.file_picker_window_view);
		//lay out behind the status bar
		windowView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		windowView.setFitsSystemWindows(true);

		switcher = (AnimatedViewSwitcher) rootView.findViewById(R.id.attach_dialog);
		buttonsContainer = (ViewGroup) rootView.findViewById(R.id.buttons_container);
		gradientView = rootView.findViewById(R.id.transparent_gradient);
		containerView = rootView.findViewById(R.id.file_picker_container);
		selectionInfoView = (TextView) rootView.findViewById(R.id.selection_info);
		attachButton = (Button) rootView.findViewById(R.id.attach_btn);
		cancelButton = (Button) rootView.findViewById(R.id.cancel_btn);
		thumbnailsList = (RecyclerView) rootView.findViewById(R.id.thumbnails_list);

		// Presenter setup runs before setupActions and setupThumbnails, because both adapters
		// receive the presenter.
		presenter = createPresenter();
		presenter.initialize();
		// Called even when savedInstanceState is null, which is the case on first creation.
		presenter.restoreState(savedInstanceState);
		windowView.setBackgroundDrawable(scrimDrawable);
		// The entry animation runs only on first creation; after recreation the container and
		// scrim stay at their laid-out values.
		scheduleEntryAnimations(containerView, savedInstanceState == null);
		setupActions(rootView);
		setupThumbnails();
		setupButtons();

		return rootView;
	}

	private FilePickerPresenter createPresenter() {
		// The target fragment is cast to AbstractAccessFragment for NavigatorImpl, and the
		// fragment itself is passed in its three remaining roles.
		return Locator.from(getContext())
				.locate(PresenterFactory.class)
				.createFilePickerPresenter(new NavigatorImpl((AbstractAccessFragment) getTargetFragment(), this), this, this, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.resume();
	}

	@Override
	public void onDestroyView() {
		// Runs before super so the presenter stops while the views are still attached.
		presenter.destroy();
		super.onDestroyView();
	}

	private void setupButtons() {
		attachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onConfirmClick();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onCancelClick();
			}
		});
	}

	/**
	 * Waits for the first pre-draw pass so that measured heights are known. The listener removes
	 * itself first, so the animators are built only once.
	 */
	private void scheduleEntryAnimations(final View containerView, final boolean animate) {
		containerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				containerView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Index 1 is the selection page with the buttons; index 0 is the page with the
				// gradient.
				switcher.setShowAnimation(1, createButtonsAnimator());
				switcher.setShowAnimation(0, createGradientAnimator());
				if (animate) {
					animateContainerIn(containerView);
				}
				return true;
			}
		});
	}

	private Animator createButtonsAnimator() {
		AnimatorSet animatorSet = new AnimatorSet();
		// Slides the buttons bar up from one bar height below its place over 100 ms, while a
		// separate 150 ms alpha fade runs in parallel.
		Animator animator = ObjectAnimator.ofFloat(buttonsContainer, View.TRANSLATION_Y,
				buttonsContainer.getMeasuredHeight(), 0.0f);
		animator.setDuration(100);
		animator.setInterpolator(new DecelerateInterpolator());
		Animator visibilityAnimator = ObjectAnimator.ofFloat(buttonsContainer, View.ALPHA, 0f, 1f);
		visibilityAnimator.setDuration(150);
		animatorSet.playTogether(animator, visibilityAnimator);
		return animatorSet;
	}

	private Animator createGradientAnimator() {
		// Moves the gradient down by its own measured height from its current offset. The gradient
		// is visible only while this runs and is hidden again on end or on cancel.
		Animator animator = ObjectAnimator.ofFloat(gradientView, View.TRANSLATION_Y, gradientView.getMeasuredHeight());
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator(1.2f));
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				gradientView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				gradientView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				gradientView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		return animator;
	}

	private void animateContainerIn(final View containerView) {
		// Starts the container one full height below its place with a fully transparent scrim,
		// then brings both in together over 200 ms.
		containerView.setTranslationY(containerView.getMeasuredHeight());
		scrimDrawable.setAlpha(0);
		AnimatorSet animatorSet = new AnimatorSet();
		Animator containerAnimator = ObjectAnimator.ofFloat(containerView, View.TRANSLATION_Y, 0.0f);
		// The alpha property is driven through ColorDrawable.setAlpha by name. A target of 180
		// matches the initial scrim colour.
		ObjectAnimator scrimAnimator = ObjectAnimator.ofInt(scrimDrawable, "alpha", 180);
		animatorSet.setDuration(200);
		animatorSet.playTogether(containerAnimator, scrimAnimator);
		animatorSet.start();
	}

	private void setupThumbnails() {
		SimpleItemAnimator itemAnimator = (SimpleItemAnimator) thumbnailsList.getItemAnimator();
		// Turns off change animations so that item change notifications redraw thumbnails in place
		// without a cross-fade.
		itemAnimator.setSupportsChangeAnimations(false);
		// Both sizes are cached here for SmoothHorizontalScroller, which reads them on every
		// scroll.
		thumbnailsSpacing = getResources().getDimensionPixelSize(R.dimen.filepicker_thumbnails_spacing);
		thumbnailHalfWidth = getResources().getDimensionPixelSize(R.dimen.thumbnail_min_width) / 2;
		thumbnailsAdapter = new ThumbnailsAdapter(getContext(), presenter);
		thumbnailsList.setAdapter(thumbnailsAdapter);
		//recyclerview caches max 5 instances of any item type by default, we need more to fit all visible items.
		thumbnailsList.getRecycledViewPool().setMaxRecycledViews(R.layout.thumbnail_item, 15);
		thumbnailsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		thumbnailsList.setLayoutManager(thumbnailsLayoutManager);

	}

	private void setupActions(View rootView) {
		RecyclerView actionsList = (RecyclerView) rootView.findViewById(R.id.actions_list);
		actionsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		actionsList.setHasFixedSize(true);
		actionsList.setAdapter(new ActionEnumAdapter(getContext(), presenter, this));
		actionsList.setLayoutManager(createActionsLayoutManager());
	}

	private RecyclerView.LayoutManager createActionsLayoutManager() {
		Configuration configuration = getResources().getConfiguration();
		// A single-column list is used only in portrait on screens whose smallest width is under
		// 600 dp. Landscape, or a 720 dp screen in portrait, gets a two-column grid.
		if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE && configuration.smallestScreenWidthDp < 600) {
			return new LinearLayoutManager(getContext());
		} else {
			return new GridLayoutManager(getContext(), 2);
		}
	}

	@Override
	public void setThumbnailsEnabled(boolean enabled) {
		// When enabled is false, overscroll is set to ALWAYS and the top margin is added. When
		// enabled is true, overscroll is NEVER, the margin is 0 and the adapter is told to show
		// its permission state.
		setThumbnailsOverScroll(!enabled);
		setThumbnailsTopMargin(enabled);
		thumbnailsAdapter.setShowPermission(enabled);
	}

	private void setThumbnailsOverScroll(boolean disabled) {
		thumbnailsList.setOverScrollMode(disabled ? RecyclerView.OVER_SCROLL_ALWAYS : RecyclerView.OVER_SCROLL_NEVER);
	}

	private void setThumbnailsTopMargin(boolean showPermission) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) thumbnailsList.getLayoutParams();
		// The margin is written into the existing params object and not reassigned with
		// setLayoutParams.
		layoutParams.topMargin = showPermission ? 0 : getContext().getResources().getDimensionPixelSize(R.dimen.filepicker_thumbnails_top_margin);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only results for the storage request code reach the presenter; any other code is
		// ignored.
		if (requestCode == RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id()) {
			presenter.onPermissionsResult(permissions, grantResults);
		}
	}

	@Override
	public void requestStoragePermission(Permission permission) {
		// Converts the single permission to its platform permission names and asks for them under
		// the code that onRequestPermissionsResult filters on.
		String[] readPermissions = Permission.permissionsToNames(getContext(), Collections.singletonList(permission));
		requestPermissions(readPermissions, RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id());
	}

	@Override
	public boolean isPermissionBlocked(Permission permission) {
		return permission.cannotBeRequested(getActivity());
	}

	@Override
	public void showPermissionRationale(Permission permission) {
		String appLabel = getString(R.string.app_label_mail);
		// The permission's description string is formatted with the app label as its argument and
		// shown as a long toast.
		String message = String.format(getString(permission.getDescription()), appLabel);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showThumbnails(List<ThumbnailViewModel> models) {
		// A non-empty list sets overscroll to ALWAYS and an empty list sets it to NEVER.
		setThumbnailsOverScroll(!models.isEmpty());
		thumbnailsAdapter.setModels(models);
	}

	@Override
	public void showSelectionInfo(SelectionInfoViewModel model) {
		// Switches to the selection page only from the gradient page, so repeated calls while a
		// selection is shown just update the text.
		if (switcher.getCurrentIndex() == 0) {
			switcher.showNext();
		}
		// Builds the text as the pluralised item count, a space, then the formatted total size
		// with each comma replaced by a period, so "1,5" becomes "1.5".
		String selection = getResources().getQuantityString(R.plurals.selected_file_plural, model.getTotalItems(), model.getTotalItems()) + " " + FileUtils.formatFileSize(getContext(), model.getTotalSize()).replace(',', '.');
		selectionInfoView.setText(boldSelectionSuffix(selection));
	}

	private CharSequence boldSelectionSuffix(String selection) {
		Spannable spannable = new SpannableStringBuilder(selection);
		// Bolds from just after the first comma to the end. With no comma, indexOf returns -1, the
		// start becomes 0 and the whole text is bold.
		spannable.setSpan(new StyleSpan(Typeface.BOLD), selection.indexOf(",") + 1, selection.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	@Override
	public void showPrimaryPage() {
		// Leaves the switcher on page 0 if it is already there.
		if (switcher.getCurrentIndex() == 1) {
			switcher.showNext();
		}
	}

	@Override
	public void finish(@Nullable Intent result, @Nullable OnFinishCompleteListener finishListener) {
		// RESULT_OK is sent only when there is a result. A null result still dismisses the dialog
		// and still runs the listener.
		if (result != null) {
			sendResult(Activity.RESULT_OK, result);
		}
		this.finishListener = finishListener;
		// The state-loss variant lets finish be called after the host state is saved.
		// BottomDialog.dismiss then runs the exit animation and the stored listener.
		dismissAllowingStateLoss();
	}

	@Override
	public void selectThumbnail(int position) {
		// Notifies the adapter first so the check mark updates even when no scroll follows.
		thumbnailsAdapter.notifyCheckedChanged(position);
		// Scrolls only when the target is not completely visible.
		if (isOutsideVisibleRange(position)) {
			SmoothHorizontalScroller scroller = new SmoothHorizontalScroller(getContext(), position);
			thumbnailsLayoutManager.startSmoothScroll(scroller);
		}
	}

	@Override
	public void notifyThumbnailRemoved(int position) {
		thumbnailsAdapter.notifyItemRemovedAt(position);
	}

	/**
	 * If no item is completely visible, both positions are -1 (NO_POSITION), and any position of 0
	 * or more counts as outside, so a scroll is started.
	 */
	private boolean isOutsideVisibleRange(int position) {
		int firstPosition = thumbnailsLayoutManager.findFirstCompletelyVisibleItemPosition();
		int lastPosition = thumbnailsLayoutManager.findLastCompletelyVisibleItemPosition();
		return position < firstPosition || position > lastPosition;
	}

	@Override
	public boolean hasMoneyAttaches() {
		return getArguments().getBoolean("extra_has_money_attaches");
	}

	@Override
	public String getLogin() {
		return getArguments().getString("extra_login");
	}

	@Override
	public String getMailType() {
		return getArguments().getString("extra_mail_type");
	}

	@Override
	public boolean isScheduledMessage() {
		return getArguments().getBoolean("extra_scheduled_message");
	}

	@Keep
	FilePickerPresenter.EditStateInfoProvider getStateInfoProvider() {
		return this;
	}

	/**
	 * Scrolls the thumbnail strip to a target position more slowly than the default and leaves
	 * extra room around the target.
	 */
	private class SmoothHorizontalScroller extends LinearSmoothScroller {

		SmoothHorizontalScroller(Context context, int targetPosition) {
			super(context);
			setTargetPosition(targetPosition);
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// The base value is milliseconds per pixel, so multiplying by 3 makes the scroll take
			// three times as long.
			return super.calculateSpeedPerPixel(displayMetrics) * 3f;
		}

		@Override
		public int calculateDxToMakeVisible(View view, int snapPreference) {
			final RecyclerView.LayoutManager layoutManager = getLayoutManager();
			if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
				return 0;
			}

			// The left edge is padded only when the view is cut off on the left. For example, with
			// spacing 8 and half width 40, a left of -30 gives a start of -78. Any left of 0 or
			// more gives a start of 0.
			int start = view.getLeft() >= 0 ? 0 : view.getLeft() - thumbnailsSpacing - thumbnailHalfWidth;
			int end = view.getRight() + thumbnailsSpacing + thumbnailHalfWidth;//scroll overlay borders
			// calculateDtToFit returns the shift needed to fit start and end inside the padded
			// width, according to snapPreference.
			final int dx = calculateDtToFit(start, end, layoutManager.getPaddingLeft(), layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
			return dx;
		}

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			// Returns null when no children are attached, since the direction cannot be derived.
			int childCount = getChildCount();
			if (childCount == 0) {
				return null;
			}
			final int firstChildPos = thumbnailsLayoutManager.getPosition(thumbnailsLayoutManager.getChildAt(0));
			// Scrolls left (-1) when the target is before the first attached child, and right (+1)
			// otherwise.
			final int direction = targetPosition < firstChildPos ? -1 : 1;
			return new PointF(direction, 0);
		}
	}

	/**
	 * A full-window dialog that dims only through the scrim. It turns touches above the container
	 * into a confirm, and plays an exit animation before it dismisses.
	 */
	private class BottomDialog extends Dialog {

		public BottomDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setCanceledOnTouchOutside(true);
			Window window = getWindow();
			if (window != null) {
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.height = WindowManager.LayoutParams.MATCH_PARENT;
				params.dimAmount = 0.0f;
				// Clears FLAG_DIM_BEHIND; together with dimAmount 0 this
				// leaves the scrim drawable as the only dimming.
				params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(params);
				// Takes over drawing of the system bar backgrounds and keeps the soft keyboard
				// hidden whenever the window gets focus.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only a press whose y lies above the container's top is consumed, and it calls
			// onConfirmClick. Touches elsewhere return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < containerView.getY()) {
				presenter.onConfirmClick();
				return true;
			}
			return false;
		}

		@Override
		public void setContentView(View view) {
			// Forces the root to fill the window with MATCH_PARENT, since the one-argument
			// overload ignores the root's own layout params.
			setContentView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void dismiss() {
			// During a configuration change, or with no activity, the dialog skips the animation
			// and dismisses at once.
			if (getActivity() != null && !getActivity().isChangingConfigurations()) {
				AnimatorSet animatorSet = new AnimatorSet();
				// Slides the container down by its height and fades the scrim to 0 over 150 ms,
				// then runs the callback and dismisses in onAnimationEnd.
				Animator containerAnimator = ObjectAnimator.ofFloat(containerView, View.TRANSLATION_Y, containerView.getMeasuredHeight());
				ObjectAnimator transparentAnimator = ObjectAnimator.ofInt(scrimDrawable, "alpha", 0);
				animatorSet.playTogether(containerAnimator, transparentAnimator);
				animatorSet.setDuration(150);
				animatorSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						runFinishCallback();
						dismissSafely();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				animatorSet.start();
			} else {
				runFinishCallback();
				dismissSafely();
			}
		}

		private void dismissSafely() {
			try {
				// Any exception from the platform dismiss is caught and logged at debug level.
				super.dismiss();
			} catch (Exception e) {
				log.d("safeDismiss", e);
			}
		}

		private void runFinishCallback() {
			// Clearing the field after the call means a second dismiss does not notify the
			// listener again.
			if (finishListener != null) {
				finishListener.onFinishComplete();
				finishListener = null;
			}
		}
	}

}
