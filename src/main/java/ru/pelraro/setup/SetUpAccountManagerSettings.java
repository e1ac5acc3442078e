/*
 * Supplies the AccountManagerSettings service through SetUpService. The constructor names the
 * service type, and create delegates to createAccountManagerSettings, which returns a new
 * AccountManagerSettingsImpl without using the application.
 */
package ru.pelraro.setup;

import ru.pelraro.MailApplication;
import ru.pelraro.data.cmd.server.AccountManagerSettingsImpl;
import ru.pelraro.serverapi.AccountManagerSettings;

class SetUpAccountManagerSettings extends SetUpService {

    @Override
    public AccountManagerSettings create(MailApplication application) {
        return createAccountManagerSettings(application);
    }

    protected SetUpAccountManagerSettings() {
        super(AccountManagerSettings.class);
    }

    public AccountManagerSettings createAccountManagerSettings(MailApplication application) {
        return new AccountManagerSettingsImpl();
    }
}
