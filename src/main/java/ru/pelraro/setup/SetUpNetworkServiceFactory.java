/*
 * Eagerly builds a NetworkServiceFactoryImpl from the application and registers it under the
 * NetworkServiceFactory interface. Moving this step above SetUpInitConfigurationRepoManager would
 * make its constructor run before the configuration manager it listens to is registered.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.network.NetworkServiceFactory;
import ru.pelraro.util.NetworkServiceFactoryImpl;

/**
 * Registers the NetworkServiceFactory. It listens for the actual configuration from its
 * constructor, so this step runs after SetUpInitConfigurationRepoManager.
 */
class SetUpNetworkServiceFactory extends SetUpService<NetworkServiceFactory> {

    protected SetUpNetworkServiceFactory() {
        super(NetworkServiceFactory.class);
    }

    public NetworkServiceFactory createNetworkServiceFactory(MailApplication application) {
        return new NetworkServiceFactoryImpl(application);
    }

    @Override
    public NetworkServiceFactory create(MailApplication application) {
        return createNetworkServiceFactory(application);
    }
}
