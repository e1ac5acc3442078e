/*
 * Seeds the local database with one account, three folders and three inbox mails, and points the
 * app at a port with nothing listening, so the manager works from local data only. setUp then
 * waits for CommonDataManager to finish initialization. Tests listen through callbacks, pump the
 * main looper with idleUntil, and read rows straight from the mails DAO to see what each edit
 * wrote. Edits go through editor(); its completion and undo flags are shared fields that edited()
 * waits on and resets, so each edit must be awaited before the next one starts.
 */
package ru.pelraro.logic.content.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.AppTestRunner;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.MarkOperation;
import ru.pelraro.logic.cmd.UndoPreparedListener;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.logic.content.MailItemListState;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.usecase.LoadConcreteListUseCase;
import ru.pelraro.logic.usecase.LoadItemsUseCase;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.utils.Locator;

/**
 * The data manager of the running app, driven as the screens drive it, against the local database of a signed-in
 * account whose folders and mails a sync has stored: it loads the folders and the mails of a folder, and marks,
 * moves and deletes mails, each undone through the Undoable it hands back.
 */
@RunWith(AppTestRunner.class)
public class DataManagerTest {

    private static final String LOGIN = "user@example.com";
    /**
     * Folder ids the move tests compare each stored folderId against.
     */
    private static final long INBOX = 0L;
    private static final long ARCHIVE = 42L;
    private static final long TRASH = 500002L;

    private Application app;
    private CommonDataManager dataManager;
    private final AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
    /**
     * Set by the editor's completion callback and undo listener; edited() waits for both and
     * clears them, while the missing-folder case waits on completed alone.
     */
    private boolean completed;
    private boolean undoPrepared;

    /** Runs the main looper, as the app's screens would, until the condition holds. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // 10-second deadline; each round idles the main looper and sleeps 20 ms so database work
        // on other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static MailBoxFolder folder(String name, long id) {
        MailBoxFolder folder = new MailBoxFolder(name, id);
        folder.setAccountName(LOGIN);
        return folder;
    }

    private static MailMessage mail(String id, boolean unread) {
        MailMessage mail = new MailMessage();
        mail.setId(id);
        mail.setAccountName(LOGIN);
        mail.setFolderId(INBOX);
        mail.setSubject("Subject " + id);
        mail.setFrom("a@example.com");
        // The date is the id in seconds, so ids and dates rise together: "1003" gives 1003000 ms,
        // the latest of the three.
        mail.setDate(new Date(Long.parseLong(id) * 1000));
        mail.setUnread(unread);
        return mail;
    }

    private MailMessage stored(String id) throws Exception {
        // Reads the row as stored, by mail id and account, without the manager; queryForFirst
        // gives null when no row matches.
        return MailContentProvider.getMailsDao(app).queryBuilder().where().eq("_id", id).and().eq("account", LOGIN).queryForFirst();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // nothing listens there: the manager works from the local database alone
        try (ServerSocket socket = new ServerSocket(0)) {
            StubServerSettings.apply(app, socket.getLocalPort());
        }
        // What a sign-in and a sync leave in the database; the manager reads the accounts when the main looper runs.
        MailContentProvider.getAccountDao(app).create(new MailboxProfile(LOGIN, "secret"));
        // Both merges run through the app's RequestArbiter and block on get(), so the rows exist
        // before the manager is created.
        RequestArbiter arbiter = Locator.locate(app, RequestArbiter.class);
        new MergeFolders(app, new MergeChunkToDb.Params<>(new ArrayList<>(Arrays.asList(
                folder("Inbox", INBOX), folder("Archive", ARCHIVE), folder("Trash", TRASH))), LOGIN)).execute(arbiter).get();
        LoadMailsParams<Long> page = new LoadMailsParams<>(new BaseMailboxContext(new MailboxProfile(LOGIN)), INBOX, 0, 50);
        // Two unread mails and one read, so a mark test can see one row change while another keeps
        // its flag.
        new MergeMessages(app, new MergeMailItems.Params<>(new ArrayList<>(Arrays.asList(
                mail("1003", true), mail("1002", true), mail("1001", false))), page, 0)).execute(arbiter).get();

        dataManager = CommonDataManager.from(app);
        // Initialization reads the accounts on the main looper, so it only finishes while
        // idleUntil pumps it.
        idleUntil(() -> dataManager.isInitializationFinished());
        assertEquals(LOGIN, dataManager.getCurrentLogin());
    }

    @Test
    public void loadsFolders() throws Exception {
        final List<List<MailBoxFolder>> loaded = new ArrayList<>();
        dataManager.loadFolders(LOGIN, call -> call.deliver(new DataManager.LoadFoldersListener() {
            @Override
            public void onFoldersLoaded(List<MailBoxFolder> result) {
                loaded.add(result);
            }

            @Override
            public void onFoldersFailed() {
                throw new AssertionError("folders failed");
            }
        }));
        idleUntil(() -> !loaded.isEmpty());
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : loaded.get(0)) {
            names.add(folder.getName());
        }
        // The folders come back in the order they were merged.
        assertEquals(Arrays.asList("Inbox", "Archive", "Trash"), names);
    }

    @Test
    public void loadsMailsOfFolder() throws Exception {
        final List<List<MailMessage>> loaded = new ArrayList<>();
        final List<RefreshResult> refreshed = new ArrayList<>();
        LoadConcreteListUseCase<MailMessage, Long> useCase = dataManager.createMessagesLoadUseCase(holder, INBOX, false);
        useCase.observe(call -> call.deliver(new ListListener() {
            @Override
            public void onItemsLoaded(MailItemsHolder<MailMessage> result) {
                loaded.add(result.getItems());
            }

            @Override
            public void onRefreshResultChanged(RefreshResult result) {
                refreshed.add(result);
            }
        }));
        useCase.loadDefault();
        // the list shows the cache at once and again once the folder is read from the database; no server is
        // there, so the refresh reports an error and the list keeps the stored mails
        idleUntil(() -> !refreshed.isEmpty() && !loaded.isEmpty() && !loaded.get(loaded.size() - 1).isEmpty());
        assertEquals(1, refreshed.size());
        assertNotEquals(RefreshResult.SUCCESS, refreshed.get(0));
        List<String> ids = new ArrayList<>();
        for (MailMessage mail : loaded.get(loaded.size() - 1)) {
            ids.add(mail.getMailMessageId());
        }
        // The stored mails come back newest date first, the order their ids give.
        assertEquals(Arrays.asList("1003", "1002", "1001"), ids);
        // Released at the end, so the use case no longer observes once the test is over.
        useCase.release();
    }

    /** An editor of one mail as the edit dialogs make it: with a completion callback and an undo listener. */
    private Editor<?> editor(String id) {
        // The result of withAccessCallBack is cast to Editor, so withCallback and withUndoListener
        // can be chained on it.
        return ((Editor<?>) new EditorFactory.MailsEditorFactory(new String[] {id}, Collections.<MailBoxFolder>emptyList())
                .edit(dataManager).withAccessCallBack(holder))
                .withCallback(call -> call.deliver(() -> completed = true))
                .withUndoListener(new UndoPreparedListener() {
                    @Override
                    public void onUndoPrepared() {
                        undoPrepared = true;
                    }

                    @Override
                    public void onUndoCancelled() {
                    }

                    @Override
                    public void onUndoRun(@NonNull Context context) {
                    }
                });
    }

