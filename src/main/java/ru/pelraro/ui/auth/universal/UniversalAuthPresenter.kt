/*
 * Login presenter for the universal auth screen, built on the two-step presenter. It moves between
 * steps by calling setStep, and on submit it records whether the login was empty before starting
 * email login.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.ui.auth.TwoStepAuthPresenterImpl

class UniversalAuthPresenter(appContext: Context,
                             currentTheme: TwoStepAuthPresenter.View.Theme,
                             loginFlowInitiator: TwoStepAuthPresenter.LoginFlowInitiator)
    : TwoStepAuthPresenterImpl(appContext, loginFlowInitiator, currentTheme) {

    override fun continueLogin(login: String?) {
        // The login argument is not used; this re-applies the presenter's current step value.
        setStep(step)
    }

    override fun showPasswordWithSms() {
        setStep(TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS)
    }

    override fun submitLogin(login: String?) {
        // The analytics call gets true for both a null and an empty login, and runs before
        // loginWithEmail.
        trackSignInLocked(login.isNullOrEmpty())
        loginWithEmail(login)
    }
}
