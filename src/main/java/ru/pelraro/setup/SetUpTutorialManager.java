/*
 * Registers TutorialManager lazily through SetUpServiceLazy, so the manager is built from the
 * application context only when the locator invokes the factory.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.ui.fragments.tutorial.TutorialManager;

public class SetUpTutorialManager extends SetUpServiceLazy<TutorialManager> {

    protected SetUpTutorialManager() {
        super(TutorialManager.class);
    }

    public TutorialManager createTutorialManager(MailApplication application) {
        return new TutorialManager(application.getApplicationContext());
    }

    @Override
    public TutorialManager create(MailApplication application) {
        return createTutorialManager(application);
    }
}
