/*
 * Registers Navigator lazily, as a MailAppNavigator over the application and the RequestArbiter
 * located at build time. SetUpRequestArbiter is listed before this registration, so the arbiter is
 * already registered when the navigator is first looked up.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.logic.navigation.MailAppNavigator;
import ru.pelraro.logic.navigation.Navigator;
import ru.pelraro.utils.Locator;

/**
 * Lazy; the navigator resolves URLs to actions through commands run by the RequestArbiter.
 */
class SetUpNavigator extends SetUpServiceLazy<Navigator> {

    protected SetUpNavigator() {
        super(Navigator.class);
    }

    public Navigator createNavigator(MailApplication application) {
        return new MailAppNavigator(application, Locator.locate(application, RequestArbiter.class));
    }

    @Override
    public Navigator create(MailApplication application) {
        return createNavigator(application);
    }
}
