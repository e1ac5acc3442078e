/*
 * Unlocks a password-protected folder with a GET request to cgi-bin/folderlogin that carries the
 * folder id, the password and fixed ajax flags, authorized through the legacy MPOP scheme. The
 * response body is never read. On success, the result wraps the same FolderLogin held by the
 * params. On failure, the custom delegate writes a localized wrong-password message onto that
 * FolderLogin and returns an error status, so callers read the message from the object they passed
 * in.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import com.my.mail.R
import ru.pelraro.logic.content.FolderLogin
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@UrlPath(paths = ["cgi-bin", "folderlogin"])
@LogConfig(logLevel = Level.D, logTag = "FolderLoginCommandLegacyImpl")
class FolderLoginCommandLegacyImpl(context: Context, params: FolderLoginCommand.Params) :
    GetServerRequest<FolderLoginCommand.Params, FolderLoginCommand.Result>(context, params) {
    class Params(mailboxContext: MailboxContext, folderLogin: FolderLogin)
        : FolderLoginCommand.Params(mailboxContext) {

        @Param(method = HttpMethod.GET, name = "password", isRequired = true, alias = "getPasswordEncoded")
        private var password: String? = null

        @Param(method = HttpMethod.GET, name = "folder", isRequired = true, alias = "getFolder")
        override val folderLogin: FolderLogin = folderLogin

        /**
         * The folder id as text, for example id 5 gives "5"; it is computed once at construction
         * from the FolderLogin passed in.
         */
        val folder: String = this.folderLogin.folderId.toString()

        companion object {
            // Fixed query parameters sent with every request
            @Param(method = HttpMethod.GET, name = "ajax_call")
            private val AJAX_CALL = "1"

            @Param(method = HttpMethod.GET, name = "noredir")
            private val NO_REDIR = "1"

            @Param(method = HttpMethod.GET, name = "ajax")
            private val AJAX = "1"
        }
    }

    /**
     * Each call builds a new delegate through createCustomDelegate, so the error handling below
     * takes effect.
     */
    override fun getCustomDelegate(): ServerCommandBase<FolderLoginCommand.Params, FolderLoginCommand.Result>.ServerCommandBaseDelegate? {
        return createCustomDelegate()
    }

    override fun onPostExecuteRequest(response: NetworkCommand.Response): FolderLoginCommand.Result {
        return buildResult(response)
    }

    override fun getAuthorizationApiType(): MailAuthorizationApiType? {
        return MailAuthorizationApiType.LEGACY_MPOP
    }

    protected fun createCustomDelegate(): ServerCommandBase<FolderLoginCommand.Params, FolderLoginCommand.Result>.ServerCommandBaseDelegate? {
        return object : LegacyDelegate() {
            // A failed request means a wrong folder password: report it on the folder login
            override fun onError(resp: NetworkCommand.Response): CommandStatus<*> {
                // The error text is stored on the caller's own FolderLogin, because only a bare
                // ERROR status is returned.
                params.folderLogin.setErrorMessage(context.getString(R.string.mailbox_folder_password_error))
                return CommandStatus.ERROR<Any>()
            }
        }
    }

    /**
     * The response is ignored; the result carries the params' FolderLogin unchanged.
     */
    protected fun buildResult(resp: NetworkCommand.Response): FolderLoginCommand.Result {
        return FolderLoginCommand.Result(params.folderLogin)
    }

    companion object {

        private val log = Log.getLog(FolderLoginCommandLegacyImpl::class.java)
    }
}
