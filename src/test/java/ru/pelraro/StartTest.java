/*
 * Checks where the app's launch ends with and without a signed-in account, and how the privacy
 * agreement prompt behaves, by running Start.launch against a local stub account. Each test that
 * creates a StubApiAccount stops it in a finally block, so a failed assertion still shuts the stub
 * down. The agreement tests change the configuration the stub serves and reload it through AppUser
 * before launching, so the app starts with that configuration already in place. They then find the
 * agreement dialog by its fragment tag on the activity that launch returned and press its buttons.
 */
package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.pelraro.analytics.EventLogger;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.logic.content.impl.AppUser;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.auth.MailRuLoginActivity;
import ru.pelraro.util.analytics.logger.EventLoggerCache;
import ru.pelraro.utils.Locator;

import com.my.mail.R;

/**
 * The program's start as the README's start command runs it: MailApplication and the launcher activity.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void withNoAccountTheLauncherEndsOnTheLoginScreen() throws Exception {
        assertEquals(MailRuLoginActivity.class, Start.launch().getClass());
    }

    @Test
    public void withSignedInAccountTheLauncherEndsOnTheMailList() throws Exception {
        // storeProfile gives the app a signed-in profile before launch, which is what moves the
        // end of the launch from the login screen to the mail list.
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            assertEquals(SlideStackActivity.class, Start.launch().getClass());
        } finally {
            account.stop();
        }
    }

    /**
     * A configuration with no agreement in force keeps the analytics events in the cache; once one is in force, the
     * mail list asks for it, and accepting it hands the cached events on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreementNeverAcceptedIsAskedAndAcceptingHandsTheEventsOn() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            // Loaded before the agreement is set, so the event logger located next is the cache
            // used while no agreement is in force.
            AppUser.reloadConfiguration(account.app);
            // The cast holds only while no agreement is in force; the same reference is checked
            // after acceptance even though the locator then gives another logger.
            EventLoggerCache cache = (EventLoggerCache) Locator.from(account.app).locate(EventLogger.class);
            // From here an agreement is in force, and the reload makes the app see it before
            // launch.
            account.store.setConfiguration("{\"config\": {\"license_agreement\": {\"agreement_date\": \"01.03.2024\"}}}");
            AppUser.reloadConfiguration(account.app);
            FragmentActivity list = (FragmentActivity) Start.launch();
            // The launch itself has logged events, and they are still held in the cache because no
            // agreement has been accepted yet.
            assertFalse(cache.getAnalyticsSnapshot().isEmpty());
            DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("initial_privacy_agreement");
            assertNotNull(agreement);
            Screens.picture("StartTest-agreement", agreement.getDialog().getWindow().getDecorView());
            // The newsletters choice starts unchecked on the first agreement prompt.
            assertFalse(((CheckBox) agreement.getDialog().findViewById(R.id.receive_newsletters_checkbox)).isChecked());
            agreement.getDialog().findViewById(R.id.accept_btn).performClick();
            // Accepting ends with the cache emptied and the locator giving a logger that is not
            // the cache; both must hold before the check below runs.
            Screens.idleUntil(() -> cache.getAnalyticsSnapshot().isEmpty()
                    && !(Locator.from(account.app).locate(EventLogger.class) instanceof EventLoggerCache));
            assertNotNull(CommonDataManager.from(account.app).getLastAuthDate());
        } finally {
            account.stop();
        }
    }

    /**
     * An agreement in force dated after the one the user accepted is asked again; where the newsletters were offered
     * before, the prompt hides that choice, and accepting leaves the account's newsletters setting as it was.
     */
    @Test
    public void changedAgreementAcceptedWithNewslettersHiddenKeepsTheirSetting() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        try {
            // Set on the stub's account so the test can see whether accepting changes it.
            account.account.receiveNewsletters = true;
            AppUser.reloadConfiguration(account.app);
            // as an earlier acceptance leaves it: the agreement of 01.01.2024 accepted, the newsletters offered
            PreferenceManager.getDefaultSharedPreferences(account.app).edit()
                    .putLong("privacy_policy_acceptance_date", new GregorianCalendar(2024, Calendar.JANUARY, 1).getTimeInMillis())
                    .putBoolean("was_shown_receive_newslatters_checkbox", true)
                    .commit();
            // The configured agreement date falls after the stored acceptance date, which is what
            // makes the app show the changed-agreement prompt rather than the first one.
            account.store.setConfiguration("{\"config\": {\"license_agreement\": {\"agreement_date\": \"01.03.2024\"}}}");
            AppUser.reloadConfiguration(account.app);
            FragmentActivity list = (FragmentActivity) Start.launch();
            DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("privacy_agreement_changed");
            assertNotNull(agreement);
            View dialog = agreement.getDialog().getWindow().getDecorView();
            // The newsletters choice was shown before, so this prompt hides its container.
            assertEquals(View.GONE, dialog.findViewById(R.id.receive_newsletters_container).getVisibility());
            // The licence box is ticked before accept is pressed.
            dialog.findViewById(R.id.license_checkbox).performClick();
            dialog.findViewById(R.id.accept_btn).performClick();
            // Waits until the stub has recorded the acceptance.
            AppUser.runUntil(() -> account.account.privacyPolicyAccepted);
            // Three more seconds of running let any later request reach the stub before the
            // newsletters setting is checked.
            long end = System.currentTimeMillis() + 3000;
            AppUser.runUntil(() -> System.currentTimeMillis() > end);
            assertTrue(account.account.receiveNewsletters);
        } finally {
            account.stop();
        }
    }
}
