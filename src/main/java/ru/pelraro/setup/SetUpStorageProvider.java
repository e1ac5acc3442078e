/*
 * Provides the StorageProvider service as a StorageProviderImpl, registered through the inherited
 * SetUpService logic.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.StorageProvider;
import ru.pelraro.logic.plates.StorageProviderImpl;

class SetUpStorageProvider extends SetUpService<StorageProvider> {

    protected SetUpStorageProvider() {
        super(StorageProvider.class);
    }

    public StorageProvider createStorageProvider(MailApplication application) {
        // The implementation receives the application context, not the application object.
        return new StorageProviderImpl(application.getApplicationContext());
    }

    @Override
    public StorageProvider create(MailApplication application) {
        return createStorageProvider(application);
    }
}
