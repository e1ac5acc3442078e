/*
 * Base for registration return parameters. It flags the login screen to move on to registration
 * and hands the whole parameter object to the registration intent in serialized form, so subclass
 * fields travel inside it.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Intent
import android.os.Bundle

import ru.pelraro.utils.serialization.SerializationUtils

abstract class RegisterReturnParams(
    name: String,
    title: Int,
    text: Int,
    notificationChannelEnabled: Boolean
) : ReturnParams(name, title, text, notificationChannelEnabled) {

    override fun appendParamsToStartLoginActivity(bundle: Bundle) {
        super.appendParamsToStartLoginActivity(bundle)
        bundle.putBoolean("move_to_reg_params", true)
    }

    open fun appendRegisterParams(intent: Intent) {
        intent.putExtra("proxy_auth_restore_params", SerializationUtils.serialize(this))
    }
}
