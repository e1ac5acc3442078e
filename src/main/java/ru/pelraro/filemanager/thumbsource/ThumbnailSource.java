/*
 * Lists thumbnails in full, up to a limit, or restricted to a Selection whose ids are bucket ids.
 */
package ru.pelraro.filemanager.thumbsource;

import androidx.annotation.NonNull;

import java.util.List;

public interface ThumbnailSource extends BitmapSource {

    @NonNull
    List<Thumbnail> getThumbnails();

    @NonNull
    List<Thumbnail> getThumbnails(int limit);

    @NonNull
    List<Thumbnail> getThumbnails(Selection range);

    interface Selection {
        Long[] getIds();
    }
}
