package ru.pelraro.ui.readmail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;
import static ru.pelraro.logic.content.impl.AppUser.runUntil;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.my.mail.R;

import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.Authenticator;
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
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.content.impl.BaseMailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailFlowTest;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.reminder.RemindPeriod;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity;
import ru.pelraro.ui.fragments.mailbox.AmpBridge;
import ru.pelraro.ui.webview.PaymentActivity;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.ui.fragments.view.AttachImageView;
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

    private StubMailServer server;

    private AppUser user;

    private final Account syncAccount = new Account(LOGIN, Authenticator.ACCOUNT_TYPE);

    @After
    public void tearDown() {
        if (account != null) {
            account.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Signs in to the stand-in of the store as a person does, lists the inbox and gives the mail of the id on it. */
    private MailMessage listed(StubMailStore store, String id) throws Exception {
        server = new StubMailServer(store);
        StubServerSettings.apply(RuntimeEnvironment.getApplication(), server.start());
        user = new AppUser(LOGIN, "secret");
        MailMessage mail = null;
        for (MailMessage listed : user.openFolder(StubMailStore.FOLDER_INBOX)) {
            mail = id.equals(listed.getId()) ? listed : mail;
        }
        return mail;
    }

    /** Signs in, lists the inbox and opens the mail of the id on it. */
    private ReadActivity open(StubMailStore store, String id) throws Exception {
        MailMessage mail = listed(store, id);
        ReadActivity screen = Robolectric.buildActivity(ReadRegularActivity.class,
                HeaderInfoBuilder.fromMessage(mail).getViewActivityIntent(user.app)).setup().get();
        View root = screen.getWindow().getDecorView();
        runUntil(() -> root.findViewById(R.id.web_view) != null
                && shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null);
        return screen;
    }

    /** The read screen's toolbar menu, as its fragment prepared it. */
    private static Menu menu(Activity screen) {
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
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
        idleUntil(() -> CommonDataManager.from(account.app).isInitializationFinished());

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

    /**
     * The toolbar holds the read screen's actions, not the write screen's; a newsletter (as the server's answer
     * marks it) offers unsubscribe. Delete closes the screen with the move for the list to run.
     */
    @Test
    public void actionsMenu() throws Exception {
        ReadActivity screen = openNewsletter(new StubMailStore(), "\"unsubscribe_enabled\": true");
        Menu menu = menu(screen);
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_delete));
        assertNull(menu.findItem(R.id.toolbar_action_send));
        assertNotNull(menu.findItem(R.id.toolbar_mailview_action_unsubscribe));
        Screens.picture(screen, "ReadMailScreenTest-menu");
        menu.performIdentifierAction(R.id.toolbar_mailview_action_delete, 0);
        runUntil(screen::isFinishing);
        assertNotNull(shadowOf(screen).getResultIntent().getSerializableExtra("editor_factory"));
    }

    /** Opens a newsletter of the stand-in with the configuration given. */
    private ReadActivity openNewsletter(StubMailStore store, String configuration) throws Exception {
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {" + configuration + "}}");
        String id = store.deliver("News <news@shop.example.org>", LOGIN, "Sale", "All at half price");
        store.getMessage(alice, id).newsletter = true;
        return open(store, id);
    }

    private int syncRequests() {
        return ShadowContentResolver.getStatus(syncAccount, "com.my.mailbox.offline", true).syncRequests;
    }

    /** Runs the offline sync, as the system would, once the app has asked for one after the given count. */
    private void syncAfter(int requests) throws Exception {
        runUntil(() -> syncRequests() > requests);
        MailFlowTest.runOfflineSync(syncAccount, ShadowContentResolver.getStatus(syncAccount, "com.my.mailbox.offline").syncExtras);
    }

    /** Unsubscribe from the menu goes to the server through the offline sync it asks for. */
    @Test
    public void unsubscribeFromMenu() throws Exception {
        StubMailStore store = new StubMailStore();
        ReadActivity screen = openNewsletter(store, "\"unsubscribe_enabled\": true");
        int requests = syncRequests();
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_unsubscribe, 0);
        syncAfter(requests);
        runUntil(() -> store.getAccount(LOGIN).unsubscribed.contains("news@shop.example.org"));
    }

    /** Spam from the menu, confirmed in its dialog, moves the mail to the server's spam folder. */
    @Test
    public void spamFromMenu() throws Exception {
        StubMailStore store = new StubMailStore();
        ReadActivity screen = openNewsletter(store, "\"remove_after_spam_enabled\": true, \"show_remove_dialog_in_mail_view\": true");
        int requests = syncRequests();
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_spam, 0);
        runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("MarkSpamComplete") != null);
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MarkSpamComplete")).getDialog();
        // confirmed once the dialog has settled: its offer to remove the sender's other mail is shown
        runUntil(() -> dialog.findViewById(R.id.remove_layout).isShown());
        dialog.findViewById(R.id.btn_confirm).performClick();
        syncAfter(requests);
        runUntil(() -> store.getMessages(LOGIN, StubMailStore.FOLDER_SPAM).size() == 1);
    }

    /** A bill whose payments meta the server sends with the mail shows its receipt card with the amount. */
    @Test
    public void receiptCard() throws Exception {
        StubMailStore store = new StubMailStore();
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {\"pay_from_letter_plates\": [\"dataset\"]}}");
        String id = store.deliver("Power Co <bills@power.example.org>", LOGIN, "Your bill", "Due on the 10th");
        store.getMessage(alice, id).meta = "[{\"@type\": \"Invoice\", \"skin\": \"dataset\", \"show\": true, \"merchant_id\": \"power\","
                + " \"payment_url\": \"https://pay.example/7\", \"detailed_url\": \"https://pay.example/7/bill\", \"amount\": \"42.50\", \"receiver\": \"Power Co\"}]";
        ReadActivity screen = open(store, id);
        runUntil(() -> shown(screen.getWindow().getDecorView(), "Bill for 42.50") != null);
        Screens.picture(screen, "ReadMailScreenTest-receipt");
    }

    /** "Update payment status" on an awaiting bill, the server down, says it failed and can be tapped again. */
    @Test
    public void failedUpdateOfPaymentStatusIsReported() throws Exception {
        StubMailStore store = new StubMailStore();
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {\"pay_from_letter_plates\": [\"dataset\"]}}");
        String id = store.deliver("Power Co <bills@power.example.org>", LOGIN, "Your bill", "Due on the 10th");
        store.getMessage(alice, id).meta = "[{\"@type\": \"Invoice\", \"skin\": \"dataset\", \"show\": true, \"status\": \"awaiting\","
                + " \"merchant_id\": \"power\", \"payment_url\": \"https://pay.example/7\", \"detailed_url\": \"https://pay.example/7/bill\", \"amount\": \"42.50\", \"receiver\": \"Power Co\"}]";
        ReadActivity screen = open(store, id);
        View root = screen.getWindow().getDecorView();
        runUntil(() -> shown(root, "Update payment status") != null);
        server.stop();
        shown(root, "Update payment status").performClick();
        runUntil(() -> shown(root, "Could not update the payment status") != null);
        assertTrue(shown(root, "Update payment status").isEnabled());
    }

    /** A mail listed, then opened while the server is down, shows the error with Retry; Retry, the server back, loads it. */
    @Test
    public void retriesMailThatCouldNotBeLoaded() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        MailMessage mail = listed(store, store.deliver("Dave <dave@example.org>", LOGIN, "Agenda", "Room 4 at ten"));
        int port = server.getPort();
        server.stop();
        ReadActivity screen = Robolectric.buildActivity(ReadRegularActivity.class,
                HeaderInfoBuilder.fromMessage(mail).getViewActivityIntent(user.app)).setup().get();
        runUntil(() -> screen.findViewById(R.id.retry_block) != null && screen.findViewById(R.id.retry_block).isShown());
        Screens.picture(screen, "ReadMailScreenTest-retry");
        server.start(port);
        screen.findViewById(R.id.retry).performClick();
        WebView web = screen.findViewById(R.id.web_view);
        runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Room 4 at ten"));
        assertFalse(screen.findViewById(R.id.retry_block).isShown());
    }

    /** Opens a mail with two text files, one.txt and two.txt, with the storage permission granted. */
    private ReadActivity openReceipts() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Bob <bob@example.org>", LOGIN, "Receipts", "See the files",
                new StubMailStore.Attachment("one.txt", "text/plain", "TOTAL 42".getBytes()),
                new StubMailStore.Attachment("two.txt", "text/plain", "TOTAL 7".getBytes()));
        ReadActivity screen = open(store, id);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return screen;
    }

    /** "Save all attachments" into a Download folder that is not there says that the files were not saved. */
    @Test
    public void failedSaveOfAttachmentsIsReported() throws Exception {
        ReadActivity screen = openReceipts();
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_save_all_attachments, 0);
        runUntil(() -> shown(screen.getWindow().getDecorView(), "Could not download all files") != null);
    }

    /** "Save all attachments" puts each file of the mail, with its bytes, into the Download folder and says so. */
    @Test
    public void savesAllAttachments() throws Exception {
        ReadActivity screen = openReceipts();
        File download = DirectoryRepository.from(screen).getStorageRoot();
        assertTrue(download.mkdirs());
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_save_all_attachments, 0);
        String saved = screen.getString(R.string.all_attaches_saved, download.getAbsolutePath());
        runUntil(() -> shown(screen.getWindow().getDecorView(), saved) != null);
        assertEquals("TOTAL 42", new String(Files.readAllBytes(new File(download, "one.txt").toPath())));
        assertEquals("TOTAL 7", new String(Files.readAllBytes(new File(download, "two.txt").toPath())));
    }

    /** A mail that asks something gets reply chips from the server; a chip tapped opens the answer with its text. */
    @Test
    public void smartReplies() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {\"smart_reply_enabled\": true}}");
        String id = store.deliver("Bob <bob@example.org>", LOGIN, "Lunch", "At noon?");
        ReadActivity screen = open(store, id);
        View root = screen.getWindow().getDecorView();
        runUntil(() -> shown(root, "Thanks, Bob!") != null);
        Screens.picture(screen, "ReadMailScreenTest-smart-replies");
        shown(root, "Yes").performClick();
        NewMailParameters answer = shadowOf(screen).getNextStartedActivity().getParcelableExtra("extra_new_mail_params");
        assertEquals("Yes", answer.getBody().toString());
    }

    /** A mail with an AMP part is shown by the AMP viewer, which hands the page the AMP body the server sent. */
    @Test
    public void ampMail() throws Exception {
        StubMailStore store = new StubMailStore();
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {\"amp_settings\": {\"enabled\": true}}}");
        String id = store.deliver("Shop <shop@example.org>", LOGIN, "Your order", "Order 7 is on its way");
        store.getMessage(alice, id).amp = "<!doctype html><html \u26A14email><body>Order 7: track it here</body></html>";
        ReadActivity screen = open(store, id);
        WebView web = screen.findViewById(R.id.web_view);
        runUntil(() -> shadowOf(web).getJavascriptInterface("AmpBridge") != null);
        assertEquals(store.getMessage(alice, id).amp, ((AmpBridge) shadowOf(web).getJavascriptInterface("AmpBridge")).getAmpBody());
    }

    /**
     * An inline image is not listed among the attachments; the body's web view, asking for its "cid:" link, gets
     * the image's bytes from the server.
     */
    @Test
    public void inlineImage() throws Exception {
        StubMailStore store = new StubMailStore();
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        String id = store.deliver("Shop <shop@example.org>", LOGIN, "Our logo", "See it",
                new StubMailStore.Attachment("logo.png", "image/png", png));
        store.getMessage(alice, id).html = "<p>Our logo: <img src=\"cid:logo1\"></p>";
        store.getMessage(alice, id).attachments.get(0).cid = "logo1";
        ReadActivity screen = open(store, id);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the files' place
        WebView web = screen.findViewById(R.id.web_view);
        assertNull(shown(screen.getWindow().getDecorView(), "logo"));
        Screens.picture(screen, "ReadMailScreenTest-inline");
        List<WebResourceResponse> image = new ArrayList<>();
        new Thread(() -> image.add(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("cid:logo1");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }))).start();
        runUntil(() -> !image.isEmpty());
        assertArrayEquals(png, ByteStreams.toByteArray(image.get(0).getData()));
    }

    /** "Save to cloud" from the menu puts the mail's file into the cloud folder and says so. */
    @Test
    public void saveToCloud() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Bob <bob@example.org>", LOGIN, "Receipt", "See the file",
                new StubMailStore.Attachment("receipt.txt", "text/plain", "TOTAL 42".getBytes()));
        ReadActivity screen = open(store, id);
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_save_to_cloud, 0);
        runUntil(() -> store.getCloudFiles(LOGIN, "Mail attachments").contains("receipt.txt"));
        runUntil(() -> shown(screen.getWindow().getDecorView(), "The file has been saved to the cloud folder /Mail attachments") != null);
        Screens.picture(screen, "ReadMailScreenTest-cloud");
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

    /** Taps the attachment whose tile shows the name on the read screen and starts the gallery that opens. */
    private Activity openGallery(ReadActivity screen, String name) throws Exception {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // room for the file
        View attach = shown(screen.getWindow().getDecorView(), name);
        while (!attach.isClickable()) {
            attach = (View) attach.getParent();
        }
        attach.performClick();
        runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AttachmentGalleryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Whether the tile is shown and the view's top is at or below the tile's bottom, so that they do not overlap. */
    private static boolean standsBelow(View view, View tile) {
        int[] tileAt = new int[2], viewAt = new int[2];
        tile.getLocationOnScreen(tileAt);
        view.getLocationOnScreen(viewAt);
        return tile.isShown() && viewAt[1] >= tileAt[1] + tile.getHeight();
    }

    /** A PNG attachment of the given size, all in one colour. */
    private static StubMailStore.Attachment png(String name, int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new StubMailStore.Attachment(name, "image/png", png.toByteArray());
    }

    /** A picture tapped on the read screen opens the gallery, which shows it once downloaded. */
    @Test
    public void attachmentGallery() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Bob <bob@example.org>", LOGIN, "Photo", "See the picture",
                png("square.png", 40, 40, Color.RED));
        Activity gallery = openGallery(open(store, id), "square");
        View image = gallery.findViewById(R.id.image);
        runUntil(() -> image.isShown() && ((AttachImageView) image).getDrawable() != null);
        Screens.picture(gallery, "ReadMailScreenTest-gallery");
    }

    /** A picture whose download failed shows the load error below its tile; Retry, the server back, draws the picture. */
    @Test
    public void galleryRetriesPictureThatCouldNotBeLoaded() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Dave <dave@example.org>", LOGIN, "Shed plans", "The sketch",
                png("sketch.png", 20, 40, Color.BLUE));
        ReadActivity screen = open(store, id);
        int port = server.getPort();
        server.stop();
        Activity gallery = openGallery(screen, "sketch");
        View tile = gallery.findViewById(R.id.attach_container), error = gallery.findViewById(R.id.load_error);
        runUntil(error::isShown);
        assertTrue(standsBelow(error, tile));
        Screens.picture(gallery, "ReadMailScreenTest-gallery-load-error");
        server.start(port);
        gallery.findViewById(R.id.retry_button).performClick();
        AttachImageView image = gallery.findViewById(R.id.image);
        runUntil(() -> image.isShown() && image.getDrawable() != null);
        assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 20));
        assertFalse(error.isShown());
        Screens.picture(gallery, "ReadMailScreenTest-gallery-retried");
    }

    /** A file that is no picture, tapped on the read screen, opens the gallery on its page (the file's tile); back closes it. */
    @Test
    public void galleryOfFileThatIsNoPicture() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Carol <carol@example.org>", LOGIN, "Minutes", "Notes of the meeting",
                new StubMailStore.Attachment("minutes.txt", "text/plain", "Agreed: budget".getBytes()));
        Activity gallery = openGallery(open(store, id), "minutes");
        runUntil(() -> shown(gallery.getWindow().getDecorView(), "minutes") != null);
        View tile = gallery.findViewById(R.id.attach_container), error = gallery.findViewById(R.id.decode_error);
        runUntil(error::isShown); // the message stands below the tile, not across it
        assertTrue(standsBelow(error, tile));
        Screens.picture(gallery, "ReadMailScreenTest-gallery-file");
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    /** The gallery's toolbar names the shown page's file; its menu opens that file and shares a picture's page. */
    @Test
    public void galleryToolbarOpensAndSharesThePage() throws Exception {
        StubMailStore store = new StubMailStore();
        store.addAccount(LOGIN, "secret");
        String id = store.deliver("Carol <carol@example.org>", LOGIN, "Site", "Notes and a plan",
                new StubMailStore.Attachment("survey-notes.txt", "text/plain", "Agreed: budget".getBytes()),
                new StubMailStore.Attachment("site.png", "image/png", new byte[] {1}));
        Activity gallery = openGallery(open(store, id), "survey-notes");
        View toolbar = gallery.findViewById(R.id.toolbar);
        runUntil(() -> shown(toolbar, "survey-notes.txt") != null && shown(gallery.findViewById(R.id.pager), "survey-notes") != null);
        Screens.picture(gallery, "ReadMailScreenTest-gallery-toolbar");
        menu(gallery).performIdentifierAction(R.id.action_image_open, 0);
        runUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        ((ViewPager) gallery.findViewById(R.id.pager)).setCurrentItem(1);
        runUntil(() -> shown(toolbar, "site.png") != null);
        menu(gallery).performIdentifierAction(R.id.action_image_share, 0);
        runUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
    }

    /**
     * A reminder picked in the dialog of the menu's "Remind" snoozes the mail on the server until then; when due,
     * the mail comes back to the top of the inbox, unread.
     */
    @Test
    public void remindLater() throws Exception {
        StubMailStore store = new StubMailStore();
        StubMailStore.Account alice = store.addAccount(LOGIN, "secret");
        store.setConfiguration("{\"config\": {\"important_letter_reminder\": {\"enabled\": true}}}");
        String id = store.deliver("Bob <bob@example.org>", LOGIN, "Call me", "About the contract");
        store.deliver("Ann <ann@example.org>", LOGIN, "Hello", "Newer mail");
        ReadActivity screen = open(store, id);
        menu(screen).performIdentifierAction(R.id.toolbar_mailview_action_remind, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("LETTER_REMINDER_DLG");
        ListView presets = ((AlertDialog) dialog.getDialog()).getListView();
        Screens.picture("ReadMailScreenTest-remind", dialog.getDialog().getWindow().getDecorView());
        long time = ((RemindPeriod) presets.getAdapter().getItem(0)).getTime();
        presets.performItemClick(null, 0, 0);
        runUntil(() -> store.getMessage(alice, id).snoozeDate == time / 1000);
        assertEquals(id, store.getMessages(LOGIN, StubMailStore.FOLDER_INBOX).get(1).id);
        // while snoozed the listed mail keeps its reminder date (the list's bell), also when the server's list is merged
        for (MailMessage listed : user.openFolder(StubMailStore.FOLDER_INBOX)) {
            assertEquals(id.equals(listed.getId()) ? time : 0, listed.getSnoozeDate());
        }
        store.passTime(time / 1000 - System.currentTimeMillis() / 1000 + 1);
        MailMessage back = user.openFolder(StubMailStore.FOLDER_INBOX).get(0);
        assertEquals("Call me", back.getSubject());
        assertEquals(time / 1000, back.getDate().getTime() / 1000);
        assertTrue(back.isUnread());
    }
}
