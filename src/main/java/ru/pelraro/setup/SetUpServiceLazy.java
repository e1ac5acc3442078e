/*
 * Base for setup steps that register a service lazily: register gives the locator a factory
 * instead of a built instance.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.Locator;

public abstract class SetUpServiceLazy<T> extends SetUpService<T>{
    protected SetUpServiceLazy(Class<T> serviceClass) {
        super(serviceClass);
    }

    @Override
    public void register(final MailApplication application) {
        Locator.LazyInitialisable<T> factory = new Locator.LazyInitialisable<T>() {
            @Override
            public T initialise() throws Exception {
                // create runs only when the locator invokes initialise, and any exception it
                // throws propagates out of that call.
                return create(application);
            }
        };

        application.getLocator().registerLazy(getServiceClass(), factory);
    }
}
