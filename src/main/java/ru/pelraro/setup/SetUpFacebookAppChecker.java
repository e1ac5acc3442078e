/*
 * Registers FacebookAppChecker lazily. create delegates to createFacebookAppChecker, which wraps
 * the application in a FacebookAppCheckerImpl, and nothing is built until the first lookup of that
 * type.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.FacebookAppChecker;
import ru.pelraro.util.FacebookAppCheckerImpl;

/**
 * Lazy, so the installed packages are first checked when a banner asks.
 */
class SetUpFacebookAppChecker extends SetUpServiceLazy<FacebookAppChecker> {

    protected SetUpFacebookAppChecker() {
        super(FacebookAppChecker.class);
    }

    public FacebookAppChecker createFacebookAppChecker(MailApplication application) {
        return new FacebookAppCheckerImpl(application);
    }

    @Override
    public FacebookAppChecker create(MailApplication application) {
        return createFacebookAppChecker(application);
    }
}
