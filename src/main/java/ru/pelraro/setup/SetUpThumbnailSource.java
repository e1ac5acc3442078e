/*
 * Lazily provides a ThumbnailSource backed by content providers. Building it also points the
 * AsyncThumbnailLoaderImpl instance at the mail image loader's bitmap cache with center-crop
 * scaling, so the loader and the source use the same cache.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.filemanager.BitmapCacheInterface;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoader;
import ru.pelraro.filemanager.loaders.AsyncThumbnailLoaderImpl;
import ru.pelraro.filemanager.thumbsource.ContentProviderSource;
import ru.pelraro.filemanager.thumbsource.ThumbnailSource;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.ui.fragments.mailbox.newmail.filepicker.CenterCropTransformStrategy;
import ru.pelraro.utils.Locator;

public class SetUpThumbnailSource extends SetUpServiceLazy<ThumbnailSource> {

    protected SetUpThumbnailSource() {
        super(ThumbnailSource.class);
    }

    public ThumbnailSource createThumbnailSource(MailApplication application) {
        // ImageLoaderRepository must be resolvable from the locator when the factory runs; its
        // existing bitmap cache is reused rather than a new one created.
        BitmapCacheInterface cache = Locator.from(application).locate(ImageLoaderRepository.class).getMailImageLoader().getBitmapCache();

        AsyncThumbnailLoader thumbnailLoader = AsyncThumbnailLoaderImpl.getInstance(application);
        // The loader is configured as a side effect of building the source; it is neither returned
        // nor registered here.
        thumbnailLoader.setCache(cache);
        thumbnailLoader.setTransformStrategy(new CenterCropTransformStrategy());

        return new ContentProviderSource(application.getApplicationContext(), cache);
    }

    @Override
    public ThumbnailSource create(MailApplication application) {
        return createThumbnailSource(application);
    }
}
