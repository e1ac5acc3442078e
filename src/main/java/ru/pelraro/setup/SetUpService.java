/*
 * Holds the lookup key for one service and, in setUp, asks the subclass's create for the instance
 * and registers it in the application's locator under that key; the type parameter ties key and
 * instance together, so register always receives a Class<T> with a matching T.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;

/**
 * Base for the steps that put one service into the locator, under the class it is looked up by.
 * Subclasses supply create(); setUp builds the service at once and registers it, so a step that
 * overrides setUp and calls super.setUp finds the service created when super.setUp returns.
 */
public abstract class SetUpService<T> implements SetUp {

    private final Class<T> serviceClass;

    protected SetUpService(Class<T> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /**
     * The class the service is registered and looked up under.
     */
    public Class<T> getServiceClass() {
        return serviceClass;
    }

    public abstract T create(MailApplication application);

    /**
     * A later registration under the same class replaces this one.
     */
    @Override
    public void setUp(MailApplication application) {
        // create runs on every setUp call, so a second setUp builds and registers a second
        // instance.
        application.getLocator().register(serviceClass, create(application));
    }
}
