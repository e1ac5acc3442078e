/*
 * Provides the SubscriptionManager service. The default createSubscriptionManager returns a
 * SubscriptionManagerStub without consulting the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.subscription.SubscriptionManager;
import ru.pelraro.logic.subscription.SubscriptionManagerStub;

class SetUpSubscriptions extends SetUpService<SubscriptionManager> {

    protected SetUpSubscriptions() {
        super(SubscriptionManager.class);
    }

    @Override
    public SubscriptionManager create(MailApplication application) {
        return createSubscriptionManager(application);
    }

    public SubscriptionManager createSubscriptionManager(MailApplication application) {
        // Override this to supply a different manager, since create routes through it.
        return new SubscriptionManagerStub();
    }
}
