/*
 * Supplies the BaseAppUpdateManager service through SetUpService. The service is keyed by the base
 * class, while create returns a MailAppUpdateManager built on the application context. setUp only
 * defers to the inherited setup.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.appupdates.BaseAppUpdateManager;
import ru.pelraro.logic.appupdates.MailAppUpdateManager;

public class SetUpAppUpdateManager extends SetUpService {

    @Override
    public void setUp(MailApplication application) {
        super.setUp(application);
    }

    @Override
    public BaseAppUpdateManager create(MailApplication application) {
        return createAppUpdateManager(application);
    }

    protected SetUpAppUpdateManager() {
        super(BaseAppUpdateManager.class);
    }

    public BaseAppUpdateManager createAppUpdateManager(MailApplication application) {
        return new MailAppUpdateManager(application.getApplicationContext());
    }
}