    private Undoable edited(Undoable undoable) throws Exception {
        // An edit counts as done only when both completion and a prepared undo have arrived; the
        // flags are cleared so the next edit in the same test starts from false.
        idleUntil(() -> completed && undoPrepared);
        completed = false;
        undoPrepared = false;
        return undoable;
    }

    @Test
    public void marksAndUndoes() throws Exception {
        // UNREAD_UNSET marks 1003 read; 1002 stays unread, so only the edited mail changed.
        Undoable undo = edited(editor("1003").mark(MarkOperation.UNREAD_UNSET));
        assertFalse(stored("1003").isUnread());
        assertTrue(stored("1002").isUnread());
        // The undo writes the old flag back asynchronously, so the check waits instead of
        // asserting at once.
        undo.run();
        idleUntil(() -> stored("1003").isUnread());
    }

    @Test
    public void movesAndDeletesWithUndo() throws Exception {
        Undoable undo = edited(editor("1002").moveToFolder(ARCHIVE));
        // Only the edited mail moved; 1003 is still in the inbox.
        assertEquals(ARCHIVE, stored("1002").getFolderId());
        assertEquals(INBOX, stored("1003").getFolderId());
        undo.run();
        idleUntil(() -> stored("1002").getFolderId() == INBOX);

        // deleting for good (as from the trash) moves the mail out of every folder, to -1
        undo = edited(editor("1001").moveToFolder(-1L));
        // -1 is stored as the folderId like any target id, and undo restores INBOX.
        assertEquals(-1L, stored("1001").getFolderId());
        undo.run();
        idleUntil(() -> stored("1001").getFolderId() == INBOX);

        // a folder that is gone: the move ends without an undo and leaves the mail
        editor("1001").moveToFolder(777L);
        // Waits on completed alone, because no undo is prepared for this move.
        idleUntil(() -> completed);
        assertFalse(undoPrepared);
        assertEquals(INBOX, stored("1001").getFolderId());
    }

    /** A list screen; the test hears what it needs. */
    abstract static class ListListener implements LoadItemsUseCase.Listener<MailItemsHolder<MailMessage>> {
        @Override
        public void onHeaderUpdated(long loadMoreKey) {
        }

        @Override
        public void onStateChanged(MailItemListState state) {
        }

        @Override
        public void onHasMoreChanged(boolean hasMore) {
        }

        @Override
        public void onRefreshResultChanged(RefreshResult result) {
        }

        @Override
        public void onError() {
            throw new AssertionError("list failed");
        }

        @Override
        public void onRefreshingChanged(boolean isRefreshing) {
        }
    }
}
