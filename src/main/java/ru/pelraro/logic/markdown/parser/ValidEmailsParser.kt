/*
 * Answers "/security/extra_emails" with an IntegerVariable holding validEmailsCount from the
 * parsed UserSecurity. BaseSecurityParser returns "undefined" when the security data is missing or
 * cannot be parsed.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.data.cmd.server.UserSecurityCommand.UserSecurity
import ru.pelraro.logic.markdown.variable.IntegerVariable
import ru.pelraro.logic.markdown.variable.Variable

class ValidEmailsParser(context: Context, accountManager: AccountManagerWrapper)
    : BaseSecurityParser(context, "/security/extra_emails", accountManager) {

    override fun createSecurityVariable(security: UserSecurity): Variable =
            IntegerVariable(security.validEmailsCount)

    companion object
}
