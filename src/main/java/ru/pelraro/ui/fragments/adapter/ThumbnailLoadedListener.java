/*
 * Receives thumbnail load results for an attachment row and updates its views. An interim
 * AsyncDrawable goes straight into the view held by the base callback. The final bitmap applies
 * its auto-rotation, cross-fades over whatever the thumbnail already shows, clears the type icon,
 * shows the attachment frame and resizes the row container. The holder is held weakly, so a holder
 * collected before the load finishes is skipped.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.mail.R;

import java.lang.ref.WeakReference;

import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.imageloader.AsyncDrawable;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.ui.fragments.view.AutoRotateImageView;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ThumbnailLoadedListener")
public class ThumbnailLoadedListener extends BaseBitmapDownloadedCallback {

    private static final Log log = Log.getLog(ThumbnailLoadedListener.class);

    private final int height;
    /**
     * A weak reference so a pending load does not keep the holder from being collected.
     */
    private final WeakReference<AttachViewBinder.AttachViewHolder> holderRef;
    private final int minWidth;
    private final int maxWidth;

    public ThumbnailLoadedListener(Context context, AttachViewBinder.AttachViewHolder holder) {
        super(holder.thumbnail);
        // All three sizes are read once here in pixels and later drive clampWidth.
        minWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_min_width);
        maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.attachment_max_width);
        height = context.getResources().getDimensionPixelOffset(R.dimen.attachment_height);
        holderRef = new WeakReference<>(holder);
    }


    @Override
    public void onDrawableLoaded(final AsyncDrawable drawable) {
        ImageView imageView = getView();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onBitmapLoaded(BitmapDrawableWrapper bitmapDrawable) {
        AttachViewBinder.AttachViewHolder holder = holderRef.get();
        if (holder != null) {
            holder.thumbnail.setAutoRotation(bitmapDrawable.getIndex());
            log.d("holder.mThumbnail.getDrawable() = " + holder.thumbnail.getDrawable() + " bitmapDrawable = " + bitmapDrawable);
            // With an existing drawable, a 200 ms cross-fade runs from it to the bitmap; with
            // none, the bitmap is shown at once.
            if (holder.thumbnail.getDrawable() != null) {
                TransitionDrawable drawable = new TransitionDrawable(new Drawable[]{holder.thumbnail.getDrawable(), bitmapDrawable});
                drawable.setCrossFadeEnabled(true);
                holder.thumbnail.setImageDrawable(drawable);
                drawable.startTransition(200);
            } else {
                holder.thumbnail.setImageDrawable(bitmapDrawable);
            }
            holder.thumbnail.setBackgroundResource(R.drawable.preview_animation);
            holder.icon.setImageDrawable(null);
            holder.attachmentFrame.setVisibility(View.VISIBLE);
            // Runs after setAutoRotation, because applyThumbnailLayout branches on the rotation
            // just set.
            applyThumbnailLayout(holder.thumbnail, bitmapDrawable, holder.attachInternal);
        }
    }

    private void applyThumbnailLayout(AutoRotateImageView autoRotateImageView, BitmapDrawable bitmapDrawable, View attachInternal) {
        int widthPx;
        // Unrotated thumbnails size from the bitmap's own width and height; rotated ones read the
        // translation entries of the view's image matrix.
        if (autoRotateImageView.getAutoRotation() == 0) {
            widthPx = computeBitmapWidth(bitmapDrawable.getBitmap());
        } else {
            widthPx = computeMatrixWidth(autoRotateImageView.getImageMatrix());
        }
        // Replaces any previous params: the height is fixed to attachment_height and the width
        // comes from clampWidth.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPx, height);
        attachInternal.setLayoutParams(params);
    }

    private int computeBitmapWidth(Bitmap bitmap) {
        return clampWidth(bitmap.getWidth(), bitmap.getHeight());
    }

    private int computeMatrixWidth(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return clampWidth(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    // Scales the width down to the attachment height, then keeps it between the min and max widths
    private int clampWidth(float width, float previewHeight) {
        float computedWidth = width;
        if (previewHeight > height) {
            // Scales only previews taller than height. Example: with height 100, a 400x200 preview
            // gives round(100/200 * 400) = 200 before clamping, while a preview 80 tall keeps its
            // width.
            computedWidth = Math.round((height / previewHeight) * width);
        }
        // The minimum is applied before the maximum, so if minWidth exceeded maxWidth the result
        // would be maxWidth.
        computedWidth = Math.max(minWidth, computedWidth);
        computedWidth = Math.min(maxWidth, computedWidth);
        return Math.round(computedWidth);
    }

}
