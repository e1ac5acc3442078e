/*
 * Gives the SetUpService base a DistributorStore built from the application. create forwards to
 * createDistributorStore, which a subclass can override to provide another store.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.content.DistributorStore;

/**
 * Registers the DistributorStore; SetUpPostAllSetUpersActions asks it for the system properties
 * once the configuration is loaded.
 */
class SetUpDistributorStore extends SetUpService<DistributorStore> {

    protected SetUpDistributorStore() {
        super(DistributorStore.class);
    }

    public DistributorStore createDistributorStore(MailApplication application) {
        return new DistributorStore(application);
    }

    @Override
    public DistributorStore create(MailApplication application) {
        return createDistributorStore(application);
    }
}
