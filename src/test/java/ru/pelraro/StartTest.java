package ru.pelraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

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
            AppUser.reloadConfiguration(account.app);
            EventLoggerCache cache = (EventLoggerCache) Locator.from(account.app).locate(EventLogger.class);
            account.store.setConfiguration("{\"config\": {\"license_agreement\": {\"agreement_date\": \"01.03.2024\"}}}");
            AppUser.reloadConfiguration(account.app);
            FragmentActivity list = (FragmentActivity) Start.launch();
            assertFalse(cache.getAnalyticsSnapshot().isEmpty());
            DialogFragment agreement = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("initial_privacy_agreement");
            assertNotNull(agreement);
            Screens.picture("StartTest-agreement", agreement.getDialog().getWindow().getDecorView());
            assertFalse(((CheckBox) agreement.getDialog().findViewById(R.id.receive_newsletters_checkbox)).isChecked());
            agreement.getDialog().findViewById(R.id.accept_btn).performClick();
            Screens.idleUntil(() -> cache.getAnalyticsSnapshot().isEmpty()
                    && !(Locator.from(account.app).locate(EventLogger.class) instanceof EventLoggerCache));
            assertNotNull(CommonDataManager.from(account.app).getLastAuthDate());
        } finally {
            account.stop();
        }
    }
}
