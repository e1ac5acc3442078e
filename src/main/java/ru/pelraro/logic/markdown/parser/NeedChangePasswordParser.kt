/*
 * Answers "/security/need_pass_change" with a BooleanVariable from needPasswordChange of the
 * parsed UserSecurity. A missing account or missing security data yields "undefined" through
 * BaseSecurityParser.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.data.cmd.server.UserSecurityCommand.UserSecurity
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.Variable

class NeedChangePasswordParser(context: Context, accountManager: AccountManagerWrapper)
    : BaseSecurityParser(context, "/security/need_pass_change", accountManager) {

    override fun createSecurityVariable(security: UserSecurity): Variable =
            BooleanVariable(security.needPasswordChange)

    companion object
}
