/*
 * Logs out of all folders at once with a GET request to cgi-bin/folderlogin, the same path the
 * folder login command uses. This request is marked by the logout_all_folders flag and sends no
 * folder ids. It is authorized through the legacy MPOP scheme. The response is ignored and the
 * result is always empty.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.mailbox.cmd.EmptyResult
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.FolderState
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandBaseParams
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@UrlPath(paths = arrayOf("cgi-bin", "folderlogin"))
@LogConfig(logTag = "FolderLogoutCommand", logLevel = Level.D)
class FoldersLogoutLegacyCommand(context: Context, params: Params) :
    GetServerRequest<FoldersLogoutLegacyCommand.Params, EmptyResult>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): EmptyResult {
        return buildResult(response)
    }

    override fun getAuthorizationApiType(): MailAuthorizationApiType? {
        return MailAuthorizationApiType.LEGACY_MPOP
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun buildResult(resp: NetworkCommand.Response): EmptyResult {
        return EmptyResult()
    }

    /**
     * Only email and state go to the base params; everything else sent comes from the fixed flags
     * below.
     */
    class Params(email: String?, state: FolderState?)
        : ServerCommandBaseParams(email, state) {

        companion object {
            // Fixed query parameters that log out of all folders
            @Param(method = HttpMethod.GET, name = "ajax")
            private val AJAX = "1"

            @Param(method = HttpMethod.GET, name = "logout_all_folders")
            private val LOGOUT_ALL = "1"
        }
    }
}
