/*
 * Registration return parameters named "MailRuRegister" that carry AccountData inside the
 * serialized object and add no extras of their own.
 */
package ru.pelraro.logic.navigation.restoreauth

import com.my.mail.R

import ru.pelraro.registration.ui.AccountData

class MailRuRegisterParams(
    val account: AccountData,
    notificationChannelEnabled: Boolean
) : RegisterReturnParams("MailRuRegister", R.string.register_interrupted_title, R.string.register_interrupted_text, notificationChannelEnabled)
