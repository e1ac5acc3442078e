/*
 * Runs an IMAP account through the app against a GreenMail server and a stub configuration server.
 * setUp starts GreenMail on free ports and creates the system folders. It writes those ports into
 * the configuration the stub serves and makes the app load it again, so every AppUser that logs in
 * afterwards reaches GreenMail. The tests then act as the UI does and check the results on both
 * sides: rows in the app's database, and messages or flags on the GreenMail side. Asynchronous
 * steps are waited for with runUntil before their results are read.
 */
package ru.pelraro.data.cmd.imap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Process;
import android.preference.PreferenceManager;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Flags;
import javax.mail.internet.MimeMessage;

import ru.pelraro.AppTestRunner;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.config.ActualConfigurationLoader;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.cmd.server.SurelyFoldersChecker;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.sync.PollLocalPushesSyncAdapterService;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.utils.Locator;

/**
 * An IMAP account through the app: the login screen finds its servers in the provider list of the configuration
 * and logs in over IMAP; the inbox lists and reads the mail the IMAP server holds (its attachment stored with its
 * size, loaded and saved; a read mail is \Seen there once the list syncs again), a mail goes out over SMTP, and new mail comes in through the periodic local push check.
 * Each pull reads the flags from the server again, also after an equal load of the list has ended.
 * GreenMail serves IMAP and SMTP on ports of this machine that the test picks, with the system folders that the
 * provider JSON names.
 */
@RunWith(AppTestRunner.class)
public class ImapFlowTest {

    private static final String LOGIN = "user@imap.test";
    /**
     * Page size of the mail list load: the number of mails taken from the top of the folder.
     */
    private static final int LIMIT = 60;
    /**
     * Sync authority under which the app registers its periodic local push check.
     */
    private static final String LOCAL_PUSHES = "com.my.mail.local_pushes";

    /**
     * SMTP and IMAP on ports chosen at start, read back from greenMail wherever the configuration
     * or a client needs them.
     */
    private final GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
    /**
     * Holds the configuration JSON that the stub server serves to the app.
     */
    private final StubMailStore store = new StubMailStore();
    private final StubMailServer server = new StubMailServer(store);

    @Before
    public void setUp() throws Exception {
        greenMail.start();
        GreenMailUser user = greenMail.setUser(LOGIN, LOGIN, "secret");
        for (String folder : StubServerSettings.IMAP_FOLDERS) {
            // Each folder the provider JSON names is created on the server before the app logs in.
            greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
        }
        // The host pattern and the two GreenMail ports go into the configuration, so the app
        // connects to this server.
        JSONObject configuration = new JSONObject(StubServerSettings.imapConfiguration("imap[.]test",
                greenMail.getImap().getPort(), greenMail.getSmtp().getPort()));
        configuration.getJSONObject("config").put("local_push_polling_period", 15); // minutes
        store.setConfiguration(configuration.toString());
        Application app = RuntimeEnvironment.getApplication();
        // Points the app at the stub server just started, from which it loads the configuration.
        StubServerSettings.apply(app, server.start());
        // no undo time before a mail goes out (the app's send delay setting)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ru.pelraro.send_delay_override", "0").commit();
        // the app takes the provider list from the configuration it loads from the server (at its start, which
        // came before the server was set up here, so it is loaded again as the app loads it)
        ObservableFuture<?> loaded = Locator.from(app).locate(ActualConfigurationLoader.class).loadActualConfiguration();
        runUntil(loaded::isDone);
        // get is called after isDone, so a failed load throws here instead of passing unnoticed.
        loaded.get();
        // The distributor URL carries the IMAP port only if the configuration built here is the
        // one in use.
        assertTrue(ConfigurationRepository.from(app).getConfiguration().getDistributorUrl()
                .contains(String.valueOf(greenMail.getImap().getPort())));
    }

    @After
    public void tearDown() {
        // Both servers stop after every test, so the next setUp starts them again on ports chosen
        // anew.
        server.stop();
        greenMail.stop();
    }

