/*
 * Reports "com.my.mail" as the account type, the same type SavePinCommand gives its accounts.
 */
package ru.pelraro.data.cmd.server;

import ru.pelraro.serverapi.AccountManagerSettings;

public class AccountManagerSettingsImpl implements AccountManagerSettings {
    @Override
    public String getAccountType() {
        return "com.my.mail";
    }
}
