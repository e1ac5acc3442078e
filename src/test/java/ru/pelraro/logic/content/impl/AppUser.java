/*
 * Test helper that drives the running app's CommonDataManager for one account and turns each
 * asynchronous result into a blocking call. Every method collects callback results in local lists
 * and pumps the main looper through runUntil, which polls with a 30-second deadline, then returns
 * the last or first delivery. A constructor must complete before any other call: both wait until
 * initialization is finished and a profile is set. The static helpers are shared with other tests:
 * MailFlowTest imports runUntil, and reloadConfiguration needs the start-up configuration load to
 * have reported first.
 */
package ru.pelraro.logic.content.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.auth.LoginScreen;
import ru.pelraro.config.ActualConfigurationLoader;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.data.cmd.database.SelectMailContent;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.logic.content.AccessCallBackHolder;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.usecase.LoadConcreteListUseCase;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.utils.Locator;

/**
 * A user of the running app: signs in on the login screen and drives the data manager as the app's screens do
 * (the mail list, the folder list, the read screen, the new-mail screen and its send service).
 */
public final class AppUser {

    public final Application app = RuntimeEnvironment.getApplication();
    public final CommonDataManager dataManager = CommonDataManager.from(app);
    /**
     * Built with two nulls and shared by every use case and load below.
     */
    public final AccessCallBackHolder holder = new AccessCallBackHolder(null, null);
    /**
     * Used as both the login and the sender of mails built in send.
     */
    public final String login;

    /**
     * Signs in as a person does: the login screen the account manager opens to add an account. The user goes on once
     * the data manager has ended its initialization (the app's splash waits for it): its holder has no screen that
     * would retry an access the manager refuses while not ready.
     */
    public AppUser(String login, String password) throws Exception {
        this.login = login;
        LoginScreen.signIn(app, login, password);
        // Waits for the profile as well as the end of initialization; the assertion then requires
        // the current login to be the one just signed in.
        runUntil(() -> dataManager.isInitializationFinished() && dataManager.getMailboxContext().getProfile() != null);
        assertEquals(login, dataManager.getCurrentLogin());
    }

    /** A user of an account the app holds already (signed in before). */
    public AppUser(String login) throws Exception {
        this.login = login;
        runUntil(() -> dataManager.isInitializationFinished() && dataManager.getMailboxContext().getProfile() != null);
    }

    /** Runs the main looper, its clock going on with the real one as on a device, until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline; each round moves the looper's clock 100 ms and sleeps 100 ms, so
        // delayed posts and background threads both progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // Checked before every round, so a condition that never holds fails with "timed out"
            // after about 30 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Loads the configuration again as the app loads it, once its load at the start is done, and takes its result as
     * the app's own caller does: that applies it.
     */
    public static void reloadConfiguration(Application app) throws Exception {
        // A one-element array, because the lambda can only capture effectively final variables;
        // the listener sets it when the repo manager reports.
        boolean[] started = {false};
        InitConfigurationRepoManager.getInstance(app).addListener(() -> started[0] = true);
        runUntil(() -> started[0]);
        ObservableFuture<?> loaded = Locator.from(app).locate(ActualConfigurationLoader.class).loadActualConfiguration();
        runUntil(loaded::isDone);
        // Called only after isDone holds, so it does not block the looper.
        loaded.get();
    }

    /** The mail list of the folder once its refresh from the server has succeeded. */
    public List<MailMessage> openFolder(long folderId) throws Exception {
        // Every delivery is kept; the wait is on the latest list, since an earlier one can be
        // empty before the folder's mails are stored.
        final List<List<MailMessage>> loaded = new ArrayList<>();
        final List<RefreshResult> refreshed = new ArrayList<>();
        LoadConcreteListUseCase<MailMessage, Long> list = dataManager.createMessagesLoadUseCase(holder, folderId, false);
        list.observe(call -> call.deliver(new DataManagerTest.ListListener() {
            @Override
            public void onItemsLoaded(MailItemsHolder<MailMessage> result) {
                loaded.add(result.getItems());
            }

            @Override
            public void onRefreshResultChanged(RefreshResult result) {
                refreshed.add(result);
            }
        }));
        // Starts the load; results come through the observer above as runUntil pumps the main
        // looper.
        list.loadDefault();
        // Needs both a refresh result and a non-empty latest list, since lists can arrive before
        // the refresh ends.
        runUntil(() -> !refreshed.isEmpty() && !loaded.isEmpty() && !loaded.get(loaded.size() - 1).isEmpty());
        list.release();
        // Exactly one refresh result, SUCCESS: against the running server the list must come from
        // a successful refresh.
        assertEquals(Collections.singletonList(RefreshResult.SUCCESS), refreshed);
        return loaded.get(loaded.size() - 1);
    }

