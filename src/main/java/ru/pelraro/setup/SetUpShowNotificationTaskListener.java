/*
 * Registers ShowNotificationTaskListener lazily through SetUpServiceLazy, so the listener is
 * created only when the locator invokes the factory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.push.ShowNotificationTaskListener;
import ru.pelraro.util.push.StubShowNotificationTaskListener;

public class SetUpShowNotificationTaskListener extends SetUpServiceLazy<ShowNotificationTaskListener> {

    protected SetUpShowNotificationTaskListener() {
        super(ShowNotificationTaskListener.class);
    }

    public ShowNotificationTaskListener createNotificationListener(MailApplication application) {
        // Ignores the application and returns a StubShowNotificationTaskListener; overriding this
        // method is the way to supply another listener.
        return new StubShowNotificationTaskListener();
    }

    @Override
    public ShowNotificationTaskListener create(MailApplication application) {
        return createNotificationListener(application);
    }
}
