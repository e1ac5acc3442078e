/*
 * Avatar operations for a single address already bound by the implementation: asynchronous display
 * into an ImageView in four variants, a blocking fetch, a cache-only read, a refresh command and
 * the avatar size.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Loads the avatar of one email address through the image loader of an account that may be used;
 * the name is passed along to build the avatar of an address without a picture.
 */
public interface SafeAvatarLoader {

    void loadAvatar(ImageView imageView, @Nullable String name, Context context);

    /**
     * A null url makes the avatar url from the email and the name.
     */
    void loadAvatar(ImageView imageView, @Nullable String name, Context context, @Nullable String url);

    /**
     * Same display, with a BaseBitmapDownloadedCallback.Mapper passed through to the loader.
     */
    void loadAvatar(ImageView imageView, @Nullable String name, Context context, BaseBitmapDownloadedCallback.Mapper mapper);

    /**
     * Same display, with a caller-made callback passed through to the loader.
     */
    void loadAvatar(ImageView imageView, @Nullable String name, Context context, BaseBitmapDownloadedCallback callback);

    /**
     * Loads on the calling thread, so it must not be called on the main thread.
     */
    @Nullable
    BitmapDrawable loadAvatarDrawable(@Nullable String name, Context context);

    /**
     * Reads the memory and disk caches only; null when the avatar is not cached yet.
     */
    @Nullable
    BitmapDrawable loadFromCache(@Nullable String name, Context context);

    /**
     * Command that drops the cached avatar, so the next load fetches it again.
     */
    Command createRefreshCommand(Context context);

    int getAvatarSize();
}
