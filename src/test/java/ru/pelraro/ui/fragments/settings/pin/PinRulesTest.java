/*
 * Drives the PIN screens under Robolectric and checks the stored PIN, the access check and the
 * lock timeout against what the screens did. Before each test, setUp registers one account,
 * fetches the app's PIN storage and validation service, and moves the clock forward an hour. The
 * type helper clicks digit buttons and then pumps the main looper until the screen swaps its
 * fragment or finishes, because the PIN work completes on the app's executors. The caller reads
 * the returned fragment to learn which step the screen reached. accessAllowed turns the checker's
 * PIN exception into false so every assertion stays a plain boolean.
 */
package ru.pelraro.ui.fragments.settings.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import ru.pelraro.AppTestRunner;
import ru.pelraro.Screens;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.data.cmd.server.StubApiAccount;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.PinAccess;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.MailboxAccessChecker;
import ru.pelraro.ui.settings.FiltersSettingsActivity;
import ru.pelraro.util.pin.PinValidationService;
import ru.pelraro.utils.Locator;

/**
 * The PIN protection through its screens: setting and changing the PIN (typed twice), the PIN
 * prompt with right and wrong PINs and the lockout after too many wrong ones, the access check
 * that waits for the PIN, and the lock timeout after the app was left.
 */
@RunWith(AppTestRunner.class)
public class PinRulesTest {

    /**
     * Indexed by digit value, so DIGITS[3] is the id of the button for 3; type relies on this when
     * it maps a character c to DIGITS[c - '0'].
     */
    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private Application app;
    /**
     * The PIN storage of the app's data manager; tests save, check and clear the PIN through it
     * directly to set up state or to verify what the screens stored.
     */
    private AccountManagerPinStorage storage;
    /**
     * Located once per test; its visibility listener, unlockPin and isPinValid are what the
     * timeout test drives by hand.
     */
    private PinValidationService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers one account of the app's own account type before the storage and service below
        // are fetched.
        Authenticator.getAccountManagerWrapper(app).addAccountExplicitly(new Account("user@example.org", Authenticator.ACCOUNT_TYPE), "pw", null);
        storage = CommonDataManager.getInstance(app).getPinStorage();
        service = Locator.from(app).locate(PinValidationService.class);
        // a device up for an hour
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /**
     * Returns true when checkPin returns normally and false when it throws PinAccessException; any
     * other AccessibilityException propagates and fails the test.
     */
    private boolean accessAllowed() throws AccessibilityException {
        try {
            new MailboxAccessChecker(app, null, CommonDataManager.getInstance(app)).checkPin();
            return true;
        } catch (PinAccess.PinAccessException e) {
            return false;
        }
    }

