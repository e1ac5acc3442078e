/*
 * Drives the app's transport against a local mail server whose store holds two delivered mails,
 * and checks what each read request returns. setUp delivers a receipt with a text attachment, then
 * a plain lunch mail, so the inbox lists the lunch mail first. tearDown stops the server after
 * every test. Each request goes through api.run, which waits for the command's future, and okData
 * unwraps an OK status or fails the test. loadMails and read wrap the transport calls, so each
 * test varies only the folder, offset, stamp, mail id or initiator.
 */
package ru.pelraro.data.cmd.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.data.cmd.server.StubApiAccount.LOGIN;
import static ru.pelraro.data.cmd.server.StubApiAccount.okData;

import android.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.AppTestRunner;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.SearchResult;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.NetworkCommandStatus;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.stubserver.StubMailStore;

/**
 * The requests that read mail, as the app's transport makes them: the mail list of a folder, a
 * mail with its attachment, and the search.
 */
@RunWith(AppTestRunner.class)
public class MailListRequestsTest {

    /**
     * A new server, store and signed-in account is built for every test, so mails delivered or
     * moved in one test never reach another.
     */
    private StubApiAccount api;
    /**
     * Server ids returned by deliver, used to match list entries and to read or move single mails.
     */
    private String receiptId;
    private String lunchId;

