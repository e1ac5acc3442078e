/*
 * Loads thumbnails into views off the main thread and hands each result to a callback on the main
 * thread. load first checks the view's tag. A pending task for the same thumbnail id is left
 * alone, while a task for another thumbnail is dequeued and cancelled. A cached drawable is then
 * delivered at once; otherwise a new task is queued and stored as the view's tag. When the task
 * finishes, it posts itself to a main-thread Handler, which delivers the bitmap only if the view
 * still carries that same task as its tag.
 */
package ru.pelraro.filemanager.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.thumbsource.BitmapLoader;
import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.utils.BitmapDrawableWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "AsyncThumbnailLoader")
public class AsyncThumbnailLoaderImpl implements AsyncThumbnailLoader {

    private static final Log log = Log.getLog(BitmapLoader.class);

    private static AsyncThumbnailLoaderImpl instance;
    private final AsyncExecutor executor;
    private BitmapLoader bitmapLoader;

    /**
     * The executor and bitmap loader are created once and shared by every later caller of
     * getInstance.
     */
    private AsyncThumbnailLoaderImpl(Context applicationContext) {
        executor = new AsyncExecutor();
        bitmapLoader = new BitmapLoader(applicationContext);
    }

    @MainThread
    public static AsyncThumbnailLoader getInstance(Context context) {
        // The null check is unguarded, so creation depends on getInstance being called only from
        // the main thread. Only the application context is passed on, so the singleton does not
        // keep the caller's context.
        if (instance == null) {
            instance = new AsyncThumbnailLoaderImpl(context.getApplicationContext());
        }
        return instance;
    }

    @MainThread
    @Override
    public void setCache(BitmapCacheInterface cache) {
        bitmapLoader.setBitmapCache(cache);
    }

    @MainThread
    @Override
    public void setTransformStrategy(BitmapTransformStrategy transformStrategy) {
        bitmapLoader.setTransformStrategy(transformStrategy);
    }

    @MainThread
    @Override
    public <Target extends View> void load(Thumbnail thumbnail, Target target, int reqWidth, int reqHeight,
                                           ThumbnailLoadCallback<Target> callback, long memorySizeLimitForBitmap) {

        // Nothing happens when the view already waits for this same thumbnail; the earlier task
        // will deliver it.
        if (cancelOutdatedTask(thumbnail, target)) {
            log.d("cancel for" + thumbnail.getId());
            BitmapDrawable cachedDrawable = bitmapLoader.getCachedDrawable(thumbnail);
            if (cachedDrawable == null) {
                ThumbnailLoadTask asyncLoadTask = new ThumbnailLoadTask<>(target, bitmapLoader, thumbnail, reqWidth,
                        reqHeight, callback, memorySizeLimitForBitmap);
                executor.execute(asyncLoadTask);
                // The tag is set after queueing but still before the result can arrive. The result
                // is delivered through the main thread, which is busy running this method.
                target.setTag(asyncLoadTask);
            } else {
                callback.onThumbnailLoaded(cachedDrawable, thumbnail, target);
                // Clearing the tag marks the view as having no pending load, so a later load for
                // the same thumbnail is not skipped.
                target.setTag(null);
            }
        }
    }

    /**
     * Returns false only when the view's tag is a task for a thumbnail with the same id. In every
     * other case, any old task is dequeued and cancelled, and true is returned.
     */
    private boolean cancelOutdatedTask(Thumbnail thumbnail, View view) {
        if (view.getTag() instanceof ThumbnailLoadTask) {
            ThumbnailLoadTask oldTask = (ThumbnailLoadTask) view.getTag();
            if (oldTask != null) {
                if (oldTask.mThumbnail.getId() == thumbnail.getId()) {
                    return false;
                }
                log.d("cancelled task " + oldTask.getId());
                executor.remove(oldTask);
                oldTask.cancel();
            }
        }
        return true;
    }

