/*
 * Eagerly builds a SafetyVerifyManager with no arguments and registers it under its own class.
 * Nothing from the application is passed to it, so the step needs no earlier step's service.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.SafetyVerifyManager;

/**
 * Registers the SafetyVerifyManager; nothing is verified until a screen starts it.
 */
class SetUpSafetyVerifyManager extends SetUpService<SafetyVerifyManager> {

    protected SetUpSafetyVerifyManager() {
        super(SafetyVerifyManager.class);
    }

    public SafetyVerifyManager createSafetyVerifyManager(MailApplication application) {
        return new SafetyVerifyManager();
    }

    @Override
    public SafetyVerifyManager create(MailApplication application) {
        return createSafetyVerifyManager(application);
    }
}
