/*
 * Maps each kind of image the loader asks for onto a downloader class, and several kinds share one
 * class. CommonImageDownloader serves createDefaultDownloader and createAvatarDownloader, and
 * DirectUrlImageDownloader serves createNetworkDownloader and createLocalDownloader. Only
 * createDownloader uses its arguments, passing them to the new AvatarDownloader.
 */
package ru.pelraro.imageloader.downloader;

import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageDownloaderFactory;
import ru.pelraro.imageloader.ImageParameters;

/**
 * Every call returns a new downloader, since downloaders keep the cache data of their last
 * download.
 */
public class ImageDownloaderFactoryImpl implements ImageDownloaderFactory {

    /**
     * Mail server images, fetched with the session of the current mailbox.
     */
    @Override
    public ImageDownloader createDefaultDownloader() {
        return new CommonImageDownloader();
    }

    /**
     * Avatars; the time is how long to wait for the avatar, 0 meaning no limit.
     */
    @Override
    public ImageDownloader createDownloader(ImageParameters imageParams, long imageCreationTime) {
        return new AvatarDownloader(imageParams, imageCreationTime);
    }

    /**
     * Images on outside hosts, fetched straight from their url.
     */
    @Override
    public ImageDownloader createNetworkDownloader() {
        return new DirectUrlImageDownloader();
    }

    /**
     * Images the plates show by url, such as maps, fetched straight from their url.
     */
    @Override
    public ImageDownloader createLocalDownloader() {
        // Same class as createNetworkDownloader, so the two methods return downloaders that behave
        // alike.
        return new DirectUrlImageDownloader();
    }

    /**
     * Previews of mail attachments, fetched with the session of the current mailbox.
     */
    @Override
    public ImageDownloader createAvatarDownloader() {
        return new CommonImageDownloader();
    }

    /**
     * Thumbnails of files on the device, given by path or content uri.
     */
    @Override
    public ImageDownloader createStickerDownloader() {
        // Returns CloudFileThumbnailsDownloader, not the FileThumbnailsDownloader of this package.
        return new CloudFileThumbnailsDownloader();
    }

    /**
     * Resource images, kept as files in the image directory.
     */
    @Override
    public ImageDownloader createCacheDownloader() {
        return new ResourceImageDownloader();
    }
}
