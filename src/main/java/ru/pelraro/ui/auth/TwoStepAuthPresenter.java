/*
 * Declares the contract between a two-step sign-in presenter and its screen. The presenter
 * receives user actions and lifecycle calls and drives a View that shows steps, progress, errors
 * and navigation. Step names the screen states, Theme ties each screen variant to a layout
 * resource, and FocusedField picks the field to focus. saveState and restoreState exchange the
 * presenter's state through bundles.
 */
package ru.pelraro.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.my.mail.R;

import ru.pelraro.auth.Authenticator;

public interface TwoStepAuthPresenter extends AnalyticsDelegate {
    void startAuth(@Nullable String login, Bundle params);

    void attachView(View view);

    void submitLogin(String login);

    void scheduleSessionRestore(String login);

    void onCreateAccountClicked();

    void goBack();

    void onCodeAuthClicked();

    void onHardwareBack();

    void updateFocusedField();

    void detachView();

    void onMissClick();

    void onSignInClicked();

    void restoreState(@Nullable Bundle savedInstanceState);

    void saveState(@NonNull Bundle outState);

    void onRestorePasswordClicked(@Nullable String error);

    View.Theme getTheme();

    interface View {
        void showProgress();

        void hideProgress();

        void showRestoreScreen();

        void startExternalRegistration();

        void openRegistration();

        void openRestorePassword(String login);

        void openCodeAuth(String login);

        void close();

        void updateLogin(String login);

        void showStep(String login, Step step);

        void showInvalidLogin(Step step);

        void showDomainNotSupported();

        void setFocusedField(FocusedField field);

        enum Step {
            LOGIN,
            PASSWORD,
            PASSWORD_WITHOUT_RESTORE,
            PASSWORD_WITH_SMS,
            /**
             * Takes a custom name so its toString matches PASSWORD_WITH_SMS, while name() still
             * tells the two apart.
             */
            PASSWORD_WITH_SMS_REVERSED("PASSWORD_WITH_SMS");

            private final String mCustomName;

            Step() {
                this(null);
            }

            Step(String name) {
                mCustomName = name;
            }

            @Override
            public String toString() {
                // Uses the custom name when one was given and the constant's own name otherwise,
                // so PASSWORD.toString() is "PASSWORD".
                return TextUtils.isEmpty(mCustomName) ? name() : mCustomName;
            }
        }

        enum Theme {
            DEFAULT(R.layout.two_step),
            UNIVERSAL_WINDOW_ROUND_ICONS(R.layout.universal_two_step_window_round),
            LEELOO_UNIVERSAL_WINDOW(R.layout.leeloo_universal_two_step_window);

            /**
             * Layout resource for this theme, returned by getLayoutId.
             */
            private final int mLayoutId;

            Theme(int layoutId) {
                mLayoutId = layoutId;
            }

            public int getLayoutId() {
                return mLayoutId;
            }
        }
    }

    enum FocusedField {
        LOGIN, PASSWORD;
    }

    /**
     * Starts sign-in outside the two-step form, either by OAuth or by an external flow of the
     * given authenticator type.
     */
    interface LoginFlowInitiator {
        void startOAuthLogin();

        void startExternalLogin(Authenticator.Type type);
    }
}
