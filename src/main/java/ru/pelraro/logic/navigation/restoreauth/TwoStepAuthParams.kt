/*
 * Return params for a two-step login that add the current step name to the login fields passed to
 * BaseLoginReturnParams.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.os.Bundle
import java.io.Serializable
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources
import ru.pelraro.utils.serialization.SerializationUtils

class TwoStepAuthParams(val step : String,
                        login: String,
                        emailResources: EmailServiceResources.MailServiceResources,
                        accountType: Authenticator.Type,
                        keepTemporary: Boolean
) : BaseLoginReturnParams(login,
    emailResources,
    accountType,
    keepTemporary) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        // This put uses the same key as the super call, so it replaces the entry just written with
        // this object's serialized bytes.
        bundle.putSerializable(KEY_PROXY_AUTH_RESTORE_PARAMS, SerializationUtils.serialize(this) as Serializable)
    }
}
