/*
 * Exercises mailbox registration against a StubMailServer started for each test over a
 * StubMailStore that already holds one account, with StubServerSettings pointing the app at the
 * running server. The form tests fill the fragment's fields with fill, read its error list with
 * errors, and use idleUntil to pump the main looper until replies from worker threads land.
 * register chains the form, the confirmation activity and the result hand-back, and the later
 * tests reuse it to add mailboxes and open what they lead to. RegistrationByPhoneCmd is also run
 * directly through the app's RequestArbiter.
 */
package ru.pelraro.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.Authenticator.R;
import ru.pelraro.auth.LoginScreen;
import ru.pelraro.auth.request.AuthorizeRequestCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.registration.request.RegistrationByPhoneCmd;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.registration.ui.ErrorStatus;
import ru.pelraro.registration.ui.ErrorValue;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.registration.MailRuRegistrationActivity;
import ru.pelraro.ui.registration.RegistrationConfirmActivity;
import ru.pelraro.ui.registration.RegistrationPhoneActivity;
import ru.pelraro.utils.Locator;

/**
 * The registration of a new mailbox: the form of the registration screen checks its fields, then asks the local API
 * server whether the address is free before it goes on to the confirmation; the sign-up requests make the mailbox on
 * the server and open its session.
 */
@RunWith(AppTestRunner.class)
public class RegistrationTest {

