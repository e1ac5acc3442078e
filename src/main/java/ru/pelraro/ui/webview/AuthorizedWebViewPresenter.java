/*
 * Sets the contract between an authorized web view screen and its presenter. The screen calls
 * start once the web view exists, onLeaveScreen when the user leaves and stop when it is
 * destroyed. The presenter drives the screen back through View.
 */
package ru.pelraro.ui.webview;

/**
 * Presenter of a web page opened with the session of one account: it sets the web view up, loads
 * the page once the session of the account is valid and handles the internal-api URLs of the page.
 */
public interface AuthorizedWebViewPresenter {

    /**
     * Sets the web view up and loads the page.
     */
    void start();

    /**
     * Gives the session back to the current mailbox.
     */
    void stop();

    /**
     * The user leaves the page.
     */
    void onLeaveScreen();

    interface View {

        void setProgressVisible(boolean visible);

        /**
         * The session of the account is not valid, so the page cannot be opened.
         */
        void showError(String login);

        void setActionBarTitle(String title);

        void closeScreen();
    }
}
