/*
 * Sets up one signed-in account on a fresh local mail server and lets tests run the app's commands
 * against it. The field initialisers build a store, a server over it, an account and a login
 * session in that order, since each needs the one before. The constructor then points the app at
 * the server and writes the session into the account manager. run executes a command and pumps the
 * main looper until it finishes, okData unwraps its OK result, and stop must be called after each
 * test to shut the server down.
 */
package ru.pelraro.data.cmd.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.utils.Locator;

/**
 * The local API stand-in with one account signed in on the app: the account and its session sit
 * in the account manager as a login leaves them, the app's hosts point at the server, and the
 * app's transport is set to the api/v1 requests (its "force_new_send_api" setting).
 */
public final class StubApiAccount {

    /**
     * Used by the tests both as the account's login and as the address mails are delivered to.
     */
    public static final String LOGIN = "alice@example.com";

    public final Application app = RuntimeEnvironment.getApplication();
    public final StubMailStore store = new StubMailStore();
    public final StubMailServer server = new StubMailServer(store);
    public final StubMailStore.Account account = store.addAccount(LOGIN, "secret");
    /**
     * Logs in with the password the account was just added with; the session's cookie and access
     * token feed the account manager in the constructor.
     */
    public final StubMailStore.Session session = store.login(LOGIN, "secret");
    /**
     * The mailbox the transport and commands act for; it is not written to the app's database
     * until storeProfile is called.
     */
    public final MailboxContext mailbox = new BaseMailboxContext(new MailboxProfile(LOGIN));

    public StubApiAccount() throws Exception {
        // Starts the server and points the app's hosts at it before any request is made.
        StubServerSettings.apply(app, server.start());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_new_send_api", true).commit();
        Account system = new Account(LOGIN, "com.my.mail");
        // The system account must exist before the wrapper can attach tokens and user data to it.
        AccountManager.get(app).addAccountExplicitly(system, "secret", null);
        AccountManagerWrapper accounts = Authenticator.getAccountManagerWrapper(app);
        // The same session cookie goes under both cookie keys, the access token under the OAuth
        // key, and the type key gets the default authenticator type.
        accounts.setAuthTokenAndUserData(system, "ru.pelraro", session.cookie);
        accounts.setAuthTokenAndUserData(system, "ru.pelraro.mpop.token", session.cookie);
        accounts.setAuthTokenAndUserData(system, "ru.pelraro.oauth2.access", session.accessToken);
        accounts.setAuthTokenAndUserData(system, "type", Authenticator.Type.getDefaultType().name());
    }

    /**
     * Puts the account's profile into the app's database, where the app's screens find the accounts
     * (a sign-in stores it there).
     */
    public StubApiAccount storeProfile() throws Exception {
        MailContentProvider.getAccountDao(app).create(new MailboxProfile(LOGIN, "secret"));
        return this;
    }

    /**
     * Runs the command on the app's request arbiter and gives its result; meanwhile the main looper
     * runs and the clock goes on, as on a device (Robolectric holds both still otherwise).
     */
    public <R> R run(Command<?, R> command) throws Exception {
        // execute returns a future at once; the arbiter's work may post to the main looper, which
        // the loop below drives.
        ObservableFuture<R> future = command.execute(Locator.from(app).locate(RequestArbiter.class));
        // At most 300 rounds of 100 ms, about 30 seconds. Each round advances the looper's clock
        // and also sleeps, so worker threads get real time.
        for (int i = 0; i < 300 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A finished future returns at once; if the loop ran out, the one-second wait throws a
        // TimeoutException and the test fails.
        return future.get(1, TimeUnit.SECONDS);
    }

    /** The data of an OK status. */
    @SuppressWarnings("unchecked")
    public static <T> T okData(Object status) {
        // Any other status fails the test, with the status in the message.
        assertTrue("not OK: " + status, status instanceof CommandStatus.OK);
        // The cast is unchecked: if the caller's type does not match the command's data, a
        // ClassCastException comes where the value is used.
        return (T) ((CommandStatus.OK<?>) status).getData();
    }

    public void stop() {
        // Stops the server started in the constructor; each test calls this from its tearDown.
        server.stop();
    }
}