    /** The names of the folders, as the folders screen lists them. */
    public List<String> folderNames() throws Exception {
        final List<List<MailBoxFolder>> folders = new ArrayList<>();
        // Each delivery appends the whole folder list; the names come from the last one.
        dataManager.createFoldersLoadUseCase(holder, false).observe(call -> call.deliver(folders::add));
        runUntil(() -> !folders.isEmpty());
        List<String> names = new ArrayList<>();
        for (MailBoxFolder folder : folders.get(folders.size() - 1)) {
            names.add(folder.getName());
        }
        return names;
    }

    /** The mail as the read screen loads it: the body it shows is the formatted HTML. */
    public MailMessageContent read(MailMessage mail) throws Exception {
        final List<MailMessageContent> read = new ArrayList<>();
        // Requests FORMATTED_HTML and AMP content with a manual initiator; a failed load fails the
        // test from inside the callback.
        dataManager.loadMessageWithBanners(holder, HeaderInfoBuilder.fromMessage(mail), RequestInitiator.MANUAL,
                call -> call.deliver(new DataManager.OnGetMessageCompleteListener() {
                    @Override
                    public void onMessageLoadFinished(boolean isSuccess) {
                        assertTrue("read failed", isSuccess);
                    }

                    @Override
                    public void onMessageWithBannersLoaded(MailMessageContent content, BannersContent top,
                                                           BannersContent bottom) {
                        read.add(content);
                    }
                }), SelectMailContent.ContentType.FORMATTED_HTML, SelectMailContent.ContentType.AMP);
        runUntil(() -> !read.isEmpty());
        // The first content delivered is returned; later deliveries are ignored.
        return read.get(0);
    }

    /** Sends a mail as the new-mail screen does: the mail is stored, then the send service sends it. */
    public void send(String to, String subject, String text) throws Exception {
        SendMessagePersistParamsImpl mail = SendMessagePersistParamsImpl.createInstance();
        mail.setLogin(login);
        mail.setFrom(login);
        mail.setTo(to);
        mail.setSubject(subject);
        mail.setMessageBodyPlain(text);
        // The HTML body wraps the same text in a paragraph: "Yes" becomes "<p>Yes</p>".
        mail.setMessageBodyHtml("<p>" + text + "</p>");
        mail.setSendMessageType(SendMessageType.NEW_MAIL);
        mail.setSendMessageReason(SendMessageReason.NEW_MAIL);
        final List<SendMessagePersistParamsImpl> stored = new ArrayList<>();
        // sendPersistedMessage stores the mail; its success callback hands the stored params to
        // SendMailService, whose start is recorded by the shadow application instead of run.
        dataManager.sendPersistedMessage(mail, call -> call.deliver(new DataManager.SendMessageListener() {
            @Override
            public void onMessageSent(SendMessagePersistParamsImpl params) {
                stored.add(params);
                SendMailService.sendNewMail(app, params);
            }

            @Override
            public void onSendMessageFailed() {
                throw new AssertionError("send failed");
            }
        }));
        runUntil(() -> !stored.isEmpty());
        Intent start = shadowOf(app).getNextStartedService();
        // Other services may have been started earlier, so started intents are taken off the queue
        // until the send-new-mail action appears.
        while (!"com.my.mail.SEND_NEW_MAIL".equals(start.getAction())) {
            start = shadowOf(app).getNextStartedService();
        }
        // create() and then onStartCommand with flags 0 and start id 1 run the send in this
        // service instance, as the system would on delivering the intent.
        Robolectric.buildService(SendMailService.class, start).create().startCommand(0, 1);
    }
}
