/*
 * Drives the compose screens end to end under Robolectric against an in-process StubMailServer
 * backed by a StubMailStore. Each test seeds store accounts and messages, opens a write activity
 * with a prepared intent, and types into its fields. It then taps send or saves a draft, and pumps
 * the main looper and every SendMailService the app starts until the store shows the expected
 * result. The store and server are per-test fields that the helpers share, and the assertions read
 * the store directly, so they check what reached the server rather than what the screen shows.
 * signIn must run before open so that the accounts exist and the app is pointed at the started
 * server.
 */
package ru.pelraro.ui.writemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.pelraro.Screens.idleUntil;
import static ru.pelraro.Screens.shown;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.data.contact.Contact;
import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.addressbook.AddressbookAutoCompleteAdapter.SuggestionType;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.header.HeaderInfoBuilder;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.logic.share.NewMailParameters;
import ru.pelraro.stubserver.StubMailServer;
import ru.pelraro.stubserver.StubMailStore;
import ru.pelraro.stubserver.StubServerSettings;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.newmail.CompoundLetterView;
import ru.pelraro.ui.fragments.mailbox.newmail.NewMailFragment;

/**
 * The compose screen as the mail list's "new mail" action opens it for the signed-in account: the recipient,
 * subject and body fields, and the emoji picker that the smile button above the body opens. Then the write
 * screens' jobs against the API stand-in, signed in as Alice: drafts, files added on the device, forward,
 * redirect, the recipients' messages, a share into a mail to oneself and the feedback form.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriteMailScreenTest {

    /**
     * Each of these serves twice: as a login registered in the store, and as the recipient address
     * typed into the To field.
     */
    private static final String ALICE = "alice@pelraro.ru";
    private static final String BOB = "bob@pelraro.ru";

    /**
     * The server serves this store, and the tests query the same instance afterwards to see which
     * folders received which messages.
     */
    private final StubMailStore store = new StubMailStore();
    private final StubMailServer server = new StubMailServer(store);
    /**
     * Only opensWithFieldsAndEmojiPicker assigns this; every other test leaves it null.
     */
    private StubApiAccount account;

    @After
    public void tearDown() {
        // The null check is needed because most tests never create a StubApiAccount.
        if (account != null) {
            account.stop();
        }
        server.stop();
    }

    @Test
    public void opensWithFieldsAndEmojiPicker() throws Exception {
        account = new StubApiAccount();
        // Writes a profile for the stub account's login straight into the account DAO, then waits
        // until CommonDataManager reports that initialization has finished, before any screen is
        // built.
        MailContentProvider.getAccountDao(account.app).create(new MailboxProfile(StubApiAccount.LOGIN, "secret"));
        idleUntil(() -> CommonDataManager.from(account.app).isInitializationFinished());
        // CATEGORY_DEFAULT is added because MATCH_DEFAULT_ONLY only matches filters that declare
        // it, so the resolve proves that the manifest routes the new-mail action to WriteActivity.
        Intent intent = WriteActivity.createIntentForAction(account.app.getString(R.string.action_new_mail))
                .addCategory(Intent.CATEGORY_DEFAULT);
        String target = account.app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(WriteActivity.class.getName(), target);

        // setClassName makes the intent explicit on the resolved class while keeping its action,
        // so the activity under test receives exactly the intent the mail list would send.
        Activity screen = Robolectric.buildActivity(WriteActivity.class, intent.setClassName(account.app, target)).setup().get();
        View root = screen.getWindow().getDecorView();
        // The body field appears only once the screen's content has been attached, so the test
        // waits for it before looking up labels.
        idleUntil(() -> root.findViewById(R.id.mailbox_create_new_body) != null);
        assertNotNull(shown(root, "To:"));
        assertNotNull(shown(root, "Subject:"));
        assertNotNull(root.findViewById(R.id.subject));
        Screens.picture(screen, "WriteMailScreenTest-compose");

        // the smile button shows while the body has the focus; it opens the picker, whose smiles tab shows the groups
        root.findViewById(R.id.mailbox_create_new_body).requestFocus();
        // The toggle's visibility follows the body's focus and changes on the looper, so the test
        // polls it instead of reading it at once.
        View emoji = root.findViewById(R.id.toggleEmoji);
        idleUntil(() -> emoji.getVisibility() == View.VISIBLE);
        emoji.findViewById(R.id.toggle_btn).performClick();
        // The picker is a PopupWindow, so it is found through the shadow application's latest
        // popup rather than in the activity's view tree.
        idleUntil(() -> shadowOf(account.app).getLatestPopupWindow() != null && shadowOf(account.app).getLatestPopupWindow().isShowing());
        PopupWindow picker = shadowOf(account.app).getLatestPopupWindow();
        root.findViewById(R.id.panel_btn_smiles).performClick();
        // the first page keeps the recent smiles, none yet: the second group tab shows the first group
        ((ViewGroup) picker.getContentView().findViewById(github.ankushsachdeva.emojicon.R.id.e)).getChildAt(1).performClick();
        // getRootView gives the popup's whole window, so the text search covers the tab bar and
        // the grid together.
        View pickerView = picker.getContentView().getRootView();
        // The poll waits until this character is rendered in the picker, which shows that clicking
        // the group tab filled the grid.
        idleUntil(() -> shown(pickerView, "\uD83D\uDE00") != null);
        // The picture combines the compose window and the popup window, so both appear in one
        // image.
        Screens.picture("WriteMailScreenTest-emoji", root, pickerView);
    }

    /** Signs in on the login screen as Alice, with Bob's mailbox beside hers on the stand-in. */
    private AppUser signIn() throws Exception {
        store.addAccount(ALICE, "secret");
        store.addAccount(BOB, "pw");
        // server.start() returns the settings that StubServerSettings.apply writes into the
        // application, so the app's requests reach this test's server.
        StubServerSettings.apply(RuntimeEnvironment.getApplication(), server.start());
        // The returned AppUser lets tests read folders as the app's client sees them, for example
        // to build a draft or a forward from a real MailMessage.
        return new AppUser(ALICE, "secret");
    }

    /** Opens the write screen of the class with the intent, once its body field is there. */
    private static Activity open(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setClass replaces any component already on the intent, so one intent shape can open any
        // of the write screen classes; setup() runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        idleUntil(() -> activity.findViewById(R.id.mailbox_create_new_body) != null);
        return activity;
    }

    /**
     * Finds the compose fragment among the support fragments; throws AssertionError when none is
     * attached, so the test fails there rather than with a ClassCastException or a
     * NullPointerException later.
     */
    private static NewMailFragment fragment(Activity screen) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewMailFragment) {
                return (NewMailFragment) fragment;
            }
        }
        throw new AssertionError("no write screen");
    }

    /** Types into the screen's fields (a null leaves the field as it is). */
    private static void type(Activity screen, String to, String subject, String body) {
        // A null argument skips its field entirely, so share and forward tests keep the values the
        // screen filled in from the intent.
        if (to != null) {
            for (char c : to.toCharArray()) { // key by key, as typed
                ((CompoundLetterView) screen.findViewById(R.id.to)).getAutoCompleteView().append(String.valueOf(c));
            }
        }
        // Subject and body are set in one step, because only their final text matters.
        if (subject != null) {
            ((TextView) screen.findViewById(R.id.subject)).setText(subject);
        }
        if (body != null) {
            ((TextView) screen.findViewById(R.id.mailbox_create_new_body)).setText(body);
        }
    }

    /** Taps send, then runs the send service the screen starts, until the condition holds. */
    private static void send(Activity screen, Callable<Boolean> done) throws Exception {
        // clickMenuItem dispatches the toolbar's send item as a tap would; the sending itself
        // happens in a service, which runServicesUntil then drives.
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_send);
        runServicesUntil(done);
    }

    /** Goes back and answers "Yes" to "Save as draft?", then runs the send service until the condition holds. */
    private static void saveDraft(Activity screen, Callable<Boolean> done) throws Exception {
        // Going back from a screen with content raises the save-as-draft dialog, which appears on
        // the looper, hence the wait.
        screen.onBackPressed();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The button is found by the app's own "yes" string, so this keeps working if the text is
        // translated.
        shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.yes)).performClick();
        runServicesUntil(done);
    }

    /**
     * Runs the main looper and each send service the app starts, until the condition holds; a
     * service that has stopped itself is destroyed, as the system does.
     */
    private static void runServicesUntil(Callable<Boolean> done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Controllers are kept across polls, so a service started in an earlier poll keeps being
        // checked until it stops itself.
        List<ServiceController<SendMailService>> running = new ArrayList<>();
        AppUser.runUntil(() -> {
            Intent start;
            // The shadow application only records startService intents without running them; this
            // drains every queued intent on each poll.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                // Intents for any other service are taken off the queue and dropped.
                if (start.getComponent() != null && start.getComponent().getClassName().equals(SendMailService.class.getName())) {
                    // Each service is created and given one start command with flags 0 and start
                    // id 1, as the system does on a first start.
                    running.add(Robolectric.buildService(SendMailService.class, start).create().startCommand(0, 1));
                }
            }
            for (Iterator<ServiceController<SendMailService>> it = running.iterator(); it.hasNext(); ) {
                ServiceController<SendMailService> service = it.next();
                // A service is torn down only after it has called stopSelf, mirroring the system;
                // one still working stays in the list.
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    // the system takes a destroyed service's foreground notification away (IntentService's
                    // onDestroy skips the Service one that Robolectric does it in)
                    app.getSystemService(NotificationManager.class).cancel(shadowOf(service.get()).getLastForegroundNotificationId());
                    it.remove();
                }
            }
            // Both parts must hold, so a matching store state cannot end the wait while a started
            // service has not yet stopped itself.
            return done.call() && running.isEmpty();
        });
    }

    @Test
    public void savesDraftThatOpensAndGoesOut() throws Exception {
        AppUser user = signIn();
        Activity screen = open(WriteActivity.class, new Intent());
        type(screen, BOB, "Plan", "First");
        // Waits until the drafts folder holds exactly one message, which shows that the dialog's
        // "yes" reached the server through the service.
        saveDraft(screen, () -> store.getMessages(ALICE, StubMailStore.FOLDER_DRAFTS).size() == 1);
        assertEquals("Plan", store.getMessages(ALICE, StubMailStore.FOLDER_DRAFTS).get(0).subject);

        // The draft is read back through the app's client, so HeaderInfoBuilder gets a MailMessage
        // carrying the app's own view of the header.
        MailMessage draft = user.openFolder(StubMailStore.FOLDER_DRAFTS).get(0);
        Activity edit = open(DraftActivity.class, new Intent().putExtra("extra_new_mail_params",
                (Serializable) new NewMailParameters.Builder().headerInfo(HeaderInfoBuilder.fromMessage(draft)).build()));
        // The draft's fields load after the screen opens, so the test waits for the subject before
        // taking a picture or sending.
        idleUntil(() -> "Plan".equals(((TextView) edit.findViewById(R.id.subject)).getText().toString()));
        Screens.picture(edit, "WriteMailScreenTest-draft");
        send(edit, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        // Sending from the draft screen must remove the draft as well as deliver the mail; this
        // checks the draft was removed.
        assertEquals(0, store.getMessages(ALICE, StubMailStore.FOLDER_DRAFTS).size());
        assertEquals("Plan", store.getMessages(ALICE, StubMailStore.FOLDER_SENT).get(0).subject);
        // no "Sending message..." (nor any other) notification is left once the sends are done
        assertEquals(0, RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications().length);

    }

    @Test
    public void sendsFileAddedOnDevice() throws Exception {
        signIn();
        // The file holds 12 bytes of UTF-8 in the public Downloads directory, where a picked file
        // would be.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "twelve bytes".getBytes(StandardCharsets.UTF_8));
        Activity screen = open(WriteActivity.class, new Intent());
        // The permission is granted before the attachment is added, because the fragment reads the
        // file from shared storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        type(screen, BOB, "Notes", "Attached");
        // the file browser's answer for the picked file
        fragment(screen).onRequestResult(RequestCode.GET_ATTACH_FROM_FILE_BROWSER, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXT_FILE_SET", new ArrayList<>(Collections.singletonList(file.getPath()))));
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        StubMailStore.Attachment arrived = store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0).attachments.get(0);
        assertEquals("notes.txt", arrived.name);
        // Comparing the decoded text shows that the bytes arrived unchanged, not just a file with
        // the right name.
        assertEquals("twelve bytes", new String(arrived.data, StandardCharsets.UTF_8));
    }

    @Test
    public void sharedTextAndFileBothGoOut() throws Exception {
        signIn();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "menu.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "soup".getBytes(StandardCharsets.UTF_8));
        // Granted before the screen opens, since here the file comes with the opening intent
        // rather than being added later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = open(SharingActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Lunch").putExtra(Intent.EXTRA_TEXT, "Today's menu")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file)));
        // Only the recipient is typed; the subject, text and attachment all have to come from the
        // share intent's extras.
        type(screen, BOB, null, null);
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        StubMailStore.Message arrived = store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0);
        assertEquals("Lunch", arrived.subject);
        // contains rather than equals, because the sent body may hold more than the shared text.
        assertTrue(arrived.text, arrived.text.contains("Today's menu"));
        assertEquals("menu.txt", arrived.attachments.get(0).name);
        assertEquals("soup", new String(arrived.attachments.get(0).data, StandardCharsets.UTF_8));
    }

    /** Many apps put a single address, not an array, as the recipient of a share. */
    @Test
    public void sharedMailToOneAddressGoesToIt() throws Exception {
        signIn();
        // The MIME type is "plain/text" and EXTRA_EMAIL is a single String, yet the mail must
        // still go to that address with nothing typed.
        Activity screen = open(SharingActivity.class, new Intent(Intent.ACTION_SEND).setType("plain/text")
                .putExtra(Intent.EXTRA_EMAIL, BOB).putExtra(Intent.EXTRA_SUBJECT, "Lunch"));
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        assertEquals("Lunch", store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0).subject);
    }

    /** Opens the write screen of the class on the mail, as the read screen's actions do. */
    private static Activity open(Class<? extends Activity> screen, MailMessage mail) throws Exception {
        // Builds the same NewMailParameters extra that the draft test builds by hand, from the
        // message's header.
        return open(screen, new Intent().putExtra("extra_new_mail_params",
                (Serializable) new NewMailParameters.Builder().headerInfo(HeaderInfoBuilder.fromMessage(mail)).build()));
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 30 ARGB bitmap is encoded at quality 100; the forward test compares
        // against a fresh call, relying on the same bitmap always encoding to the same bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void forwardsMailWithItsAttachment() throws Exception {
        AppUser user = signIn();
        // The delivered message has an attachment, so the forward must carry it from the original.
        store.deliver("\"Shop\" <shop@example.org>", ALICE, "Receipt", "Thanks",
                new StubMailStore.Attachment("receipt.png", "image/png", png()));
        Activity screen = open(ForwardActivity.class, user.openFolder(StubMailStore.FOLDER_INBOX).get(0));
        // The screen fills the subject with the "Fwd: " prefix asynchronously; waiting for it
        // shows the original has loaded before the recipient is typed.
        idleUntil(() -> "Fwd: Receipt".equals(((TextView) screen.findViewById(R.id.subject)).getText().toString()));
        type(screen, BOB, null, null);
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        StubMailStore.Message arrived = store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0);
        assertEquals("Fwd: Receipt", arrived.subject);
        // After a successful send the write screen finishes itself.
        assertTrue(screen.isFinishing());
        assertEquals(1, arrived.attachments.size());
        // The attachment must arrive byte for byte as delivered, not re-encoded.
        assertArrayEquals(png(), arrived.attachments.get(0).data);
    }

    @Test
    public void redirectsMail() throws Exception {
        AppUser user = signIn();
        store.deliver("\"Shop\" <shop@example.org>", ALICE, "Offer", "Cheap");
        Activity screen = open(RedirectActivity.class, user.openFolder(StubMailStore.FOLDER_INBOX).get(0));
        // The trailing comma ends the address, and the wait that follows checks that the field
        // then shows it as a recipient.
        type(screen, BOB + ",", null, null);
        idleUntil(() -> shown(screen.getWindow().getDecorView(), BOB) != null);
        Screens.picture(screen, "WriteMailScreenTest-redirect");
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        StubMailStore.Message arrived = store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0);
        assertEquals("Offer", arrived.subject);
        // A redirect keeps the original sender rather than the redirecting account.
        assertEquals("shop@example.org", arrived.from.email);
    }

    /**
     * Reply to all on a list mail that Alice posted: the list sends it on from its own address, hers only in the
     * name. The reply screen opens with the list among the recipients.
     */
    @Test
    public void repliesToAllOnListMailPostedByOneself() throws Exception {
        AppUser user = signIn();
        // The display name contains ALICE's address, while the actual sender is the list's
        // address.
        String id = store.deliver("\"alice@pelraro.ru via Team\" <team@lists.example.org>", ALICE, "Plans", "See you");
        StubMailStore.Message posted = store.getMessage(store.getAccount(ALICE), id);
        // After this, To holds only the list address, so the reply screen has to keep the list as
        // a recipient, not only its own account.
        posted.to.clear();
        posted.to.add(new StubMailStore.Address("Team", "team@lists.example.org"));
        // The action string comes from the app's resources, and the reply_all extra asks for the
        // reply-to-all variant.
        Intent intent = new Intent(RuntimeEnvironment.getApplication().getString(R.string.action_reply)).putExtra("reply_all", true)
                .putExtra("extra_new_mail_params", (Serializable) new NewMailParameters.Builder()
                        .headerInfo(HeaderInfoBuilder.fromMessage(user.openFolder(StubMailStore.FOLDER_INBOX).get(0))).build());
        Activity screen = open(ReplyActivity.class, intent);
        idleUntil(() -> "Re: Plans".equals(((TextView) screen.findViewById(R.id.subject)).getText().toString()));
        // To and Copy are merged, since the list address may land in either field.
        List<String> recipients = new ArrayList<>(((CompoundLetterView) screen.findViewById(R.id.to)).getAddresses());
        recipients.addAll(((CompoundLetterView) screen.findViewById(R.id.copy)).getAddresses());
        assertTrue(recipients.toString(), recipients.contains("team@lists.example.org"));
    }

    @Test
    public void recipientsGetTheirMessages() throws Exception {
        signIn();
        Activity screen = open(WriteActivity.class, new Intent());
        // With an invalid address, the first send tap must show the single-address error and send
        // nothing.
        type(screen, "not-an-address", "Hi", null);
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_send);
        idleUntil(() -> shown(screen.getWindow().getDecorView(), screen.getString(R.string.new_mail_field_to_error_single)) != null);
        // no recipient at all: Bcc holds nothing of its own (no Bcc-to-myself setting), so the mail stays
        ((CompoundLetterView) screen.findViewById(R.id.to)).getAutoCompleteView().setText("");
        shadowOf(screen).clickMenuItem(R.id.toolbar_action_send);
        // shown once the first message's snackbar has gone
        AppUser.runUntil(() -> shown(screen.getWindow().getDecorView(), screen.getString(R.string.no_recipients)) != null);
        Screens.picture(screen, "WriteMailScreenTest-no-recipient");
        // The sent folder stays empty after both taps: neither attempt went out.
        assertEquals(0, store.getMessages(ALICE, StubMailStore.FOLDER_SENT).size());
    }

    /** A saved contact is suggested for the start of its address, underscore and all, typed into a recipient field. */
    @Test
    public void savedContactIsSuggestedForTypedPrefix() {
        Application app = RuntimeEnvironment.getApplication();
        // The row is inserted through the content provider with column names given as strings, the
        // same way any client of the provider would insert it.
        ContentValues contact = new ContentValues();
        contact.put("account", ALICE);
        contact.put("email", "bob_smith@pelraro.ru");
        contact.put("name", "Bob");
        app.getContentResolver().insert(Contact.CONTENT_URI, contact);
        SuggestionType type = SuggestionType.EMAIL_CONTAIN;
        // The SuggestionType supplies both the selection and its arguments for the prefix "bob_s";
        // exactly one row must match, the contact just inserted.
        try (Cursor found = app.getContentResolver().query(Contact.CONTENT_URI, new String[]{"email"},
                type.getWhere(), type.getArgs("bob_s"), null)) {
            assertEquals(1, found.getCount());
        }
    }

    @Test
    public void sharedTextGoesToMyselfAtOnce() throws Exception {
        signIn();
        // There is no typing and no send tap: setup() alone has to start the send, and the text
        // goes to ALICE's own inbox.
        Robolectric.buildActivity(MailToMySelfActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Note to self")).setup();
        runServicesUntil(() -> store.getMessages(ALICE, StubMailStore.FOLDER_INBOX).size() == 1);
        assertTrue(store.getMessages(ALICE, StubMailStore.FOLDER_INBOX).get(0).text.contains("Note to self"));
    }

    @Test
    public void feedbackCarriesDebugInformation() throws Exception {
        // Same flow as the test below, which leaves the permission ungranted, so both storage
        // paths for the zip are exercised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sendFeedbackWithDebugInformation();
    }

    /** Without the storage permission (as on Android 13+) the zip is sent from the app's own files. */
    @Test
    public void feedbackCarriesDebugInformationWithoutStoragePermission() throws Exception {
        sendFeedbackWithDebugInformation();
    }

    private void sendFeedbackWithDebugInformation() throws Exception {
        signIn();
        // The override sends the feedback to BOB's mailbox so the store can be checked; commit
        // writes synchronously, so the value is in place before the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_feedback_account_override", BOB).commit();
        Activity screen = open(FeedbackActivity.class, new Intent());
        // Only the body is typed; the recipient comes from the override.
        type(screen, null, null, "It crashed");
        ((CheckBox) screen.findViewById(R.id.checkbox_attach_debug_information)).setChecked(true);
        send(screen, () -> store.getMessages(BOB, StubMailStore.FOLDER_INBOX).size() == 1);
        StubMailStore.Attachment debug = store.getMessages(BOB, StubMailStore.FOLDER_INBOX).get(0).attachments.get(0);
        // The only check is a non-empty attachment whose name ends in ".zip"; its contents are not
        // inspected.
        assertTrue(debug.name, debug.name.endsWith(".zip") && debug.data.length > 0);
    }
}