    @Before
    public void setUp() throws Exception {
        api = new StubApiAccount();
        // Delivered first, so it sits second on the page; its attachment makes hasAttach true and
        // gives a file to download later.
        receiptId = api.store.deliver("\"Shop\" <shop@example.org>", LOGIN, "Your receipt", "Thanks for shopping",
                new StubMailStore.Attachment("receipt.txt", "text/plain", "TOTAL 42".getBytes()));
        lunchId = api.store.deliver("bob@example.org", LOGIN, "Lunch", "At noon?");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Asks for up to 20 mails of the folder from the given offset. A stamp of 0 always gets the
     * list; the stamp of an earlier answer may get NOT_MODIFIED back. The offset counts mails, not
     * pages: offset 1 skips the newest mail.
     */
    private Object loadMails(long folder, int offset, long stamp) throws Exception {
        return api.run(api.mailbox.getTransport().loadMails(api.app,
                new LoadMailsParams<>(api.mailbox, folder, offset, 20, stamp), RequestInitiator.MANUAL));
    }

    /**
     * Keeps the messages' order, so tests compare whole lists with the order included.
     */
    private static List<String> ids(Iterable<MailMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (MailMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }

    @Test
    public void mailListGivesThePageOfTheFolderAndNotModifiedForItsStamp() throws Exception {
        MessagesStatusCommand.Result page = okData(loadMails(StubMailStore.FOLDER_INBOX, 0, 0));

        List<MailMessage> mails = new ArrayList<>(page.getItems());
        // Newest first: the lunch mail was delivered last.
        assertEquals(List.of(lunchId, receiptId), ids(mails));
        MailMessage receipt = mails.get(1);
        assertEquals("Your receipt", receipt.getSubject());
        assertEquals("\"Shop\" <shop@example.org>", receipt.getFrom());
        assertEquals("Thanks for shopping", receipt.getSnippet());
        assertTrue(receipt.isUnread());
        assertTrue(receipt.hasAttach());
        assertFalse(mails.get(0).hasAttach());
        // The page carries the account's last-modified stamp in its total count, and the calls
        // below send it back as the stamp.
        assertEquals(api.account.getLastModified(), page.getTotalCount());

        Object again = loadMails(StubMailStore.FOLDER_INBOX, 0, page.getTotalCount());
        // Sending back the first page's own stamp yields NOT_MODIFIED; the assertion message
        // prints whatever status came instead.
        assertTrue(String.valueOf(again), again instanceof CommandStatus.NOT_MODIFIED);
        // a later page is asked whatever the stamp
        MessagesStatusCommand.Result next = okData(loadMails(StubMailStore.FOLDER_INBOX, 1, page.getTotalCount()));
        // With page size 20, offset 1 drops the lunch mail and leaves only the receipt.
        assertEquals(List.of(receiptId), ids(next.getItems()));
    }

    @Test
    public void mailOfAMissingOrLockedFolderIsReported() throws Exception {
        // setUp creates no folder 777, so the server reports it missing.
        Object missing = loadMails(777, 0, 0);
        assertTrue(String.valueOf(missing), missing instanceof MailCommandStatus.ERROR_FOLDER_NOT_EXIST);

        StubMailStore.Folder locked = api.store.createFolder(api.account, "Private");
        // Protecting the folder with a password and moving the lunch mail into it makes both
        // listing the folder and reading the mail be refused.
        api.store.setFolderPassword(LOGIN, locked.id, "pin");
        api.store.move(api.account, List.of(lunchId), locked.id);
        Object denied = loadMails(locked.id, 0, 0);
        assertTrue(String.valueOf(denied), denied instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED);
        // The denial carries the locked folder's id as its data.
        assertEquals(locked.id, ((CommandStatus<?>) denied).getData());
        // Reading a single mail of the locked folder is refused the same way as listing it.
        Object readDenied = read(lunchId, RequestInitiator.MANUAL);
        assertTrue(String.valueOf(readDenied), readDenied instanceof NetworkCommandStatus.FOLDER_ACCESS_DENIED);
    }

    /**
     * The initiator decides the read mark: as the next test shows, MANUAL marks the mail read on
     * the server and BACKGROUND leaves it unread.
     */
    private Object read(String id, RequestInitiator initiator) throws Exception {
        return api.run(api.mailbox.getTransport().loadMessage(api.app, api.mailbox, id, initiator));
    }

    @Test
    public void readGivesTheMailAndItsAttachmentAndMarksItRead() throws Exception {
        // Loaded in the background first, so the read mark checked below can come only from the
        // MANUAL call.
        okData(read(receiptId, RequestInitiator.BACKGROUND));
        assertTrue("a mail loaded ahead stays unread", api.store.getMessage(api.account, receiptId).unread);

        MailMessageContent mail = okData(read(receiptId, RequestInitiator.MANUAL));

        assertEquals("Your receipt", mail.getSubject());
        assertEquals("\"Shop\" <shop@example.org>", mail.getFrom());
        assertEquals("Thanks for shopping", mail.getBodyPlain());
        assertFalse(api.store.getMessage(api.account, receiptId).unread);
        Attach attach = mail.getAttachList().iterator().next();
        assertEquals("receipt.txt", attach.getFullName());

        // the storage permission the app asks for before it saves attachments
        shadowOf(api.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Downloads the mail's attachments and maps each attachment id to its result, which holds
        // the saved file.
        Map<String, AttachRequest.Result> files = okData(api.run(new AttachesDownloadCmd(api.app, api.mailbox,
                mail.getAttachList(), mail.getFrom(), mail.getId(), null, null)));
        File file = files.get(attach.getId()).getFile();
        // The file on disk holds exactly the bytes delivered in setUp.
        assertEquals("TOTAL 42", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        // An id the store never issued gives NO_MSG, not an empty mail.
        Object unknown = read("404", RequestInitiator.MANUAL);
        assertTrue(String.valueOf(unknown), unknown instanceof MailCommandStatus.NO_MSG);
    }

    @Test
    public void searchFindsTheMatchingMailsOfTheFolderAsked() throws Exception {
        // "Receipt" differs in case from the subject "Your receipt", so finding the mail shows
        // that the search ignores case.
        MailboxSearch search = new MailboxSearch.Builder().setSearchText("Receipt").build();
        // as the search screen asks: the mails loaded so far, the page size, new mails, the snippet limit
        SearchResult found = okData(api.run(api.mailbox.getTransport().searchMessages(api.app, api.mailbox,
                0, 20, 0, 60, search)));
        assertEquals(List.of(receiptId), ids(found.getMessages()));
        // The server's count agrees with the one mail returned.
        assertEquals(1, found.getServerItemsCount());

        // The same text, limited to the spam folder where nothing was delivered, so the folder
        // filter alone empties the result.
        MailboxSearch spam = new MailboxSearch.Builder().setSearchText("Receipt")
                .setFolder(new MailBoxFolder("Spam", StubMailStore.FOLDER_SPAM)).build();
        SearchResult inSpam = okData(api.run(api.mailbox.getTransport().searchMessages(api.app, api.mailbox,
                0, 20, 0, 60, spam)));
        assertTrue(inSpam.getMessages().isEmpty());
    }
}
