/*
 * An abstract host activity for the PIN fragments. setFragment replaces the fragment in
 * R.id.fragment_container and clears the locked flag unless the new fragment is the lockout
 * screen. setLocked, which is saved across recreation, makes back call onNavigateBackBlocked
 * instead of leaving. logout finishes with RESULT_RESET_PIN. startPinLockCheck brings the lockout
 * fragment back while ValidatePinOverflowErrorFragment's timer under getLockTimeKey still runs.
 * Access checks are turned off here, and fingerprint state changes are ignored unless a subclass
 * overrides them.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.my.mail.R;

import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Host of the PIN screens. It swaps the PIN fragments in R.id.fragment_container, keeps the
 * lockout after too many wrong PINs (its timer is kept under getLockTimeKey) and answers a given
 * up PIN with RESULT_RESET_PIN, on which the caller resets the PIN and starts the app over.
 */
@LogConfig(logLevel = Level.D, logTag = "PinBaseActivity")
public abstract class PinBaseActivity extends BaseMailActivity
        implements SetFragmentInterface, TimerPreferenceInterface, PinActivityInterface, SnackbarHolder {

    private static final Log LOG = Log.getLog(PinBaseActivity.class);

    /**
     * Result telling the caller that the user gave up the PIN; PinCheckerDelegate and
     * PinAccessProcessor reset the PIN on it.
     */
    public static final int RESULT_RESET_PIN = 7629;

    private static final String STATE_LOCKED = "extra_pin_locked";

    /**
     * While true, back is handled by onNavigateBackBlocked.
     */
    private boolean locked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored so that back stays blocked after recreation while the lockout screen is
            // shown.
            locked = savedInstanceState.getBoolean(STATE_LOCKED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_LOCKED, locked);
    }

    /**
     * The PIN screens are the way to a valid PIN, so they don't require one themselves.
     */
    @Override
    protected void performAccessChecks() {
    }

    /**
     * Shows the lockout screen when the lockout under this activity's key still runs, e.g. after
     * the app comes back while it was locked.
     */
    protected void startPinLockCheck() {
        // The check on the current fragment keeps the lockout screen from being replaced by a
        // fresh copy of itself.
        if (ValidatePinOverflowErrorFragment.isTimerRunning(this, getLockTimeKey())
                && !(getCurrentFragment() instanceof ValidatePinOverflowErrorFragment)) {
            LOG.d("pin entry is locked, showing the lockout screen");
            setFragment(ValidatePinOverflowErrorFragment.newInstance());
        }
    }

    @Override
    public void setFragment(PinFragmentBase fragment) {
        // a screen finishing or saved may no longer take fragments
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // only the lockout screen keeps the entry locked
        if (!(fragment instanceof ValidatePinOverflowErrorFragment)) {
            locked = false;
        }
        // Uses replace without the back stack, so back never returns to an earlier PIN screen; the
        // tag comes from the fragment's own getFragmentTag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getFragmentTag())
                .commit();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void logout() {
        setResult(RESULT_RESET_PIN);
        finish();
    }

    /**
     * Forgetting the PIN is handled as giving it up; subclasses may override this.
     */
    protected void onForgotPin() {
        logout();
    }

    @Override
    public void onFingerprintStateChanged(boolean available) {
    }

    @Override
    public void onBackPressed() {
        if (locked) {
            onNavigateBackBlocked();
        } else {
            // No PIN fragment is on the back stack, so the default back finishes the activity with
            // this result.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Back while the PIN entry is locked. By default the screen closes as cancelled; a screen that
     * must stay overrides this.
     */
    protected void onNavigateBackBlocked() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
