/*
 * Registration return parameters named "MyComRegister" that hold name, email and token fields.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Intent

import com.my.mail.R

class MyComRegisterParams(
    val email: String,
    val firstName: String,
    val lastName: String,
    val authToken: String,
    notificationChannelEnabled: Boolean
) : RegisterReturnParams("MyComRegister", R.string.register_interrupted_title, R.string.register_interrupted_text, notificationChannelEnabled) {

    override fun appendRegisterParams(intent: Intent) {
        super.appendRegisterParams(intent)
        // Added after the serialized object, so the token also travels as its own extra.
        intent.putExtra("phone_token", authToken)
    }
}
