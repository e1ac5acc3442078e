package ru.pelraro.ui.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.my.mail.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.configuration.ConfigurationSettingsActivity;
import ru.pelraro.ui.fragments.mailbox.ImageLoaderModeManagerImpl;
import ru.pelraro.ui.fragments.settings.pin.ProtectionSettingsActivity;

/**
 * The settings screens of a signed-in account, each opened as the app opens it: from the row of the screen before
 * (the rows' intents of the settings XML, the switch rows, the About list), or, for the few the app opens from
 * elsewhere or only for other accounts and devices, by the intent the app builds. Each shows its rows. A choice made on
 * the main screen is what the mail view then reads. The PIN screens are PinRulesTest's.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreensTest {

    private static final String LOGIN = StubApiAccount.LOGIN;

    private StubApiAccount account;
    private Application app;

    @Before
    public void setUp() throws Exception {
        account = new StubApiAccount().storeProfile();
        app = account.app;
        Screens.idleUntil(() -> CommonDataManager.from(app).getMailboxContext().getProfile() != null);
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts on screen (and a toast shown over it) once they include the expected ones. */
    private static void assertShows(Activity screen, Object... expected) throws Exception {
        List<String> shown = new ArrayList<>();
        List<String> wanted = new ArrayList<>();
        for (Object text : expected) {
            wanted.add(text instanceof Integer ? screen.getString((Integer) text) : (String) text);
        }
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            texts(screen.getWindow().getDecorView(), shown);
            shown.add(String.valueOf(ShadowToast.getTextOfLatestToast()));
        } while (!shown.containsAll(wanted) && System.currentTimeMillis() < end && sleep());
        assertTrue(screen.getClass().getSimpleName() + " shows " + shown + ", not all of " + wanted, shown.containsAll(wanted));
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        return true;
    }

    /** Taps the row of the preference with the key, or the view with the text, and gives the intent it starts. */
    private static Intent tap(Activity screen, Object row) {
        if (row instanceof Integer) {
            View view = Screens.shown(screen.getWindow().getDecorView(), screen.getString((Integer) row));
            assertNotNull(screen.getString((Integer) row), view);
            view.performClick();
        } else {
            ListView list = screen.findViewById(android.R.id.list);
            ListAdapter adapter = list.getAdapter();
            int position = 0;
            while (!(adapter.getItem(position) instanceof Preference && row.equals(((Preference) adapter.getItem(position)).getKey()))) {
                position++;
            }
            // scrolled to, as a user does
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            list.performItemClick(null, position, adapter.getItemId(position));
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    @Test
    public void eachScreenOpensAsTheAppOpensItAndShowsItsRows() throws Exception {
        Intent doNotDisturb = new Intent(app, PushDontDisturbSettingsActivity.class)
                // as its switch row on the push screen opens it where the app's own notification settings apply
                .putExtra("extra_key", "push_dont_disturb")
                .putExtra("extra_title", app.getString(R.string.mapp_set_notif_dont_disturb))
                .putExtra("extra_default_value", false);
        Object[][] walk = {
                // screen, the screen it is opened from (or null: the intent the app builds), the row tapped there, texts shown
                {SettingsActivity.class, null, new Intent(app, SettingsActivity.class),
                        new Object[] {R.string.prefs_category_accounts, R.string.name_and_avatar, R.string.mapp_set_notif, R.string.pin_protection}},
                {AccountAvatarAndNameActivity.class, SettingsActivity.class, "name_and_avatar", new Object[] {LOGIN, R.string.change_avatar_label}},
                {SubscriptPreferenceActivity.class, SettingsActivity.class, "signature_settings",
                        new Object[] {LOGIN, BaseSettingsActivity.getSignature(app, LOGIN)}},
                {SecuritySettingsActivity.class, SettingsActivity.class, "security", new Object[] {LOGIN, R.string.account_settings_change_phone_title}},
                {PushSettingsActivity.class, SettingsActivity.class, "push", new Object[] {R.string.mapp_settings_filtration, R.string.prefs_push_system_title}},
                {ProtectionSettingsActivity.class, SettingsActivity.class, "protection", new Object[] {R.string.set_pin, R.string.prefs_allow_screenshots_title}},
                {SoundSettingsActivity.class, SettingsActivity.class, "sounds", new Object[] {R.string.prefs_sound_error_title, R.string.prefs_sound_send_title}},
                {ThreadPreferenceActivity.class, SettingsActivity.class, "thread_settings", new Object[] {LOGIN, R.string.prefs_threads_enabled}},
                {TransportPreferenceActivity.class, SettingsActivity.class, "transport_settings", new Object[] {LOGIN, R.string.transport_type}},
                {SentMsgImapSettingsActivity.class, SettingsActivity.class, "sent_copy_settings", new Object[] {R.string.save_sent_messages_imap_setting}},
                {AboutActivity.class, SettingsActivity.class, "about", new Object[] {R.string.mapp_set_other_about}},
                {AcknowledgementsActivity.class, AboutActivity.class, R.string.acknowlegements,
                        new Object[] {app.getString(R.string.acknowlegements_title, app.getString(R.string.acknowlegements_title_app_name))}},
                {AdvertisingSettingsActivity.class, AboutActivity.class, R.string.advertising_title, new Object[] {R.string.prefs_ads_title}},
                {PushFilterSettingsActivity.class, PushSettingsActivity.class, "push_filtration_screen",
                        new Object[] {R.string.folders, R.string.prefs_push_filter_social_title, R.string.prefs_push_filter_service_title}},
                {FoldersPushFilterActivity.class, PushFilterSettingsActivity.class, "push_filtration_folders", new Object[] {R.string.push_filter_folders_empty_title}},
                {SocialPushFilterActivity.class, PushFilterSettingsActivity.class, "push_filtration_social", new Object[] {R.string.push_filter_social_empty_title}},
                {PushDontDisturbSettingsActivity.class, null, doNotDisturb, new Object[] {R.string.mapp_set_notif_dont_disturb}},
                // the rows that open these are shown only for accounts with the feature and a configuration that allows it
                {AuthTypePreferenceActivity.class, null, new Intent().setClassName(app, AuthTypePreferenceActivity.class.getName()),
                        new Object[] {LOGIN, R.string.auth_type_preference_title}},
                {PersonalDataProcessingPrefActivity.class, null, new Intent().setClassName(app, PersonalDataProcessingPrefActivity.class.getName()),
                        new Object[] {LOGIN, R.string.prefs_personal_data_immutable_checkbox}},
                // the debug configuration screen, which nothing in the app opens: the configuration's tree
                {ConfigurationSettingsActivity.class, null, new Intent(app, ConfigurationSettingsActivity.class),
                        new Object[] {"segments", "config"}},
                // opened from an offer in the mail list: with nothing on sale it says so and closes
                {SubscriptionsActivity.class, null, new Intent(app, SubscriptionsActivity.class), new Object[] {R.string.no_active_subscriptions}},
        };
        Map<Class<?>, Activity> screens = new HashMap<>();
        for (Object[] step : walk) {
            Intent intent = step[1] == null ? (Intent) step[2] : tap(screens.get(step[1]), step[2]);
            assertNotNull(step[0] + " not started", intent);
            assertEquals(((Class<?>) step[0]).getName(), intent.getComponent().getClassName());
            Activity screen = open(intent);
            assertShows(screen, (Object[]) step[3]);
            screens.put(screen.getClass(), screen);
        }
        Activity settings = screens.get(SettingsActivity.class);
        ((ListView) settings.findViewById(android.R.id.list)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.picture(settings, "SettingsScreensTest-settings");

        Activity doNotDisturbScreen = screens.get(PushDontDisturbSettingsActivity.class);
        doNotDisturbScreen.findViewById(R.id.switch_layout).performClick();
        assertShows(doNotDisturbScreen, R.string.prefs_push_border_from_title, R.string.prefs_push_border_to_title,
                R.string.prefs_push_disturb_mode_title);
        assertTrue(screens.get(SubscriptionsActivity.class).isFinishing());
    }

    /** Picks the entry of the "show images" list on the main screen; the row shows it. */
    private static void choose(Activity settings, String entry) throws Exception {
        assertEquals(null, tap(settings, "show_images_settings_pref"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) findList(dialog.getWindow().getDecorView());
        int position = 0;
        while (!entry.contentEquals((CharSequence) list.getAdapter().getItem(position))) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        assertFalse(dialog.isShowing());
        assertShows(settings, entry);
    }

    private static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void imagesChoiceOnTheSettingsScreenIsWhatTheMailViewReads() throws Exception {
        Activity settings = open(new Intent(app, SettingsActivity.class));
        String[] entries = app.getResources().getStringArray(R.array.prefs_show_images_labels);

        choose(settings, entries[0]);
        assertFalse(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(app), app).isImageLoadingAllowed());
        choose(settings, entries[2]);
        assertTrue(new ImageLoaderModeManagerImpl(PreferenceManager.getDefaultSharedPreferences(app), app).isImageLoadingAllowed());
    }

    @Test
    public void theAccountNamesComeFromTheServerAndANameChangedOnTheNameScreenShowsAndReachesIt() throws Exception {
        account.account.firstName = "Alice";
        account.account.lastName = "Liddell";
        Activity names = open(new Intent(app, AccountAvatarAndNameActivity.class));
        assertShows(names, LOGIN, "Alice", "Liddell");

        names.findViewById(R.id.account_first_name_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text)).setText("Alicia");
        Screens.shown(dialog.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        assertShows(names, "Alicia", "Liddell");
        Screens.picture(names, "SettingsScreensTest-names");
        Screens.idleUntil(() -> "Alicia".equals(account.account.firstName));
        assertEquals("Liddell", account.account.lastName);
        assertShows(open(new Intent(app, SecuritySettingsActivity.class)), "Alicia Liddell");
    }

    /** An account with no name stored: the security screen's row shows the address and hides the name line. */
    @Test
    public void theSecurityScreenShowsNoNameForAnAccountWithoutOne() throws Exception {
        Activity security = open(new Intent(app, SecuritySettingsActivity.class));
        assertShows(security, LOGIN);
        List<String> shown = new ArrayList<>();
        texts(security.getWindow().getDecorView(), shown);
        for (String text : shown) {
            assertFalse(shown.toString(), text.contains("null"));
        }
    }

    /** Turned and so recreated, the personal data screen keeps its one list, not a second one over it. */
    @Test
    public void thePersonalDataScreenRecreatedHasOneList() throws Exception {
        org.robolectric.android.controller.ActivityController<PersonalDataProcessingPrefActivity> controller =
                Robolectric.buildActivity(PersonalDataProcessingPrefActivity.class,
                        new Intent().setClassName(app, PersonalDataProcessingPrefActivity.class.getName())).setup();
        assertShows(controller.get(), LOGIN, R.string.prefs_personal_data_immutable_checkbox);
        controller.recreate();
        PersonalDataProcessingPrefActivity screen = controller.get();
        assertShows(screen, LOGIN, R.string.prefs_personal_data_immutable_checkbox);
        int lists = 0;
        for (androidx.fragment.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof PersonalDataProcessingFragment ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    /** With an agreement accepted, unticking the account's personal data processing denies it on the server and in the app. */
    @Test
    public void unTickingPersonalDataProcessingDeniesItOnTheServerAndInTheApp() throws Exception {
        account.store.setConfiguration("{\"config\": {\"license_agreement\": {\"agreement_date\": \"01.03.2024\"}}}");
        AppUser.reloadConfiguration(app);
        Activity screen = open(new Intent().setClassName(app, PersonalDataProcessingPrefActivity.class.getName()));
        assertShows(screen, LOGIN, R.string.prefs_personal_data_mutable_checkbox);
        CheckBox processing = screen.findViewById(R.id.mutable_checkbox).findViewById(android.R.id.checkbox);
        assertTrue(processing.isEnabled() && processing.isChecked());
        processing.performClick();
        AppUser.runUntil(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("tag_loading_progress_dialog") == null);
        assertTrue(account.account.mailCheckDisabled);
        assertTrue(CommonDataManager.from(app).getActiveProfiles().get(0).isDenyPersonalDataProcessing());
        assertFalse(((CheckBox) screen.findViewById(R.id.mutable_checkbox).findViewById(android.R.id.checkbox)).isChecked());
    }

    @Test
    public void theFiltersListNamesTheFolderBeforeTheFoldersWereSyncedAndAnEditedFilterIsSaved() throws Exception {
        long receipts = account.store.createFolder(account.account, "Receipts").id;
        String id = account.store.saveFilter(account.account, null, java.util.Collections.singletonList("shop@example.org"), receipts,
                false, new ArrayList<Long>());
        Activity filters = open(new Intent(app, ru.pelraro.ui.settings.FiltersSettingsActivity.class).putExtra("account_login", LOGIN));
        String row = app.getString(R.string.move_to) + " Receipts";
        Screens.idleUntil(() -> Screens.shown(filters.getWindow().getDecorView(), row) != null);
        Screens.picture(filters, "SettingsScreensTest-filters");

        filters.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(filters).getNextStartedActivity();
        assertEquals(id, edit.getStringExtra("filter_id"));
        Activity editor = Robolectric.buildActivity(ru.pelraro.ui.NewFilterActivity.class,
                edit.setClassName(app, ru.pelraro.ui.NewFilterActivity.class.getName())).setup().get();
        Screens.idleUntil(() -> Screens.shown(editor.getWindow().getDecorView(), "Receipts") != null);
        editor.findViewById(R.id.mark_as_read_container).performClick();
        shadowOf(editor).clickMenuItem(R.id.toolbar_action_save_filter);
        Screens.idleUntil(editor::isFinishing);
        assertShows(editor, R.string.filter_has_been_changed);
        assertTrue(account.store.getFilters(account.account).get(0).read);
    }

    @Test
    public void theThreadsCheckboxTurnsThreadsOnOnTheServerAndInTheApp() throws Exception {
        Activity threads = open(new Intent(app, ThreadPreferenceActivity.class));
        String key = ThreadPreferenceActivity.buildThreadPrefKey(LOGIN);
        assertFalse(((android.preference.CheckBoxPreference) ((PreferenceActivity) threads).findPreference(key)).isChecked());
        tap(threads, key);
        Screens.idleUntil(() -> ((android.preference.CheckBoxPreference) ((PreferenceActivity) threads).findPreference(key)).isChecked());
        assertTrue(account.account.helpers.get(1).state);
        assertTrue(ThreadPreferenceActivity.isThreadEnabledForLogin(app, LOGIN));
        // the checkbox drawn at the end of its check animation
        threads.getWindow().getDecorView().jumpDrawablesToCurrentState();
        Screens.picture(threads, "SettingsScreensTest-threads");
    }

    /** On the configuration screen a value typed into a row's dialog is confirmed with its OK button and shows in the row. */
    @Test
    public void aValueTypedOnTheConfigurationScreenIsConfirmedAndShown() throws Exception {
        Activity configuration = open(new Intent(app, ConfigurationSettingsActivity.class));
        assertShows(configuration, "segment");
        ((View) Screens.shown(configuration.getWindow().getDecorView(), "segment").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView ok = Screens.shown(dialog.getWindow().getDecorView(), "OK");
        assertNotNull("no OK button", ok);
        ((TextView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("beta");
        ok.performClick();
        assertShows(configuration, "segment", "beta");
    }

    /** "Rate the app" asks the rate question; "Yes" goes to the app's page in the store. */
    @Test
    public void rateTheAppAsksAndOpensTheStorePage() throws Exception {
        Activity settings = open(new Intent(app, SettingsActivity.class));
        assertEquals(null, tap(settings, "rate_app"));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Screens.picture("SettingsScreensTest-rate", settings.getWindow().getDecorView(), dialog.getWindow().getDecorView());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        // with no store app on the device, a browser chooser for its web page
        Intent page = Intent.ACTION_CHOOSER.equals(store.getAction()) ? store.getParcelableExtra(Intent.EXTRA_INTENT) : store;
        assertTrue(page.getDataString(), page.getDataString().endsWith("details?id=" + app.getString(R.string.package_name)));
    }
}
