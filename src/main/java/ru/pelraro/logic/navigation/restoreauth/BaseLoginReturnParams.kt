/*
 * Return parameters for an interrupted login, built on ReturnParams with the name "Login" and the
 * auth-interrupted title and text. When the login screen is started, the base parameters are
 * written first, followed by the login, the account type as a string and the mail service id.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle

import com.my.mail.R

import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources

abstract class BaseLoginReturnParams(
    private val login: String,
    private val emailResources: EmailServiceResources.MailServiceResources,
    private val accountType: Authenticator.Type,
    notificationChannelEnabled: Boolean
) : ReturnParams("Login", R.string.auth_interrupted_title, R.string.auth_interrupted_text, notificationChannelEnabled) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putLoginParams(emailResources)
    }

    private fun Bundle.putLoginParams(emailResources: EmailServiceResources.MailServiceResources) {
        putString("add_account_login", login)
        putString("mailru_accountType", accountType.toString())
        putString("EMAIL_SERVICE_TYPE", emailResources.service)
    }
}
