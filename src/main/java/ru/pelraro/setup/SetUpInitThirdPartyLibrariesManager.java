/*
 * Eagerly builds an InitThirdPartyLibrariesManager with no arguments and registers it under its
 * own class. It sits in SetUpFactory's analytics group, ahead of SetUpApplicationEventAnalytics
 * and the other analytics steps listed after it.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.util.InitThirdPartyLibrariesManager;

/**
 * Registers the InitThirdPartyLibrariesManager, which tells its listeners when the analytics
 * libraries are started.
 */
class SetUpInitThirdPartyLibrariesManager extends SetUpService<InitThirdPartyLibrariesManager> {

    protected SetUpInitThirdPartyLibrariesManager() {
        super(InitThirdPartyLibrariesManager.class);
    }

    public InitThirdPartyLibrariesManager createInitThirdPartyLibrariesManager(MailApplication application) {
        return new InitThirdPartyLibrariesManager();
    }

    @Override
    public InitThirdPartyLibrariesManager create(MailApplication application) {
        return createInitThirdPartyLibrariesManager(application);
    }
}
