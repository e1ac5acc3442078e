/*
 * Declares factory methods that each return an ImageDownloader for one kind of source; one of them
 * builds a downloader from image parameters and a creation time.
 */
package ru.pelraro.imageloader;

public interface ImageDownloaderFactory {
    ImageDownloader createDefaultDownloader();
    ImageDownloader createDownloader(ImageParameters imageParams, long imageCreationTime);
    ImageDownloader createNetworkDownloader();
    ImageDownloader createLocalDownloader();
    ImageDownloader createAvatarDownloader();
    ImageDownloader createStickerDownloader();
    ImageDownloader createCacheDownloader();
}
