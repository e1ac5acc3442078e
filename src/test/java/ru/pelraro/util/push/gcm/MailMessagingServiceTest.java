/*
 * Runs push handling end to end under Robolectric: each test builds a push Bundle, hands it to a
 * fresh MailMessagingService and watches the shadow NotificationManager. Setup puts a local inbox
 * row under the stub account's login and waits for CommonDataManager to finish loading. The tests
 * then read the local mail table, the push filters in the database and the stub server's store to
 * see what a push or a tapped button changed. Every wait is a bounded poll that sleeps 20 ms and
 * idles the main looper between checks.
 */
package ru.pelraro.util.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailFlowTest;
import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.mailapp.service.MailServiceImpl;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilterEditor;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.utils.Locator;

/**
 * A new-mail push handed to the app's messaging service is shown as a notification of its account
 * with the buttons the configuration gives and its letter is put into the mailbox, unless the
 * account's push settings switched its folder off.
 */
@RunWith(AppTestRunner.class)
public class MailMessagingServiceTest {

    /**
     * The push's profile_id, the notification tag and the local folder's account name all use this
     * login.
     */
    private static final String LOGIN = StubApiAccount.LOGIN;
    private static final long INBOX = 0L;

    private Application app;
    private ShadowNotificationManager notifications;
    private StubApiAccount alice;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Each test gets its own stub server account, which tearDown stops.
        alice = new StubApiAccount().storeProfile();
        MailBoxFolder inbox = new MailBoxFolder("Inbox", INBOX);
        inbox.setAccountName(LOGIN);
        MailContentProvider.getFoldersDao(app).create(inbox);
        // The data manager reads the accounts when the main looper runs; a push before that finds no account.
        for (int i = 0; i < 500 && !CommonDataManager.from(app).isInitializationFinished(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void tearDown() {
        alice.stop();
    }

    private void deliver(String messageId, long folderId, String sender, String subject) {
        deliver(LOGIN, messageId, folderId, sender, subject);
    }

    /**
     * Every field goes in as a string, the folder id included, since a RemoteMessage data payload
     * holds strings only.
     */
    private void deliver(String login, String messageId, long folderId, String sender, String subject) {
        Bundle message = new Bundle();
        message.putString("from", "1234567890");
        message.putString("profile_id", login);
        message.putString("message_id", messageId);
        message.putString("folder_id", String.valueOf(folderId));
        message.putString("sender", sender);
        message.putString("subject", subject);
        message.putString("time", "1700000000");
        // A new service instance is created for every push, and onMessageReceived is called on it
        // directly.
        Robolectric.buildService(MailMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        ShadowLooper.idleMainLooper();
    }

    private Notification notificationOf(String messageId) {
        return notificationOf(LOGIN, messageId);
    }

    private Notification notificationOf(String login, String messageId) {
        // The service is expected to post under the login as tag and the message id's String
        // hashCode as id, so the same letter under two logins gives two notifications.
        return notifications.getNotification(login, messageId.hashCode());
    }

    /** The push is handled on the app's own threads: waits, letting the main looper run, until it is posted. */
    private Notification awaitNotification(String messageId) throws InterruptedException {
        return awaitNotification(LOGIN, messageId);
    }

    private Notification awaitNotification(String login, String messageId) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; when nothing is posted in time the result is null
        // rather than a failure.
        for (int i = 0; i < 500 && notificationOf(login, messageId) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return notificationOf(login, messageId);
    }

    /** Taps the notification's button with the title: the mail service runs the intent the button holds. */
    private void tap(Notification notification, int title) {
        // Every action with a matching title is run; a title that matches none does nothing, so a
        // missing button shows only through later assertions.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(app.getString(title))) {
                // The PendingIntent is never sent: its saved Intent is read from the shadow and
                // started by hand in a new MailServiceImpl with startId 1.
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                Robolectric.buildService(MailServiceImpl.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void newMailIsNotifiedWithItsButtonsAndPutIntoTheMailbox() throws Exception {
        deliver("1001", INBOX, "Bob", "Lunch?");

        Notification notification = awaitNotification("1001");
        assertEquals("Bob", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lunch?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<String> buttons = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            buttons.add(action.title.toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.mark_as_read), app.getString(R.string.delete),
                app.getString(R.string.mailbox_reply_all_to_sender)), buttons);

        // The row is found by the push's message_id as _id plus the account, which shows that the
        // push itself wrote the local row with its subject.
        MailMessage letter = MailContentProvider.getMailsDao(app).queryBuilder()
                .where().eq("_id", "1001").and().eq("account", LOGIN).queryForFirst();
        assertEquals("Lunch?", letter.getSubject());
    }

    @Test
    public void theSyncFillsThePushFoldersAndAFolderSwitchedOffThereIsNotPosted() throws Exception {
        // Work exists only on the stub server until the sync below brings it to the app.
        long work = alice.store.createFolder(alice.account, "Work").id;
        alice.store.deliver("Bob <bob@example.org>", LOGIN, "Lunch?", "At noon");
        // the inbox list's sync brings the folders, and with them the folders of the push settings
        new AppUser(LOGIN).openFolder(INBOX);
        RequestArbiter arbiter = Locator.locate(app, RequestArbiter.class);
        FilterAccessor[] filters = new FilterAccessor[1];
        // A one-element array lets the lambda keep the last loaded accessor, as a lambda may
        // capture only effectively final locals; the wait ends once there are two folder items,
        // the inbox and Work.
        Screens.idleUntil(() -> (filters[0] = (FilterAccessor) new LoadFiltersDbCommand(app).execute(arbiter).get()
                .getPayload()).get(PushFilter.Type.FOLDER).size() == 2);
        // the folders screen's switch marks this group (a stored one now), its row for Work marks the folder
        assertNotNull(filters[0].getGroupFilter(PushFilter.Type.FOLDER).getId());
        // The test does not fix the order of the two items, so Work is picked by its item id.
        PushFilterItem workFilter = filters[0].get(PushFilter.Type.FOLDER).get(0).getItemId() == work
                ? filters[0].get(PushFilter.Type.FOLDER).get(0) : filters[0].get(PushFilter.Type.FOLDER).get(1);
        new PushFilterEditor(app, CommonDataManager.from(app)).mark(workFilter, false);
        // Reloads the filters from the database each round until Work's item reads off, so the
        // switch is stored before either push arrives.
        Screens.idleUntil(() -> {
            for (PushFilterItem item : ((FilterAccessor) new LoadFiltersDbCommand(app).execute(arbiter).get().getPayload())
                    .get(PushFilter.Type.FOLDER)) {
                if (item.getItemId() == work) {
                    return !item.getState();
                }
            }
            return false;
        });

        deliver("2001", work, "Boss", "Report");
        deliver("2002", INBOX, "Ann", "Hi");

        // Pushes are handled in the order they come, so once the second is posted the first has been handled.
        assertEquals("Ann", awaitNotification("2002").extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notificationOf("2001"));
    }

    @Test
    public void theNotificationButtonsReachTheServerAndAnEmptyReplyOpensTheReplyScreen() throws Exception {
        MailBoxFolder trash = new MailBoxFolder("Trash", StubMailStore.FOLDER_TRASH);
        trash.setAccountName(LOGIN);
        MailContentProvider.getFoldersDao(app).create(trash);
        // deliver returns the new letter's server id; used as message_id, it ties each
        // notification to a real server letter.
        String read = alice.store.deliver("Bob <bob@example.org>", LOGIN, "Lunch?", "At noon");
        String deleted = alice.store.deliver("Ann <ann@example.org>", LOGIN, "Offer", "Buy now");
        deliver(read, INBOX, "Bob", "Lunch?");
        deliver(deleted, INBOX, "Ann", "Offer");

        tap(awaitNotification(read), R.string.mark_as_read);
        tap(awaitNotification(deleted), R.string.delete);
        // as the app's other paths: each change is made locally, then the app asks for the offline sync that sends it
        Account account = new Account(LOGIN, Authenticator.ACCOUNT_TYPE);
        Screens.idleUntil(() -> ShadowContentResolver.getStatus(account, "com.my.mailbox.offline", true).syncRequests == 2);
        // One sync run, with the extras of the latest request, has to carry both changes to the
        // stub server.
        MailFlowTest.runOfflineSync(account, ShadowContentResolver.getStatus(account, "com.my.mailbox.offline").syncExtras);
        // Afterwards the server inbox holds one letter that is no longer unread: the deleted one
        // has left and the other was marked read.
        Screens.idleUntil(() -> !alice.store.getMessages(LOGIN, INBOX).get(0).unread
                && alice.store.getMessages(LOGIN, INBOX).size() == 1);
        assertEquals(read, alice.store.getMessages(LOGIN, INBOX).get(0).id);

        deliver(read, INBOX, "Bob", "Lunch?");
        tap(awaitNotification(read), R.string.mailbox_reply_all_to_sender);
        // Reply-all with nothing typed starts an activity, read here as the next one started,
        // whose action must be the action_reply string.
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getString(R.string.action_reply), reply.getAction());
    }
}
