/*
 * Shows one downloaded mail attachment as a page of a gallery and runs the page's open and close
 * animations. onCreate reads the attachment holder and mail ids from the arguments. onCreateView
 * binds the views and either shows the error state or waits for layout to grow the page out of the
 * mail's thumbnail rectangle. AttachLoader and the event classes download the file through the
 * DataManager on the accessor component and hand the result back to the fragment, which keeps it
 * in downloadedFile for later open and share actions. The back press shrinks the page into the
 * thumbnail again and finishes the activity. State shared across these steps lives in the
 * fragment's fields and flags.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.EmptyCallHandler;
import ru.pelraro.logic.content.FragmentAccessEvent;
import ru.pelraro.ui.MailFileBrowserActivity;
import ru.pelraro.ui.OnBackPressedCallback;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.SaveOneAttachToCloudProgress;
import ru.pelraro.ui.dialogs.SaveToCloudBaseProgress;
import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.mailbox.AbstractAccessFragment;
import ru.pelraro.ui.fragments.mailbox.SaveAllAttachesEvent;
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.reporter.ErrorReporter;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.immerse.ImmerseEffect;

/**
 * A page of the attachments gallery. It downloads its attachment and shows it; the page of the
 * picture the gallery was opened at grows out of the attachment's thumbnail in the mail (the
 * preview rectangle the mail view passed) and, on back, shrinks into it again. The subclass draws
 * the attachment and the layers of these animations.
 * <p>
 * Rectangles: the "actual" one is where the thumbnail stood on the mail screen, in this page's
 * coordinates; the "preview" one is where the page shows the attachment.
 */