    @Test
    public void signInListReadAndSendOverImap() throws Exception {
        // The attachment text is 14 bytes long, the size checked below for the stored attachment
        // and for the loaded file.
        GreenMailUtil.sendAttachmentEmail(LOGIN, "bob@imap.test", "Lunch", "At noon?", "Total: 42 EUR.".getBytes(),
                "text/plain", "receipt.txt", "receipt", greenMail.getSmtp().getServerSetup());

        AppUser user = new AppUser(LOGIN, "secret");
        // The transport type shows that the login took the IMAP route from the provider list.
        assertEquals(MailboxProfile.TransportType.IMAP, user.dataManager.getMailboxContext().getProfile().getTransportType());

        // Folder 0 is the inbox; the mail just sent is the first one listed.
        List<MailMessage> inbox = user.openFolder(0L);
        assertEquals("Lunch", inbox.get(0).getSubject());
        // the system folders got their ids from the provider JSON, so the folder list is not loaded again and again
        assertTrue(new SurelyFoldersChecker(MailContentProvider.getFoldersDao(user.app).queryForAll()).isAllPresent());
        String body = user.read(inbox.get(0)).getFormattedBodyHtml();
        assertTrue(body, body.contains("At noon?"));
        // the attachment is stored with its size, and its file is loaded as the read screen's web view loads it
        Attach receipt = MailContentProvider.getAttachDao(user.app).queryForAll().get(0);
        assertEquals(14, receipt.getContentLength());
        shadowOf(user.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Loads the attachment through the mailbox's own transport and the app's arbiter.
        ObservableFuture<?> load = user.dataManager.getMailboxContext().getTransport().loadAttachment(user.app,
                user.dataManager.getMailboxContext(), inbox.get(0).getFrom(), inbox.get(0).getId(), receipt, null)
                .execute(Locator.locate(user.app, RequestArbiter.class));
        runUntil(load::isDone);
        // The future yields a CommandStatus.OK whose data is an AttachRequest.Result; its file
        // holds all 14 bytes.
        assertEquals(14, ((AttachRequest.Result) ((CommandStatus.OK<?>) load.get()).getData()).getFile().length());
        // "save all attachments" of the read screen: the data manager's download copies the file into the folder
        List<Object> saved = new ArrayList<>();
        user.dataManager.downloadAttaches(user.holder, Collections.singletonList(receipt), LOGIN, inbox.get(0).getId(),
                user.app.getCacheDir().getPath(), null, call -> call.deliver(new DataManager.LoadAttachListener() {
                    public void onAttachesLoaded(Map<String, AttachRequest.Result> results) {
                        saved.add(results);
                    }

                    public void onAttachesFinished() {
                        saved.add("not found");
                    }

                    public void onAttachesFailed() {
                        saved.add("failed");
                    }
                }));
        runUntil(() -> !saved.isEmpty());
        // The file is written under the attachment's name in the target folder.
        assertEquals("Total: 42 EUR.", new String(Files.readAllBytes(new File(user.app.getCacheDir(), "receipt.txt").toPath())));
        // the read screen marks a new mail read (MailViewFragment.markAsReadIfNew); once the mark is stored, the next
        // list sync sends it
        List<Object> marked = new ArrayList<>();
        ((Editor<?>) new EditorFactory.MailsEditorFactory(new String[]{inbox.get(0).getId()},
                Collections.<MailBoxFolder>emptyList()).edit(user.dataManager).withAccessCallBack(user.holder)
                .withCallback(call -> call.deliver(() -> marked.add("stored"))))
                .mark(MarkOperation.UNREAD_UNSET);
        // The mark must be stored before the list is opened again, or the sync has nothing to
        // send.
        runUntil(() -> !marked.isEmpty());
        user.openFolder(0L);
        // The server's copy of the first mail now has the Seen flag.
        assertTrue(greenMail.getReceivedMessages()[0].getFlags().contains(Flags.Flag.SEEN));

        user.send("Bob <bob@imap.test>", "Re: Lunch", "Yes");
        // The server holds the incoming Lunch mail first, so the reply sent from the app is the
        // second message for the domain.
        runUntil(() -> greenMail.getReceivedMessagesForDomain("imap.test").length == 2);
        MimeMessage sent = greenMail.getReceivedMessagesForDomain("imap.test")[1];
        assertEquals("Re: Lunch", sent.getSubject());
        assertTrue(GreenMailUtil.getBody(sent), GreenMailUtil.getBody(sent).contains("Yes"));
    }

    @Test
    public void newMailComesInThroughThePeriodicLocalPushCheck() throws Exception {
        GreenMailUtil.sendTextEmail(LOGIN, "bob@imap.test", "Lunch", "At noon?", greenMail.getSmtp().getServerSetup());
        AppUser user = new AppUser(LOGIN, "secret");
        user.openFolder(0L);

        // the app asked for the periodic sync of the account it added after its configuration had loaded, and lets
        // the system run it; it runs as the system's sync manager runs it: the service of the authority's sync
        // adapter, called by the system. Each check ends and brings the mail that came before it.
        Account account = new Account(LOGIN, Authenticator.ACCOUNT_TYPE);
        // The app registers the periodic sync on its own after login; the test waits until exactly
        // one exists for the authority.
        runUntil(() -> ContentResolver.getPeriodicSyncs(account, LOCAL_PUSHES).size() == 1);
        PeriodicSync sync = ContentResolver.getPeriodicSyncs(account, LOCAL_PUSHES).get(0);
        // The 15 minutes put into the configuration become a period of 900 seconds.
        assertEquals(15 * 60, sync.period);
        assertTrue(ContentResolver.getSyncAutomatically(account, LOCAL_PUSHES));
        for (String subject : new String[]{"Dinner", "Supper"}) {
            GreenMailUtil.sendTextEmail(LOGIN, "bob@imap.test", subject, "At eight?", greenMail.getSmtp().getServerSetup());
            // Synchronized because the sync's callback adds to it while the test's wait reads it.
            List<SyncResult> finished = Collections.synchronizedList(new ArrayList<>());
            // The caller is made to look like the system while the sync adapter is bound and
            // started, and is reset right after so later calls in the test run as before.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            // The service is created and bound through the sync adapter intent, then started with
            // the extras the periodic sync was registered with.
            ISyncAdapter.Stub.asInterface(Robolectric.setupService(PollLocalPushesSyncAdapterService.class)
                    .onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
                        @Override
                        public void sendHeartbeat() {
                        }

                        @Override
                        public void onFinished(SyncResult result) {
                            finished.add(result);
                        }
                    }, LOCAL_PUSHES, account, sync.extras);
            ShadowBinder.reset();
            // Waits for onFinished, so each mail is checked only once the check that ran after it
            // was sent has ended.
            runUntil(() -> !finished.isEmpty());
            // The mail sent just before this check is in the database, looked up by its subject.
            assertTrue(MailContentProvider.getMailsDao(user.app).queryBuilder().where()
                    .eq(MailMessage.COL_NAME_THEME, subject).queryForFirst() != null);
        }
    }

