/*
 * Gives the login screens one way to report an error: the host activity is told to clear its own
 * error if it keeps one, and the text then appears as a long toast over that activity.
 */
package ru.pelraro.auth;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ru.pelraro.Authenticator.R;

/**
 * Base of the screens of the login activity: reaches the activity's message handling and shows
 * errors.
 */
public abstract class BaseAuthFragment extends Fragment {

    /**
     * Implemented by a host that shows errors of its own; it is told to clear them when a screen
     * shows a new one.
     */
    public interface ErrorDisplay {

        void clearError();
    }

    /**
     * The host activity, which must take the auth messages of its screens.
     */
    protected AuthMessageCallback getAuthCallback() {
        // The cast throws ClassCastException if the host does not implement AuthMessageCallback,
        // and it yields null while the fragment is detached.
        return (AuthMessageCallback) getActivity();
    }

    public void showError(String message) {
        // The host's own error is cleared before the new text is shown.
        notifyErrorDisplay();
        showErrorText(message);
    }

    /**
     * Tells a host that shows errors of its own that the screen shows one now.
     */
    protected void notifyErrorDisplay() {
        Activity activity = getActivity();
        if (activity instanceof ErrorDisplay) {
            ((ErrorDisplay) activity).clearError();
        }
    }

    /**
     * The error every screen can fall back to when there is nothing more specific to say.
     */
    public void showGenericError() {
        // isAdded guards getString, which needs the fragment to be attached to a context.
        if (isAdded()) {
            showError(getString(R.string.connection_failed));
        }
    }

    protected void showErrorText(String text) {
        Activity activity = getActivity();
        // A detached fragment drops the text without showing anything.
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }
}
