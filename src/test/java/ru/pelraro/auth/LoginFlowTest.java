package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.webview.MailSecondStepFragment;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.fragments.settings.AuthTypePreferenceActivity;

/**
 * An account added as the app adds one: the account manager asks the app's authenticator, which opens the login
 * screen; the password goes through the login request to the local API server. A wrong password shows the app's
 * error, the right one adds the account with its session, which the app then logs out.
 */
@RunWith(AppTestRunner.class)
public class LoginFlowTest {

    private static final String LOGIN = "alice@pelraro.ru";

    private Application app;
    private StubMailStore store;
    private StubMailServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new StubMailStore();
        // The only account on the stub server; any other password for it is refused.
        store.addAccount(LOGIN, "secret");
        server = new StubMailServer(store);
        // The server's address from start is written into the app's settings, so the app's
        // requests go to this server.
        StubServerSettings.apply(app, server.start());
    }

    @After
    public void tearDown() {
        // Stopped after each test, so the next setUp starts a fresh server.
        server.stop();
    }

    @Test
    public void addsAccountThroughLoginScreenAndLogsOut() throws Exception {
        AccountManagerWrapper accounts = Authenticator.getAccountManagerWrapper(app);
        LoginScreen login = new LoginScreen(app, LOGIN);
        TextView error = login.form.findViewById(R.id.error_login);

        // A refused password shows the error on the same form and adds no account, so the same
        // LoginScreen is used again below.
        login.signIn("wrong");
        LoginScreen.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.invalid_login_error), error.getText().toString());
        assertEquals(0, accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE).length);

        login.signIn("secret");
        // The account is added only once the welcome screen has been answered and the login has
        // closed.
        LoginScreen.passWelcome(login.screen.get());
        // getResult waits until the authenticator has given its final answer, which holds the name
        // of the added account.
        assertEquals(LOGIN, login.added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        Account[] found = accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals(1, found.length);
        assertEquals(LOGIN, found[0].name);
        // The stored token is the session the server opened, so the store can find the session by
        // it.
        String session = accounts.peekAuthToken(found[0], Authenticator.AUTH_TOKEN_TYPE);
        assertNotNull(store.findSession(session));
        assertEquals(LOGIN, store.findSession(session).account.login);

        ((DefaultDataManagerImpl) CommonDataManager.from(app)).logoutProfiles(
                Collections.singletonList(new MailboxProfile(LOGIN, "secret")));
        // Logout removes the account from the account manager and ends the session on the server;
        // both are waited for together.
        LoginScreen.idleUntil(() -> accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE).length == 0 && store.findSession(session) == null);
    }

    /** The password of an account with a second step opens the app's second-step screen, and adds no account yet. */
    @Test
    public void passwordOfAccountWithSecondStepOpensSecondStep() throws Exception {
        // After the right password, the server asks for a second step for this login.
        store.requireSecondStep(LOGIN);
        LoginScreen login = new LoginScreen(app, LOGIN);
        login.signIn("secret");
        // The check is made on the login screen's current fragment; no account is expected to
        // exist yet.
        LoginScreen.idleUntil(() -> login.screen.get().findCurrentFragment() instanceof MailSecondStepFragment);
        assertEquals(0, Authenticator.getAccountManagerWrapper(app).getAccountsByType(Authenticator.ACCOUNT_TYPE).length);
    }

    /** The code sign-in setting of a mailbox that confirms logins with an SMS code shows it on. */
    @Test
    public void codeSignInSettingShowsServersState() throws Exception {
        // The phone number and push sign-in are set on the store before sign-in, so the app loads
        // them with the account.
        store.getAccount(LOGIN).phone = "79161234567";
        store.enablePushAuth(LOGIN);
        LoginScreen.signIn(app, LOGIN, "secret");
        AuthTypePreferenceActivity settings = Robolectric.setupActivity(AuthTypePreferenceActivity.class);
        // The preference appears and becomes enabled only after the account's state has loaded, so
        // the test waits for both before reading whether it is checked.
        LoginScreen.idleUntil(() -> settings.findPreference("pref_key_code_auth_enabled_" + LOGIN) != null
                && settings.findPreference("pref_key_code_auth_enabled_" + LOGIN).isEnabled());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_key_code_auth_enabled_" + LOGIN)).isChecked());
    }
}
