package ru.pelraro.ui.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;
import static ru.pelraro.logic.content.impl.AppUser.reloadConfiguration;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.Start;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.logic.content.impl.MailFlowTest;
import ru.pelraro.ui.CustomSearchToolbar;
import ru.pelraro.ui.FolderPasswordDialog;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.SearchActivity;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.stubserver.StubMailStore;

import com.my.mail.R;

/**
 * The mail list as the launcher opens it for a signed-in account: the inbox's mails, which the list's refresh
 * stores in the local database, show in the list's rows with sender, subject and snippet. The picture of the
 * list goes to target/pictures/MailListScreenTest-list.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailListScreenTest {

    /** The list row that shows the subject shows the sender and the snippet too. */
    private static void assertRow(View list, String sender, String subject, String snippet) {
        View row = shown(list, subject);
        assertNotNull(subject, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertNotNull(sender, shown(row, sender));
        assertNotNull(snippet, shown(row, snippet));
    }

    @Test
    public void showsInboxMailsInRows() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            account.store.deliver("Carol White <carol@example.com>", StubApiAccount.LOGIN, "Lunch on Friday?", "At noon, as usual?");
            Activity screen = Start.launch();
            View root = screen.getWindow().getDecorView();
            idleUntil(() -> shown(root, "Quarterly report") != null && shown(root, "Lunch on Friday?") != null);
            assertEquals(2, MailContentProvider.getMailsDao(account.app).queryForEq("account", StubApiAccount.LOGIN).size());
            assertRow(root, "Bob Smith", "Quarterly report", "The figures are attached.");
            assertRow(root, "Carol White", "Lunch on Friday?", "At noon, as usual?");
            Screens.picture(screen, "MailListScreenTest-list");
        } finally {
            account.stop();
        }
    }

    /**
     * The list's search item opens the search screen with its tabs; a word found in two mails lists both, part of a
     * word offers suggestions, and a word in no mail shows the empty result.
     */
    @Test
    public void searchItemOpensTheSearchScreen() throws Exception {
        search(new StubApiAccount().storeProfile());
    }

    /** The same for an account of the old API's search (signed in on the login screen, no new-API operations). */
    @Test
    public void searchesThroughTheOldApi() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        PreferenceManager.getDefaultSharedPreferences(account.app).edit().putBoolean("force_new_send_api", false).commit();
        search(account);
    }

    private static void search(StubApiAccount account) throws Exception {
        try {
            account.store.deliver("Dan Brown <dan@example.com>", StubApiAccount.LOGIN, "Holidays", "See you in July.");
            account.store.deliver("Eve Green <eve@example.com>", StubApiAccount.LOGIN, "Trip", "Flights booked for July.");
            account.store.deliver("Fay Black <fay@example.com>", StubApiAccount.LOGIN, "Invoice", "Due next week.");
            Activity list = Start.launch();
            idleUntil(() -> shown(list.getWindow().getDecorView(), "Holidays") != null);
            account.account.getContacts().add(new StubMailStore.Contact("judy@example.com", "Judy Black"));
            shadowOf(list).clickMenuItem(R.id.toolbar_action_search);
            Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().windowFocusChanged(true).get();
            View root = search.getWindow().getDecorView();
            idleUntil(() -> shown(root, "Subject") != null);
            AutoCompleteTextView field = ((CustomSearchToolbar) root.findViewById(R.id.toolbar)).getSearchInput();
            field.setText("July");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idleUntil(() -> shown(root, "Holidays") != null && shown(root, "Trip") != null);
            assertRow(root, "Dan Brown <dan@example.com>", "Holidays", "See you in July.");
            assertRow(root, "Eve Green <eve@example.com>", "Trip", "Flights booked for July.");
            assertNull(shown(root, "Invoice"));
            Screens.picture(search, "MailListScreenTest-search");
            // part of a word offers the recent search (on its tab "All"), the address book's person and the mails' word
            field.requestFocus();
            field.setText("Ju");
            PopupWindow[] popup = {null};
            idleUntil(() -> (popup[0] = shadowOf(account.app).getLatestPopupWindow()) != null && shown(popup[0].getContentView(), "All") != null
                    && shown(popup[0].getContentView(), "Judy Black") != null && shown(popup[0].getContentView(), "In messages") != null);
            assertNotNull(shown(popup[0].getContentView(), "july"));
            Screens.picture("MailListScreenTest-suggest", root, popup[0].getContentView());
            // a word in no mail: once loaded, the list draws its empty view ("Nothing found") and tags itself empty
            field.setText("Zebra");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            View mails = root.findViewById(R.id.recycler_view);
            idleUntil(() -> {
                // drawn each turn: the list's decoration marks the list empty as it draws the empty view
                Screens.picture(search, "MailListScreenTest-nothing");
                return shown(root, "Holidays") == null && Boolean.TRUE.equals(mails.getTag(R.id.mails_recycler_tag_key))
                        && Boolean.FALSE.equals(mails.getTag(R.id.messages_loading_error));
            });
        } finally {
            account.stop();
        }
    }

    /** Threads switched on in the settings while the list is shown: the list then shows the inbox's two threads. */
    @Test
    public void threadsSwitchedOnWhileTheListIsShown() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Plans", "Shall we meet?");
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Plans", "Or next week?");
            account.store.deliver("Carol White <carol@example.com>", StubApiAccount.LOGIN, "Invoice", "Due next week.");
            Activity screen = Start.launch();
            View root = screen.getWindow().getDecorView();
            runUntil(() -> shown(root, "Invoice") != null);
            PreferenceActivity settings = Robolectric.buildActivity(ThreadPreferenceActivity.class).setup().get();
            CheckBoxPreference row = (CheckBoxPreference) settings.findPreference(ThreadPreferenceActivity.buildThreadPrefKey(StubApiAccount.LOGIN));
            row.getOnPreferenceChangeListener().onPreferenceChange(row, true);
            // the server took it: its summary "sync in progress" is gone
            runUntil(() -> row.isChecked() && row.getSummary() != null && row.getSummary().length() == 0);
            settings.finish();
            runUntil(() -> shown(root, "Plans") != null && shown(root, "Invoice") != null
                    && MailContentProvider.getThreadDao(account.app).countOf() == 2);
        } finally {
            account.stop();
        }
    }

    /** The configuration's rate-app plate shows above the list with its icon; "Yes!" leads to its next step. */
    @Test
    public void showsRateAppPlate() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.setConfiguration("{\"config\":{\"promo\":{\"plates\":[{\"id\":\"rate\",\"type\":\"rate_app\","
                    + "\"location\":\"message_list_header\",\"rules\":[{\"type\":\"calendar_range\",\"begin\":\"01.01.2020\",\"end\":\"01.01.2100\"}]}]}}}");
            // a user past the list's edit-mode tutorial, which holds plates back while it is due
            PreferenceManager.getDefaultSharedPreferences(account.app).edit()
                    .putString("tutorial_edit_menu_status_key", "SHOWN_TWICE").commit();
            reloadConfiguration(account.app);
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            Activity screen = Start.launch();
            View root = screen.getWindow().getDecorView();
            runUntil(() -> shown(root, "Quarterly report") != null && shown(root, "Yes!") != null);
            Screens.picture(screen, "MailListScreenTest-plate");
            shown(root, "Yes!").performClick();
            runUntil(() -> shown(root, "Would you rate the app in the store?") != null);
            assertNotNull(shown(root, "Rate"));
        } finally {
            account.stop();
        }
    }

    /**
     * With the account's mails grouped (meta threads), two newsletters show as one "Newsletters" row beside a plain
     * mail; the row opens the category's list of them, whose "Delete all" deletes them on the server.
     */
    @Test
    public void categoryRowOpensItsMailsAndDeletesThemAll() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.account.metaThreads = true;
            account.store.setConfiguration("{\"config\":{\"use_common_mail_list\":true,\"metathreads\":{\"status\":{\"default_policy\":\"force_enabled\"}}}}");
            reloadConfiguration(account.app);
            for (String subject : new String[] {"Weekly digest", "Spring sale"}) {
                account.store.getMessage(account.account, account.store.deliver("News <news@shop.example.org>",
                        StubApiAccount.LOGIN, subject, "Read more")).category = "newsletters";
            }
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            Activity screen = Start.launch();
            View root = screen.getWindow().getDecorView();
            runUntil(() -> shown(root, "Newsletters") != null && shown(root, "Quarterly report") != null);
            assertNull(shown(root, "Spring sale"));
            Screens.picture(screen, "MailListScreenTest-category");
            View row = shown(root, "Newsletters");
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
            Activity category = Robolectric.buildActivity(SlideStackActivity.class, shadowOf(account.app).getNextStartedActivity()).setup().get();
            View list = category.getWindow().getDecorView();
            MassOperationsToolBar bar = category.findViewById(R.id.meta_threads_toolbar);
            runUntil(() -> shown(list, "Weekly digest") != null && shown(list, "Spring sale") != null && bar.isShown());
            assertNull(shown(list, "Quarterly report"));
            Screens.picture(category, "MailListScreenTest-category-open");
            tap(bar, "Mark all as read");
            // the account's stored mails are dropped; the emptied list loads its first page again (a drawn list asks)
            runUntil(() -> shown(list, "Spring sale") == null);
            runUntil(() -> {
                Screens.picture(category, "MailListScreenTest-category-read");
                return shown(list, "Spring sale") != null && shown(list, "Weekly digest") != null
                        && shown(list, "No unread messages") != null;
            });
            tap(bar, "Delete all");
            // the moves the app keeps for the server go with the sync it asks for, as the system runs it
            Account system = new Account(StubApiAccount.LOGIN, "com.my.mail");
            runUntil(() -> shown(list, "Spring sale") == null
                    && ShadowContentResolver.getStatus(system, "com.my.mailbox.content", true).syncRequests > 0);
            MailFlowTest.runSync(system, "com.my.mailbox.content", new Bundle());
            runUntil(() -> account.store.getMessages(StubApiAccount.LOGIN, 500013L).isEmpty());
            assertEquals(1, account.store.getMessages(StubApiAccount.LOGIN, StubMailStore.FOLDER_INBOX).size());
        } finally {
            account.stop();
        }
    }

    /** Taps the bar's menu item of the title. */
    private static void tap(MassOperationsToolBar bar, String title) {
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (title.contentEquals(bar.getMenu().getItem(i).getTitle())) {
                ((MenuBuilder) bar.getMenu()).performItemAction(bar.getMenu().getItem(i), 0);
            }
        }
    }

    /** A wrong password typed for a protected folder is told as a wrong password. */
    @Test
    public void wrongFolderPasswordIsTold() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            StubMailStore.Folder locked = account.store.createFolder(account.account, "Private");
            account.store.setFolderPassword(StubApiAccount.LOGIN, locked.id, "pin");
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            SlideStackActivity screen = (SlideStackActivity) Start.launch();
            runUntil(() -> shown(screen.getWindow().getDecorView(), "Quarterly report") != null);
            screen.onFolderSelected(locked.id);
            FolderPasswordDialog[] dialog = {null};
            runUntil(() -> {
                for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                    dialog[0] = fragment instanceof FolderPasswordDialog ? (FolderPasswordDialog) fragment : dialog[0];
                }
                return dialog[0] != null && dialog[0].getDialog() != null;
            });
            dialog[0].getInput().setText("wrong");
            shown(dialog[0].getDialog().getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
            String told = screen.getString(R.string.folder_login_invalid_password);
            runUntil(() -> told.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || shown(screen.getWindow().getDecorView(), told) != null);
        } finally {
            account.stop();
        }
    }

    /** "Empty" on the folder panel's Spam row asks, naming the folder; OK empties Spam on the server and in the list. */
    @Test
    public void emptiesSpamFromTheFolderPanel() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.move(account.account, Collections.singletonList(account.store.deliver(
                    "Prize Desk <prize@lottery.example.net>", StubApiAccount.LOGIN, "You have won", "Claim it now.")), StubMailStore.FOLDER_SPAM);
            SlideStackActivity screen = (SlideStackActivity) Start.launch();
            View root = screen.getWindow().getDecorView();
            ListView panel = screen.getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders").getView().findViewById(R.id.folder_list);
            runUntil(() -> shown(panel, "Empty") != null);
            View spam = shown(panel, "Spam");
            while (spam.getParent() != panel) {
                spam = (View) spam.getParent();
            }
            panel.performItemClick(spam, panel.getPositionForView(spam), 0);
            runUntil(() -> shown(root, "You have won") != null);
            shown(panel, "Empty").performClick();
            DialogFragment[] confirm = {null};
            runUntil(() -> (confirm[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CleanConfirmDialog")) != null
                    && confirm[0].getDialog() != null);
            View dialog = confirm[0].getDialog().getWindow().getDecorView();
            assertNotNull(shown(dialog, "All messages in the folder \"Spam\" will be deleted for good."));
            Screens.picture("MailListScreenTest-empty-spam", dialog);
            shown(dialog, screen.getString(R.string.ok)).performClick();
            runUntil(() -> account.store.getMessages(StubApiAccount.LOGIN, StubMailStore.FOLDER_SPAM).isEmpty() && shown(root, "You have won") == null
                    && shown(root, "The folder has been emptied") != null);
        } finally {
            account.stop();
        }
    }

    /** The restore key on the folder panel's header, shown for a configured restore access page, opens that page. */
    @Test
    public void restoreKeyOpensRestoreAccessPage() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.setConfiguration("{\"config\":{\"restore_access_url\":\"https://restore.example/code\"}}");
            reloadConfiguration(account.app);
            SlideStackActivity screen = (SlideStackActivity) Start.launch();
            View key = screen.getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders").getView().findViewById(R.id.restore_key);
            runUntil(() -> key.getVisibility() == View.VISIBLE);
            key.performClick();
            // the page goes to a browser, and this device has none
            String told = account.app.getString(R.string.no_browser_to_open_link);
            runUntil(() -> told.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) || shown(screen.getWindow().getDecorView(), told) != null);
        } finally {
            account.stop();
        }
    }

    /** The open folder panel draws the name of a folder with unread mail (no Empty button) left of its count. */
    @Test
    public void folderPanelShowsNamesBesideCounts() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Quarterly report", "The figures are attached.");
            account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, "Minutes", "Of the meeting.");
            account.store.move(account.account, Collections.singletonList(account.store.deliver("Ann Lee <ann@example.com>",
                    StubApiAccount.LOGIN, "Match day", "Sunday at ten.")), account.store.createFolder(account.account, "Clubs").id);
            SlideStackActivity screen = (SlideStackActivity) Start.launch();
            ListView panel = screen.getSupportFragmentManager().findFragmentByTag("navigation_drawer_folders").getView().findViewById(R.id.folder_list);
            runUntil(() -> shown(screen.getWindow().getDecorView(), "Minutes") != null);
            screen.openNavigationDrawer();
            int[] at = new int[2];
            // the drawer slides in as it is drawn
            runUntil(() -> {
                Screens.picture(screen, "MailListScreenTest-folder-panel");
                panel.getLocationOnScreen(at);
                return at[0] >= 0 && shown(panel, "2") != null && shown(panel, "1") != null;
            });
            for (String name : new String[] {"Inbox", "Clubs"}) {
                View text = shown(panel, name);
                View counter = ((View) text.getParent().getParent()).findViewById(R.id.counter);
                assertTrue(name, text.getWidth() > 0 && ((View) text.getParent()).getRight() <= counter.getLeft());
            }
        } finally {
            account.stop();
        }
    }

    /** A list of more than two mails shows its edit-mode tutorial (the first row's avatar lit over a dimmed list) to a new user. */
    @Test
    public void showsEditModeTutorial() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            for (String subject : new String[] {"First", "Second", "Third"}) {
                account.store.deliver("Bob Smith <bob@example.com>", StubApiAccount.LOGIN, subject, "Text of " + subject);
            }
            Activity screen = Start.launch();
            // the list checks its tutorials when it is drawn; the app notes the first showing, and the (default)
            // slide over the list is drawn
            runUntil(() -> {
                Screens.picture(screen, "MailListScreenTest-tutorial");
                return "SHOWN_ONCE".equals(PreferenceManager.getDefaultSharedPreferences(account.app)
                        .getString("tutorial_edit_menu_status_key", null))
                        && ((SlideStackActivity) screen).getSupportFragmentManager().findFragmentByTag("EDIT_MODE_TUTORIAL") != null;
            });
        } finally {
            account.stop();
        }
    }
}
