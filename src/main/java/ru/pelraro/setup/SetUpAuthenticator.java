/*
 * Initializes AuthenticatorConfig with OAuth parameters from DefaultOAuthParamsFactory and a
 * ConfigurableAuthConfigProvider built on the application context.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.auth.OAuthParamsCreator;
import ru.pelraro.logic.auth.DefaultOAuthParamsFactory;
import ru.pelraro.logic.content.ConfigurableAuthConfigProvider;

class SetUpAuthenticator implements SetUp {

    @Override
    public void setUp(MailApplication application) {
        AuthenticatorConfig.init(new OAuthParamsCreator(new DefaultOAuthParamsFactory()), new ConfigurableAuthConfigProvider(application.getApplicationContext()));
    }
}
