/*
 * Creates the ContentProviderSource implementation, passing the application context so the source
 * holds no shorter-lived context.
 */
package ru.pelraro.filemanager.thumbsource;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.filemanager.BitmapCacheInterface;

public class ThumbnailSourceFactory {

    public static ThumbnailSource create(Context context, @Nullable BitmapCacheInterface cache) {
        return new ContentProviderSource(context.getApplicationContext(), cache);
    }

}