    private Application app;
    private StubMailStore store;
    private StubMailServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new StubMailStore();
        // This existing account is the login the taken-address check hits later.
        store.addAccount("alice@pelraro.ru", "secret");
        server = new StubMailServer(store);
        // The server is started first, so apply receives the address it actually listens on.
        StubServerSettings.apply(app, server.start());
    }

    @After
    public void tearDown() {
        // Stops the server each test started, so no test leaves a listener behind.
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds. Each pass idles the main looper so posted callbacks run,
        // then sleeps 20 ms so worker threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> errors(View form) {
        // R.id.aN holds one TextView per error shown, and they are read in order.
        ViewGroup list = form.findViewById(R.id.aN);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return result;
    }

    /**
     * The last name is fixed and R.id.aq submits the form. Every call overwrites the earlier
     * values, so one form can be submitted again and again.
     */
    private static void fill(View form, String firstName, String login, String password) {
        ((TextView) form.findViewById(R.id.be)).setText(firstName);
        ((TextView) form.findViewById(R.id.ai)).setText("Petrov");
        ((TextView) form.findViewById(R.id.I)).setText(login);
        ((TextView) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.aq).performClick();
    }

    @Test
    public void formChecksFieldsThenAddressOnServer() throws Exception {
        // setup runs the activity up to resumed, so the fragment's view exists.
        MailRuRegistrationActivity screen = Robolectric.buildActivity(MailRuRegistrationActivity.class).setup().get();
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        ((Checkable) form.findViewById(R.id.male)).setChecked(true);
        ((Checkable) form.findViewById(R.id.e)).setChecked(true);

        // A blank first name is rejected on the device with the single error bl, and nothing is
        // sent.
        fill(form, " ", "ivan.petrov", "Gx7pLm2q");
        assertEquals(Collections.singletonList(app.getString(R.string.bl)), errors(form));
        // With the name now valid, the password 123456 leaves only error bE, so the earlier error
        // was cleared.
        fill(form, "Ivan", "ivan.petrov", "123456");
        assertEquals(Collections.singletonList(app.getString(R.string.bE)), errors(form));

        // This login passes the local checks. Only the server's reply reports it as taken, so the
        // test waits for an error to appear.
        fill(form, "Ivan", "alice", "Gx7pLm2q");
        idleUntil(() -> !errors(form).isEmpty());
        assertEquals(Collections.singletonList(app.getString(R.string.reg_err_email_already_exists)), errors(form));
        // A rejected address starts no confirmation.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A free login starts the confirmation. Its AccountData is serialized into the intent,
        // with the domain added to the login.
        fill(form, "Ivan", "ivan.petrov", "Gx7pLm2q");
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getString(R.string.confirmation_intent_action), confirmation.getAction());
        AccountData data = (AccountData) confirmation.getSerializableExtra(AbstractRegistrationFragment.ACCOUNT_DATA);
        assertEquals("ivan.petrov@pelraro.ru", data.getEmail());
        assertEquals("Gx7pLm2q", data.getPassword());
    }

    @Test
    public void signsUpThroughRequestChain() throws Exception {
        // The phone token comes from the store, standing where the confirmation step would get it.
        String phoneToken = store.issuePhoneToken("+79001234567");
        AccountData data = new AccountData("Ivan", "Petrov", null, AccountData.Sex.MAN, "ivan.petrov", "pelraro.ru", "Gx7pLm2q");
        RequestArbiter arbiter = Locator.locate(app, RequestArbiter.class);
        RegistrationByPhoneCmd signUp = new RegistrationByPhoneCmd(app, data, phoneToken);
        // execute hands the command to the arbiter, and get waits for the command to finish before
        // its result is read.
        signUp.execute(arbiter).get();
        // The OK result carries the cookie of the session the sign-up opened, and the store maps
        // that cookie back to the new account.
        String cookie = ((AuthorizeRequestCommand.MpopCookieResult) ((CommandStatus.OK<?>) signUp.getResult()).getData()).getCookie();
        assertEquals("ivan.petrov@pelraro.ru", store.findSession(cookie).account.login);
        assertEquals("Gx7pLm2q", store.getAccount("ivan.petrov@pelraro.ru").password);

        // The same data and token sent again hit the login that now exists. The ERROR result lists
        // one ErrorValue with EXISTS under the key login.
        RegistrationByPhoneCmd again = new RegistrationByPhoneCmd(app, data, phoneToken);
        again.execute(arbiter).get();
        List<?> errors = (List<?>) ((CommandStatus.ERROR<?>) again.getResult()).getData();
        assertEquals(1, errors.size());
        assertEquals(ErrorStatus.EXISTS, ((ErrorValue) errors.get(0)).getErr());
        assertEquals("login", ((ErrorValue) errors.get(0)).getKey());
    }

    /**
     * The whole way of a new mailbox: the form, then the confirmation step the form's action opens, where the phone
     * gets a code from the server and the code typed in makes the mailbox; the form closes with the account added.
     */
    private MailRuRegistrationActivity register(Intent start, String login, String phone) throws Exception {
        // start may be null, as twoNewMailboxesInARow passes it, or an intent the login screen
        // sent.
        MailRuRegistrationActivity screen = Robolectric.buildActivity(MailRuRegistrationActivity.class, start).setup().get();
        View form = screen.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        ((Checkable) form.findViewById(R.id.male)).setChecked(true);
        ((Checkable) form.findViewById(R.id.e)).setChecked(true);
        fill(form, "Ivan", login, "Gx7pLm2q");
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // The form starts the confirmation only by action. Resolving that action through the
        // package manager gives the class to build directly.
        Intent intent = new Intent(started).setClassName(app,
                app.getPackageManager().resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // The class resolved from the action must be RegistrationConfirmActivity.
        assertEquals(RegistrationConfirmActivity.class.getName(), intent.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(RegistrationConfirmActivity.class, intent).setup().get();
        View step = confirm.getWindow().getDecorView();
        ((TextView) step.findViewById(R.id.phone)).setText(phone);
        step.findViewById(R.id.next).performClick();
        // Focus moving to the code field shows that the server accepted the phone number and the
        // step moved on.
        idleUntil(() -> step.findViewById(R.id.code).hasFocus());
        Screens.picture(confirm, "RegistrationTest-confirm");
        ((TextView) step.findViewById(R.id.code)).setText("000000");
        step.findViewById(R.id.next).performClick();
        idleUntil(() -> Screens.shown(step, app.getString(R.string.invalid_code)) != null);
        ((TextView) step.findViewById(R.id.code)).setText(store.getSignupCode(phone));
        step.findViewById(R.id.next).performClick();
        idleUntil(confirm::isFinishing);
        // Built activities do not pass results to each other, so the confirmation's result is
        // handed to the form by hand, and the form must then finish.
        shadowOf(screen).receiveResult(started, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoNewMailboxesInARow() throws Exception {
        register(null, "ivan.petrov", "+79001234567");
        // Both runs share one process and store, so the second must succeed despite the first's
        // account and screens.
        register(null, "ivan.sidorov", "+79007654321");
        assertEquals("+79007654321", store.getAccount("ivan.sidorov@pelraro.ru").phone);
        // Both mailboxes reach the system AccountManager, and the later one becomes the current
        // login.
        assertEquals(2, AccountManager.get(app).getAccountsByType("com.my.mail").length);
        assertEquals("ivan.sidorov@pelraro.ru", CommonDataManager.from(app).getCurrentLogin());
        // Mail delivered to the second account has to show on the launched list, which shows that
        // its session is the one in use.
        store.deliver("Carol <carol@example.org>", "ivan.sidorov@pelraro.ru", "Welcome, Ivan", "Hello");
        View list = Start.launch().getWindow().getDecorView();
        Screens.idleUntil(() -> Screens.shown(list, "Welcome, Ivan") != null);
    }

    /**
     * A mailbox made from the login screen of a fresh start: Done on its welcome screen opens its inbox, which the
     * session the registration opened loads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registrationFromFreshStartOpensTheNewInbox() throws Exception {
        Activity login = Start.launch();
        login.findViewById(R.id.create_account).performClick();
        Intent form = shadowOf(login).getNextStartedActivity();
        // The form started by create_account is retargeted at its class to build it. Its result
        // then goes back to the login screen as a system would deliver it.
        MailRuRegistrationActivity screen = register(new Intent(form).setClass(app, MailRuRegistrationActivity.class), "ivan.kozlov", "+79005550101");
        shadowOf(login).receiveResult(form, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The message is delivered before Done is pressed, so it is there when the inbox first
        // loads.
        store.deliver("Carol <carol@example.org>", "ivan.kozlov@pelraro.ru", "Hello, Kozlov", "Hi");
        LoginScreen.passWelcome(login);
        // The inbox is started through the application, so the application's shadow records it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity list = Robolectric.buildActivity(SlideStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Screens.idleUntil(() -> Screens.shown(list.getWindow().getDecorView(), "Hello, Kozlov") != null);
        Screens.picture(list, "RegistrationTest-inbox");
    }

    /**
     * The storage permission asked for the avatar on the phone form, when the system ends the request without an
     * answer (the screen turned while it was asked): the empty answer is ignored and the form stays.
     */
    @Test
    public void anAvatarPermissionRequestEndedWithoutAnswerLeavesThePhoneForm() throws Exception {
        RegistrationPhoneActivity screen = Robolectric.buildActivity(RegistrationPhoneActivity.class).setup().get();
        // The fragment is called directly with the storage request code and empty arrays.
        screen.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .onRequestPermissionsResult(RequestCode.GET_EXTERNAL_STORAGE_PERMISSION.id(), new String[0], new int[0]);
        // Idling lets anything the fragment posted run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
    }
}
