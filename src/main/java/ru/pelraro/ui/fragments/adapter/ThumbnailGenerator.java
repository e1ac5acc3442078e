/*
 * Starts an asynchronous thumbnail load for an attachment by dispatching on its concrete type to
 * the matching ImageLoader call; the supplied callback receives the result. Stored attachments,
 * links and virtual entries build a thumbnail URL and go through preloadBitmap. Remote entries
 * load by URI, local files by path and cloud entries by URL. Stored, link, virtual and remote
 * entries load only when they report a thumbnail; local and cloud entries always load. A type
 * matching none of the checks is ignored and the callback is never invoked.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttachEntryCloud;
import ru.pelraro.logic.content.MailAttacheEntryLocalFile;
import ru.pelraro.logic.content.MailAttacheEntryRemote;
import ru.pelraro.logic.content.MailAttacheEntryVirtual;

public class ThumbnailGenerator {

    /**
     * The only state the generator keeps.
     */
    private final ImageLoader mImageLoader;


    public ThumbnailGenerator(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void loadThumbnail(AttachInformation attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                              Context context, int imageWidth, int imageHeight) {
        // The first matching instanceof check wins, so order matters for any object that is more
        // than one of these types.
        if (attach instanceof Attach) {
            loadAttachThumbnail((Attach) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        } else if (attach instanceof AttachLink) {
            loadLinkThumbnail((AttachLink) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        } else if (attach instanceof MailAttacheEntryVirtual) {
            loadVirtualThumbnail((MailAttacheEntryVirtual) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        } else if (attach instanceof MailAttachEntryCloud) {
            loadCloudThumbnail((MailAttachEntryCloud) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        } else if (attach instanceof MailAttacheEntryLocalFile) {
            loadLocalFileThumbnail((MailAttacheEntryLocalFile) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        } else if (attach instanceof MailAttacheEntryRemote) {
            loadRemoteThumbnail((MailAttacheEntryRemote) attach, bitmapDownloadedCallback, context, imageWidth,
                    imageHeight);
        }
    }

    private void loadAttachThumbnail(Attach attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                     Context context, int imageWidth, int imageHeight) {
        if (attach.needShowThumbnail()) {
            // getThumbnailUrl takes height before width, so the arguments appear swapped relative
            // to this method's parameters.
            String url = attach.getThumbnailUrl(context, imageHeight, imageWidth);
            loadThumbnailUrl(bitmapDownloadedCallback, context, url, imageWidth, imageHeight);
        }
    }

    private void loadLinkThumbnail(AttachLink attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                   Context context, int imageWidth, int imageHeight) {
        if (attach.needShowThumbnail()) {
            // Link URLs come ready-made, so the requested size is used only by the loader.
            String url = attach.getThumbnailUrl();
            loadThumbnailUrl(bitmapDownloadedCallback, context, url, imageWidth, imageHeight);
        }
    }

    private void loadVirtualThumbnail(MailAttacheEntryVirtual attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                      Context context, int imageWidth, int imageHeight) {
        if (attach.needShowThumbnail()) {
            // Virtual entries reuse Attach's static URL builder, keyed by the entry id.
            String url = Attach.getThumbnailUrl(context, attach.getId(), imageHeight, imageWidth);
            loadThumbnailUrl(bitmapDownloadedCallback, context, url, imageWidth, imageHeight);
        }
    }

    private void loadRemoteThumbnail(MailAttacheEntryRemote attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                     Context context, int imageWidth, int imageHeight) {
        if (attach.hasThumbnail()) {
            // The ImageLoader calls here also take height before width.
            mImageLoader.loadAttachment(attach.getUri(), bitmapDownloadedCallback, imageHeight, imageWidth, context);
        }
    }

    private void loadLocalFileThumbnail(MailAttacheEntryLocalFile attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                        Context context, int imageWidth, int imageHeight) {
        // No thumbnail check is made, so every local file gets a load attempt.
        mImageLoader.loadThumbnail(attach.getFilePath(), bitmapDownloadedCallback, imageHeight, imageWidth, context);
    }

    private void loadCloudThumbnail(MailAttachEntryCloud attach, BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                    Context context, int imageWidth, int imageHeight) {
        mImageLoader.loadBitmapByUrl(attach.getUri(), bitmapDownloadedCallback, imageHeight, imageWidth, context);
    }

    private void loadThumbnailUrl(BaseBitmapDownloadedCallback bitmapDownloadedCallback,
                                  Context context, String url, int imageWidth, int imageHeight) {
        // Every URL-based thumbnail funnels through this single preloadBitmap call.
        mImageLoader.preloadBitmap(url, bitmapDownloadedCallback, imageHeight, imageWidth, context);
    }
}
