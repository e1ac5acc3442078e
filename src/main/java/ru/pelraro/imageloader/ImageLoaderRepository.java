/*
 * Contract for getting image loaders per key or account, plus shared sticker and mail loaders, and
 * for clearing, sizing and stopping their work together.
 */
package ru.pelraro.imageloader;

public interface ImageLoaderRepository {

    ImageLoader getImageLoader(String key);

    StickersImageLoader getStickersImageLoader();

    MailImageLoader getMailImageLoader();

    SafeAvatarLoader getSafeAvatarLoader(String account);

    ImageLoader removeImageLoader(String key);

    void clearCache();

    void restartAllWork();

    long getCacheSize();

    void cancelAllWork();
}
