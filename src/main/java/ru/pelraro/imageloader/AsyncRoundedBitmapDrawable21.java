/*
 * A rounded bitmap drawable built from an AsyncDrawable's bitmap that keeps the same worker task,
 * here held by a strong reference. It sets its outline to a rounded rectangle over dstRect with
 * the current corner radius, and it applies gravity through the platform Gravity.apply with no
 * layout direction.
 */
package ru.pelraro.imageloader;

import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.Gravity;

import androidx.annotation.NonNull;

public class AsyncRoundedBitmapDrawable21 extends RoundedBitmapDrawable implements AsyncDrawableInterface {

    private ImageWorker.BitmapWorkerTask task;

    public AsyncRoundedBitmapDrawable21(Resources resources, AsyncDrawable drawable) {
        super(resources, drawable.getBitmap());
        // Reads the task once, when the drawable is built; if the source's weak reference was
        // already cleared, this stays null.
        task = drawable.getBitmapWorkerTask();
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        // updateDstRect runs before dstRect is read, so the outline uses the freshly updated rect.
        updateDstRect();
        outline.setRoundRect(dstRect, getCornerRadius());
    }

    @Override
    void gravityCompatApply(int gravity, int w, int h, Rect padding, Rect outRect) {
        Gravity.apply(gravity, w, h, padding, outRect, Gravity.NO_GRAVITY);
    }

    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        return task;
    }
}
