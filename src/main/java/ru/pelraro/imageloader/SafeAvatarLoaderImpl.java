/*
 * Holds one loader and one address and forwards every SafeAvatarLoader call to the matching
 * MailImageLoader method with that address put first, so callers never pass the email themselves.
 */
package ru.pelraro.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.Command;

/**
 * Binds an email address to the image loader chosen for it, so every call loads that address's
 * avatar.
 */
class SafeAvatarLoaderImpl implements SafeAvatarLoader {

    @NonNull
    private final MailImageLoader loader;
    @Nullable
    private final String email;

    SafeAvatarLoaderImpl(@NonNull MailImageLoader loader, @Nullable String email) {
        this.loader = loader;
        this.email = email;
    }

    @Override
    public void loadAvatar(ImageView imageView, @Nullable String name, Context context) {
        loader.displayImage(imageView, email, name, context);
    }

    @Override
    public void loadAvatar(ImageView imageView, @Nullable String name, Context context, @Nullable String url) {
        loader.displayImage(imageView, email, name, context, url);
    }

    @Override
    public void loadAvatar(ImageView imageView, @Nullable String name, Context context, BaseBitmapDownloadedCallback.Mapper mapper) {
        loader.displayImage(imageView, email, name, context, mapper);
    }

    @Override
    public void loadAvatar(ImageView imageView, @Nullable String name, Context context, BaseBitmapDownloadedCallback callback) {
        loader.displayImage(imageView, email, name, context, callback);
    }

    @Nullable
    @Override
    public BitmapDrawable loadAvatarDrawable(@Nullable String name, Context context) {
        // The loader's blocking fetch, with its last argument fixed at 0L.
        return loader.fetchBitmapDrawable(email, name, context, 0L);
    }

    @Nullable
    @Override
    public BitmapDrawable loadFromCache(@Nullable String name, Context context) {
        // Maps to fetchBitmapDrawableNow rather than a load, matching the cache-only contract.
        return loader.fetchBitmapDrawableNow(email, name, context);
    }

    @Override
    public Command createRefreshCommand(Context context) {
        // The bound email is not passed; the command depends only on the loader and the context.
        return loader.createClearAvatarCommand(context);
    }

    @Override
    public int getAvatarSize() {
        // Reports the loader's image size, which is the same for every address it serves.
        return loader.getImageSize();
    }
}
