/*
 * Eagerly builds an ImageParametersProvider over the application's ContentResolver and the static
 * DiskCacheContentProvider.contentUri. It registers the provider under its own concrete class, so
 * callers look it up as ImageParametersProvider rather than through an interface.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageParametersProvider;
import ru.pelraro.imageloader.database.DiskCacheContentProvider;

/**
 * Registers the ImageParametersProvider over the image parameters table of
 * DiskCacheContentProvider.
 */
class SetUpImageParametersProvider extends SetUpService<ImageParametersProvider> {

    protected SetUpImageParametersProvider() {
        super(ImageParametersProvider.class);
    }

    public ImageParametersProvider createImageParametersProvider(MailApplication application) {
        return new ImageParametersProvider(application.getContentResolver(), DiskCacheContentProvider.contentUri);
    }

    @Override
    public ImageParametersProvider create(MailApplication application) {
        return createImageParametersProvider(application);
    }
}