    /**
     * Holds the view through a weak reference, so a queued task does not keep a discarded view
     * alive.
     */
    private static class ThumbnailLoadTask<T extends View> implements AsyncExecutor.PriorityTask {

        private static final int MSG_COMPLETE = 1;
        private static final AtomicInteger sRequestCounter = new AtomicInteger();
        private final WeakReference<T> mTargetView;
        private final Thumbnail mThumbnail;
        private final int mReqWidth;
        private final int mReqHeight;
        private final BitmapLoader mBitmapLoader;
        private final ThumbnailLoadCallback<T> mCallback;
        private final long mMaxSize;
        private final int mPriority;
        private volatile boolean mIsCancelled;
        private Bitmap mResult;

        /**
         * The Handler is static and bound to the main looper, so results from any worker thread
         * reach onBitmapLoaded on the main thread.
         */
        private static final Handler sMainHandler = new Handler(Looper.getMainLooper(), new MainHandlerCallback());

        public ThumbnailLoadTask(T target, BitmapLoader bitmapLoader, Thumbnail thumbnail,
                                 int reqWidth, int reqHeight, ThumbnailLoadCallback<T> callback,
                                 long memorySizeLimitForBitmap) {
            // Each new task takes the next counter value, so an earlier request gets a smaller
            // priority and leaves the queue first. For example, tasks numbered 5 and 6 start in
            // that order.
            mPriority = sRequestCounter.getAndAdd(1);
            mTargetView = new WeakReference<>(target);
            mThumbnail = thumbnail;
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            mBitmapLoader = bitmapLoader;
            mCallback = callback;
            mMaxSize = memorySizeLimitForBitmap;
        }

        @Override
        public int getPriority() {
            return mPriority;
        }

        @Override
        public void cancel() {
            // Clearing the reference also stops delivery for a task whose message is already
            // posted, since onBitmapLoaded then finds no view.
            mTargetView.clear();
            mIsCancelled = true;
        }

        @Override
        public Long getId() {
            return mThumbnail.getId();
        }

        @Override
        public int compareTo(AsyncExecutor.PriorityTask another) {
            return getPriority() - another.getPriority();
        }

        @Override
        public String toString() {
            return "ThumbnailLoadTask{" +
                    "mThumbnail=" + mThumbnail.getId() +
                    '}';
        }

        @Override
        public void run() {
            // The flag is checked before loading to skip the work for a task cancelled while it
            // was queued. It is checked again afterwards so a task cancelled during loading posts
            // no message.
            if (mIsCancelled) {
                return;
            }
            mResult = mBitmapLoader.loadBitmap(mThumbnail, mReqWidth, mReqHeight, mMaxSize);
            if (!mIsCancelled) {
                sMainHandler.obtainMessage(MSG_COMPLETE, this).sendToTarget();
            }
        }

        @MainThread
        private void onBitmapLoaded(@Nullable Bitmap drawable) {
            final View view = mTargetView.get();
            if (view != null) {
                final ThumbnailLoadTask bmpTask = (ThumbnailLoadTask) view.getTag();
                log.d("task is " + bmpTask);
                // Delivers only while the view's tag is still this task; if the view was given
                // another thumbnail meanwhile, the result is dropped. A null bitmap is still
                // wrapped with the thumbnail's orientation.
                if (bmpTask != null && bmpTask == this) {
                    view.setTag(null);
                    ((ThumbnailLoadCallback) mCallback).onThumbnailLoaded(new BitmapDrawableWrapper(view.getResources(), drawable,
                            mThumbnail.getOrientation()), mThumbnail, view);
                }
            }
        }

        private static class MainHandlerCallback implements Handler.Callback {

            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj is the task that sent the message. Returning true marks the message as
                // handled.
                ThumbnailLoadTask task = (ThumbnailLoadTask) msg.obj;
                switch (msg.what) {
                    case MSG_COMPLETE:
                        task.onBitmapLoaded(task.mResult);
                        break;
                }
                return true;
            }
        }
    }
}
