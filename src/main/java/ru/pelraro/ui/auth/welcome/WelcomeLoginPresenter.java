/*
 * Contract through which the welcome screen's presenter and view call each other.
 */
package ru.pelraro.ui.auth.welcome;

public interface WelcomeLoginPresenter {

    void updateIcon();

    void onClose();

    interface View {

        void showIcon(IconType iconType);

        void closeScreen();
    }
}
