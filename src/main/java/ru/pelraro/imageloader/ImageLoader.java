/*
 * Contract for callback-based bitmap loading by URL, with separate entry points for avatars,
 * stickers, attachments, thumbnails and generic images, most of them taking a target width and
 * height. One method returns a drawable synchronously from image parameters and an explicit
 * downloader. Cache clearing and preloading are handed out as Command objects rather than run
 * directly.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import ru.pelraro.mailbox.cmd.Command;

public interface ImageLoader {

    Command createClearCacheCommand(Context context);

    void loadBitmap(Context context, BaseBitmapDownloadedCallback callback, String url, int defaultResId, ImageDownloader imageDownloader);

    void loadBitmapByUrl(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    Command createPreloadCommand(Context context);

    void preloadBitmap(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void loadAvatar(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void loadSticker(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void loadAttachment(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    void loadThumbnail(String url, BaseBitmapDownloadedCallback callback, int width, int height, Context context);

    BitmapDrawable loadDrawableSync(ImageParameters imageParams, int reqWidth, int reqHeight, ImageDownloader downloader, Context context);

}