    /** A PIN screen as the settings (set, change) and the PIN check (validate) start it. */
    private static ActivityController<? extends PinBaseActivity> open(Class<? extends PinBaseActivity> screen, String action) {
        // The action picks the flow: action_set_pin starts setting a PIN, and the tests open the
        // plain validation prompt with a null action.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).setAction(action);
        // setup() runs the activity through create, start, resume and visible, so the first
        // fragment is already in place when the caller reads it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static Fragment shown(Activity screen) {
        // The fragment in fragment_container tells the step the screen is on: confirm, confirm
        // error, validate, validate error or lockout.
        return ((PinBaseActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Types the PIN and waits until the screen has taken it (the check and the save run on the app's executors). */
    private static Fragment type(Activity screen, String pin) throws InterruptedException {
        // Kept so the wait below can tell when the screen has replaced its fragment.
        Fragment before = shown(screen);
        for (char digit : pin.toCharArray()) {
            // Maps the characters 0 to 9 onto DIGITS; any other character indexes out of range and
            // throws.
            screen.findViewById(DIGITS[digit - '0']).performClick();
        }
        // Waits at most 500 rounds of 20 ms, about ten seconds, and stops early when the screen
        // finishes or its fragment changes. The sleep gives the executor threads time, and the
        // idle runs the main-looper callbacks they posted.
        for (int i = 0; i < 500 && !screen.isFinishing() && shown(screen) == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets any transaction posted along with the change run before the fragment
        // is read. If the wait ran out, the old fragment comes back and the caller's instanceof
        // check fails.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(screen);
    }

    @Test
    public void theNewPinIsTypedTwiceAndReplacesTheOldOne() throws Exception {
        assertTrue(accessAllowed());
        Activity set = open(PinChangeActivity.class, "action_set_pin").get();
        // The first entry leads to the confirm step; a different second entry (1235) shows the
        // mismatch fragment, and no PIN is enabled after it.
        assertTrue(type(set, "1234") instanceof SetPinConfirmFragment);
        assertTrue(type(set, "1235") instanceof SetPinConfirmErrorFragment);
        assertFalse(ProtectionSettingsActivity.isPinEnabled(app));
        // After the mismatch the flow starts again from the first entry, so 1234 reaches confirm
        // once more, and a matching second 1234 finishes the screen with RESULT_OK.
        assertTrue(type(set, "1234") instanceof SetPinConfirmFragment);
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(CheckPinStatus.VALID, storage.checkPin(new PinCode("1234")));
        assertTrue("the user who just typed it is let in", accessAllowed());

        // Setting a PIN again while one is stored replaces it without typing the old one: 1234
        // turns INVALID and 5678 VALID.
        Activity change = open(PinChangeActivity.class, "action_set_pin").get();
        type(change, "5678");
        type(change, "5678");
        assertTrue(change.isFinishing());
        assertEquals(CheckPinStatus.INVALID, storage.checkPin(new PinCode("1234")));
        assertEquals(CheckPinStatus.VALID, storage.checkPin(new PinCode("5678")));

        // With no PIN stored, checkPin gives ERROR, not INVALID.
        storage.clearPin();
        assertFalse(ProtectionSettingsActivity.isPinEnabled(app));
        assertEquals(CheckPinStatus.ERROR, storage.checkPin(new PinCode("5678")));
    }

    @Test
    public void wrongPinsKeepTheAppLockedAndTheFifthInARowLocksTheEntryForThirtySeconds() throws Exception {
        // A PIN saved straight to storage and never typed leaves the access check refusing until
        // the prompt is passed.
        storage.savePin(new PinCode("1234"));
        assertFalse(accessAllowed());
        Activity prompt = open(PinValidateActivity.class, null).get();
        // A wrong PIN shows the error fragment, leaves the prompt open and keeps access refused.
        assertTrue(type(prompt, "9999") instanceof ValidatePinErrorFragment);
        assertFalse(prompt.isFinishing());
        assertFalse(accessAllowed());
        type(prompt, "1234");
        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertTrue(accessAllowed());

        // The controller is kept so this screen can be paused, stopped and destroyed below.
        ActivityController<? extends PinBaseActivity> second = open(PinValidateActivity.class, null);
        // In a fresh prompt, four wrong PINs each show the plain error and the fifth shows the
        // overflow fragment. The wrong PIN typed before the correct 1234 does not count, since 1 +
        // 4 would already make five on the fourth try.
        for (int i = 0; i < 4; i++) {
            assertTrue(type(second.get(), "9999") instanceof ValidatePinErrorFragment);
        }
        assertTrue(type(second.get(), "9999") instanceof ValidatePinOverflowErrorFragment);
        // Back is ignored while the lockout is shown.
        second.get().onBackPressed();
        assertFalse("the lockout cannot be left", second.get().isFinishing());
        second.pause().stop().destroy();

        // A new prompt opened after the old one was destroyed still shows the lockout, so the
        // lockout outlives the activity.
        assertTrue(shown(open(PinValidateActivity.class, null).get()) instanceof ValidatePinOverflowErrorFragment);
        // 31 s is one second past the 30 s lockout, so the next prompt shows the ordinary entry
        // fragment.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertTrue(shown(open(PinValidateActivity.class, null).get()) instanceof ValidatePinFragment);
    }

    @Test
    public void leavingTheAppLocksItOnlyOnceTheChosenTimeoutHasPassed() {
        storage.savePin(new PinCode("1234"));
        // The tests call the listener's onForeground and onBackground themselves, with null
        // arguments.
        PinValidationService.PinAccessAppVisibilityListener visibility = service.createVisibilityListener();
        visibility.onForeground(null);
        assertFalse("a PIN never entered is asked for", service.isPinValid());

        // no timeout chosen: one minute
        service.unlockPin();
        // Going to the background starts the count from the unlock. 50 s away is under the 60 s
        // default, so the PIN stays valid; 61 s away is over it, so the PIN locks.
        visibility.onBackground(null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(50));
        visibility.onForeground(null);
        assertTrue(service.isPinValid());
        visibility.onBackground(null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        visibility.onForeground(null);
        assertFalse(service.isPinValid());

        // The timeout is stored by the enum constant's name; four minutes away is inside MIN5.
        storage.setPinTimeout(PinValidationService.PinExpiredTimeout.MIN5.name());
        service.unlockPin();
        visibility.onBackground(null);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        visibility.onForeground(null);
        assertTrue(service.isPinValid());

        // a clock behind the last entry (a restart of the device) locks
        visibility.onBackground(null);
        // The last entry is written 1000 ms ahead of the elapsed clock, so the time since the last
        // entry comes out negative.
        PinValidationService.saveLastEnteredTime(app, SystemClock.elapsedRealtime() + 1000);
        visibility.onForeground(null);
        assertFalse(service.isPinValid());

        // With IMMEDIATELY, the PIN is invalid as soon as onBackground runs, with no time passing,
        // and coming back does not restore it.
        storage.setPinTimeout(PinValidationService.PinExpiredTimeout.IMMEDIATELY.name());
        service.unlockPin();
        visibility.onBackground(null);
        assertFalse(service.isPinValid());
        visibility.onForeground(null);
        assertFalse(service.isPinValid());
    }

    /** The PIN screen's intent among the screens started so far, or null. */
    private Intent pinScreen() {
        // getNextStartedActivity removes each intent it returns, so one call uses up every started
        // screen up to the PIN prompt; a later call sees only what was started after that.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            if (next.getComponent() != null && PinValidateActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void comingBackPastTheTimeoutAsksForThePinAgain() throws Exception {
        StubApiAccount account = new StubApiAccount().storeProfile();
        storage.savePin(new PinCode("1234"));
        service.unlockPin();
        Intent filters = new Intent(app, FiltersSettingsActivity.class).putExtra("account_login", StubApiAccount.LOGIN);
        ActivityController<FiltersSettingsActivity> left = Robolectric.buildActivity(FiltersSettingsActivity.class, filters).setup();
        // Right after unlockPin, opening a settings screen starts no PIN prompt.
        assertEquals(null, pinScreen());
        // Pausing and stopping the only screen is what the test relies on to send the app to the
        // background. 61 s is then past the one-minute default.
        left.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        left.restart().start().resume();
        // A second screen is built after the return; the idle lets the prompt it starts be posted
        // before pinScreen reads the started intents.
        Robolectric.buildActivity(FiltersSettingsActivity.class, filters).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pin = pinScreen();
        assertTrue(pin != null);

        // The prompt is built from the very intent the app started, so it carries the app's own
        // action and extras.
        Activity prompt = Robolectric.buildActivity(PinValidateActivity.class, pin).setup().get();
        type(prompt, "9999");
        // The wrong PIN puts the error_incorrect_pin text on screen.
        assertTrue(Screens.shown(prompt.getWindow().getDecorView(), app.getString(R.string.error_incorrect_pin)) != null);
        type(prompt, "1234");
        assertTrue(prompt.isFinishing());
        assertTrue(service.isPinValid());
        account.stop();
    }
}
