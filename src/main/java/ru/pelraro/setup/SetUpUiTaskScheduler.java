/*
 * Supplies a new UiTaskScheduler to SetUpService, which registers it under UiTaskScheduler.class;
 * create delegates to createUiTaskScheduler, and the application argument is not used.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.UiTaskScheduler;

/**
 * Registers the UiTaskScheduler, which posts delayed tasks to the main thread.
 */
class SetUpUiTaskScheduler extends SetUpService<UiTaskScheduler> {

    protected SetUpUiTaskScheduler() {
        super(UiTaskScheduler.class);
    }

    public UiTaskScheduler createUiTaskScheduler(MailApplication application) {
        return new UiTaskScheduler();
    }

    @Override
    public UiTaskScheduler create(MailApplication application) {
        return createUiTaskScheduler(application);
    }
}
