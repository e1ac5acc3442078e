/*
 * Configures the Authenticator with false, then gives the application the account manager wrapper
 * that the Authenticator builds from the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;

class SetUpAccountManager implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        Authenticator.configure(false);
        application.setAccountManagerWrapper(Authenticator.createAccountManagerWrapper(application));
    }
}
