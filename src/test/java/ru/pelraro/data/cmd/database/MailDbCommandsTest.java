package ru.pelraro.data.cmd.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import ru.pelraro.AppTestRunner;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkDbCmd;
import ru.pelraro.data.cmd.database.folders.mark.UpdateFolderMarkParams;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveDbCmd;
import ru.pelraro.data.cmd.database.folders.move.UpdateFolderMoveParams;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceTableStateKeeper;
import ru.pelraro.utils.Locator;

/**
 * The main database commands, run through the app's RequestArbiter on the app's database: folders and mails
 * merged in from the server are read back, and marking, moving and deleting mails change exactly the rows asked
 * for, with undo restoring them.
 */
@RunWith(AppTestRunner.class)
public class MailDbCommandsTest {

    private static final String LOGIN = "user@example.com";
    private static final long INBOX = 0L;
    private static final long TRASH = 500002L;

    private Application app;
    private RequestArbiter arbiter;
    private MailboxContext mailbox;

    private <R> R run(Command<?, R> command) throws Exception {
        return command.execute(arbiter).get();
    }

    private static MailBoxFolder folder(String name, long id, int unread, int total) {
        MailBoxFolder folder = new MailBoxFolder(name, id);
        folder.setAccountName(LOGIN);
        folder.setUnreadCount(unread);
        folder.setMessagesCount(total);
        return folder;
    }

    private static MailMessage mail(String id, boolean unread) {
        MailMessage mail = new MailMessage();
        mail.setId(id);
        mail.setAccountName(LOGIN);
        mail.setFolderId(INBOX);
        mail.setSubject("Subject " + id);
        mail.setFrom("a@example.com");
        mail.setDate(new Date(Long.parseLong(id) * 1000));
        mail.setUnread(unread);
        return mail;
    }

    private List<MailMessage> inFolder(long folderId) throws Exception {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> loaded = run(new LoadMails(app, new LoadMailsParams<>(mailbox, folderId, 0, 50)));
        return loaded.getItems();
    }

    private static List<String> ids(List<MailMessage> mails) {
        List<String> ids = new ArrayList<>();
        for (MailMessage mail : mails) {
            ids.add(mail.getMailMessageId());
        }
        return ids;
    }

    private static List<String> names(List<?> folders) {
        List<String> names = new ArrayList<>();
        for (Object folder : folders) {
            names.add(((MailBoxFolder) folder).getName());
        }
        return names;
    }

    private MailBoxFolder storedFolder(long id) throws Exception {
        Dao<MailBoxFolder, Integer> dao = MailContentProvider.getFoldersDao(app);
        return dao.queryBuilder().where().eq("_id", id).and().eq("account", LOGIN).queryForFirst();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        arbiter = Locator.locate(app, RequestArbiter.class);
        MailboxProfile profile = new MailboxProfile(LOGIN, null);
        MailContentProvider.getAccountDao(app).createOrUpdate(profile);
        mailbox = new BaseMailboxContext(profile);
        MailBoxFolder sub = folder("Sub", 42L, 0, 0);
        sub.setSubFolder(true);
        sub.setParentId(INBOX);
        run(new MergeFolders(app, new MergeChunkToDb.Params<>(new ArrayList<>(Arrays.asList(
                folder("Inbox", INBOX, 2, 3), folder("Trash", TRASH, 0, 0), sub)), LOGIN)));
        LoadMailsParams<Long> page = new LoadMailsParams<>(mailbox, INBOX, 0, 50);
        run(new MergeMessages(app, new MergeMailItems.Params<>(new ArrayList<>(Arrays.asList(
                mail("1003", true), mail("1002", true), mail("1001", false))), page, 0)));
    }

    @Test
    public void mergedFoldersAndMailsAreLoaded() throws Exception {
        AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> folders = run(new LoadFolderOrdered(app, LOGIN, "index"));
        // a subfolder is listed right after its parent
        assertEquals(Arrays.asList("Inbox", "Sub", "Trash"), names(folders.getItems()));
        // a folder the server no longer lists is deleted
        run(new MergeFolders(app, new MergeChunkToDb.Params<>(new ArrayList<>(Arrays.asList(
                folder("Inbox", INBOX, 2, 3), folder("Trash", TRASH, 0, 0))), LOGIN)));
        assertEquals(Arrays.asList("Inbox", "Trash"), names(run(new LoadFolders(app, LOGIN)).getItems()));
        assertEquals(0, run(new LoadFolderOrdered(app, "other@example.com", "index")).getItems().size());

        assertEquals(Arrays.asList("1003", "1002", "1001"), ids(inFolder(INBOX)));
        assertEquals(Arrays.asList("1002", "1001"), ids(run(new LoadMails(app, new LoadMailsParams<>(mailbox, INBOX, 1, 2))).getItems()));
    }

    @Test
    public void markReadCountsAndUndoes() throws Exception {
        AsyncDbHandler.CommonResponse<?, ?> marked = run(new UpdateMailMessageFlag(app, new UpdateMailMessageFlag.Params(
                MarkOperation.UNREAD_UNSET, new String[] {"1003"}, LOGIN, MailboxContextUtil.asFolderState(mailbox))));
        assertTrue(DatabaseCommandBase.isSuccessful(marked));
        List<MailMessage> mails = inFolder(INBOX);
        assertFalse(mails.get(0).isUnread());
        assertTrue(mails.get(1).isUnread());
        assertEquals(1, storedFolder(INBOX).getUnreadMessagesCount());

        run(new UndoDbCmd<>(app, MailMessage.class, marked.getUndo()));
        assertTrue(inFolder(INBOX).get(0).isUnread());
    }

