/*
 * Eagerly builds a PrefetcherManager from the application and registers it under its own class. It
 * sits in SetUpFactory's data manager group, so it is built after SetUpDataManager has run.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.prefetch.PrefetcherManager;

/**
 * Registers the PrefetcherManager; its prefetcher is made when it is first started.
 */
class SetUpPrefetcherManager extends SetUpService<PrefetcherManager> {

    protected SetUpPrefetcherManager() {
        super(PrefetcherManager.class);
    }

    public PrefetcherManager createPrefetcherManager(MailApplication application) {
        return new PrefetcherManager(application);
    }

    @Override
    public PrefetcherManager create(MailApplication application) {
        return createPrefetcherManager(application);
    }
}
