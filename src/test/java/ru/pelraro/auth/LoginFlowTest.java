package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Authenticator.R;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.DefaultDataManagerImpl;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.auth.MailRuLoginActivity;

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
        store.addAccount(LOGIN, "secret");
        server = new StubMailServer(store);
        StubServerSettings.apply(app, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void signIn(View form, String password) {
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void addsAccountThroughLoginScreenAndLogsOut() throws Exception {
        AccountManagerWrapper accounts = Authenticator.getAccountManagerWrapper(app);
        Bundle options = new Bundle();
        options.putString("add_account_login", LOGIN);
        options.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_MAILRU_DOMAIN");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManagerFuture<Bundle> added = accounts.addAccount2(Authenticator.ACCOUNT_TYPE, Authenticator.AUTH_TOKEN_TYPE,
                null, options, caller, null, null);
        idleUntil(() -> shadowOf(caller).peekNextStartedActivity() != null);
        ActivityController<MailRuLoginActivity> screen = Robolectric.buildActivity(MailRuLoginActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View form = screen.get().findLoginFragment().getView();
        TextView error = form.findViewById(R.id.error_login);

        signIn(form, "wrong");
        idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.invalid_login_error), error.getText().toString());
        assertEquals(0, accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE).length);

        signIn(form, "secret");
        idleUntil(() -> screen.get().isFinishing());
        assertEquals(LOGIN, added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
        Account[] found = accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals(1, found.length);
        assertEquals(LOGIN, found[0].name);
        String session = accounts.peekAuthToken2(found[0], Authenticator.AUTH_TOKEN_TYPE);
        assertNotNull(store.findSession(session));
        assertEquals(LOGIN, store.findSession(session).account.login);

        ((DefaultDataManagerImpl) CommonDataManager.from(app)).logoutProfiles(
                Collections.singletonList(new MailboxProfile(LOGIN, "secret")));
        idleUntil(() -> accounts.getAccountsByType(Authenticator.ACCOUNT_TYPE).length == 0 && store.findSession(session) == null);
    }
}
