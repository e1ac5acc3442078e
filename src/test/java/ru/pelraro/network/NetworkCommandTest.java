/*
 * Drives the mailbox transport against StubApiAccount, which bundles a local API server, its
 * StubMailStore, an account, its session and an app whose mailbox uses them. setUp makes a fresh
 * stub for each test and tearDown stops it. run executes a command and returns its status, and
 * okData takes the data out of that status. loadFolders and find read the folder list back, so
 * moves and deliveries are checked through the same API the app uses.
 */
package ru.pelraro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.data.cmd.server.StubApiAccount.okData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import okhttp3.OkHttpClient;
import ru.pelraro.AppTestRunner;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.service.OkHttpService;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.utils.Locator;

/**
 * A request of the app (the folder list) goes through the app's network service to the local API
 * server with the account's session, and its answer is parsed; the statuses of a session the
 * server has ended, of none on the device and of a server out of reach.
 */
@RunWith(AppTestRunner.class)
public class NetworkCommandTest {

    /**
     * Replaced before every test, so store contents and sessions never carry over between tests.
     */
    private StubApiAccount api;

    @Before
    public void setUp() throws Exception {
        api = new StubApiAccount();
    }

    @After
    public void tearDown() {
        // This can run after a test has already stopped the server itself, as the out-of-reach
        // test does.
        api.stop();
    }

    private List<MailBoxFolder> loadFolders() throws Exception {
        return okData(api.run(api.mailbox.getTransport().getDirectories(api.app, api.mailbox)));
    }

    /**
     * Searches by id rather than by position, since the server's order is not asserted. The
     * failure message lists everything that came back.
     */
    private static MailBoxFolder find(List<MailBoxFolder> folders, long id) {
        for (MailBoxFolder folder : folders) {
            if (folder.getId() == id) {
                return folder;
            }
        }
        throw new AssertionError("no folder " + id + " in " + folders);
    }

    @Test
    public void folderListIsRequestedWithTheSessionAndParsed() throws Exception {
        StubMailStore.Folder receipts = api.store.createFolder(api.account, "Receipts");
        api.store.deliver("shop@example.org", StubApiAccount.LOGIN, "Your receipt", "Thanks");

        List<MailBoxFolder> folders = loadFolders();

        // The six folders include the created Receipts folder and the inbox holding the one
        // delivered message, which is still unread.
        assertEquals(6, folders.size());
        assertEquals(1, find(folders, StubMailStore.FOLDER_INBOX).getMessagesCount());
        assertEquals(1, find(folders, StubMailStore.FOLDER_INBOX).getUnreadMessagesCount());
        assertEquals("Receipts", find(folders, receipts.id).getName());
    }

    /** Once its configuration is loaded the app's factory gives OkHttp services; a POST goes through one. */
    @Test
    public void postGoesThroughTheOkHttpService() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // The factory makes a new OkHttpService on each call, but all of them share this one
        // client.
        Locator.from(api.app).register(NetworkServiceFactory.class, () -> new OkHttpService(client));
        // deliver returns the new message's id, which the move then names.
        String id = api.store.deliver("shop@example.org", StubApiAccount.LOGIN, "Your receipt", "Thanks");

        okData(api.run(api.mailbox.getTransport().moveMessages(api.app, api.mailbox,
                new MailBoxFolder("Trash", StubMailStore.FOLDER_TRASH), new String[]{id})));

        // The move is checked in the store directly and again through the API's folder counts.
        assertEquals(StubMailStore.FOLDER_TRASH, api.store.getMessage(api.account, id).folderId);
        assertEquals(1, find(loadFolders(), StubMailStore.FOLDER_TRASH).getMessagesCount());
    }

    @Test
    public void sessionEndedOnTheServerIsNoAuthAndNoSessionOnTheDeviceIsBadSession() throws Exception {
        // The store ends the session while the mailbox still uses it. The next request comes back
        // NO_AUTH, and its data names the account's login.
        api.store.logout(api.session);
        Object ended = api.run(api.mailbox.getTransport().getDirectories(api.app, api.mailbox));
        assertTrue(String.valueOf(ended), ended instanceof NetworkCommandStatus.NO_AUTH);
        assertEquals(StubApiAccount.LOGIN, ((NoAuthInfo) ((CommandStatus<?>) ended).getData()).getEmail());

        MailboxContext stranger = new BaseMailboxContext(new MailboxProfile("nobody@example.com"));
        // A context whose profile has no stored session ends as BAD_SESSION.
        Object none = api.run(stranger.getTransport().getDirectories(api.app, stranger));
        assertTrue(String.valueOf(none), none instanceof NetworkCommandStatus.BAD_SESSION);
    }

    @Test
    public void serverOutOfReachEndsWithRetryLimitExceeded() throws Exception {
        // With the server stopped, the command ends with ERROR_RETRY_LIMIT_EXCEEDED.
        api.stop();
        Object status = api.run(api.mailbox.getTransport().getDirectories(api.app, api.mailbox));
        assertTrue(String.valueOf(status), status instanceof NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED);
    }
}
