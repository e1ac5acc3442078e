/*
 * Gives the SetUpService base a new DetachableRegistryImpl under the DetachableRegistry type.
 * create forwards to the overridable createDetachableRegistry, which does not use the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.DetachableRegistry;
import ru.pelraro.util.DetachableRegistryImpl;

/**
 * Registers the DetachableRegistry.
 */
class SetUpDetachableRegistry extends SetUpService<DetachableRegistry> {

    protected SetUpDetachableRegistry() {
        super(DetachableRegistry.class);
    }

    public DetachableRegistry createDetachableRegistry(MailApplication application) {
        return new DetachableRegistryImpl();
    }

    @Override
    public DetachableRegistry create(MailApplication application) {
        return createDetachableRegistry(application);
    }
}
