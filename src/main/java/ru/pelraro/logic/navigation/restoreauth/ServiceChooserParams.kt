package ru.pelraro.logic.navigation.restoreauth

import com.my.mail.R

/**
 * Return parameters that reopen login at the choice of the mail service, with nothing prefilled.
 */
class ServiceChooserParams(
    notificationChannelEnabled: Boolean
) : ReturnParams("ServiceChooser", R.string.auth_interrupted_title, R.string.auth_interrupted_text, notificationChannelEnabled)
