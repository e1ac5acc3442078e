/*
 * Supplies the ClickerTokenManager service through SetUpService; create delegates to
 * createClickerTokenManager, which returns a new ClickerTokenManagerImpl over the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.navigation.ClickerTokenManager;
import ru.pelraro.logic.navigation.ClickerTokenManagerImpl;

class SetUpClickerTokenManager extends SetUpService {
    @Override
    public ClickerTokenManager create(MailApplication application) {
        return createClickerTokenManager(application);
    }

    protected SetUpClickerTokenManager() {
        super(ClickerTokenManager.class);
    }

    public ClickerTokenManager createClickerTokenManager(MailApplication application) {
        return new ClickerTokenManagerImpl(application);
    }
}
