/*
 * Registers ImageLoaderRepository lazily by wrapping the application in an
 * ImageLoaderRepositoryImpl. SetUpAccountManager is listed before this registration in
 * SetUpFactory, so no lookup can come before the account manager wrapper is set.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.imageloader.ImageLoaderRepository;
import ru.pelraro.imageloader.ImageLoaderRepositoryImpl;

/**
 * Lazy, so the image loaders and their bitmaps are built on first lookup. Needs the account
 * manager wrapper set by SetUpAccountManager.
 */
class SetUpImageLoaderRepository extends SetUpServiceLazy<ImageLoaderRepository> {

    protected SetUpImageLoaderRepository() {
        super(ImageLoaderRepository.class);
    }

    public ImageLoaderRepository createImageLoaderRepository(MailApplication application) {
        return new ImageLoaderRepositoryImpl(application);
    }

    @Override
    public ImageLoaderRepository create(MailApplication application) {
        return createImageLoaderRepository(application);
    }
}
