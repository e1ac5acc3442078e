/*
 * Shows one image attachment in a gallery page. It first shows the thumbnail or a progress view,
 * then loads the file and decodes it on a background task into a bitmap plus EXIF rotation, and
 * puts the result in the image view. The decode picks a sample size from the screen size, then
 * doubles it until the pixels fit in 4% of the maximum heap. Across a configuration change, the
 * decoded bitmap is passed in saved state through a Binder, restored in onCreate and attached on
 * the next layout. The base transition gains a bottom preview-animation layer and a clip-bounds
 * animation on the clip layout. Clicks toggle the immersive effect and a long click opens an
 * operations dialog. These listeners are bound on resume and when content shows, and unbound on
 * pause and on error.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.BundleCompat;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.filemanager.thumbsource.BitmapLoader;
import ru.pelraro.imageloader.DecodeBitmapFileMemoryError;
import ru.pelraro.logic.content.SingleDetach;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.ImageAttachOperationDialog;
import ru.pelraro.ui.fragments.view.AttachImageView;
import ru.pelraro.ui.fragments.view.ImageTransformerView;
import ru.pelraro.ui.fragments.view.ScalableRoundDrawable;
import ru.pelraro.util.bitmapfun.upgrade.CacheSizeInfoImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.immerse.ImmerseEffect;
import ru.pelraro.utils.resize.ImageResizeUtils;

/**
 * Page object for "Attachments" gallery, this class
 * prepares view for fast showing thumbnail and then image
 */
@LogConfig(logLevel = Level.D, logTag = "ImageFragment")
public class ImageFragment extends BaseAttachFragment {

    /**
     * Set to null in clearClickListeners; bindClickListeners creates it again when it is null.
     */
    private PageImageClickListener clickListener = new PageImageClickListener();
    /**
     * This listener is never set to null, so it can be rebound directly.
     */
    private PageImageLongClickListener longClickListener = new PageImageLongClickListener();
    private AttachImageView imageView;
    private View progressView;
    private View contentLayout;
    /**
     * The decoded or restored image; while it is non-null the page counts as having content, so
     * the loading view, new loads and new decodes are skipped.
     */
    private BitmapInfo bitmapInfo;
    /**
     * True only after a decode that produced no bitmap; showErrorState uses it to tell a decode
     * failure from a load failure.
     */
    private boolean errorState;
    /**
     * Extra bottom layer added in createLayers and animated in the open and close transitions.
     */
    private Drawable previewAnimationDrawable;

    private static final Log log = Log.getLog(ImageFragment.class);

    @Override
    protected int getLayoutResId() {
        return R.layout.attach_media_page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null binder or a null bitmapInfo inside it leaves the field null, so the image is
        // loaded and decoded again.
        ValueBinder binder = readBinder(savedInstanceState);
        if (binder != null) {
            bitmapInfo = binder.getBitmapInfo();
        }
    }

