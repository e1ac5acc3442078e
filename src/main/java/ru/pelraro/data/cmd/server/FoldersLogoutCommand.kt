/*
 * Closes the given folders on the server by POSTing their ids to api/v1/folders/close, authorized
 * through the Tornado MPOP scheme. Params turns the folder list into one JSON array of id strings
 * when it is constructed. The response body is not read, and a completed request yields an empty
 * result.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONArray
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.mailbox.cmd.EmptyResult
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.FolderState
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.PostServerRequest
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@UrlPath(paths = arrayOf("api", "v1", "folders", "close"))
@LogConfig(logTag = "FolderLogoutCommand", logLevel = Level.D)
class FoldersLogoutCommand(context: Context, params: Params) :
    PostServerRequest<FoldersLogoutCommand.Params, EmptyResult>(context, params) {

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(response: NetworkCommand.Response): EmptyResult {
        return buildResult(response)
    }

    override fun getAuthorizationApiType(): MailAuthorizationApiType? {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun buildResult(resp: NetworkCommand.Response): EmptyResult {
        return EmptyResult()
    }

    class Params(folders: Iterable<MailBoxFolder>, email: String?, state: FolderState?)
        : ServerCommandEmailParams(email, state) {

        // Folder ids sent as a JSON array of strings
        @Param(method = HttpMethod.POST, name = "ids")
        val ids: String = JSONArray(folders.map { it.id.toString() }).toString()
    }
}
