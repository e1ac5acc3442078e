/*
 * Sends, moves, marks and deletes mail through the app's transport and commands, then reads the
 * local server's store directly to see that each change landed. setUp delivers one inbox mail to
 * the signed-in account. send, move and folderOf wrap the requests and the store lookup. Every
 * test starts on a fresh server, so the folder and mark changes of one test never carry into the
 * next.
 */
package ru.pelraro.data.cmd.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.data.cmd.server.StubApiAccount.LOGIN;
import static ru.pelraro.data.cmd.server.StubApiAccount.okData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import ru.pelraro.AppTestRunner;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.stubserver.StubMailStore;

/**
 * The requests that change mail on the server, as the app's transport and commands make them:
 * send, move and delete, spam and not spam, read and flag marks.
 */
@RunWith(AppTestRunner.class)
public class ModifyingRequestsTest {

    private StubApiAccount api;
    private String mailId;

    @Before
    public void setUp() throws Exception {
        api = new StubApiAccount();
        // The one mail every test acts on, delivered into the signed-in account's inbox.
        mailId = api.store.deliver("bob@example.com", LOGIN, "Lunch", "At noon?");
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds a new mail with both HTML and plain bodies, sent from the signed-in login. Only the
     * recipient varies, so tests can pass a valid or a malformed address.
     */
    private Object send(String to) throws Exception {
        SendMessagePersistParamsImpl mail = SendMessagePersistParamsImpl.createInstance();
        mail.setLogin(LOGIN);
        mail.setFrom(LOGIN);
        mail.setTo(to);
        mail.setSubject("Re: Lunch");
        mail.setMessageBodyHtml("<p>Yes, at noon</p>");
        mail.setMessageBodyPlain("Yes, at noon");
        mail.setSendMessageType(SendMessageType.NEW_MAIL);
        mail.setSendMessageReason(SendMessageReason.NEW_MAIL);
        return api.run(api.mailbox.getTransport().sendMessage(api.app, api.mailbox, mail, null));
    }

    /**
     * The target folder is given by id alone, with an empty name.
     */
    private Object move(long folder, String id) throws Exception {
        return api.run(api.mailbox.getTransport().moveMessages(api.app, api.mailbox, new MailBoxFolder("", folder),
                new String[]{id}));
    }

    /**
     * Reads the folder straight from the store, not through the app, so assertions see the
     * server's state.
     */
    private long folderOf(String id) {
        return api.store.getMessage(api.account, id).folderId;
    }

    @Test
    public void sentMailReachesTheRecipientAndTheSentFolder() throws Exception {
        // Gives the recipient an inbox in the store, so the delivered copy can be looked up there.
        api.store.addAccount("bob@example.com", "pw");

        okData(send("Bob <bob@example.com>"));

        List<StubMailStore.Message> received = api.store.getMessages("bob@example.com", StubMailStore.FOLDER_INBOX);
        assertEquals(1, received.size());
        assertEquals("Re: Lunch", received.get(0).subject);
        // The sender is the signed-in login, which the send helper sets as both login and from.
        assertEquals(LOGIN, received.get(0).from.email);
        assertEquals("<p>Yes, at noon</p>", received.get(0).html);
        assertEquals("Yes, at noon", received.get(0).text);
        // A copy also lands in the sender's own sent folder.
        assertEquals(1, api.store.getMessages(LOGIN, StubMailStore.FOLDER_SENT).size());
    }

    @Test
    public void mailToAnInvalidAddressIsRefused() throws Exception {
        // A recipient with no address form fails with ERROR, and nothing is stored as sent.
        Object status = send("not an address");
        assertTrue(String.valueOf(status), status instanceof CommandStatus.ERROR);
        assertTrue(api.store.getMessages(LOGIN, StubMailStore.FOLDER_SENT).isEmpty());
    }

    @Test
    public void moveDeleteAndSpamChangeTheFolderOnTheServer() throws Exception {
        StubMailStore.Folder work = api.store.createFolder(api.account, "Work");
        okData(move(work.id, mailId));
        assertEquals(work.id, folderOf(mailId));

        // Spam moves the mail out of the work folder; not-spam then brings it back to the inbox,
        // not to the work folder it came from.
        okData(api.run(api.mailbox.getTransport().markAsSpam(api.app, api.mailbox, new String[]{mailId})));
        assertEquals(StubMailStore.FOLDER_SPAM, folderOf(mailId));
        okData(api.run(api.mailbox.getTransport().markAsNotSpam(api.app, api.mailbox, new String[]{mailId})));
        assertEquals(StubMailStore.FOLDER_INBOX, folderOf(mailId));

        // deleted for good: the group moves it to the trash first
        okData(move(-1, mailId));
        // The mail is gone from the store altogether, not just moved to the trash.
        assertNull(api.store.getMessage(api.account, mailId));
    }

    @Test
    public void readAndFlagMarksChangedLocallyAreSent() throws Exception {
        // Loads the inbox first, so the mail object carries the server's id and current marks.
        MessagesStatusCommand.Result page = okData(api.run(api.mailbox.getTransport().loadMails(api.app,
                new LoadMailsParams<>(api.mailbox, StubMailStore.FOLDER_INBOX, 0, 20), RequestInitiator.MANUAL)));
        MailMessage mail = page.getItems().iterator().next();
        // as the database leaves a mail read and flagged on the device: both marks changed (bits 0, 1)
        mail.setUnread(false);
        mail.setFlagged(true);
        mail.setLocalChangesBitmask(3);

        // Sends the local marks of the mails added to the builder, for this login and the
        // mailbox's folder state.
        okData(api.run(new MarkMessageCommand(api.app, new MarkMessageCommand.Params(
                MarkMessageCommand.Params.getBuilder().add(mail).build(), LOGIN, MailboxContextUtil.asFolderState(api.mailbox)))));

        // The server now holds the mail as read and flagged, as the device left it.
        StubMailStore.Message onServer = api.store.getMessage(api.account, mailId);
        assertFalse(onServer.unread);
        assertTrue(onServer.flagged);
    }
}
