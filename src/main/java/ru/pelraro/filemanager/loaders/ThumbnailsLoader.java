/*
 * Loads the thumbnail list from a ThumbnailSource on a background thread through the AndroidX
 * loader lifecycle. It keeps the last list so it can redeliver it when loading restarts. Once
 * started, it watches the external images and video tables of MediaStore, and a change there
 * triggers a reload. Resetting drops the list and stops watching.
 */
package ru.pelraro.filemanager.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

import ru.pelraro.filemanager.thumbsource.Thumbnail;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;

public class ThumbnailsLoader extends AsyncTaskLoader<List<Thumbnail>> {

    @NonNull
    private final ThumbnailSource source;
    @Nullable
    private List<Thumbnail> thumbnails;
    @Nullable
    private ThumbnailSource.Selection selection;
    @Nullable
    private ContentObserver observer;

    public ThumbnailsLoader(Context context, @NonNull ThumbnailSource source, @Nullable ThumbnailSource
            .Selection selection) {
        super(context);
        this.source = source;
        this.selection = selection;
    }

    @Override
    protected void onReset() {
        // Any running load is cancelled before the state is cleared.
        onStopLoading();

        thumbnails = null;

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(List<Thumbnail> thumbnails) {
        deliverThumbnails(thumbnails);
    }

    public void deliverThumbnails(List<Thumbnail> thumbnails) {
        // A result arriving after reset is dropped. One arriving while stopped is kept but not
        // delivered until onStartLoading.
        if (isReset()) {

            return;
        }
        this.thumbnails = thumbnails;

        if (isStarted()) {
            super.deliverResult(thumbnails);
        }

    }

    @Override
    public List<Thumbnail> loadInBackground() {
        return loadThumbnails();
    }

    public List<Thumbnail> loadThumbnails() {
        // Without a selection, the source's full list is requested.
        return selection == null
                ? source.getThumbnails()
                : source.getThumbnails(selection);
    }

    @Override
    protected void onStartLoading() {
        if (thumbnails != null) {
            deliverThumbnails(thumbnails);
        }

        // The observer is registered once and stays until onReset, so changes made while stopped
        // are still recorded.
        if (observer == null) {
            observer = new GalleryObserver();
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI, false, observer);
            getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media
                    .EXTERNAL_CONTENT_URI, false, observer);
        }

        // Reloads when a change arrived while stopped, or when nothing has been loaded yet.
        if (takeContentChanged() || thumbnails == null) {
            forceLoad();
        }
    }

    private class GalleryObserver extends ContentObserver {

        private GalleryObserver() {
            // The Handler binds to the looper of the thread that creates the observer, so onChange
            // runs on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
