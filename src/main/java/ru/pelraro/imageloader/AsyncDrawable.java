/*
 * A bitmap drawable that keeps a weak reference to the worker task loading its image. The task can
 * be found from the drawable placed in a view, yet the drawable does not keep the task reachable.
 * The second constructor starts without a bitmap.
 */
package ru.pelraro.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable implements AsyncDrawableInterface {
    private final WeakReference<ImageWorker.BitmapWorkerTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, ImageWorker.BitmapWorkerTask task) {
        super(res, bitmap);
        taskRef = new WeakReference<>(task);
    }

    public AsyncDrawable(Resources res, ImageWorker.BitmapWorkerTask task) {
        super(res, (Bitmap) null);
        taskRef = new WeakReference<>(task);
    }

    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        // Returns null once the task has been garbage collected.
        return taskRef.get();
    }

    @Override
    public String toString() {
        return AsyncDrawable.class + " " + super.toString();
    }
}