    @Test
    public void aFinishedInboxLoadIsNotHandedToALaterPull() throws Exception {
        for (String subject : new String[]{"Tram", "Bakery", "Sail"}) {
            GreenMailUtil.sendTextEmail(LOGIN, "bob@imap.test", subject, "Hi", greenMail.getSmtp().getServerSetup());
        }
        // Bakery is read on the server before login, so the first list shows it read and the other
        // two unread.
        seen("Bakery", true);
        AppUser user = new AppUser(LOGIN, "secret");
        user.openFolder(0L);
        RequestArbiter arbiter = Locator.locate(user.app, RequestArbiter.class);
        // the session's store, from a list load as the app runs it (the mail list's page: LIMIT mails from the top)
        ImapCommandGroup pull = (ImapCommandGroup) user.dataManager.getMailboxContext().getTransport().loadMails(user.app,
                new LoadMailsParams<>(user.dataManager.getMailboxContext(), 0L, 0, LIMIT), RequestInitiator.STANDARD);
        // The pull runs to completion once before its store is taken for the direct load below.
        ObservableFuture<?> pulled = pull.execute(arbiter);
        runUntil(pulled::isDone);
        // INBOX as the database's cache holds it: LoadFolderDirect hands this object to the list's load
        Dao<MailBoxFolder, Integer> folders = MailContentProvider.getFoldersDao(user.app);
        MailBoxFolder inbox = folders.queryBuilder().where().eq("account", LOGIN).and().eq("_id", 0L).queryForFirst();
        // Unread count as stored now, restored after the server changes.
        int unread = inbox.getUnreadMessagesCount();
        // the IMAP executor runs one task at a time: while a task of the test holds it, the list's load waits in its
        // queue, cached under its params, and a mark is stored meanwhile with new counts in that shared folder
        CommandExecutor imap = arbiter.getExecutor("IMAP");
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch marked = new CountDownLatch(1);
        // Occupies the executor until marked is counted down, for at most 30 seconds; holding
        // tells the test the task has started.
        imap.submit(new ReusePolicy.Unique(), Priority.HIGH, () -> {
            holding.countDown();
            return marked.await(30, TimeUnit.SECONDS);
        });
        assertTrue(holding.await(30, TimeUnit.SECONDS));
        // Queued behind the held task, on the same INBOX object read from the database and with
        // the pull's store.
        ObservableFuture<?> load = new ImapLoadMessagesCommand(new ImapLoadMessagesCommand.Params(inbox,
                Range.create(0, LIMIT)), pull.getStore()).execute(arbiter);
        inbox.setUnreadMessagesCount(unread - 1);
        // The changed counts are stored while the load still waits; only then is the held task
        // released.
        folders.update(inbox);
        marked.countDown();
        runUntil(load::isDone);
        // once a task after the load has run, the load's end is over; then the server changes, and a later mark
        // brings the counts back
        ObservableFuture<?> after = imap.submit(new ReusePolicy.Unique(), Priority.HIGH, () -> null);
        // An empty task submitted after the load; once it is done, the load's completion has run
        // too.
        runUntil(after::isDone);
        seen("Tram", true);
        seen("Bakery", false);
        // The count goes back to its first value, as a later mark would bring it.
        inbox.setUnreadMessagesCount(unread);
        folders.update(inbox);

        Map<String, Boolean> listed = new HashMap<>();
        for (MailMessage mail : user.openFolder(0L)) {
            listed.put(mail.getSubject(), mail.isUnread());
        }
        // Tram was marked seen and Bakery unseen after the earlier load ended; the list shows the
        // new flags, so they were read from the server again rather than taken from that load.
        assertEquals(false, listed.get("Tram"));
        assertEquals(true, listed.get("Bakery"));
    }

    private void seen(String subject, boolean seen) throws Exception {
        // Every received message with the subject gets the flag, on the server's own copy.
        for (MimeMessage mail : greenMail.getReceivedMessages()) {
            if (subject.equals(mail.getSubject())) {
                mail.setFlag(Flags.Flag.SEEN, seen);
            }
        }
    }
}
