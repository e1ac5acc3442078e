/*
 * Builds the layered drawable that carries an attachment page through its open and close
 * transitions, and the animators that move and fade its layers. createLayerDrawable stacks the
 * subclass preview drawable under a bitmap snapshot of the attachment container. The snapshot is
 * drawn with the placeholder icons and thumbnail image left out. On open, both layers animate
 * between the actual and preview bounds while the snapshot fades out over 200 ms. On close, they
 * animate from their current bounds to the end bounds while the snapshot fades back in.
 * createLayers needs the container from bindViews, and the open, close and applyBounds methods
 * need the drawables that createLayers stores.
 */
package ru.pelraro.ui.attachmentsgallery;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ui.fragments.adapter.AttachViewBinder;
import ru.pelraro.ui.fragments.view.toolbar.base.ConfigToolbarConfigurationCreator;
import ru.pelraro.ui.fragments.view.toolbar.base.ToolbarConfiguration;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Abstract {@link AttachFragment} implementation with common api for animation and widgets.
 */

@LogConfig(logLevel = Level.D, logTag = "BaseAttachFragment")
public abstract class BaseAttachFragment extends AttachFragment {

    /**
     * Built in onCreate and read by subclasses, for example for the toolbar menu, so it is null
     * until onCreate has run.
     */
    protected ToolbarConfiguration toolbarConfiguration;
    private static final Log log = Log.getLog(BaseAttachFragment.class);

    /**
     * Found in bindViews; it stays null before that, which hasNonEmptySize allows for.
     */
    private View mAttachContainer;

