/*
 * Lets a caller hand snackbar parameters to a screen and learn whether the screen took them. The
 * nested callback reports appearance and departure.
 */
package ru.pelraro.ui.fragments.mailbox;

/**
 * Screen that can show a snackbar. Returns false when it could not show it (for example when its
 * content is not there yet), so the caller may show it another way.
 */
public interface SnackbarHolder {

    boolean showSnackbar(SnackbarParams params);

    /**
     * Told when the snackbar appears and when it goes away, whatever the reason.
     */
    interface SnackbarCallback {

        void onShown();

        void onDismissed();
    }
}