    @Test
    public void moveToTrashAndUndo() throws Exception {
        AsyncDbHandler.CommonResponse<?, ?> moved = run(new UpdateMailMessageMove(app, new UpdateMailMessageMove.Params(TRASH, 4,
                new String[] {"1002"}, LOGIN, MailboxContextUtil.asFolderState(mailbox)),
                ReferenceTableStateKeeper.getInstance(app).getRepoFactory()));
        assertTrue(DatabaseCommandBase.isSuccessful(moved));
        assertEquals(Arrays.asList("1003", "1001"), ids(inFolder(INBOX)));
        assertEquals(Arrays.asList("1002"), ids(inFolder(TRASH)));
        assertEquals(1, storedFolder(TRASH).getUnreadMessagesCount());

        run(new UndoDbCmd<>(app, MailMessage.class, moved.getUndo()));
        assertEquals(Arrays.asList("1003", "1002", "1001"), ids(inFolder(INBOX)));
        assertTrue(inFolder(TRASH).isEmpty());
    }

    @Test
    public void deleteRemovesOnlyThatMail() throws Exception {
        AsyncDbHandler.CommonResponse<?, ?> deleted = run(new DeleteMessageCommand(app, new AccountAndIDParams<>("1002", LOGIN),
                ReferenceTableStateKeeper.getInstance(app).getRepoFactory()));
        assertEquals(1, deleted.getCount());
        assertEquals(Arrays.asList("1003", "1001"), ids(inFolder(INBOX)));
        assertEquals(0, run(new DeleteMessageCommand(app, new AccountAndIDParams<>("1002", LOGIN),
                ReferenceTableStateKeeper.getInstance(app).getRepoFactory())).getCount());
    }

    @Test
    public void markAndMoveWholeFolder() throws Exception {
        AsyncDbHandler.CommonResponse<?, ?> marked = run(new UpdateFolderMarkDbCmd(app, UpdateFolderMarkParams.fromFolders(
                Collections.singletonList(storedFolder(INBOX)), MarkOperation.UNREAD_UNSET)));
        for (MailMessage mail : inFolder(INBOX)) {
            assertFalse(mail.isUnread());
        }
        assertEquals(0, storedFolder(INBOX).getUnreadMessagesCount());
        run(new UndoDbCmd<>(app, MailBoxFolder.class, marked.getUndo()));
        assertTrue(inFolder(INBOX).get(0).isUnread());
        assertEquals(2, storedFolder(INBOX).getUnreadMessagesCount());

        run(new UpdateFolderMoveDbCmd(app, UpdateFolderMoveParams.createFromMailBoxFolders(
                Collections.singletonList(storedFolder(INBOX)), TRASH), ReferenceTableStateKeeper.getInstance(app).getRepoFactory()));
        assertTrue(inFolder(INBOX).isEmpty());
        assertEquals(Arrays.asList("1003", "1002", "1001"), ids(inFolder(TRASH)));
        assertEquals(3, storedFolder(TRASH).getMessagesCount());
        assertEquals(2, storedFolder(TRASH).getUnreadMessagesCount());
    }

    /**
     * A request with no DAO (MailContentProvider.getDao gives null on failure) crashes the worker; the request
     * queued behind it on the same handler is answered as failed, so it must not run.
     */
    @Test
    public void aRequestQueuedBehindAWorkerCrashIsNotRun() throws Exception {
        final AsyncDbHandler handler = new AsyncDbHandler();
        final Dao<MailBoxFolder, Integer> dao = MailContentProvider.getFoldersDao(app);
        FutureTask<AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>> crashing =
                new FutureTask<>(() -> handler.<MailBoxFolder, Integer>execute(null, d -> null));
        FutureTask<AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>> deleting = new FutureTask<>(() -> handler.execute(dao, d -> {
            DeleteBuilder<MailBoxFolder, Integer> delete = d.deleteBuilder();
            delete.where().eq("account", LOGIN);
            return new AsyncDbHandler.CommonResponse<>(delete.delete());
        }));
        final Thread second = new Thread(deleting);
        final Looper[] worker = new Looper[1];
        handler.execute(dao, d -> {
            worker[0] = Looper.myLooper();
            new Thread(crashing).start();
            while (Looper.myQueue().isIdle()) {
                Thread.yield();
            }
            second.start();
            while (second.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            return null;
        });
        assertTrue(crashing.get().hasException());
        assertTrue(deleting.get().hasException());
        CountDownLatch workerDone = new CountDownLatch(1);
        new Handler(worker[0]).post(workerDone::countDown);
        workerDone.await();
        assertNotNull(storedFolder(INBOX));
    }

    private static Uri phones(String account) {
        return Contact.CONTENT_URI.buildUpon().appendPath("contact_phones").appendPath(account)
                .appendPath("carol@example.org").build();
    }

    /** Deleting a profile deletes its contacts, and the phones of another account's contacts stay. */
    @Test
    public void deleteProfileKeepsOtherAccountsPhones() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        for (String account : new String[] {LOGIN, "other@example.com"}) {
            ContentValues contact = new ContentValues();
            contact.put("account", account);
            contact.put("email", "carol@example.org");
            resolver.insert(Contact.CONTENT_URI, contact);
            ContentValues phone = new ContentValues();
            phone.put("type", 2);
            phone.put("phone_number", "+15550100");
            resolver.insert(phones(account), phone);
        }
        run(new DeleteProfileCommand(app, new MailboxProfile(LOGIN, null)));
        try (Cursor kept = resolver.query(phones("other@example.com"), new String[] {"phone_number"}, null, null, null)) {
            assertEquals(1, kept.getCount());
        }
    }
}
