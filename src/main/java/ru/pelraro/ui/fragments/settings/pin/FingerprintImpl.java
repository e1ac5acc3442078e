/*
 * Runs one fingerprint authentication at a time through FingerprintManagerCompat for the PIN
 * screens. The current CancellationSignal is the listening state: it is non-null while the sensor
 * listens. Each AuthCallback holds the signal it started with, so results from a cancelled or
 * replaced attempt are ignored. Success and lockout go to the FingerprintAuthListener. The lockout
 * text is kept so the screen can later call handleTooManyAttempts to stop, hide the button and
 * show that text. Every change of listening state shows or hides the fingerprint view and informs
 * a PinActivityInterface host.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;
import ru.pelraro.ui.fragments.mailbox.SnackbarParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Fingerprint unlocking for the PIN screens: listens to the sensor while the screen is resumed,
 * shows the fingerprint button only while it listens and reports the results to the listener.
 */
@LogConfig(logLevel = Level.D, logTag = "FingerprintImpl")
public class FingerprintImpl {

    private static final Log LOG = Log.getLog(FingerprintImpl.class);

    /**
     * FingerprintManager's codes for a sensor locked after too many failed attempts.
     */
    private static final int FINGERPRINT_ERROR_LOCKOUT = 7;
    private static final int FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9;

    @Nullable
    private FingerprintAuthListener listener;
    @Nullable
    private View fingerprintView;
    @Nullable
    private CancellationSignal cancellationSignal;
    /**
     * The system's message for the last lockout, shown by handleTooManyAttempts.
     */
    @Nullable
    private CharSequence lockoutMessage;

    public void setListener(@Nullable FingerprintAuthListener listener) {
        this.listener = listener;
    }

    /**
     * The button that shows fingerprint unlocking is on; it is hidden until listening starts.
     */
    public void setView(@Nullable View fingerprintView) {
        this.fingerprintView = fingerprintView;
        // A view set while listening is shown at once; otherwise it is hidden.
        setViewVisible(cancellationSignal != null);
    }

    /**
     * Starts listening when fingerprint unlocking is switched on and the device can do it;
     * otherwise the button stays hidden and the activity is told fingerprint is unavailable.
     */
    public void requestFingerprintAuth(Activity activity) {
        // Already listening: a second call leaves the running attempt alone and does not report
        // any state.
        if (cancellationSignal != null) {
            return;
        }
        if (!ProtectionSettingsActivity.isFingerprintEnabled(activity)
                || !FingerprintHelper.isFingerprintAvailable(activity)) {
            onListeningStateChanged(activity, false);
            return;
        }
        // Set before authenticate, so the callback created next is bound to this signal and
        // isCurrent holds for it.
        cancellationSignal = new CancellationSignal();
        try {
            // No crypto object is passed, so a success only means that an enrolled finger was
            // recognised.
            FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellationSignal,
                    new AuthCallback(activity, cancellationSignal), null);
            onListeningStateChanged(activity, true);
        } catch (RuntimeException e) {
            // the sensor may refuse to start, e.g. while the device is being locked
            LOG.e("Cannot start fingerprint authentication", e);
            // Cleared so that a later request can try again.
            cancellationSignal = null;
            onListeningStateChanged(activity, false);
        }
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            // The field is cleared before cancel, so any callback that cancel brings about is
            // dropped by isCurrent.
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    /**
     * Starts listening once the fingerprint permission has been granted.
     */
    public void onPermissionResult(Activity activity, RequestCode requestCode, String[] permissions, int[] grantResults) {
        // Listening restarts only for the fingerprint permission request when the first result is
        // granted; a denial leaves it off.
        if (requestCode == RequestCode.GET_FINGERPRINT_PERMISSION
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestFingerprintAuth(activity);
        }
    }

    public void showSnackbar(Activity activity, String text) {
        // Hosts that are not SnackbarHolder show nothing.
        if (activity instanceof SnackbarHolder) {
            ((SnackbarHolder) activity).showSnackbar(new SnackbarParams().setText(text));
        }
    }

    /**
     * After too many failed attempts the sensor is locked: listening stops, the button goes and
     * the user is shown the system's message about it.
     */
    public void handleTooManyAttempts(Activity activity) {
        stopListening();
        onListeningStateChanged(activity, false);
        // Without a stored lockout message, listening just stops silently.
        if (lockoutMessage != null) {
            showSnackbar(activity, lockoutMessage.toString());
        }
    }

    /**
     * Keeps the view and the host in step with the listening state.
     */
    private void onListeningStateChanged(Context context, boolean listening) {
        setViewVisible(listening);
        if (context instanceof PinActivityInterface) {
            ((PinActivityInterface) context).onFingerprintStateChanged(listening);
        }
    }

    private void setViewVisible(boolean visible) {
        if (fingerprintView != null) {
            fingerprintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
        private final Activity activity;
        private final CancellationSignal signal;

        AuthCallback(Activity activity, CancellationSignal signal) {
            this.activity = activity;
            this.signal = signal;
        }

        /**
         * Results of a listening already stopped are dropped.
         */
        private boolean isCurrent() {
            // Compares by identity with the field; after stopListening or a new attempt, the field
            // no longer holds this signal.
            return signal == cancellationSignal;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (isCurrent()) {
                // Success ends this attempt, so the field is cleared and a later
                // requestFingerprintAuth may start a new one. The view is left as it is.
                cancellationSignal = null;
                if (listener != null) {
                    listener.onAuthSucceeded();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {
            // A failed read does not end the attempt, so the signal stays set.
            if (isCurrent() && listener != null) {
                listener.onAuthFailed();
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (!isCurrent()) {
                return;
            }
            // An error ends the attempt, and clearing the field lets a later request start anew.
            cancellationSignal = null;
            // On lockout the button stays visible until the listener calls handleTooManyAttempts,
            // which hides it and shows lockoutMessage.
            if (errMsgId == FINGERPRINT_ERROR_LOCKOUT || errMsgId == FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                lockoutMessage = errString;
                if (listener != null) {
                    listener.onLockedOut();
                }
            } else {
                LOG.d("Fingerprint authentication error " + errMsgId + ": " + errString);
                // Any other error hides the button and tells the host; the listener is not called.
                onListeningStateChanged(activity, false);
            }
        }
    }
}