    /**
     * Both layers are assigned in createLayers; the animation and applyBounds methods dereference
     * them, so those must only run after the layer drawable exists.
     */
    private Drawable previewDrawable;
    private Drawable snapshotDrawable;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        toolbarConfiguration = createToolbarConfiguration();
    }

    @Override
    protected void bindViews(View parent) {
        super.bindViews(parent);
        mAttachContainer = parent.findViewById(R.id.attach_container);
    }

    /**
     * Takes the alpha from fully opaque (255) to transparent (0) over the fixed 200 ms fade time.
     */
    protected ObjectAnimator createFadeOutAnimator(Drawable drawable) {
        return createAlphaAnimator(drawable, 255, 0, getAnimationDuration());
    }

    protected ObjectAnimator createFadeInAnimator(Drawable drawable) {
        // Open duration times open fraction is how much open-animation time to undo; it is clamped
        // to the 200 ms fade, e.g. 300 ms at 0.5 gives 150, so shownFactor is 150/200 = 0.75.
        float scaleFactor = getOpenAnimationDuration() * getOpenAnimationFraction();
        float shownFactor = scaleFactor > getAnimationDuration() ? 1.0F : scaleFactor / getAnimationDuration();
        // ArgbEvaluator blends 255 and 0 as colours by shownFactor; only the low byte is non-zero,
        // so the result stays in 0..255 and gives 255 at factor 0 and 0 at factor 1.
        Integer value = (Integer) new ArgbEvaluator().evaluate(shownFactor, 255, 0);
        // The fade takes only the matching share of 200 ms, e.g. 0.75 gives 150 ms.
        long duration = (long) (getAnimationDuration() * shownFactor);
        ObjectAnimator animator = createAlphaAnimator(drawable, value, 255, duration);
        // With a full fade, the snapshot is hidden at once and the fade is delayed so it ends with
        // the close animation; e.g. 300 ms close gives a 100 ms delay. Without setAlpha(0), the
        // snapshot would stay visible during that delay.
        if (shownFactor == 1.0F) {
            drawable.setAlpha(0);
            animator.setStartDelay(getCloseAnimationDuration() - duration);
        }
        return animator;
    }

    protected ObjectAnimator createAlphaAnimator(Drawable drawable, int start, int end, long duration) {
        // The "alpha" property makes the animator call Drawable.setAlpha on each frame.
        ObjectAnimator animator = ObjectAnimator.ofInt(drawable, "alpha", start, end);
        animator.setDuration(duration);
        return animator;
    }

    private Drawable createViewSnapshot(View attachParentView) {
        // The bitmap takes the container's current size; Bitmap.createBitmap rejects a zero width
        // or height, which is the case hasNonEmptySize reports.
        Bitmap bitmap = Bitmap.createBitmap(attachParentView.getWidth(), attachParentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View defaultPreview = attachParentView.findViewById(R.id.preview_default_extension);
        // The default preview, type icon and link icon are hidden so the snapshot shows only the
        // surrounding frame; they stay invisible after the snapshot is taken.
        defaultPreview.setVisibility(View.INVISIBLE);
        View defaultIcon = attachParentView.findViewById(R.id.attachment_icon);
        defaultIcon.setVisibility(View.INVISIBLE);
        View attachlinkIcon = attachParentView.findViewById(R.id.attachment_attachlink_icon);
        attachlinkIcon.setVisibility(View.INVISIBLE);
        ImageView thumbnail = (ImageView) attachParentView.findViewById(R.id.attachment_thumbnail);
        Drawable realImage = thumbnail.getDrawable();
        // The thumbnail image is removed for the draw and kept in realImage so it can be put back
        // right after.
        thumbnail.setImageDrawable(null);
        // Looks up the same view as the thumbnail and drops its background before drawing.
        View preview = attachParentView.findViewById(R.id.attachment_thumbnail);
        preview.setBackgroundResource(0);

        // Renders the container, without the hidden parts, into the bitmap through the canvas.
        attachParentView.draw(canvas);

        thumbnail.setImageDrawable(realImage);

        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    protected Drawable createLayerDrawable() {
        // LayerDrawable draws index 0 first, so list order is bottom-to-top.
        List<Drawable> layers = createLayers();
        Drawable[] drawableLayers = new Drawable[layers.size()];
        drawableLayers = layers.toArray(drawableLayers);
        return new LayerDrawable(drawableLayers);
    }

    /**
     * Preview goes below the snapshot; subclasses may add more layers to the returned list.
     */
    protected List<Drawable> createLayers() {
        List<Drawable> layers = new ArrayList<Drawable>();
        previewDrawable = createPreviewDrawable();
        snapshotDrawable = createViewSnapshot(mAttachContainer);
        layers.add(previewDrawable);
        layers.add(snapshotDrawable);
        return layers;
    }

    @Override
    protected List<Animator> createOpenAnimations(Rect actualBounds, Rect previewBounds) {
        List<Animator> animators = new ArrayList<Animator>(super.createOpenAnimations(actualBounds, previewBounds));

        // Placing the preview at the actual bounds first makes the first frame match the
        // animator's start rectangle.
        previewDrawable.setBounds(actualBounds);
        animators.add(createBoundsAnimator(previewDrawable, actualBounds, previewBounds, getOpenAnimationDuration()));

        animators.add(createBoundsAnimator(snapshotDrawable, actualBounds, previewBounds, getOpenAnimationDuration()));
        animators.add(createFadeOutAnimator(snapshotDrawable));

        return animators;
    }

    protected abstract Drawable createPreviewDrawable();

    @Override
    protected List<Animator> createCloseAnimations(Rect endBounds, Rect startBounds) {
        List<Animator> animators = new ArrayList<Animator>(super.createCloseAnimations(endBounds, startBounds));

        // Drawable.getBounds can return the drawable's own Rect, which the animator then changes,
        // so a copy fixes the start value.
        Rect curPreviewDrawableBounds = new Rect(previewDrawable.getBounds());
        animators.add(createBoundsAnimator(previewDrawable, curPreviewDrawableBounds, endBounds, getCloseAnimationDuration()));

        Rect curSnapDrawableBounds = new Rect(snapshotDrawable.getBounds());
        animators.add(createBoundsAnimator(snapshotDrawable, curSnapDrawableBounds, endBounds, getCloseAnimationDuration()));

        animators.add(createFadeInAnimator(snapshotDrawable));

        return animators;
    }

    @Override
    protected void applyBounds(Rect bounds) {
        previewDrawable.setBounds(bounds);
        snapshotDrawable.setBounds(bounds);
    }

    protected View getAttachContainer() {
        return mAttachContainer;
    }

    @Override
    public boolean isReadyForAnimation() {
        // A page is ready only when the base loading has finished and the container's thumbnail is
        // loaded.
        boolean isLoadingCompleted = super.isReadyForAnimation();
        return isLoadingCompleted && AttachViewBinder.isThumbnailLoaded(getContext(), getAttachContainer(), getAttach());
    }

    @Override
    protected boolean hasNonEmptySize() {
        // Reports false until the container is bound and laid out with both dimensions non-zero.
        return mAttachContainer != null && mAttachContainer.getHeight() != 0 && mAttachContainer.getWidth() != 0;
    }

    private ToolbarConfiguration createToolbarConfiguration() {
        ConfigToolbarConfigurationCreator toolbarConfigurationCreator = new ConfigToolbarConfigurationCreator(getContext());
        return toolbarConfigurationCreator.createToolbarConfiguration();
    }

    /**
     * Fixed length of the snapshot fade, also used to scale the close fade-in.
     */
    private int getAnimationDuration() {
        return 200;
    }
}
