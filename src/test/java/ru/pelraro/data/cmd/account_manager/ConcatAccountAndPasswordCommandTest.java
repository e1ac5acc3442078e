package ru.pelraro.data.cmd.account_manager;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.content.AccountAndPassword;

/** The accounts given to the command come back paired with the passwords the account manager holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConcatAccountAndPasswordCommandTest {

    @Test
    public void accountsArePairedWithTheirPasswords() {
        Application app = RuntimeEnvironment.getApplication();
        Account alice = new Account("alice@example.com", Authenticator.ACCOUNT_TYPE);
        Account bob = new Account("bob@example.com", Authenticator.ACCOUNT_TYPE);
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(alice, "secret", null);
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(bob, null, null);
        List<AccountAndPassword> result = new ConcatAccountAndPasswordCommand(app, Arrays.asList(alice, bob))
                .loadAccountsWithPasswords(null);
        assertEquals(1, result.size());
        assertEquals(alice, result.get(0).getAccount());
        assertEquals("secret", result.get(0).getPassword());
    }
}
