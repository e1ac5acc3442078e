/*
 * Concrete login return parameters that take every behaviour from BaseLoginReturnParams unchanged.
 */
package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources

class LoginParams(
    login: String,
    emailResources: EmailServiceResources.MailServiceResources,
    accountType: Authenticator.Type,
    notificationChannelEnabled: Boolean
) : BaseLoginReturnParams(login, emailResources, accountType, notificationChannelEnabled)
