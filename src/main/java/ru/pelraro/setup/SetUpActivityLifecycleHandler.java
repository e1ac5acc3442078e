/*
 * Creates the activity lifecycle handler through the SetUpService base, then subscribes the
 * application's handler to the activity callbacks. create forwards to createLifecycleHandler,
 * which a subclass can override to supply another handler.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.utils.lifecycle.ActivityLifecycleHandler;
import ru.pelraro.utils.lifecycle.SynchronizedStackedActivityLifecycleHandler;

/**
 * Registers the handler that tracks the activities and the app's visibility, and subscribes it to
 * the application's activity callbacks. Runs before the steps whose services add visibility
 * listeners to it.
 */
class SetUpActivityLifecycleHandler extends SetUpService<ActivityLifecycleHandler> {

    protected SetUpActivityLifecycleHandler() {
        super(ActivityLifecycleHandler.class);
    }

    @Override
    public void setUp(MailApplication application) {
        // The base setUp runs first. Only then is the handler from
        // application.getLifecycleHandler() registered for the activity callbacks.
        super.setUp(application);
        application.registerActivityLifecycleCallbacks(application.getLifecycleHandler());
    }

    /**
     * The synchronized handler, since the app's state is also asked from background threads.
     */
    public ActivityLifecycleHandler createLifecycleHandler(MailApplication application) {
        return new SynchronizedStackedActivityLifecycleHandler();
    }

    @Override
    public ActivityLifecycleHandler create(MailApplication application) {
        return createLifecycleHandler(application);
    }
}
