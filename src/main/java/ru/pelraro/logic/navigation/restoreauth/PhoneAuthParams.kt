/*
 * Return parameters for an interrupted phone sign-in that reuse the auth-interrupted texts. They
 * pass the phone under the register-new-account key and always select the MYCOM mail service.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle

import com.my.mail.R

import ru.pelraro.auth.EmailServiceResources

class PhoneAuthParams(
    private val phone: String,
    notificationChannelEnabled: Boolean
) : ReturnParams("Phone", R.string.auth_interrupted_title, R.string.auth_interrupted_text, notificationChannelEnabled) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putString("REGISTER_NEW_MYCOM_ACCOUNT", phone)
        bundle.putString("EMAIL_SERVICE_TYPE", EmailServiceResources.MailServiceResources.MYCOM.service)
    }
}
