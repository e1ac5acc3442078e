/*
 * Runs image thumbnail generation in the background on at most one thread, holding up to 30
 * waiting requests; further requests are silently dropped by DiscardPolicy, and the idle thread
 * ends after 30 seconds. Each task asks the media provider for an image's mini thumbnail and
 * discards the returned bitmap, so only the call's effect in the provider matters. Items with
 * playback data (videos) are skipped.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;
import android.provider.MediaStore;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.pelraro.filemanager.loaders.AsyncExecutor;

class SystemThumbnailGenerator extends ThreadPoolExecutor {

    SystemThumbnailGenerator() {
        super(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(30),
                new AsyncExecutor.FixedPriorityThreadFactory(15),
                new DiscardPolicy());
        allowCoreThreadTimeOut(true);
    }

    void enqueueThumbnail(Context context, Thumbnail thumbnail) {
        execute(new GenerateThumbnail(context, thumbnail));
    }

    private static class GenerateThumbnail implements Runnable {

        private Thumbnail mThumbnail;
        private Context mContext;

        GenerateThumbnail(Context context, Thumbnail thumbnail) {
            mThumbnail = thumbnail;
            mContext = context;
        }

        @Override
        public void run() {
            // ignore video for now
            if (mThumbnail.getPlaybackData() == null) {
                MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
                        mThumbnail.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        }
    }
}
