/*
 * Contract for a presenter that starts recaptcha validation for a login and tells its attached
 * view when to show or hide the recaptcha.
 */
package ru.pelraro.ui.registration;

import android.app.Activity;

import androidx.annotation.NonNull;

import ru.pelraro.logic.content.Detachable;
import ru.pelraro.registration.RegFlowAnalytics;

public interface RecaptchaPresenter extends Detachable<RecaptchaPresenter.View> {

    interface View {

        void showRecaptcha();

        void hideRecaptcha();
    }

    /**
     * Needs the calling activity, the login being registered and the current flow's analytics,
     * none of them null.
     */
    void onStartRecaptchaValidation(@NonNull Activity activity,
                                    @NonNull String login,
                                    @NonNull RegFlowAnalytics regFlowAnalytics);
}
