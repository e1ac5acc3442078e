/*
 * Eagerly builds an InitConfigurationRepoManager from the application and registers it under its
 * own class. The steps that listen for the actual configuration look it up after this runs; if
 * this step moved below them, their lookups would come before its registration.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.InitConfigurationRepoManager;

/**
 * Registers the InitConfigurationRepoManager early, so the later steps can add their
 * configuration listeners; SetUpConfigurationReady starts the load once all are added.
 */
class SetUpInitConfigurationRepoManager extends SetUpService<InitConfigurationRepoManager> {

    protected SetUpInitConfigurationRepoManager() {
        super(InitConfigurationRepoManager.class);
    }

    public InitConfigurationRepoManager createInitConfigurationRepoManager(MailApplication application) {
        return new InitConfigurationRepoManager(application);
    }

    @Override
    public InitConfigurationRepoManager create(MailApplication application) {
        return createInitConfigurationRepoManager(application);
    }
}
