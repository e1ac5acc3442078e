/*
 * Runs the account screens against a StubMailServer backed by a StubMailStore. Each test puts
 * accounts and messages in the store, signs them in through LoginScreen and launches the app with
 * Start.launch. It then drives views directly, waiting with Screens.idleUntil and finding text
 * with Screens.shown. JUnit builds a new instance per test, so the app, store and server fields
 * are fresh each time; setUp points the app at the freshly started server and tearDown stops it.
 * The chooser and signOut helpers reach into the drawer fragment tagged navigation_drawer_folders
 * and are shared by the listing and sign-out tests.
 */
package ru.pelraro.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.auth.LoginScreen;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailapp.SplashScreenActivity;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.ui.fragments.adapter.AccountsAdapter;
import ru.pelraro.ui.fragments.adapter.ProfileWrapper;
import ru.pelraro.ui.settings.DeleteAccountActivity;

/**
 * Two accounts added back to back, then the app started from the launcher: the mail list settles on the current
 * account's inbox, the drawer's account chooser lists both accounts with the unread counts of their inboxes, and
 * choosing the other account shows its inbox; signing out of it from the drawer goes on with the first. Deleting an
 * account from settings. The pictures of the list and of the deletion's code step go to target/pictures.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Field initializers run once per test instance, so each test starts with an empty store and
     * its own server.
     */
    private final StubMailStore store = new StubMailStore();
    private final StubMailServer server = new StubMailServer(store);

    @Before
    public void setUp() throws Exception {
        // The server must be running before its settings are applied, since start() supplies what
        // apply() receives.
        StubServerSettings.apply(app, server.start());
        // Every test but one runs with force_new_send_api on; otherAccountsFoldersLoadOnce turns
        // it off again before signing in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_new_send_api", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The account chooser in the header of the drawer's folder list. */
    private static RecyclerView chooser(Activity screen) {
        // The drawer fragment must already be attached with a view, so callers use this only after
        // the launched screen has shown its list.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders")
                .getView().findViewById(R.id.accounts_recycler);
    }

    /** Signs out from the drawer's item, confirmed in its dialog. */
    private void signOut(Activity screen) throws Exception {
        ListView drawer = chooser(screen).getRootView().findViewById(R.id.folder_list);
        // Scrolling to the last row makes the ListView lay out the sign-out item, which sits at
        // the bottom of the drawer and otherwise has no view to click.
        drawer.setSelection(drawer.getCount() - 1);
        idleUntil(() -> shown(drawer, app.getString(R.string.contactlistmenu_quit)) != null);
        View signOut = shown(drawer, app.getString(R.string.contactlistmenu_quit));
        // shown() may return a view nested inside the row; climbing until the parent is the
        // ListView yields the row itself, which getPositionForView and performItemClick need.
        while (signOut.getParent() != drawer) {
            signOut = (View) signOut.getParent();
        }
        drawer.performItemClick(signOut, drawer.getPositionForView(signOut), 0);
        // The confirmation is a DialogFragment added asynchronously, so the test waits for its tag
        // before pressing the positive button.
        idleUntil(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("ExitDialog") != null);
        DialogFragment exit = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("ExitDialog");
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoAccountsListedAndSwitched() throws Exception {
        store.addAccount("alice@example.com", "secret");
        store.addAccount("bob@example.com", "secret");
        store.deliver("Carol <carol@example.org>", "alice@example.com", "For Alice", "Hello Alice");
        store.deliver("Carol <carol@example.org>", "alice@example.com", "Again for Alice", "Hello again");
        store.deliver("Carol <carol@example.org>", "bob@example.com", "For Bob", "Hello Bob");
        LoginScreen.signIn(app, "alice@example.com", "secret");
        LoginScreen.signIn(app, "bob@example.com", "secret");

        Activity screen = Start.launch();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> shown(root, "For Bob") != null);
        RecyclerView chooser = chooser(screen);
        AccountsAdapter accounts = (AccountsAdapter) chooser.getAdapter();
        // Counts arrive after the entries are listed, so the wait requires both entries to have a
        // non-zero unread count, not just two entries.
        idleUntil(() -> accounts.getAccountList().size() == 2 && accounts.getAccountList().get(0).getUnreadCounter() > 0
                && accounts.getAccountList().get(1).getUnreadCounter() > 0);
        for (ProfileWrapper account : accounts.getAccountList()) {
            // The first account got two messages and the second got one, so the expected counts
            // are 2 and 1; the login serves as the assertion message to tell which entry failed.
            assertEquals(account.getLogin(), account.getLogin().startsWith("alice") ? 2 : 1, account.getUnreadCounter());
        }
        Screens.picture(screen, "AccountsScreenTest-list");

        // The adapter's order is not assumed: the first account's index is 0 if it is listed
        // first, else 1.
        int alice = accounts.getAccountList().get(0).getLogin().startsWith("alice") ? 0 : 1;
        chooser.findViewHolderForAdapterPosition(alice).itemView.performClick();
        // Both conditions are needed: the chosen inbox's message appearing while the other inbox's
        // message disappears shows the list switched rather than merged.
        idleUntil(() -> shown(root, "For Alice") != null && shown(root, "For Bob") == null);

        // sign out of the chosen account from the drawer: the app goes on with the other one
        signOut(screen);
        // After signing out of the chosen account, exactly one registered account remains and the
        // list shows the other inbox again.
        idleUntil(() -> AccountManager.get(app).getAccountsByType("com.my.mail").length == 1 && shown(root, "For Bob") != null);
        assertEquals("bob@example.com", AccountManager.get(app).getAccountsByType("com.my.mail")[0].name);
    }

    /** Signing out of the only account from the drawer leaves the list for the login screen. */
    @Test
    public void signsOutOfTheLastAccount() throws Exception {
        store.addAccount("alice@example.com", "secret");
        store.deliver("Carol <carol@example.org>", "alice@example.com", "For Alice", "Hello Alice");
        LoginScreen.signIn(app, "alice@example.com", "secret");
        Activity screen = Start.launch();
        idleUntil(() -> shown(screen.getWindow().getDecorView(), "For Alice") != null);
        signOut(screen);
        // With no account left the main screen finishes itself; both conditions are waited for
        // because they settle asynchronously.
        idleUntil(() -> screen.isFinishing() && AccountManager.get(app).getAccountsByType("com.my.mail").length == 0);
        // Robolectric records the started activity without launching it, so the splash screen is
        // built by hand from that intent.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(MailRuLoginActivity.class.getName(),
                app.getPackageManager().resolveActivity(login, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
    }

    /**
     * With the app's own transport, which asks for the folder lists by the old API, the other account's folders load
     * too: its unread count shows in the chooser, and the app goes quiet (its failed load asked again without end).
     */
    @Test
    public void otherAccountsFoldersLoadOnce() throws Exception {
        // Overrides the true value from setUp so the app takes the old API path for folder lists.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("force_new_send_api", false).commit();
        store.addAccount("alice@example.com", "secret");
        store.addAccount("bob@example.com", "secret");
        store.deliver("Carol <carol@example.org>", "alice@example.com", "For Alice", "Hello Alice");
        LoginScreen.signIn(app, "alice@example.com", "secret");
        LoginScreen.signIn(app, "bob@example.com", "secret");

        Activity screen = Start.launch();
        AccountsAdapter accounts = (AccountsAdapter) chooser(screen).getAdapter();
        // Only the first account received a message, so its count reaching 1 shows that the
        // folders of the account not on screen loaded too.
        idleUntil(() -> accounts.getAccountList().stream()
                .anyMatch(account -> account.getLogin().startsWith("alice") && account.getUnreadCounter() == 1));
        int[] quiet = {0};
        // Counts consecutive polls in which the main looper is idle and resets to 0 on any busy
        // poll, so the wait ends only after 25 idle polls in a row; idle, idle, busy leaves the
        // count at 0.
        idleUntil(() -> (quiet[0] = shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 25);
    }

    /**
     * Settings' delete account for the current one of two accounts: the confirmation asks the server for a code,
     * the code typed in deletes the mailbox, and the app goes on with the other account, whose inbox the open mail
     * list shows.
     */
    @Test
    public void deletesAccount() throws Exception {
        store.addAccount("alice@example.com", "secret");
        store.addAccount("bob@example.com", "secret");
        LoginScreen.signIn(app, "alice@example.com", "secret");
        LoginScreen.signIn(app, "bob@example.com", "secret");
        store.deliver("Dave <dave@example.org>", "alice@example.com", "Left for Alice", "Hello");
        // The mail list is launched first so that, after the deletion, the test can check that
        // this already open screen shows the remaining account's inbox.
        View list = Start.launch().getWindow().getDecorView();
        // Opened for the second signed-in login, the account that gets deleted.
        Activity screen = Robolectric.buildActivity(DeleteAccountActivity.class,
                new Intent(app, DeleteAccountActivity.class).putExtra("account_login", "bob@example.com")).setup().get();
        View root = screen.getWindow().getDecorView();
        root.findViewById(R.id.delete_account_btn).performClick();
        idleUntil(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("delete_dialog") != null);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("delete_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code field's layout turns visible once the server has answered the request for a
        // code.
        idleUntil(() -> root.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
        Screens.picture(screen, "AccountsScreenTest-delete");

        ((TextView) root.findViewById(R.id.code_text)).setText(store.getDeletionCode("bob@example.com"));
        DataManager dataManager = CommonDataManager.from(app);
        // The deletion is over when the store no longer has the account and the app has made the
        // remaining login current; filling in the code field is the only input, with no button
        // pressed after it.
        idleUntil(() -> store.getAccount("bob@example.com") == null && "alice@example.com".equals(dataManager.getCurrentLogin()));
        Account[] left = AccountManager.get(app).getAccountsByType("com.my.mail");
        assertEquals(1, left.length);
        assertEquals("alice@example.com", left[0].name);
        idleUntil(() -> shown(list, "Left for Alice") != null);
    }
}
