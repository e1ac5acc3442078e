/*
 * Exercises the login and registration screens against a stub mail server whose store holds one
 * account of the app's own domain. Tests start from Start.launch or build activities directly with
 * Robolectric. They find fields by hint through field() and type into them key by key through
 * type(). They then check the registration data, the accounts the Authenticator's account manager
 * holds, or the intents the screens start. Robolectric never launches started activities, so each
 * test reads them from the shadow and builds the next screen or resolves its class itself.
 */
package ru.pelraro.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.my.mail.R;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.LoginScreen;
import ru.pelraro.auth.SimpleSdkAuthActivity;
import ru.pelraro.auth.EmailServiceResources;
import ru.pelraro.auth.webview.BaseOauth2AccessTokenFragment;
import ru.pelraro.auth.webview.YandexOauth2AccessTokenFragment;
import ru.pelraro.registration.ui.AbstractRegistrationFragment;
import ru.pelraro.registration.ui.AccountData;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.WelcomeActivity;
import ru.pelraro.ui.registration.MailRuRegistrationActivity;

/**
 * The screens a new user goes through, from the launcher: the splash screen opens the login screen's service chooser;
 * "Create a mailbox" opens the registration form, whose fields take what is typed into them; the own service's tile
 * opens the login form, where a mailbox name typed without its domain and the password, sent with the keyboard's done
 * key, sign the mailbox in.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginScreensTest {

    private Application app;
    private StubMailStore store;
    private StubMailServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new StubMailStore();
        // The login-form test signs this account in by typing only its local part.
        store.addAccount("alice@pelraro.ru", "secret");
        server = new StubMailServer(store);
        StubServerSettings.apply(app, server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The field showing the hint, as a user finds it. */
    private static TextView field(View view, CharSequence hint) {
        // Depth-first search in child order that returns the first TextView whose hint equals the
        // given text and whose own visibility is VISIBLE; returns null when nothing matches.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && hint.equals(((TextView) view).getHint())) {
            return (TextView) view;
        }
        // The loop condition doubles as a type check: for a view that is not a ViewGroup it runs
        // zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text key by key into the field shown with the hint. */
    private static TextView type(Activity screen, int hint, String text) {
        // The hint is a string resource resolved through the screen, so the lookup follows the
        // screen's current locale.
        TextView field = field(screen.getWindow().getDecorView(), screen.getString(hint));
        assertNotNull(screen.getString(hint), field);
        field.requestFocus();
        // getEvents turns each character into the key events a virtual keyboard would send, so
        // text watchers and input filters see typing rather than a single setText.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        // Fails if the field rewrote what was typed, for instance by reformatting it or cutting it
        // to a length limit.
        assertEquals(text, field.getText().toString());
        return field;
    }

    @Test
    public void newUserTypesIntoRegistrationAndLoginForms() throws Exception {
        Activity login = Start.launch();
        assertEquals(MailRuLoginActivity.class, login.getClass());

        login.findViewById(R.id.create_account).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The create-account intent is resolved through the package manager and pinned to the
        // resolved class, so the next assertion and buildActivity both use that class name.
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        assertEquals(MailRuRegistrationActivity.class.getName(), intent.getComponent().getClassName());
        MailRuRegistrationActivity registration = Robolectric.buildActivity(MailRuRegistrationActivity.class, intent).setup().get();
        type(registration, R.string.first_name_title, "Ivan");
        type(registration, R.string.last_name_title, "Petrov");
        type(registration, R.string.reg_mailbox_name, "ivan.petrov");
        type(registration, R.string.login_hint_password, "Gx7pLm2q");
        AccountData data = ((AbstractRegistrationFragment) registration.getSupportFragmentManager()
                .findFragmentById(R.id.fragment)).getAccountData();
        assertEquals("Ivan", data.getUserName());
        // The mailbox name was typed without a domain; the form returns it with the own service's
        // domain appended.
        assertEquals("ivan.petrov@pelraro.ru", data.getEmail());
        assertEquals("Gx7pLm2q", data.getPassword());
        Screens.picture(registration, "LoginScreensTest-registration");
        // Finishing the registration screen leaves the login screen, which the rest of the test
        // drives.
        registration.finish();

        GridView services = login.findViewById(R.id.email_services);
        // Tile 0 is the own service; performItemClick takes the child view, its position and its
        // id, as a real tap would supply them.
        services.performItemClick(services.getChildAt(0), 0, services.getItemIdAtPosition(0));
        // The password field shows only once the login form has replaced the chooser, so its
        // appearance marks the switch.
        Screens.idleUntil(() -> field(login.getWindow().getDecorView(), login.getString(R.string.login_hint_password)) != null);
        // Only the local part is typed; the account asserted below carries the domain the form
        // added.
        type(login, R.string.login_hint_email, "alice");
        TextView password = type(login, R.string.login_hint_password, "secret");
        Screens.picture(login, "LoginScreensTest-login");
        // Done on the password field submits the form, the same way the keyboard's done key does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        LoginScreen.passWelcome(login);
        Account[] accounts = Authenticator.getAccountManagerWrapper(app).getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("alice@pelraro.ru", accounts[0].name);
    }

    /**
     * The mailbox just signed in gets the welcome screen, which shows its address; its "Done" ends the login, which
     * answers the account manager with the account.
     */
    @Test
    public void addedMailboxGetsWelcomeScreenWhoseDoneEndsLogin() throws Exception {
        LoginScreen login = new LoginScreen(app, "alice@pelraro.ru");
        login.signIn("secret");
        Intent started = LoginScreen.welcome(login.screen.get());
        // Granted before the welcome screen is built, so permission checks it makes during setup
        // find them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started).setup().get();
        Screens.idleUntil(() -> welcome.findViewById(R.id.welcome_done) != null);
        assertEquals("alice@pelraro.ru", ((TextView) welcome.findViewById(R.id.welcome_account)).getText().toString());
        Screens.picture(welcome, "LoginScreensTest-welcome");
        welcome.findViewById(R.id.welcome_done).performClick();
        // Activities built separately do not pass results to each other, so the welcome screen's
        // result code and data are handed to the login screen through its shadow, as a reply to
        // the same intent.
        shadowOf(login.screen.get()).receiveResult(started, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        // The login screen finishes asynchronously after taking the result, so the test waits for
        // that before reading the account manager's answer.
        Screens.idleUntil(login.screen.get()::isFinishing);
        assertEquals("alice@pelraro.ru", login.added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    /**
     * The chooser's my.com tile opens the phone login: a code is asked for the phone, and the code the store sent
     * to it signs in the mailbox of the phone.
     */
    @Test
    public void phoneSignsInWithCodeSentToIt() throws Exception {
        // The phone is stored as bare digits while the form below receives it with a plus, spaces
        // and a dash; the code lookup later uses the bare digits.
        store.addAccount("bob@my.com", "secret").phone = "79161234567";
        Activity login = Start.launch();
        GridView services = login.findViewById(R.id.email_services);
        // Pins the tile order, so a reordering fails here instead of clicking a different service
        // at index 1.
        assertEquals(EmailServiceResources.MailServiceResources.MYCOM, services.getItemAtPosition(1));
        services.performItemClick(services.getChildAt(1), 1, services.getItemIdAtPosition(1));
        Screens.idleUntil(() -> field(login.getWindow().getDecorView(), login.getString(R.string.login_hint_phone)) != null);
        field(login.getWindow().getDecorView(), login.getString(R.string.login_hint_phone)).setText("+7 916 123-45-67");
        login.findViewById(R.id.request_code).performClick();
        // The code field's layout being shown marks that the server accepted the code request.
        Screens.idleUntil(() -> login.findViewById(R.id.password_layout).isShown());
        Screens.picture(login, "LoginScreensTest-sms-code");
        // The code is read back from the store, which records the one it sent for that phone.
        type(login, R.string.login_hint_sms_code, store.getPhoneCode("79161234567"));
        LoginScreen.passWelcome(login);
        Account[] accounts = Authenticator.getAccountManagerWrapper(app).getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("bob@my.com", accounts[0].name);
    }

    /** The chooser's Outlook tile opens the Microsoft login screen. */
    @Test
    public void outlookTileOpensMicrosoftLogin() throws Exception {
        MailRuLoginActivity login = (MailRuLoginActivity) Start.launch();
        GridView services = login.findViewById(R.id.email_services);
        // The same order check as for the phone login, here for index 4.
        assertEquals(EmailServiceResources.MailServiceResources.OUTLOOK, services.getItemAtPosition(4));
        services.performItemClick(services.getChildAt(4), 4, services.getItemIdAtPosition(4));
        // The login fragment is replaced asynchronously after the click, hence the wait on the
        // activity's current login fragment.
        Screens.idleUntil(() -> login.findLoginFragment() instanceof MicrosoftLoginScreenFragment);
    }

    /**
     * The chooser's Yandex tile opens Yandex's sign-in page with no address; the code its redirect carries signs the
     * mailbox in, which the server makes an account of its own and names.
     */
    @Test
    public void yandexRedirectCodeSignsIn() throws Exception {
        MailRuLoginActivity login = (MailRuLoginActivity) Start.launch();
        GridView services = login.findViewById(R.id.email_services);
        assertEquals(EmailServiceResources.MailServiceResources.YANDEX, services.getItemAtPosition(3));
        services.performItemClick(services.getChildAt(3), 3, services.getItemIdAtPosition(3));
        Screens.idleUntil(() -> login.findCurrentFragment() instanceof YandexOauth2AccessTokenFragment);
        BaseOauth2AccessTokenFragment page = (BaseOauth2AccessTokenFragment) login.findCurrentFragment();
        // Builds the redirect from the page's own configured redirect URI plus a code query
        // parameter issued by the store for the mailbox, the way the provider would append it.
        String redirect = page.getArguments().getString("oauth2_redirect_uri") + "?code=" + store.issueProviderCode("bob@yandex.ru");
        // Calling shouldOverrideUrlLoading on the web view's client directly simulates the page
        // reaching the redirect, which the client intercepts to take the code.
        shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), redirect);
        LoginScreen.passWelcome(login);
        Account[] accounts = Authenticator.getAccountManagerWrapper(app).getAccountsByType(Authenticator.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("bob@yandex.ru", accounts[0].name);
        // The store holds this account only because the server created it while exchanging the
        // code.
        assertNotNull(store.getAccount("bob@yandex.ru"));
    }

    /**
     * Another app signs in through the SDK: the server knows it by its package and certificate, and with no mailbox on
     * the device the login screen opens to add one.
     */
    @Test
    public void knownAppSigningInThroughSdkGetsLoginScreen() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        // The package is installed with fixed signature bytes so the package manager can report
        // the caller's certificate.
        shadowOf(app.getPackageManager()).installPackage(notes);
        // The expected fingerprint is the SHA-256 of those same signature bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(new byte[]{1, 2, 3});
        // BigInteger with signum 1 reads the 32 digest bytes as a positive number, and %064X
        // prints it as 64 upper-case hex digits, zero-padded so a digest with a leading zero byte
        // still yields 64 characters.
        store.addSdkClient("notes-client", "org.example.notes", String.format("%064X", new BigInteger(1, digest)), false);
        Intent intent = new Intent(app, SdkAuthActivity.class).putExtra("client_id", "notes-client")
                .putExtra("redirect_uri", "notes://auth").putExtra("scope", "userinfo");
        ActivityController<SdkAuthActivity> sdk = Robolectric.buildActivity(SdkAuthActivity.class, intent);
        // The calling activity is set before setup, so the caller's package is already known when
        // the activity's create and resume steps read it.
        shadowOf(sdk.get()).setCallingActivity(new ComponentName("org.example.notes", "org.example.notes.Main"));
        sdk.setup();
        // With no mailbox the PIN check on resume starts its screen too, before or after the login screen.
        String login = Authenticator.createLoginIntent(app.getPackageName()).getAction();
        Screens.idleUntil(() -> {
            // Each poll consumes one started intent, so the PIN screen's intent is passed over
            // whichever order the two come in.
            Intent started = shadowOf(sdk.get()).getNextStartedActivity();
            return started != null && login.equals(started.getAction());
        });
        // the lookup's outcome ends the wait with no error told
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The simple SDK login offers the device's mailboxes; the picked one gets the app's authorization page. */
    @Test
    public void simpleSdkLoginOpensPageOfPickedMailbox() throws Exception {
        // The signed-in mailbox is the only one the picker can list, hence the count of 1 below.
        LoginScreen.signIn(app, "alice@pelraro.ru", "secret");
        Intent intent = new Intent(app, SimpleSdkAuthActivity.class).putExtra("client_id", "notes-client")
                .putExtra("redirect_uri", "notes://auth").putExtra("scope", "userinfo").putExtra("auth_url", "https://o2.example/login");
        SimpleSdkAuthActivity sdk = Robolectric.buildActivity(SimpleSdkAuthActivity.class, intent).setup().get();
        // The picker is a dialog, found as the latest one ShadowDialog has recorded.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ListView mailboxes = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, mailboxes.getCount());
        mailboxes.performItemClick(mailboxes.getChildAt(0), 0, mailboxes.getItemIdAtPosition(0));
        // Picking a mailbox finishes the activity after it starts the page, so the wait is on
        // finishing.
        Screens.idleUntil(sdk::isFinishing);
        Intent page = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The picked login travels as the login_hint query parameter of the VIEW intent's URI.
        assertEquals("alice@pelraro.ru", page.getData().getQueryParameter("login_hint"));
    }

    private static ListView list(View view) {
        // Depth-first search that stops at the first ListView: the loop condition skips a
        // ListView's own children, and the final check returns the view itself when it is a
        // ListView, else null.
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
