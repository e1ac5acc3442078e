/*
 * Drives the main screen, SlideStackActivity, against a StubApiAccount server. The store delivers
 * and marks mails and the app syncs them, while the tests tap rows and toolbar items and read back
 * the title, the visible menu, the list's items and the server's state. setUp leaves the account
 * as a sign-in would and merges the stub folders into the database; open then waits for the inbox
 * and for a mail's row before a test acts. Loading runs off the main thread, so every wait goes
 * through idleUntil, which advances the main looper while real time passes, and settle advances
 * only the looper after a tap.
 */
package ru.pelraro.ui.fragments.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.shown;

import android.accounts.Account;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailFlowTest;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.ThreadMessagesActivity;
import ru.pelraro.ui.dialogs.FolderSelectDialog;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.fragments.view.quickactions.QuickActionsAdapter;
import ru.pelraro.utils.Locator;

/**
 * The edit mode of the mail list on the main screen, for a signed-in account whose mails the app loads from the
 * local API server: selecting mails starts it, the toolbar counts the selection and offers the actions it allows,
 * and an action applies to the selected mails and ends it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EditModeTest {

    /**
     * Gives the tests server.app, server.store and server.account; a new one is made for every
     * test.
     */
    private StubApiAccount server;
    private ActivityController<SlideStackActivity> screen;
    private SlideStackActivity activity;
    private MailsFragment list;
    /**
     * The same login and type set up in setUp; syncRequests and syncAfter read the sync status
     * under this account.
     */
    private final Account account = new Account(StubApiAccount.LOGIN, Authenticator.ACCOUNT_TYPE);

    /** Runs the main looper with the clock going, as on a device, until the condition holds. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 15-second wall-clock limit, so the loop fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper by 50 ms of fake time, then sleeps 20 ms of real time
            // so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubApiAccount();
        // what a sign-in leaves besides the session (the account's type and its profile row), and a first sync the folders
        Authenticator.getAccountManagerWrapper(server.app).setAuthTokenAndUserData(new Account(StubApiAccount.LOGIN, Authenticator.ACCOUNT_TYPE),
                "type", Authenticator.Type.getDefaultType().name());
        // The profile row for the same login, with the same default type.
        MailContentProvider.getAccountDao(server.app).create(new MailboxProfile(StubApiAccount.LOGIN, "secret")
                .setType(Authenticator.Type.getDefaultType()));
        List<MailBoxFolder> folders = new ArrayList<>();
        // Five stub folders named by id and tied to the login, so the folder list exists before
        // the first screen starts.
        for (long id : new long[] {StubMailStore.FOLDER_INBOX, StubMailStore.FOLDER_SENT, StubMailStore.FOLDER_DRAFTS,
                StubMailStore.FOLDER_TRASH, StubMailStore.FOLDER_SPAM}) {
            MailBoxFolder folder = new MailBoxFolder("Folder " + id, id);
            folder.setAccountName(StubApiAccount.LOGIN);
            folders.add(folder);
        }
        // MergeFolders runs through the app's RequestArbiter, and get() blocks until the folders
        // are in the database.
        new MergeFolders(server.app, new MergeChunkToDb.Params<>(folders, StubApiAccount.LOGIN))
                .execute(Locator.locate(server.app, RequestArbiter.class)).get();
    }

    @After
    public void tearDown() {
        // Stops the server made in setUp, after every test.
        server.stop();
    }

    private String deliver(String subject) {
        // Returns the value the tests later pass to the store's getMessage and mark as the mail's
        // id.
        return server.store.deliver("Bob <bob@example.org>", StubApiAccount.LOGIN, subject, "text");
    }

    /** Starts the main screen and waits until its list shows the mail. */
    private void open(String shown) throws Exception {
        CommonDataManager dataManager = CommonDataManager.from(server.app);
        // Waits for the inbox to reach the database before the activity starts, so the list has a
        // folder to show.
        idleUntil(() -> dataManager.getFolderById(new AccessCallBackHolder(null, null), StubMailStore.FOLDER_INBOX) != null);
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(SlideStackActivity.class).setup();
        activity = screen.get();
        findList();
        // The row exists only once the mail is loaded and bound.
        idleUntil(() -> avatar(shown) != null);
    }

    private void findList() {
        // Reset first, so after a recreation the old fragment is never kept; the last
        // MailsFragment found wins.
        list = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MailsFragment) {
                list = (MailsFragment) fragment;
            }
        }
        assertNotNull(list);
    }

    private void openFolder(long folderId, String shown) throws Exception {
        // Switches the shown folder, then waits for one of its mails' rows.
        activity.onFolderSelected(folderId);
        idleUntil(() -> avatar(shown) != null);
    }

    /** The avatar of the row of the mail with that subject, which selects the mail when tapped. */
    private View avatar(String subject) {
        return find(list.getRecyclerView(), subject);
    }

    private static View find(View view, String subject) {
        // Matches any view whose tag is a MailItem with that subject.
        if (view.getTag() instanceof MailItem && subject.equals(((MailItem<?>) view.getTag()).getSubject())) {
            return view;
        }
        // Searches the children depth-first and returns the first match; a leaf ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), subject);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View row(String subject) {
        // Goes from the avatar to its row's holder and returns the holder's content view, which
        // the tests click as the row.
        return ((QuickActionsAdapter.QaHolder) list.getRecyclerView().findContainingViewHolder(avatar(subject))).content;
    }

    private void settle() {
        // Runs the main looper through 500 ms of fake time, so work posted after a tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void tapAvatars(String... subjects) {
        for (String subject : subjects) {
            // A tap on an avatar toggles that mail's selection.
            avatar(subject).performClick();
            settle();
        }
    }

    private void press(int menuItemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItemId, 0);
        settle();
    }

    /** The toolbar's items (without "toolbar_action_"), "+" marking those that open a choice. */
    private List<String> menu() {
        List<String> shown = new ArrayList<>();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // The item id's entry name with the prefix cut, so toolbar_action_delete becomes
                // delete; an item with a non-empty submenu gets a "+".
                shown.add(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId()).replace("toolbar_action_", "")
                        + (menu.getItem(i).hasSubMenu() && menu.getItem(i).getSubMenu().size() > 0 ? "+" : ""));
            }
        }
        return shown;
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** The list's mails, with their marks as the list shows them. */
    private List<String> listed() {
        List<String> mails = new ArrayList<>();
        // Reads the adapter's items rather than the views, so rows off screen count too.
        for (Object item : list.getAdapter().getItems()) {
            MailItem<?> mail = (MailItem<?>) item;
            mails.add(mail.getSubject() + (mail.isUnread() ? " unread" : "") + (mail.isFlagged() ? " flagged" : ""));
        }
        return mails;
    }

    private int syncRequests() {
        // The true argument creates the status when none exists yet, so the count starts at 0.
        return ShadowContentResolver.getStatus(account, "com.my.mailbox.offline", true).syncRequests;
    }

    /** Runs the offline sync the app has asked for since the given count of requests, as the system would. */
    private void syncAfter(int requests) throws Exception {
        // Waits for a request newer than the given count, then runs the sync with the extras of
        // the latest request.
        idleUntil(() -> syncRequests() > requests);
        MailFlowTest.runOfflineSync(account, ShadowContentResolver.getStatus(account, "com.my.mailbox.offline").syncExtras);
    }

    /**
     * The toolbar outside edit mode.
     */
    private static final List<String> LIST_MENU = Arrays.asList("search", "new");

    @Test
    public void selectingMailsStartsEditModeWhichEndsWithTheLastOne() throws Exception {
        deliver("First");
        deliver("Second");
        open("Second");

        // A long click on a row starts edit mode with that mail selected.
        row("First").performLongClick();
        settle();
        assertTrue(list.isEditMode());
        assertEquals("1", title());
        assertEquals(Arrays.asList("delete", "move", "read", "flag", "spam", "select_all"), menu());
        // in edit mode a tap on a row selects it and one on a selected row lets it go
        row("Second").performClick();
        settle();
        assertEquals("2", title());
        // a recreated screen (a turned phone) keeps the selection
        screen.recreate();
        activity = screen.get();
        findList();
        idleUntil(() -> avatar("Second") != null);
        assertEquals("2", title());
        assertTrue(list.isEditMode());
        row("Second").performClick();
        settle();
        assertEquals("1", title());
        row("First").performClick();
        settle();
        // Letting the last selected mail go ends edit mode and restores the list menu.
        assertFalse(list.isEditMode());
        assertEquals(LIST_MENU, menu());
        // out of edit mode a tap opens the mail again
        row("Second").performClick();
        settle();
        // The mail opens in its own activity, read back as the next started intent.
        assertEquals("ru.pelraro.ui.readmail.ReadRegularActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(list.isEditMode());
    }

    @Test
    public void menuOffersTheActionsTheSelectionAndFolderAllow() throws Exception {
        deliver("Unread");
        String read = deliver("Read");
        String flagged = deliver("Flagged");
        // Read loses its unread mark and Flagged gains the flag; the next two mails go to spam and
        // to sent, so the inbox keeps three.
        server.store.mark(server.account, Arrays.asList(read), "unread", "unset");
        server.store.mark(server.account, Arrays.asList(flagged), "flagged", "set");
        server.store.move(server.account, Arrays.asList(deliver("In spam")), StubMailStore.FOLDER_SPAM);
        server.store.move(server.account, Arrays.asList(deliver("In sent")), StubMailStore.FOLDER_SENT);
        open("Flagged");

        // read and flag offer what the selected mails lack, a choice ("+") when they differ
        String[][] cases = {
                {"Unread", "[delete, move, read, flag, spam, select_all]"},
                {"Read", "[delete, move, unread, flag, spam, select_all]"},
                {"Flagged", "[delete, move, read, unflag, spam, select_all]"},
                {"Unread Read", "[delete, move, unread+, flag, spam, select_all]"},
                {"Read Flagged", "[delete, move, unread+, flag+, spam, select_all]"}};
        for (String[] selection : cases) {
            // Selects the case's mails, checks the menu and the count in the title, then taps them
            // again to clear the selection and end edit mode.
            tapAvatars(selection[0].split(" "));
            assertEquals(selection[0], selection[1], menu().toString());
            assertEquals(String.valueOf(selection[0].split(" ").length), title());
            tapAvatars(selection[0].split(" "));
            assertEquals(LIST_MENU, menu());
        }
        // the spam folder offers "not spam" instead, the sent folder neither
        openFolder(StubMailStore.FOLDER_SPAM, "In spam");
        tapAvatars("In spam");
        assertEquals(Arrays.asList("delete", "move", "read", "flag", "unspam", "select_all"), menu());
        tapAvatars("In spam");
        openFolder(StubMailStore.FOLDER_SENT, "In sent");
        tapAvatars("In sent");
        assertEquals(Arrays.asList("delete", "move", "read", "flag", "select_all"), menu());
    }

    @Test
    public void actionsApplyToTheSelectedMailsAndEndEditMode() throws Exception {
        String one = deliver("One");
        deliver("Two");
        deliver("Three");
        open("Three");

        tapAvatars("One", "Three");
        // The request count before the action, so syncAfter waits for the request this action
        // makes.
        int requests = syncRequests();
        press(R.id.toolbar_action_read);
        assertFalse(list.isEditMode());
        assertEquals(LIST_MENU, menu());
        // The list is newest first; Two, not selected, stays unread while One and Three are read.
        idleUntil(() -> listed().equals(Arrays.asList("Three", "Two unread", "One")));
        // the mark goes to the server at once, through the offline sync it asks for
        syncAfter(requests);
        // The server sees the mark only after that sync has run.
        idleUntil(() -> !server.store.getMessage(server.account, one).unread);

        // for a mixed selection "unread" only opens the choice of both marks
        tapAvatars("One", "Two");
        press(R.id.toolbar_action_unread);
        assertTrue(list.isEditMode());
        press(R.id.toolbar_sub_action_unread);
        assertFalse(list.isEditMode());
        idleUntil(() -> listed().equals(Arrays.asList("Three", "Two unread", "One unread")));

        tapAvatars("One", "Two");
        // Neither selected mail has the flag, so the plain flag action applies it at once.
        press(R.id.toolbar_action_flag);
        assertFalse(list.isEditMode());
        idleUntil(() -> listed().equals(Arrays.asList("Three", "Two unread flagged", "One unread flagged")));

        tapAvatars("Two");
        press(R.id.toolbar_action_delete);
        assertFalse(list.isEditMode());
        // Delete takes Two out of the list.
        idleUntil(() -> listed().equals(Arrays.asList("Three", "One unread flagged")));

        // move asks for the folder first
        tapAvatars("One");
        press(R.id.toolbar_action_move);
        // The dialog is found by its fragment tag, and its folder list loads before a row can be
        // clicked.
        FolderSelectDialog dialog = (FolderSelectDialog) activity.getSupportFragmentManager().findFragmentByTag("FOLDER_SELECTION_DIALOG");
        idleUntil(() -> dialog.getAdapter().getCount() > 0);
        // Edit mode stays on while the folder is being chosen.
        assertTrue(list.isEditMode());
        ListView folders = ((AlertDialog) dialog.getDialog()).getListView();
        // Clicks the Drafts row, found by folder id, through the ListView so its item click
        // listener runs.
        for (int i = 0; i < dialog.getAdapter().getCount(); i++) {
            if (dialog.getAdapter().getEntry(i).getId() == StubMailStore.FOLDER_DRAFTS) {
                folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
            }
        }
        settle();
        assertFalse(list.isEditMode());
        // One leaves the inbox, so only Three remains.
        idleUntil(() -> listed().equals(Arrays.asList("Three")));
    }

    @Test
    public void selectAllTakesTheWholeFolderAndSoDoItsActions() throws Exception {
        // 61 mails, one more than the list loads at first, so select all must count beyond the
        // loaded rows.
        for (int i = 0; i < 61; i++) {
            deliver("Mail");
        }
        open("Mail");
        // The first page holds 60 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 60);
        tapAvatars("Mail");
        press(R.id.toolbar_action_select_all);
        // all 61 mails of the folder, though the list has loaded 60; the marks of those not loaded are not known
        assertEquals("61", title());
        assertEquals(Arrays.asList("delete", "move", "unread+", "flag+", "spam", "select_all"), menu());
        // Select all pressed again with everything selected clears the selection and ends edit
        // mode.
        press(R.id.toolbar_action_select_all);
        assertFalse(list.isEditMode());

        tapAvatars("Mail");
        press(R.id.toolbar_action_select_all);
        // With the marks of unloaded mails unknown, read comes as the sub action of the unread
        // choice.
        press(R.id.toolbar_sub_action_read);
        assertFalse(list.isEditMode());
        // Both the folder's unread counter and the loaded rows must show the change.
        idleUntil(() -> list.getCurrentFolder().getUnreadMessagesCount() == 0 && !listed().contains("Mail unread"));

        tapAvatars("Mail");
        press(R.id.toolbar_action_select_all);
        press(R.id.toolbar_action_delete);
        // Deleting a whole-folder selection empties both the counter and the list.
        idleUntil(() -> list.getCurrentFolder().getMessagesCount() == 0 && listed().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteAndSpamOfferUndoWhichPutsTheMailBack() throws Exception {
        String one = deliver("One");
        deliver("Two");
        open("Two");
        // The same flow runs for delete and then for spam, each ending with One back in the list.
        for (int action : new int[] {R.id.toolbar_action_delete, R.id.toolbar_action_spam}) {
            tapAvatars("One");
            press(action);
            idleUntil(() -> listed().equals(Arrays.asList("Two unread")));
            // The undo snackbar is found by its "Undo" text anywhere in the window.
            idleUntil(() -> shown(activity.getWindow().getDecorView(), "Undo") != null);
            Screens.picture(activity, "EditModeTest-undo");
            shown(activity.getWindow().getDecorView(), "Undo").performClick();
            idleUntil(() -> listed().equals(Arrays.asList("Two unread", "One unread")));
        }
        // After the spam undo the server has One in the inbox again.
        assertEquals(StubMailStore.FOLDER_INBOX, server.store.getMessage(server.account, one).folderId);
    }

    @Test
    public void scrollingPagesToTheOldestMailAndCheckNewPutsANewOneOnTop() throws Exception {
        // 70 mails are more than the first page of 60, so reaching Mail 1 needs another page.
        for (int i = 1; i <= 70; i++) {
            deliver("Mail " + i);
        }
        open("Mail 70");
        idleUntil(() -> {
            // Scrolls to the last row and draws, round after round, until the oldest mail appears.
            list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
            // the list asks for the next page as it draws its end
            list.getRecyclerView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            return avatar("Mail 1") != null;
        });
        assertEquals(70, listed().size());
        // The database holds all 70 mails of the login, the same count the list shows.
        assertEquals(70, MailContentProvider.getMailsDao(server.app).queryForEq("account", StubApiAccount.LOGIN).size());
        deliver("Newest");
        // Refreshing fetches the new mail, which goes first and grows the list to 71.
        list.getPullToRefreshListener().onRefresh();
        idleUntil(() -> listed().get(0).equals("Newest unread") && listed().size() == 71);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withThreadsOnAThreadOfTwoMailsIsOneRow() throws Exception {
        // Turns threads on for this login before the screen starts.
        PreferenceManager.getDefaultSharedPreferences(server.app).edit()
                .putBoolean(ThreadPreferenceActivity.buildThreadPrefKey(StubApiAccount.LOGIN), true).commit();
        deliver("Plans");
        // A reply from another sender with "Re:" on the subject; its id is kept to check which
        // mail opens.
        String reply = server.store.deliver("Ann <ann@example.org>", StubApiAccount.LOGIN, "Re: Plans", "text");
        deliver("Other");
        open("Other");
        // Plans and its reply form one row, listed under the reply's subject.
        idleUntil(() -> listed().equals(Arrays.asList("Other unread", "Re: Plans unread")));
        // the thread's row opens the thread screen
        row("Re: Plans").performClick();
        settle();
        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadMessagesActivity.class.getName(), started.getComponent().getClassName());
        // and the thread screen opens (its reply menu attached, its mails' rows bound)
        ThreadMessagesActivity threadScreen = Robolectric.buildActivity(ThreadMessagesActivity.class, started).setup().get();
        View thread = threadScreen.getWindow().getDecorView();
        // which shows its two mails, and a tap on one opens it
        idleUntil(() -> Stream.of("Bob", "Ann").allMatch(sender -> shown(thread, sender) != null
                && shown(thread, sender).getGlobalVisibleRect(new Rect())));
        Screens.picture(threadScreen, "EditModeTest-thread");
        // with their snippets (the body's start), not the protected folder's notice
        assertNotNull(shown(thread, "text"));
        ((View) shown(thread, "Ann").getParent().getParent().getParent()).performClick();
        settle();
        android.content.Intent read = shadowOf(threadScreen).getNextStartedActivity();
        assertEquals("ru.pelraro.ui.ReadThreadMailsActivity", read.getComponent().getClassName());
        // The started intent carries the header of the tapped mail, matched to the reply by its
        // id.
        assertEquals(reply, ((HeaderInfo) read.getParcelableExtra("extra_mail_header_info")).getMailMessageId());
    }
}