@LogConfig(logLevel = Level.D, logTag = "AttachFragment")
public abstract class AttachFragment extends AbstractAccessFragment
        implements OnBackPressedCallback, ImmerseEffectProducer, AttachAnimable {

    private static final Log LOG = Log.getLog(AttachFragment.class);

    /**
     * Argument keys read in onCreate. The creator of the page puts the serialized holder, the mail
     * id and the account under these keys.
     */
    private static final String ARG_ATTACH_HOLDER = "attach_holder";
    private static final String ARG_MAIL_ID = "mail_id";
    private static final String ARG_MAIL_ACCOUNT = "mail_account";
    /**
     * Saved-state keys. They let a restored page skip the open animation and keep its error state.
     */
    private static final String STATE_OPEN_ANIMATION_DONE = "open_animation_done";
    private static final String STATE_LOAD_FAILED = "load_failed";

    /**
     * Both animations last 300 ms. Subclasses can change this by overriding
     * getOpenAnimationDuration and getCloseAnimationDuration.
     */
    private static final long OPEN_ANIMATION_DURATION = 300;
    private static final long CLOSE_ANIMATION_DURATION = 300;
    /**
     * How long the open animation may wait for the thumbnail before the page is shown without it.
     */
    private static final long OPEN_ANIMATION_WAIT = 500;

    /**
     * Source of the attachment and of the thumbnail's preview rectangle. It stays null when the
     * arguments are missing, and the page then shows its error state.
     */
    private AbstractAttachHolder holder;
    @Nullable
    private AttachInformation attach;
    private String mailId;
    private String mailAccount;

    private View rootView;
    private View imageContainer;
    private View thumbnailLayout;
    private RelativeLayout clipLayout;
    private View infoView;
    private View footerView;
    private View decodeErrorView;
    private View retryButton;
    private View loadErrorView;

    /**
     * A single loader per page. The retry button calls its load again after a failure.
     */
    private final AttachLoader attachLoader = new AttachLoader();
    /**
     * Set by onAttachLoaded or by an open or share download. It counts only while the file still
     * exists on disk, so a deleted file is downloaded again.
     */
    @Nullable
    private File downloadedFile;
    private boolean loadFailed;

    /**
     * Told when either animation starts and ends, including an end caused by cancelAnimation.
     */
    @Nullable
    private AttachAnimationListener animationListener;
    /**
     * Non-null only while an open or close set runs. The end listeners clear it, and the open
     * fallback timer checks it.
     */
    @Nullable
    private AnimatorSet runningAnimation;
    /**
     * Kept after the open set ends so that getOpenAnimationFraction can tell the close animation
     * how opaque the background got.
     */
    @Nullable
    private ValueAnimator openAnimator;
    /**
     * The subclass's drawable, added to the root's overlay for the length of an animation and
     * removed afterwards.
     */
    @Nullable
    private Drawable animationLayers;
    private boolean openAnimationDone;
    /**
     * Set once a close animation starts. It stops a second close, and it is saved as "open done"
     * so a restored page does not play the open animation again.
     */
    private boolean closing;

    /**
     * Makes the page of the attachment the arguments hold. Every attachment is shown as a picture;
     * a file that is no picture ends on its error state, from which it can be opened or shared.
     */
    public static AttachFragment create(Context context, Bundle args) {
        return new ImageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The holder travels as a Serializable, so any AbstractAttachHolder subclass put under
            // this key is accepted.
            holder = (AbstractAttachHolder) args.getSerializable(ARG_ATTACH_HOLDER);
            mailId = args.getString(ARG_MAIL_ID);
            mailAccount = args.getString(ARG_MAIL_ACCOUNT);
        }
        // attach is derived only after the arguments are read. A missing holder leaves it null,
        // and prepareViews then goes straight to showErrorState.
        attach = holder != null ? holder.getAttach() : null;
        if (savedInstanceState != null) {
            // Defaults to true, so a restored state without the key is treated as already opened.
            // shouldAnimateOpening also refuses any restored state.
            openAnimationDone = savedInstanceState.getBoolean(STATE_OPEN_ANIMATION_DONE, true);
            loadFailed = savedInstanceState.getBoolean(STATE_LOAD_FAILED, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before prepareViews, because prepareViews and the animations read the
        // bound fields and rootView.
        View view = inflater.inflate(getLayoutResId(), container, false);
        bindViews(view);
        prepareViews(savedInstanceState, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A page saved while closing counts as opened, so it does not replay the open animation
        // after recreation.
        outState.putBoolean(STATE_OPEN_ANIMATION_DONE, openAnimationDone || closing);
        outState.putBoolean(STATE_LOAD_FAILED, loadFailed);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels without listeners, so the close listener cannot finish the activity and the open
        // listener cannot touch views that are gone. It also takes the layers off the overlay.
        cancelAnimation();
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    protected void bindViews(View parent) {
        rootView = parent;
        imageContainer = parent.findViewById(R.id.image_container);
        thumbnailLayout = parent.findViewById(R.id.thumbnail_layout);
        clipLayout = parent.findViewById(R.id.clip_layout);
        infoView = parent.findViewById(R.id.info_view);
        footerView = parent.findViewById(R.id.footer_view);
        decodeErrorView = parent.findViewById(R.id.decode_error);
        retryButton = parent.findViewById(R.id.retry_button);
        loadErrorView = parent.findViewById(R.id.load_error);
        // The retry button is optional in the layout. Without it, a failed load cannot be retried
        // from this page.
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared before load, so showContentLayout and
                    // isContentUnavailable no longer see a failure while the new download runs.
                    loadFailed = false;
                    setViewsVisible(false, loadErrorView);
                    showLoadingView();
                    getAttachLoader().load();
                }
            });
        }
    }

    protected void prepareViews(Bundle savedInstanceState, View parent) {
        // The opaque background is the resting state. The open animation swaps it for a
        // ColorDrawable that fades in from alpha 0, and onOpenAnimationFinished sets the plain
        // colour back.
        parent.setBackgroundColor(getBackgroundColor());
        View attachContainer = parent.findViewById(R.id.attach_container);
        // Fills the attachment info area with the attachment's data, using the image loader of the
        // mail's account.
        if (attachContainer != null && attach != null) {
            ImageLoaderRepository repository = Locator.from(getContext()).locate(ImageLoaderRepository.class);
            new AttachViewBinder(getContext(), repository.getImageLoader(mailAccount)).bindView(attachContainer, attach);
        }
        // The error state takes precedence, so a page with no attachment or with an earlier
        // failure is never animated.
        if (isContentUnavailable()) {
            showErrorState();
            return;
        }
        // When there is no animation, the page is marked opened at once so the saved state and
        // getOpenAnimationFraction treat it as fully shown.
        if (shouldAnimateOpening(savedInstanceState)) {
            hideContentLayout();
            waitForOpenAnimation(parent);
        } else {
            openAnimationDone = true;
        }
    }

    /**
     * The page has nothing to show: there is no attachment or it could not be loaded before.
     */
    protected boolean isContentUnavailable() {
        return attach == null || loadFailed;
    }

    /**
     * Whether the page was restored after it had settled on its final (thumbnail) look.
     */
    protected boolean isFullImageShown(@Nullable Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(STATE_LOAD_FAILED, false);
    }

    @Nullable
    public AttachInformation getAttach() {
        return attach;
    }

    protected AttachLoader getAttachLoader() {
        return attachLoader;
    }

    protected boolean isAttachDownloaded() {
        // Checks the file on disk as well as the field, so a cleaned-up cache file makes load
        // download the attachment again.
        return downloadedFile != null && downloadedFile.exists();
    }

    protected void markLoadFailed() {
        loadFailed = true;
    }

    /**
     * The attachment has been downloaded; the subclass shows it.
     */
    protected void onAttachLoaded(AttachRequest.Result result) {
        // Records the file so later load calls, open and share reuse it without a new download. It
        // also clears any earlier failure.
        downloadedFile = result.getFile();
        loadFailed = false;
    }

    protected abstract void showLoadingView();

    protected abstract void showContentView();

    protected abstract void showErrorState();

    /**
     * The rectangle in which the page shows the attachment.
     */
    protected abstract Rect calculateImageBounds();

    protected abstract Drawable createLayerDrawable();

    protected abstract void applyBounds(Rect bounds);

    protected abstract boolean hasNonEmptySize();

    /**
     * Undoes the user's zoom of the shown attachment.
     */
    public abstract void restoreImageView();

    @MenuRes
    public abstract int getToolbarMenu();

    protected int getBackgroundColor() {
        return Color.BLACK;
    }

    protected View getImageContainer() {
        return imageContainer;
    }

    protected View getThumbnailLayout() {
        return thumbnailLayout;
    }

    protected RelativeLayout getClipLayout() {
        return clipLayout;
    }

    protected View getInfoView() {
        return infoView;
    }

    protected View getFooterView() {
        return footerView;
    }

    protected View getDecodeErrorView() {
        return decodeErrorView;
    }

    protected View getRetryButton() {
        return retryButton;
    }

    protected View getLoadErrorView() {
        return loadErrorView;
    }

    protected static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            // Null views are skipped, because any of the bound views may be absent from the
            // subclass's layout. GONE also frees the view's layout space.
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Like {@link #setViewsVisible}, but a view that appears fades in.
     */
    protected static void setViewsVisibleAnimated(boolean visible, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Only a view that is not yet visible fades in from 0, so repeated calls do not
            // restart the fade of a view already shown.
            if (visible && view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(200).start();
            } else if (!visible) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides what the page shows over the attachment while the attachment is animated.
     */
    protected void hideContentLayout() {
        setViewsVisible(false, infoView, footerView);
    }

    /**
     * Shows the overlays, then picks the content in this order: a downloaded file wins over an
     * earlier failure, and the loading view is shown only when neither applies.
     */
    private void showContentLayout() {
        setViewsVisible(true, infoView, footerView);
        if (isAttachDownloaded()) {
            showContentView();
        } else if (loadFailed) {
            showErrorState();
        } else {
            showLoadingView();
        }
    }

    // region animations

    private boolean shouldAnimateOpening(@Nullable Bundle savedInstanceState) {
        // The open animation plays only on a fresh page that is the one the gallery was opened at,
        // that has a thumbnail rectangle, and whose attachment AttachmentHelper calls previewable.
        return savedInstanceState == null && !openAnimationDone && holder != null && holder.isCurrent()
                && holder.getPreviewInfo() != null && AttachmentHelper.isPreviewable(getContext(), attach);
    }

    private void waitForOpenAnimation(final View parent) {
        // Checked before each frame until the page is attached and the subclass reports a
        // non-empty size. It always returns true, so frames keep being drawn while it waits.
        final ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isReadyForAnimation() && hasNonEmptySize()) {
                    parent.getViewTreeObserver().removeOnPreDrawListener(this);
                    startOpenAnimation();
                }
                return true;
            }
        };
        parent.getViewTreeObserver().addOnPreDrawListener(listener);
        // Fallback after 500 ms. It runs only if the open set has not started, since
        // runningAnimation is still null then, and only while the fragment is added. It then drops
        // the pre-draw listener and shows the page directly.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!openAnimationDone && runningAnimation == null && isAdded()) {
                    LOG.d("The thumbnail did not come in time, showing the page without the animation");
                    parent.getViewTreeObserver().removeOnPreDrawListener(listener);
                    onOpenAnimationFinished();
                }
            }
        }, OPEN_ANIMATION_WAIT);
    }

    /**
     * Ready once the page has loaded what the animation is made of.
     */
    public boolean isReadyForAnimation() {
        return isAdded() && rootView != null;
    }

    protected boolean isAnimationRunning() {
        return runningAnimation != null && runningAnimation.isRunning();
    }

    protected long getOpenAnimationDuration() {
        return OPEN_ANIMATION_DURATION;
    }

    protected long getCloseAnimationDuration() {
        return CLOSE_ANIMATION_DURATION;
    }

    /**
     * How far the open animation had come (1 when it is over).
     */
    protected float getOpenAnimationFraction() {
        // The value is 1 when the page opened without an animation, so the close animation then
        // fades the background from full opacity.
        return openAnimator != null ? openAnimator.getAnimatedFraction() : 1f;
    }

    /**
     * Where the thumbnail stood on the mail screen, in this page's coordinates.
     */
    protected Rect getFinalClipBounds() {
        // Example: a thumbnail with startX 100 and startY 300, a preview rectangle of 0,0,200,150,
        // and the root at window position (0, 80) give left 100 and top 220, hence Rect(100, 220,
        // 300, 370). Without preview info or a root view, the page's own image bounds are used and
        // nothing moves.
        AttachmentGalleryActivity.PreviewInfo info = holder != null ? holder.getPreviewInfo() : null;
        if (info == null || rootView == null) {
            return calculateImageBounds();
        }
        int[] location = new int[2];
        rootView.getLocationInWindow(location);
        int left = info.startX - location[0];
        int top = info.startY - location[1];
        return new Rect(left + info.left, top + info.top, left + info.right, top + info.bottom);
    }

    /**
     * The base animation fades the page's background in; subclasses add their layers.
     */
    protected List<Animator> createOpenAnimations(Rect actualBounds, Rect previewBounds) {
        List<Animator> animators = new ArrayList<>();
        // Stored in openAnimator so a close that starts mid-open can read how far the fade went.
        openAnimator = createBackgroundAnimator(0, 255, getOpenAnimationDuration());
        animators.add(openAnimator);
        return animators;
    }

    /**
     * The base animation fades the page's background out from where it is now.
     */
    protected List<Animator> createCloseAnimations(Rect endBounds, Rect startBounds) {
        List<Animator> animators = new ArrayList<>();
        // Starts the fade from the current opacity. For example, a fraction of 0.5 gives
        // Math.round(127.5) = 128, which then falls to 0.
        int alpha = Math.round(255 * getOpenAnimationFraction());
        animators.add(createBackgroundAnimator(alpha, 0, getCloseAnimationDuration()));
        return animators;
    }

    private ValueAnimator createBackgroundAnimator(int from, int to, long duration) {
        // A fresh ColorDrawable replaces the root's background on every call, and the animator
        // drives its alpha from 0 to 255 through setAlpha.
        final ColorDrawable background = new ColorDrawable(getBackgroundColor());
        background.setAlpha(from);
        rootView.setBackground(background);
        ObjectAnimator animator = ObjectAnimator.ofInt(background, "alpha", from, to);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Moves and resizes the drawable from one rectangle to the other.
     */
    protected Animator createBoundsAnimator(Drawable drawable, Rect from, Rect to, long duration) {
        // The "bounds" property makes the animator call setBounds on the drawable with each
        // intermediate Rect between from and to.
        ObjectAnimator animator = ObjectAnimator.ofObject(drawable, "bounds", new RectEvaluator(), from, to);
        animator.setDuration(duration);
        return animator;
    }

    private void startOpenAnimation() {
        // The layers go on the overlay, so they are drawn above the page without taking part in
        // layout. applyBounds to the thumbnail rectangle makes the first frame match the mail
        // view.
        Rect actualBounds = getFinalClipBounds();
        Rect previewBounds = calculateImageBounds();
        animationLayers = createLayerDrawable();
        rootView.getOverlay().add(animationLayers);
        applyBounds(actualBounds);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createOpenAnimations(actualBounds, previewBounds));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs on a normal end and also on cancel, because AnimatorSet.cancel calls
                // onAnimationEnd. A cancel from startCloseAnimation therefore removes the layers
                // too.
                runningAnimation = null;
                removeAnimationLayers();
                notifyAnimationEnd();
                if (isAdded()) {
                    onOpenAnimationFinished();
                }
            }
        });
        runningAnimation = set;
        set.start();
    }

    /**
     * The page has grown to its place; its content is shown.
     */
    protected void onOpenAnimationFinished() {
        openAnimationDone = true;
        rootView.setBackgroundColor(getBackgroundColor());
        showContentLayout();
    }

    /**
     * Shrinks the page into the thumbnail and closes the gallery. Possible only on the page the
     * gallery was opened at, if a picture, while its thumbnail is known.
     */
    private boolean startCloseAnimation() {
        // Refuses to close when a close is already running, when the page is not the opening one
        // or has no thumbnail, when the attachment is not previewable, or when the page has no
        // size yet. On false, the back press is left to the caller.
        if (closing || holder == null || !holder.isCurrent() || holder.getPreviewInfo() == null
                || !AttachmentHelper.isPreviewable(getContext(), attach) || !hasNonEmptySize() || !isReadyForAnimation()) {
            return false;
        }
        // Set before anything else, so a second back press during the shrink returns false instead
        // of starting another close.
        closing = true;
        // Cancelling the open set runs its end listener, which removes the layers and shows the
        // content. The following lines hide that content again and rebuild the layers.
        if (runningAnimation != null) {
            runningAnimation.cancel();
        }
        Rect endBounds = getFinalClipBounds();
        Rect startBounds = calculateImageBounds();
        hideContentLayout();
        // New layers start from the page's current image rectangle, because the open layers were
        // removed when the open set ended or was cancelled.
        if (animationLayers == null) {
            animationLayers = createLayerDrawable();
            rootView.getOverlay().add(animationLayers);
            applyBounds(startBounds);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(createCloseAnimations(endBounds, startBounds));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                notifyAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimation = null;
                // The activity finishes with a zero transition, so no system animation plays after
                // the page has already shrunk into the thumbnail.
                notifyAnimationEnd();
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        runningAnimation = set;
        set.start();
        return true;
    }

    private void cancelAnimation() {
        if (runningAnimation != null) {
            // Listeners are removed before cancel, so the close listener cannot finish the
            // activity here. The animation listener still gets its end notice directly.
            runningAnimation.removeAllListeners();
            runningAnimation.cancel();
            runningAnimation = null;
            notifyAnimationEnd();
        }
        removeAnimationLayers();
    }

    private void removeAnimationLayers() {
        // rootView is null before onCreateView. The field is cleared in any case, so the next
        // animation builds new layers.
        if (animationLayers != null && rootView != null) {
            rootView.getOverlay().remove(animationLayers);
        }
        animationLayers = null;
    }

    @Override
    public void setAnimationListener(AttachAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    private void notifyAnimationStart() {
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
    }

    private void notifyAnimationEnd() {
        if (animationListener != null) {
            animationListener.onAnimationEnd();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the close animation took over the back press.
        return startCloseAnimation();
    }

    // endregion

    // region pager

    /**
     * The page became the shown one: its menu and toolbar are the gallery's.
     */
    public void onBecomePrimary() {
        // Turning on the options menu makes invalidateOptionsMenu in updateToolbar call
        // onCreateOptionsMenu, which inflates this page's getToolbarMenu.
        setHasOptionsMenu(true);
        updateToolbar();
    }

    /**
     * Another page became the shown one: this page returns to its unzoomed look.
     */
    public void onPageUnselected() {
        // No view exists before onCreateView or after onDestroyView. restoreImageView is then
        // skipped, because it works on the views.
        if (getView() != null) {
            restoreImageView();
        }
    }

    protected void updateToolbar() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The toolbar is configured only when the activity implements AttachToolbarConfigurator
        // and an attachment is present. The menu is refreshed in any case.
        if (activity instanceof AttachToolbarConfigurator && attach != null) {
            ((AttachToolbarConfigurator) activity).configureToolbar(attach);
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(getToolbarMenu(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_image_share:
                getAccessorComponent().postEvent(new ShareAttachEvent(this));
                return true;
            case R.id.action_image_save:
                // "Save" writes straight to the storage root. The folder chooser is the separate
                // SaveAsAttachEvent path.
                saveToDirectory(DirectoryRepository.from(getContext()).getStorageRoot());
                return true;
            case R.id.action_image_open:
                getAccessorComponent().postEvent(new OpenAttachEvent(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    protected ImmersiveEffectHost getImmersiveEffectHost() {
        FragmentActivity activity = getActivity();
        return activity instanceof ImmersiveEffectHost ? (ImmersiveEffectHost) activity : null;
    }

    // endregion

    // region actions

    public void saveToDirectory(File directory) {
        // Without an attachment there is nothing to save.
        if (attach == null) {
            return;
        }
        // Reuses the multi-attachment save event with a one-item list and the chosen folder's
        // absolute path.
        getAccessorComponent().postEvent(new SaveAllAttachesEvent<AttachFragment>(this,
                Collections.singletonList(attach), mailId, mailAccount, directory.getAbsolutePath()));
    }

    public void saveToCloud() {
        // Only an Attach instance can be saved to the cloud. This check also covers a null attach.
        if (!(attach instanceof Attach)) {
            return;
        }
        SaveToCloudBaseProgress dialog = SaveOneAttachToCloudProgress.createForAttach((Attach) attach);
        dialog.setTargetWithCode(this, RequestCode.SAVE_TO_CLOUD);
        // commitAllowingStateLoss lets the dialog be added even after the state is saved. In that
        // case the dialog may be lost on recreation.
        getFragmentManager().beginTransaction().add(dialog, "SAVE_ATTACH_TO_CLOUD").commitAllowingStateLoss();
    }

    @Override
    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {
        super.onRequestResult(requestCode, resultCode, data);
        // This is the folder that SaveAsAttachEvent's file browser returns. A cancelled choice,
        // missing data or a missing path saves nothing.
        if (requestCode == RequestCode.SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
            if (path != null) {
                saveToDirectory(new File(path));
            }
        }
    }

    private void startAttachIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // No app for the intent, or a refused access, is reported to the user as an
        // unavailable-application error instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            ErrorReporter.getInstance(getContext()).createError()
                    .withMessage(R.string.application_unavailable_to_open_this_file).report();
        }
    }

    private AttachIntent createAttachIntent() {
        // Without a content type, AttachIntent is built from the activity alone.
        String contentType = attach != null ? attach.getContentType() : null;
        return contentType == null ? new AttachIntent(getActivity()) : new AttachIntent(getActivity(), contentType);
    }

    /**
     * Downloads the page's attachment.
     */
    protected class AttachLoader {

        /**
         * A file already on disk is handed back at once, a missing attachment becomes the error
         * state, and otherwise the download is posted and finishes later in LoadAttachEvent's
         * listener.
         */
        public void load() {
            if (isAttachDownloaded()) {
                onAttachLoaded(new AttachRequest.Result(downloadedFile));
                return;
            }
            if (attach == null) {
                markLoadFailed();
                showErrorState();
                return;
            }
            getAccessorComponent().postEvent(new LoadAttachEvent(AttachFragment.this));
        }
    }

    /**
     * Downloads the page's single attachment through the DataManager and reports the result to
     * onAttachLoaded, or to the error state on failure.
     */
    private static class LoadAttachEvent extends FragmentAccessEvent<AttachFragment, DataManager.LoadAttachListener> {

        private static final long serialVersionUID = -2419913893066617457L;

        LoadAttachEvent(AttachFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            AttachFragment fragment = getOwnerOrThrow();
            getDataManagerOrThrow().downloadAttaches(holder, Collections.singletonList(fragment.attach),
                    fragment.mailAccount, fragment.mailId, null, null, this);
        }

        @NonNull
        @Override
        protected DataManager.LoadAttachListener getCallHandler(@NonNull final AttachFragment fragment) {
            return new DataManager.LoadAttachListener() {
                @Override
                public void onAttachesLoaded(Map<String, AttachRequest.Result> results) {
                    // A null or empty result map is handled like a failed download.
                    if (results == null || results.isEmpty()) {
                        onAttachesFailed();
                        return;
                    }
                    // Only one attachment was requested, so the first value of the map is taken as
                    // its result.
                    fragment.onAttachLoaded(results.values().iterator().next());
                }

                @Override
                public void onAttachesFinished() {
                    onAttachesFailed();
                }

                @Override
                public void onAttachesFailed() {
                    fragment.markLoadFailed();
                    fragment.showErrorState();
                }
            };
        }
    }

    /**
     * Does something with the downloaded attachment (downloading it first when needed).
     */
    private abstract static class AttachActionEvent extends FragmentAccessEvent<AttachFragment, DataManager.LoadAttachListener> {

        /**
         * Shared flow for open and share. The intent is built by the subclass's createIntent from
         * the downloaded file.
         */
        private static final long serialVersionUID = 5215733226669640052L;

        AttachActionEvent(AttachFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            AttachFragment fragment = getOwnerOrThrow();
            // A file already on disk starts the intent at once and completes the event here.
            // Otherwise the download listener starts it later. A null attachment does nothing.
            if (fragment.isAttachDownloaded()) {
                fragment.startAttachIntent(createIntent(fragment.createAttachIntent(), fragment.downloadedFile));
                onEventComplete();
            } else if (fragment.attach != null) {
                getDataManagerOrThrow().downloadAttaches(holder, Collections.singletonList(fragment.attach),
                        fragment.mailAccount, fragment.mailId, null, null, this);
            }
        }

        @NonNull
        @Override
        protected DataManager.LoadAttachListener getCallHandler(@NonNull final AttachFragment fragment) {
            return new DataManager.LoadAttachListener() {
                @Override
                public void onAttachesLoaded(Map<String, AttachRequest.Result> results) {
                    // The file is stored so the next open or share skips the download. An empty
                    // result starts nothing.
                    if (results != null && !results.isEmpty()) {
                        File file = results.values().iterator().next().getFile();
                        fragment.downloadedFile = file;
                        fragment.startAttachIntent(createIntent(fragment.createAttachIntent(), file));
                    }
                }

                @Override
                public void onAttachesFinished() {
                    onAttachesFailed();
                }

                @Override
                public void onAttachesFailed() {
                    // A failed download is reported to the user as an attachment-not-found error.
                    ErrorReporter.getInstance(fragment.getContext()).createError()
                            .withMessage(R.string.error_attach_not_found).report();
                }
            };
        }

        abstract Intent createIntent(AttachIntent intent, File file);
    }

    /**
     * Opens the attachment in another app.
     */
    public static class OpenAttachEvent extends AttachActionEvent {

        private static final long serialVersionUID = 3866431926262541097L;

        public OpenAttachEvent(AttachFragment owner) {
            super(owner);
        }

        @Override
        Intent createIntent(AttachIntent intent, File file) {
            // Builds AttachIntent's view intent, so another app can display the file.
            return intent.createViewIntent(file);
        }
    }

    /**
     * Sends the attachment to another app.
     */
    public static class ShareAttachEvent extends AttachActionEvent {

        private static final long serialVersionUID = -680981744394659549L;

        public ShareAttachEvent(AttachFragment owner) {
            super(owner);
        }

        @Override
        Intent createIntent(AttachIntent intent, File file) {
            // Builds AttachIntent's send intent, so another app can receive the file.
            return intent.createSendIntent(file);
        }
    }

    /**
     * Asks for the folder to save the attachment to; the choice comes back as the
     * {@link RequestCode#SAVE_ATTACHMENT} result.
     */
    public static class SaveAsAttachEvent extends WriteExternalStoragePermissionCheckEvent<AttachFragment, EmptyCallHandler> {

        private static final long serialVersionUID = -3356211826232950315L;

        public SaveAsAttachEvent(AttachFragment owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The parent's access runs first, before the folder browser is started.
            super.access(holder);
            AttachFragment fragment = getOwnerOrThrow();
            Intent intent = new Intent(fragment.getActivity(), MailFileBrowserActivity.class);
            // Asks the browser to offer folders only, since a folder is what onRequestResult
            // expects back.
            intent.putExtra("extra_only_folder", true);
            // The chosen folder comes back through onRequestResult as the SAVE_ATTACHMENT result,
            // which then calls saveToDirectory.
            fragment.startActivityForRequest(intent, RequestCode.SAVE_ATTACHMENT);
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull AttachFragment owner) {
            // No answer from the data layer is awaited, so the handler does nothing.
            return new EmptyCallHandler();
        }
    }

    // endregion

    /**
     * The gallery: it keeps the immersive mode of the shown page.
     */
    public interface ImmersiveEffectHost {

        /**
         * The immersive effect of the page now shown, or null when there is none.
         */
        @Nullable
        ImmerseEffect getCurrentImmerseEffect();

        /**
         * Whether the system bars stay as they are whatever the page does.
         */
        boolean isImmerseLocked();
    }
}
