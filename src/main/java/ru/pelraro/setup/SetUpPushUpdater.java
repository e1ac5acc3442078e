/*
 * Eagerly builds the PushUpdater from the same BuildConfig.pushFactory that made the transport,
 * and hands it the transport found through the locator. The updater and the transport therefore
 * come from one factory and share one transport instance.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.mailapp.BuildConfig;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.utils.Locator;

/**
 * Registers the PushUpdater that keeps the push transport registered;
 * MailApplication.updatePushTransport runs it.
 */
class SetUpPushUpdater extends SetUpService<PushUpdater> {

    protected SetUpPushUpdater() {
        super(PushUpdater.class);
    }

    public PushUpdater createPushUpdater(MailApplication application) {
        // The transport must already be registered by SetUpPushMessagesTransport.
        PushMessagesTransport transport = Locator.from(application).locate(PushMessagesTransport.class);
        // The updater gets the registered transport instance, not a new transport made by the
        // factory.
        return BuildConfig.pushFactory.createPushUpdater(application, transport);
    }

    @Override
    public PushUpdater create(MailApplication application) {
        return createPushUpdater(application);
    }
}
