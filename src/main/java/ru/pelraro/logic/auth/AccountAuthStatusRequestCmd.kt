/*
 * Runs one push-auth info request per mailbox profile as a command group and collects, per login,
 * which sign-in type the account supports. Each child's result passes through onExecuteCommand,
 * which writes that login's entry into a shared map. The map is also the group's result.
 */
package ru.pelraro.logic.auth

import android.content.Context
import org.json.JSONException
import ru.pelraro.auth.request.AuthType
import ru.pelraro.auth.request.PushAuthInfoRequest
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.ServerCommandBase

class AccountAuthStatusRequestCmd(profileList: List<MailboxProfile>, context: Context): CommandGroup() {

    /**
     * Keyed by login; a repeated login keeps its first position but takes the value from its last
     * result.
     */
    private val accountAuthTypes = LinkedHashMap<String, AccountAuthType>()

    init {
        profileList.forEach { profile ->
            addCommand(PushAuthInfoRequest(context, PushAuthInfoRequest.Params(profile.login)))
        }
        // The map itself becomes the result, so entries added later show up in it.
        result = accountAuthTypes

    }

    @Throws(JSONException::class)
    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, selector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, selector)
        // This cast holds because init adds only PushAuthInfoRequest children.
        val params = (command as PushAuthInfoRequest).params as PushAuthInfoRequest.Params
        val email = params.login
        // Unsupported unless the server reports push auth as available for this account
        accountAuthTypes[email] = AccountAuthType.ACCOUNT_UNSUPPORTED

        if (ServerCommandBase.statusOK(result)) {
            result as CommandStatus.OK<*>
            val res = result.data as PushAuthInfoRequest.Result
            // For example, an account that is available but disabled stays unsupported. Any type
            // other than PASSWORD maps to SMS.
            if (res.isAvailable && res.isEnabled) {
                accountAuthTypes[email] = when(res.authType) {
                    AuthType.PASSWORD -> AccountAuthType.PASSWORD
                    else -> AccountAuthType.SMS
                }
            }
        }

        // Passes the child's result through unchanged.
        return result
    }
}
