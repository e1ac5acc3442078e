/*
 * Supplies ConfigurationRepository and registers the same object as ActualConfigurationLoader, so
 * both lookups share one ConfigurationRepositoryImpl built with a ConfigStorageFactoryImpl.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.config.ActualConfigurationLoader;
import ru.pelraro.config.ConfigStorageFactoryImpl;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.ConfigurationRepositoryImpl;

public class SetUpConfigurationRepository extends SetUpService {

    private ConfigurationRepositoryImpl repository;

    protected SetUpConfigurationRepository() {
        super(ConfigurationRepository.class);
    }

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
        // repository is assigned only in createConfigurationRepository, so that method must have
        // run inside super.setUp before this line; otherwise null would be registered.
        application.getLocator().register(ActualConfigurationLoader.class, repository);
    }

    @Override
    public ConfigurationRepository create(MailApplication application) {
        return createConfigurationRepository(application);
    }

    public ConfigurationRepository createConfigurationRepository(MailApplication application) {
        repository =
                new ConfigurationRepositoryImpl(application, new ConfigStorageFactoryImpl(application));
        return repository;
    }
}
