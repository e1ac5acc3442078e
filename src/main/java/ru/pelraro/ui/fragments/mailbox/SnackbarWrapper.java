/*
 * Turns a SnackbarParams into a Material Snackbar and shows it. The factory methods choose the
 * view the snackbar attaches to: either a given view or one found by id in the fragment's activity
 * window, which defaults to android.R.id.content. show adds the action only when its text is
 * non-empty and sets the dismiss listener on the snackbar body. It bridges Material's callback to
 * the params' SnackbarCallback through a private adapter.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarWrapper {

    private final View view;

    public static SnackbarWrapper forView(View view) {
        return new SnackbarWrapper(view);
    }

    public static SnackbarWrapper forFragment(Fragment fragment) {
        return forFragmentAndId(fragment, android.R.id.content);
    }

    public static SnackbarWrapper forFragmentAndId(Fragment fragment, @IdRes int id) {
        // The fragment must be attached, since getActivity() returns null otherwise. findViewById
        // returns null if the id is absent from the window.
        return new SnackbarWrapper(fragment.getActivity().getWindow().getDecorView().findViewById(id));
    }

    public SnackbarWrapper(View view) {
        this.view = view;
    }

    public void show(SnackbarParams params) {
        // The duration goes through as is: the default 1500 is read as milliseconds, and -2 keeps
        // the snackbar up until it is dismissed.
        Snackbar snackbar = Snackbar.make(view, params.getText(), params.getDuration());
        if (!TextUtils.isEmpty(params.getActionText())) {
            snackbar.setAction(params.getActionText(), params.getActionListener());
        }
        // Called even when the listener is null, which clears any click listener on the snackbar
        // view.
        snackbar.getView().setOnClickListener(params.getDismissListener());
        snackbar.addCallback(new SnackbarCallbackWrapper(params.getCallback()));
        snackbar.show();
    }


    /**
     * Calls super first, then forwards to the plain callback, dropping the snackbar and the
     * dismiss event code.
     */
    private static class SnackbarCallbackWrapper extends BaseTransientBottomBar.BaseCallback<Snackbar> {

        private final SnackbarHolder.SnackbarCallback callback;

        private SnackbarCallbackWrapper(SnackbarHolder.SnackbarCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            super.onDismissed(snackbar, event);
            callback.onDismissed();
        }

        @Override
        public void onShown(Snackbar snackbar) {
            super.onShown(snackbar);
            callback.onShown();
        }
    }
}
