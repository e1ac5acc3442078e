/*
 * Runs a full mail round trip against a StubMailServer on a local port, backed by a StubMailStore
 * that the test both seeds and inspects. setUp creates two accounts and points the app at the
 * server, and tearDown stops it. The test drives the app through AppUser and checks each step on
 * both sides: rows in the local mails table and messages in the store. runSync starts the
 * manifest's sync adapter directly, so the server sees the deletion only once the test runs the
 * sync the app asked for.
 */
package ru.pelraro.logic.content.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Collections;
import java.util.List;

import ru.pelraro.AppTestRunner;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.Undoable;
import ru.pelraro.logic.content.Editor;
import ru.pelraro.logic.content.EditorFactory;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;

/**
 * A user's way through the app against the local API stand-in: signs in on the login screen; the inbox's mail
 * list syncs the folders and mails into the local database; a mail is read (and so read on the server); an
 * answer goes out through the app's send service; the mail is deleted, locally at once and on the server through
 * the offline sync the app asks the system for.
 */
@RunWith(AppTestRunner.class)
public class MailFlowTest {

    private static final String LOGIN = "alice@pelraro.ru";
    private static final String BOB = "bob@pelraro.ru";
    /**
     * The authority the offline sync is requested under; the test reads the request status for it
     * and runs the adapter declared for it.
     */
    private static final String OFFLINE_SYNC = "com.my.mailbox.offline";

    private final StubMailStore store = new StubMailStore();
    /**
     * A fresh store and server for each test instance; the server serves this store's accounts and
     * mails.
     */
    private final StubMailServer server = new StubMailServer(store);

    @Before
    public void setUp() throws Exception {
        store.addAccount(LOGIN, "secret");
        store.addAccount(BOB, "pw");
        // start() gives the port the app is then pointed at.
        StubServerSettings.apply(RuntimeEnvironment.getApplication(), server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the local row by id and account, whatever its folder, so a folder change can be
     * watched.
     */
    private MailMessage stored(String id) throws Exception {
        return MailContentProvider.getMailsDao(RuntimeEnvironment.getApplication()).queryBuilder().where()
                .eq("_id", id).and().eq("account", LOGIN).queryForFirst();
    }

    /** Runs the app's offline sync adapter as the system's sync manager runs a requested sync. */
    public static void runOfflineSync(Account account, Bundle extras) throws Exception {
        runSync(account, OFFLINE_SYNC, extras);
    }

    /** Runs the sync adapter that the manifest declares for the authority, as the system's sync manager runs a requested sync. */
    @SuppressWarnings("unchecked")
    public static void runSync(Account account, String authority, Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Service service = null;
        // Goes through every service answering the sync adapter action and reads the XML its
        // metadata names.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = app.getResources().getXml(info.serviceInfo.metaData.getInt("android.content.SyncAdapter"));
            // Skips to the root element, whose attributes carry the adapter's content authority.
            while (xml.next() != XmlResourceParser.START_TAG) {
            }
            if (authority.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority"))) {
                // The class is the one named in the manifest; setupService creates it so onBind
                // can be called below.
                service = Robolectric.setupService((Class<Service>) Class.forName(info.serviceInfo.name));
            }
        }
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes syncs from the system only
        // startSync goes through the ISyncAdapter interface of the bound binder, with a sync
        // context whose heartbeat and finish callbacks are ignored.
        ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter"))).startSync(
                new ISyncContext.Stub() {
                    @Override
                    public void sendHeartbeat() {
                    }

                    @Override
                    public void onFinished(SyncResult result) {
                    }
                }, authority, account, extras);
        // Clears the system calling uid, so later code does not run as the system.
        ShadowBinder.reset();
    }

    @Test
    public void signInListReadSendAndDelete() throws Exception {
        StubMailStore.Account alice = store.getAccount(LOGIN);
        // deliver returns the new mail's id, the key for both the local row and the store's
        // message.
        String lunch = store.deliver("\"Bob\" <" + BOB + ">", LOGIN, "Lunch", "At noon?");
        store.createFolder(alice, "Work");

        AppUser user = new AppUser(LOGIN, "secret");
        // The account row must exist locally before the folder is opened.
        runUntil(() -> MailContentProvider.getAccountDao(user.app).queryForId(LOGIN) != null);

        List<MailMessage> inbox = user.openFolder(StubMailStore.FOLDER_INBOX);
        // The delivered mail is first in the inbox list, and its row holds the subject and the
        // unread flag.
        assertEquals(lunch, inbox.get(0).getId());
        assertEquals("Lunch", stored(lunch).getSubject());
        assertTrue(stored(lunch).isUnread());
        List<String> folders = user.folderNames();
        assertTrue(folders.toString(), folders.contains("Work") && folders.contains("Inbox") && folders.contains("Trash"));

        String body = user.read(inbox.get(0)).getFormattedBodyHtml();
        assertTrue(body, body.contains("At noon?"));
        // Reading marked the mail read in the store too, not only locally.
        assertTrue(!store.getMessage(alice, lunch).unread);

        user.send("Bob <" + BOB + ">", "Re: Lunch", "Yes");
        // The send goes through the service and then the server, so the recipient's inbox is
        // polled until it holds one reply; the sender's Sent folder then has exactly one copy.
        runUntil(() -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        assertEquals("Re: Lunch", store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0).subject);
        assertEquals(1, store.getMessages(LOGIN, StubMailStore.FOLDER_SENT).size());

        // delete: to the trash in the database at once; once its undo is gone (the snackbar closes) the app asks
        // for the offline sync, which sends the move to the server
        Undoable delete = ((Editor<?>) new EditorFactory.MailsEditorFactory(new String[]{lunch},
                Collections.<MailBoxFolder>emptyList()).edit(user.dataManager).withAccessCallBack(user.holder))
                .moveToFolder(StubMailStore.FOLDER_TRASH);
        runUntil(() -> stored(lunch).getFolderId() == StubMailStore.FOLDER_TRASH);
        // The server copy is still in the inbox: the local move alone does not reach the server.
        assertEquals(StubMailStore.FOLDER_INBOX, store.getMessage(alice, lunch).folderId);
        // cancel() ends the undo's window; the wait after it expects exactly one offline sync
        // request for the account.
        delete.cancel();
        Account account = new Account(LOGIN, Authenticator.ACCOUNT_TYPE);
        runUntil(() -> ShadowContentResolver.getStatus(account, OFFLINE_SYNC, true).syncRequests == 1);
        // The requested extras go to the adapter unchanged, and the server copy then reaches the
        // trash.
        runOfflineSync(account, ShadowContentResolver.getStatus(account, OFFLINE_SYNC).syncExtras);
        runUntil(() -> store.getMessage(alice, lunch).folderId == StubMailStore.FOLDER_TRASH);
    }
}
