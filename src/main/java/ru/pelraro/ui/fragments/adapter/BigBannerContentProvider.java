/*
 * Image-loading helpers shared by big banner content providers. Each call finds the mail image
 * loader through the view's context and starts an asynchronous bitmap load into the given
 * ImageView, with or without a fallback text view.
 */
package ru.pelraro.ui.fragments.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.imageloader.BaseBitmapDownloadedCallback;
import ru.pelraro.imageloader.BigBannerImageDownloadedCallback;
import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageLoader;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.utils.Locator;

public abstract class BigBannerContentProvider<T extends BannersAdapter.BigBannerHolder> implements BannerContentProvider<T> {

    void loadImage(ImageView icon, String iconUrl, ImageDownloader downloader) {
        // Always asks for the placeholder.
        loadImageInternal(icon, iconUrl, downloader, true);
    }

    private void loadImageInternal(ImageView image, String iconUrl, ImageDownloader downloader, boolean showPlaceholder) {
        Context context = image.getContext();
        // The loader is looked up again on every call, not cached.
        ImageLoader loader = Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader();
        final BaseBitmapDownloadedCallback listener = new BaseBitmapDownloadedCallback(image);
        if (showPlaceholder) {
            // placeholder drawable resource
            listener.setPlaceholderResId(2131230824);
        }
        // The requested size is the image view's height at the time of the call.
        loader.loadBitmap(context, listener, iconUrl, image.getHeight(), downloader);
    }

    void loadImageWithText(ImageView image, String iconUrl, TextView noImage, ImageDownloader downloader) {
        Context context = image.getContext();
        ImageLoader loader = Locator.from(context).locate(ImageLoaderRepository.class).getMailImageLoader();
        // Passes the fallback text view to the callback and sets no placeholder, unlike loadImage.
        loader.loadBitmap(context, new BigBannerImageDownloadedCallback(image, noImage), iconUrl, image.getHeight(), downloader);
    }
}
