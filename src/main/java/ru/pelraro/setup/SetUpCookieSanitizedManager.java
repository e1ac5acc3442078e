/*
 * Supplies the CookieSanitizeManager service through SetUpService; create delegates to
 * createCookieSanitizeManager, which returns a new CookieSanitizeManagerImpl over the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.logic.navigation.CookieSanitizeManagerImpl;
import ru.pelraro.serverapi.CookieSanitizeManager;

class SetUpCookieSanitizedManager extends SetUpService {

    @Override
    public CookieSanitizeManager create(MailApplication application) {
        return createCookieSanitizeManager(application);
    }

    protected SetUpCookieSanitizedManager() {
        super(CookieSanitizeManager.class);
    }

    public CookieSanitizeManager createCookieSanitizeManager(MailApplication application) {
        return new CookieSanitizeManagerImpl(application);
    }
}