    @Nullable
    private ValueBinder readBinder(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                // getBinder returns an IBinder, so a binder of another class fails the cast.
                return (ValueBinder) BundleCompat.getBinder(savedInstanceState, "bitmap_tag");
            }
        } catch (ClassCastException e) {
            // a binder of another type is treated as absent
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentActivity activity = getActivity();
        // The ValueBinder holds only an in-memory reference, so it is stored only when the
        // activity is being recreated for a configuration change.
        if (activity != null && activity.isChangingConfigurations()) {
            BundleCompat.putBinder(outState, "bitmap_tag", new ValueBinder(bitmapInfo));
        }
    }

    @Override
    protected List<Drawable> createLayers() {
        List<Drawable> layers = super.createLayers();
        previewAnimationDrawable = getResources().getDrawable(R.drawable.preview_animation);
        // Inserted at index 0 so it draws beneath the preview and snapshot layers.
        layers.add(0, previewAnimationDrawable);
        return layers;
    }

    @Override
    protected Rect calculateImageBounds() {
        BitmapDrawable bitmapDrawable = getThumbnailDrawable();
        int imageWidth = bitmapDrawable.getBitmap().getWidth();
        int imageHeight = bitmapDrawable.getBitmap().getHeight();
        float layoutWidth = getImageContainer().getWidth();
        float layoutHeight = getImageContainer().getHeight();

        // Fits the thumbnail's aspect ratio inside the container and centres it. For example,
        // 400x300 in 1080x1920 gives scale min(2.7, 6.4) = 2.7 and a size of 1080x810. The left
        // margin is 0 and the top is round(1110/2) = 555, giving Rect(0, 555, 1080, 1365).
        float scaleFactor = Math.min(layoutWidth / imageWidth, layoutHeight / imageHeight);
        int actualWidth = Math.round(imageWidth * scaleFactor);
        int actualLeftMargin = Math.round((layoutWidth - actualWidth) / 2f);

        int actualHeight = Math.round(imageHeight * scaleFactor);
        int actualTopMargin = Math.round((layoutHeight - actualHeight) / 2f);

        return new Rect(actualLeftMargin, actualTopMargin, actualWidth + actualLeftMargin,
                actualHeight + actualTopMargin);
    }

    private BitmapDrawable getThumbnailDrawable() {
        Drawable drawable = ((ImageView) getAttachContainer().findViewById(R.id.attachment_thumbnail)).getDrawable();
        // The thumbnail holds either a plain BitmapDrawable or a TransitionDrawable whose layer 1,
        // the transition target, is the bitmap; any other type fails the cast.
        return (drawable instanceof BitmapDrawable) ?
                (BitmapDrawable) drawable :
                (BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1);
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);
        imageView = (AttachImageView) parent.findViewById(R.id.image);
        progressView = parent.findViewById(R.id.progress);
        contentLayout = parent.findViewById(R.id.content_layout);
    }


    @Override
    protected void prepareViews(Bundle savedInstanceState, View parent) {
        log.d("ImageFragment: bitmap. prepareViewsToShow");
        super.prepareViews(savedInstanceState, parent);
        // Nothing is shown or loaded when the content is unavailable.
        if (!isContentUnavailable()) {
            boolean fullBigImageShown = isFullImageShown(savedInstanceState);
            // The thumbnail layout shows only when the full image is recorded as shown. Otherwise
            // the image view fades in if there is content, and the progress view and image
            // container show if there is none.
            setViewsVisible(fullBigImageShown, getThumbnailLayout());
            setViewsVisibleAnimated(!fullBigImageShown && hasDisplayableContent(getImageView()), getImageView());
            setViewsVisible(!fullBigImageShown && !hasDisplayableContent(getImageView()), getProgressView(), getImageContainer());

            // Runs after visibility is set, so a load that starts here begins from the progress
            // state.
            startLoadingIfNeeded(savedInstanceState);
        }


    }

    private class PageImageClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            AttachFragment.ImmersiveEffectHost immersiveEffectHost = getImmersiveEffectHost();
            // The toggle applies only when a host exists and its current effect is attached.
            if (immersiveEffectHost != null) {
                ImmerseEffect effect = immersiveEffectHost.getCurrentImmerseEffect();
                if (effect != null && effect.isAttached()) {
                    effect.toggle();
                }
            }
        }
    }

    private class PageImageLongClickListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View v) {
            ImageAttachOperationDialog imageAttachOperationDialog = new ImageAttachOperationDialog();
            // Targeting this fragment with the request code routes the dialog's result back here.
            imageAttachOperationDialog.setTargetWithCode(ImageFragment.this, RequestCode.IMAGE_CONTEXT_MENU_DIALOG);
            imageAttachOperationDialog.show(getFragmentManager(), "tag_img_attach_context_menu_dialog");
            // Returning true consumes the long click so no normal click follows.
            return true;
        }
    }

    private void bindClickListeners() {
        // clearClickListeners nulls the click listener, so it is recreated before rebinding.
        if (clickListener == null) {
            clickListener = new PageImageClickListener();
        }
        getImageView().setOnClickListener(clickListener);
        getImageView().setOnLongClickListener(longClickListener);
        getImageContainer().setOnClickListener(clickListener);
    }

    /**
     * Detaches the listeners but keeps the objects, so bindClickListeners can reattach them.
     */
    private void unbindClickListeners() {
        getImageView().setOnClickListener(null);
        getImageView().setOnLongClickListener(null);
        getImageContainer().setOnClickListener(null);
    }

    private void setupDrawableOnLayout() {
        // Only a restored bitmap that is not yet on the view needs this; the drawable is set once,
        // after the view's next global layout.
        if (bitmapInfo != null && imageView.getDrawable() == null) {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first keeps later layouts from setting the drawable
                    // again.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Uses the same drawable and rotation call as a fresh decode, so a restored
                    // image matches a freshly decoded one.
                    imageView.setDrawable(new BitmapDrawable(getResources(), bitmapInfo.bitmap), bitmapInfo.rotation);
                }
            });
        }
    }

    @Override
    public void restoreImageView() {
        // The image view is restored only when there is an image to restore.
        if (hasDisplayableContent(imageView)) {
            imageView.restore();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Listeners are cleared before the base handles back, so the closing page ignores further
        // taps.
        clearClickListeners();
        return super.onBackPressed();
    }

    public boolean hasBitmap() {
        // Relies on the view's drawable being a BitmapDrawable, as set in onComplete and
        // setupDrawableOnLayout.
        return hasDisplayableContent(imageView) && ((BitmapDrawable)imageView.getDrawable()).getBitmap() != null;
    }

    @Override
    public int getToolbarMenu() {
        // Reads the configuration built in the base onCreate.
        return toolbarConfiguration.getGalleryImageMenu();
    }


    @Override
    protected void showContentView() {
        log.d("bitmap. showContentView " + isAnimationRunning());
        // Covers the restored case, where bitmapInfo exists but the view has no drawable yet.
        setupDrawableOnLayout();
        // While a transition runs, visibility is left alone and only the listeners are bound.
        if (!isAnimationRunning()) {
            setViewsVisible(!hasDisplayableContent(getImageView()), getProgressView(), getImageContainer());
            setViewsVisibleAnimated(hasDisplayableContent(getImageView()), getImageView());
        }
        bindClickListeners();
    }



    @Override
    protected void showErrorState() {
        log.d("bitmap. setErrorState");
        // Error pages show the immersive UI so the retry and error views can be reached.
        applyImmerseEffect();
        setViewsVisible(true, getThumbnailLayout());
        setViewsVisible(false, getImageView(), getProgressView(), getImageContainer(), getInfoView(), getFooterView());
        // A downloaded file that failed to decode shows the decode error and hides retry, since
        // downloading again would not help.
        if (errorState && isAttachDownloaded()) {
            setViewsVisible(true, getDecodeErrorView());
            setViewsVisible(false, getRetryButton());
        }
        // Load failures (errorState false) or a file not yet downloaded show retry and the load
        // error; a decode failure on a downloaded file gives false here and hides both.
        setViewsVisible(!errorState || !isAttachDownloaded(), getRetryButton(), getLoadErrorView());
        // Taps no longer toggle immersion or open the dialog while the error shows.
        unbindClickListeners();
    }

    private void applyImmerseEffect() {
        final ImmersiveEffectHost host = getImmersiveEffectHost();
        if (host != null) {
            // A locked host keeps its current state, so the effect is only shown when unlocked and
            // attached.
            if (!host.isImmerseLocked()) {
                ImmerseEffect effect = host.getCurrentImmerseEffect();
                if (effect != null) {
                    if (effect.isAttached()) {
                        effect.show(true);
                    }
                }
            }
        }
    }

    @Override
    protected void showLoadingView() {
        log.d("bitmap. showLoadingView");
        // With a decoded or restored image, the progress view is not shown, which keeps the image
        // from being replaced by a spinner.
        if (bitmapInfo == null) {
            setViewsVisible(true, getProgressView(), getImageContainer());
            setViewsVisible(false, getImageView(), getThumbnailLayout());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        unbindClickListeners();
    }

    @Override
    protected void onAttachLoaded(AttachRequest.Result result) {
        super.onAttachLoaded(result);
        // A restored bitmap makes a second decode unnecessary.
        if (bitmapInfo == null) {
            startDecoding(result.getFile());
        }
    }

    private void clearClickListeners() {
        // Unlike unbindClickListeners, this also drops the click listener object;
        // bindClickListeners recreates it.
        getImageContainer().setOnClickListener(null);
        imageView.setOnClickListener(null);
        clickListener = null;
    }

    private void startLoadingIfNeeded(Bundle savedInstanceState) {
        // Nothing is loaded when the full image is already shown or any content is present.
        if (!isFullImageShown(savedInstanceState) && !hasDisplayableContent(getImageView())) {
            getAttachLoader().load();
        }
    }

    private void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    /**
     * Exists only to carry a BitmapInfo reference inside a Bundle through putBinder and getBinder.
     */
    private static class ValueBinder extends Binder {
        private BitmapInfo bitmapInfo;

        private ValueBinder(BitmapInfo bitmapInfo) {
            this.bitmapInfo = bitmapInfo;
        }

        private BitmapInfo getBitmapInfo() {
            return bitmapInfo;
        }
    }

    /**
     * rotation is in degrees, converted from the file's EXIF orientation.
     */
    private static class BitmapInfo {
        final Bitmap bitmap;
        final int rotation;

        private BitmapInfo(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation;
        }
    }

    private void startDecoding(File path) {
        // An image already on the view is shown without decoding again.
        if (hasBitmap()) {
            showContentView();
        } else {
            // The task keeps the fragment through AsyncTaskDetachable and hands it back in
            // onComplete.
            new BitmapDecodeTask(ImageFragment.this, getScreenSize()).execute(path);
        }
    }

    private AttachImageView getImageView() {
        return imageView;
    }

    private View getProgressView() {
        return progressView;
    }


    private BitmapDecodeTask.ImageSize getScreenSize() {
        // The default display's pixel size is the target size for the sample-size pass; it needs
        // an attached activity.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new BitmapDecodeTask.ImageSize(metrics.widthPixels, metrics.heightPixels);
    }

    // a restored bitmap counts as content even before the view has a drawable
    private boolean hasDisplayableContent(ImageTransformerView view) {
        boolean hasDrawable = view != null && view.getDrawable() != null;
        // A restored bitmapInfo counts as content even if view is null.
        return bitmapInfo != null || hasDrawable;
    }

    @Override
    protected void onOpenAnimationFinished() {
        super.onOpenAnimationFinished();
        // The toolbar is refreshed only after the open transition has finished.
        updateToolbar();
    }

    private static class BitmapDecodeTask extends AsyncTaskDetachable<File, Void, BitmapInfo, ImageFragment> {

        private static final long serialVersionUID = -2438687670364444037L;

        private static class ImageSize implements Serializable {
            private static final long serialVersionUID = -3652557609123670813L;

            private int mWidth;
            private int mHeight;

            public ImageSize(int width, int height) {
                mWidth = width;
                mHeight = height;
            }
        }

        private final ImageSize mRequestedSize;

        public BitmapDecodeTask(ImageFragment fragment, ImageSize requestedSize) {
            super(fragment);
            mRequestedSize = requestedSize;
        }

        @Override
        protected void onPreExecute() {
            // Registers the task with the fragment's accessor component before the background work
            // starts.
            getFragment().getAccessorComponent().attachWithPolicy(this, new SingleDetach.True());
        }

        @Override
        public void onDetach() {
            log.d("onDetach()");
            super.onDetach();
            // cancel(false) does not interrupt a running decode; it only marks the task cancelled
            // after the fragment detaches.
            cancel(false);
        }

        @Override
        protected BitmapInfo doInBackground(File... params) {
            File imageFile = params[0];

            // The first pass reads only the dimensions, then the flag is cleared so the second
            // decode allocates pixels.
            BitmapFactory.Options options = decodeBounds(imageFile);
            options.inJustDecodeBounds = false;

            pickSampleSizeForSize(options);
            log.d("pickSampleSizeAccordingToSize inSampleSize=" + options.inSampleSize);

            // The memory pass can only raise the sample size chosen by the size pass.
            pickSampleSizeForMemory(options);
            log.d("pickSampleSizeAccordingToMemory inSampleSize=" + options.inSampleSize);

            Bitmap bitmap = null;

            // If the options are rejected, bitmap stays null and onComplete takes the error path.
            if (BitmapLoader.isOptionsAcceptable(options)) {
                // The values are captured before decoding so the memory error report describes the
                // attempted decode.
                int height = options.outHeight;
                int width = options.outWidth;
                int inSampleSize = options.inSampleSize;
                try {
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                } catch (OutOfMemoryError error) {
                    // An OutOfMemoryError is rethrown as a DecodeBitmapFileMemoryError. It carries
                    // the file, the decode options, the requested size and cache size details.
                    throw new DecodeBitmapFileMemoryError.Builder(error)
                                .appendFileInfo(imageFile)
                                .appendBitmapOptions(height, width, inSampleSize, getRequestedSize().mHeight, getRequestedSize().mWidth)
                                .build(CacheSizeInfoImpl.create(getFragment().getContext()));
                }
            }

            String pathToImage = imageFile.getAbsolutePath();
            // The rotation is read from EXIF even when no bitmap was decoded.
            int rotation = ImageResizeUtils.exifOrientationToDegrees(ImageResizeUtils.readExifOrientation(pathToImage));

            return new BitmapInfo(bitmap, rotation);
        }

        private static long getMaxMemory() {
            return Runtime.getRuntime().maxMemory();
        }

        private void pickSampleSizeForSize(BitmapFactory.Options options) {
            options.inSampleSize = ImageResizeUtils.calculateSampleSize(
                    options.outHeight,
                    options.outWidth,
                    getRequestedSize().mHeight,
                    getRequestedSize().mWidth
            );
        }

        private void pickSampleSizeForMemory(BitmapFactory.Options options) {
            long maxMemory = getMaxMemory();
            while(true) {
                // The loop stops once the ARGB_8888 estimate is at most 4% of max heap. With a 256
                // MiB heap (268435456 bytes) and a 4000x3000 image at sample 2, there are
                // 3,000,000 px, or 12,000,000 bytes, a ratio of about 0.045, so the sample becomes
                // 4. That gives 750,000 px, a ratio of about 0.011, and the loop stops.
                if (calcMemoryRatio(options, maxMemory) > 0.04F) {
                    options.inSampleSize *= 2;
                } else {
                    break;
                }
            }
        }

        private float calcMemoryRatio(BitmapFactory.Options options, long maxMemory) {

            // 4 bytes per pixel matches ARGB_8888.
            long pixSize = 4;
            long pixelCount = getPixelCount(options);

            return (pixelCount * pixSize) / (float) maxMemory;
        }

        private long getPixelCount(BitmapFactory.Options options) {
            // The estimate divides by the square of the sample size with integer division, because
            // sampling shrinks both sides.
            return (options.outHeight * options.outWidth) / (options.inSampleSize * options.inSampleSize);
        }

        private BitmapFactory.Options decodeBounds(File imageFile) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the
            // returned bitmap is not used.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            return options;
        }

        @Override
        protected void onComplete(@NonNull ImageFragment fragment, BitmapInfo result) {
            // The bitmap is checked because a null one means the options were rejected or the
            // decode failed.
            if (result.bitmap != null) {
                fragment.bitmapInfo = result;
                fragment.getImageView().setDrawable(new BitmapDrawable(fragment.getResources(), result.bitmap), result.rotation);
                log.d("bitmap. postexecute image is set");
                fragment.showContentView();
            } else {
                log.d("bitmap. bitmap is null");
                // The error flag is set before showErrorState, which reads it to pick the
                // decode-error views.
                fragment.setErrorState(true);
                fragment.markLoadFailed();
                fragment.showErrorState();
            }
        }

        private ImageSize getRequestedSize() {
            return mRequestedSize;
        }
    }

    @Override
    protected Drawable createPreviewDrawable() {
        BitmapDrawable bitmapDrawable = getThumbnailDrawable();
        // Wraps the current thumbnail bitmap so the preview layer starts out matching the
        // thumbnail.
        return new ScalableRoundDrawable(bitmapDrawable.getBitmap(),0f);
    }

    @Override
    protected List<Animator> createOpenAnimations(Rect actualBounds, Rect previewBounds) {
        List<Animator> animators = new ArrayList<Animator>(super.createOpenAnimations(actualBounds, previewBounds));
        // Adds a clip of the image layout and moves and fades the extra bottom layer, in step with
        // the base layers.
        animators.add(createClipAnimator(actualBounds, previewBounds, getOpenAnimationDuration()));
        animators.add(createBoundsAnimator(previewAnimationDrawable, actualBounds, previewBounds, getOpenAnimationDuration()));
        animators.add(createFadeOutAnimator(previewAnimationDrawable));
        return animators;
    }

    @SuppressLint("NewApi")
    @Override
    protected List<Animator> createCloseAnimations(Rect endBounds, Rect startBounds) {
        List<Animator> animators = new ArrayList<Animator>(super.createCloseAnimations(endBounds, startBounds));
        // The clip starts from wherever the layout is clipped now, so an interrupted open closes
        // smoothly.
        Rect startClipBounds = getClipLayout().getClipBounds();
        Rect endClipBounds = getFinalClipBounds();
        animators.add(createClipAnimator(startClipBounds, endClipBounds, getCloseAnimationDuration()));
        // The bounds are copied for the same reason as in the base: getBounds can return the
        // drawable's own Rect.
        Rect curPreviewDrawableBounds = new Rect(previewAnimationDrawable.getBounds());
        animators.add(createBoundsAnimator(previewAnimationDrawable, curPreviewDrawableBounds, endBounds, getCloseAnimationDuration()));
        animators.add(createFadeInAnimator(previewAnimationDrawable));
        return animators;
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyBounds(Rect bounds) {
        super.applyBounds(bounds);
        // The clip layout and the extra layer follow the same rectangle as the base layers.
        getClipLayout().setClipBounds(bounds);
        previewAnimationDrawable.setBounds(bounds);
    }

    /**
     * Creates an animator, that clips the view.
     *
     * @param fromRect rect in which view will be clipped in the beginning
     * @param toRect rect in which parameters view will be clipped in the end
     * @return created animator
     *
     * @see RelativeLayout#setClipBounds(android.graphics.Rect)
     */
    @SuppressLint("NewApi")
    public ObjectAnimator createClipAnimator(Rect fromRect, Rect toRect, long duration) {
        // ClipBoundsProperty sets the clip directly on each frame, and RectEvaluator interpolates
        // each edge.
        ObjectAnimator animator = ObjectAnimator.ofObject(getClipLayout(), new ClipBoundsProperty(), new RectEvaluator(), fromRect, toRect);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    @Override
    protected void hideContentLayout() {
        super.hideContentLayout();
        // INVISIBLE hides the content layout while keeping its space in the layout, and the image
        // container is shown in its place.
        contentLayout.setVisibility(View.INVISIBLE);
        getImageContainer().setVisibility(View.VISIBLE);
    }

    @Override
    public ImmerseEffect getImmerseEffect() {
        // isInMultiWindowMode exists from API 24 (N) only. In multi-window mode only the action
        // bar is hidden, and otherwise the full effect applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null && getActivity().isInMultiWindowMode()) {
            return ImmerseEffect.createHideActionBarEffect();
        } else {
            return ImmerseEffect.createFullEffect();
        }
    }

    private static class ClipBoundsProperty extends Property<RelativeLayout, Rect> {

        public ClipBoundsProperty() {
            // The name is only a label; get and set call the clip-bounds methods directly rather
            // than through reflection.
            super(Rect.class, "clipBounds");
        }

        @SuppressLint("NewApi")
        @Override
        public Rect get(RelativeLayout layout) {
            return layout.getClipBounds();
        }

        @SuppressLint("NewApi")
        @Override
        public void set(RelativeLayout object, Rect value) {
            object.setClipBounds(value);
        }
    }

    @Override
    protected int getBackgroundColor() {
        // A black page background suits full-screen image viewing.
        return Color.BLACK;
    }
}
