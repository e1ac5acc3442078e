package ru.pelraro.ui.readmail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.InsertMailContentCommand;
import ru.pelraro.data.cmd.database.MergeChunkToDb;
import ru.pelraro.data.cmd.database.MergeFolders;
import ru.pelraro.data.cmd.database.MergeMailItems;
import ru.pelraro.data.cmd.database.MergeMessages;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.ui.webview.PaymentActivity;
import ru.pelraro.utils.Locator;

/**
 * The read screen, opened with the intent a list row builds, shows a mail that a sync stored in the local database
 * of the signed-in account: subject, sender, the body in the web view and the attachment list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadMailScreenTest {

    private static final String LOGIN = StubApiAccount.LOGIN;

    private StubApiAccount account;

    @After
    public void tearDown() {
        account.stop();
    }

    /** The inbox, one mail in it and the mail's content with a PDF attached, as a sync and an opened mail leave them. */
    private static MailMessage seed(Application app) throws Exception {
        RequestArbiter arbiter = Locator.locate(app, RequestArbiter.class);
        MailBoxFolder inbox = new MailBoxFolder("Inbox", 0L);
        inbox.setAccountName(LOGIN);
        new MergeFolders(app, new MergeChunkToDb.Params<>(new ArrayList<>(Collections.singletonList(inbox)), LOGIN)).execute(arbiter).get();
        MailMessage mail = new MailMessage();
        mail.setId("1001");
        mail.setAccountName(LOGIN);
        mail.setFolderId(0L);
        mail.setSubject("Quarterly report");
        mail.setFrom("Bob Smith <bob@example.com>");
        mail.setDate(new Date(1700000000000L));
        new MergeMessages(app, new MergeMailItems.Params<>(new ArrayList<>(Collections.singletonList(mail)),
                new LoadMailsParams<>(new BaseMailboxContext(new MailboxProfile(LOGIN)), 0L, 0, 50), 0)).execute(arbiter).get();

        MailMessageContent content = new MailMessageContent();
        content.setAccount(LOGIN);
        content.setId(mail.getId());
        content.setSubject(mail.getSubject());
        content.setFrom(mail.getFrom());
        content.setFromFull(mail.getFrom());
        content.setTo(LOGIN);
        content.setFullDate(mail.getDate().getTime());
        content.setBodyHTML("<p>Hello Alice, the report is attached.</p>");
        Attach attach = new Attach();
        attach.setId("1;1;1");
        attach.setAttachName("report.pdf");
        attach.setAttachBodyLength(20480);
        attach.setAttachContentType("application/pdf");
        attach.setMessageContent(content);
        attach.setAccountName(LOGIN);
        content.setAttachments(Collections.singletonList(attach));
        new InsertMailContentCommand(app, new InsertMailContentCommand.Params(content)).execute(arbiter).get();
        return mail;
    }

    @Test
    public void showsStoredMail() throws Exception {
        account = new StubApiAccount();
        // a login stores the profile; the list a mail is opened from shows once the data manager has read it
        MailContentProvider.getAccountDao(account.app).create(new MailboxProfile(LOGIN, "secret"));
        Intent intent = HeaderInfoBuilder.fromMessage(seed(account.app)).getViewActivityIntent(account.app);
        idleUntil(() -> CommonDataManager.from(account.app).hasMultipleAccounts());

        Activity screen = Robolectric.buildActivity(ReadRegularActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        idleUntil(() -> root.findViewById(R.id.web_view) != null
                && shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL body = shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
        assertTrue(body.data, body.data.contains("Hello Alice, the report is attached."));
        assertNotNull(shown(root, "Quarterly report"));
        assertNotNull(shown(root, "Bob Smith"));
        assertNotNull(shown(root, "report"));
        assertNotNull(shown(root, ".pdf"));
        Screens.picture(screen, "ReadMailScreenTest-read");
    }

    /** The payment page of a receipt or fines plate (their intent: PaymentActivity with "extra_url") opens in the web view. */
    @Test
    public void opensPaymentPageOfPlate() throws Exception {
        account = new StubApiAccount().storeProfile();
        idleUntil(() -> CommonDataManager.from(account.app).getMailboxContext().getProfile() != null);
        Intent intent = new Intent(account.app, PaymentActivity.class).putExtra("extra_url", "https://pay.example/receipt?id=7");
        Activity screen = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
        idleUntil(() -> shadowOf((WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getLastLoadedUrl() != null);
        String loaded = shadowOf((WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("https://pay.example/receipt?id=7"));
    }
}
