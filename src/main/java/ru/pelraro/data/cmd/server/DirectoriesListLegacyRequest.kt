/*
 * Fetches a mailbox's folder list from the cgi-bin/checknew endpoint, with force and mobile values
 * declared through @Param, and turns the JSON reply into MailBoxFolder objects.
 * onPostExecuteRequest hands the response to parseFolders, which reads the folders, tags each with
 * the request's login and runs SurelyFoldersChecker before returning them. Any JSON error or
 * failed check ends as a PostExecuteException.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.network.HostProvider
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.FolderState
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandBaseParams
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.I, logTag = "DirectoriesListLegacyRequest")
@UrlPath(paths = ["cgi-bin", "checknew"])
class DirectoriesListLegacyRequest(
        context: Context,
        params: Params, dataManager: HostProvider?
) : GetServerRequest<DirectoriesListLegacyRequest.Params, Any>(context, params, dataManager) {

    companion object {
        private val log = Log.getLog(DirectoriesListLegacyRequest::class.java)
    }

    class Params(login: String?, folderState: FolderState?) : ServerCommandBaseParams(login, folderState) {
        companion object {
            @Param(name = "force")
            private const val FORCE = "1"
            @Param(name = "mobile")
            private const val MOBILE = "1"
        }
    }

    private val login: String

    constructor(context: Context, params: Params) : this(context, params, null)

    init {
        // The double !! makes construction throw if params or their login is null, so parsing can
        // rely on a non-null login.
        login = getParams()!!.login!!
    }

    override fun getAuthorizationApiType(): MailAuthorizationApiType? {
        return MailAuthorizationApiType.LEGACY_MPOP
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    override fun onPostExecuteRequest(resp: NetworkCommand.Response): Any {
        return parseFolders(resp)
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    protected fun parseFolders(resp: NetworkCommand.Response): List<MailBoxFolder> {
        var result: List<MailBoxFolder>
        try {
            // The reply must be a JSON array of at least nine elements whose element at index 8 is
            // an array of per-folder arrays; anything else throws JSONException.
            val items = JSONArray(resp.text)
            val folders = items.getJSONArray(8)
            val count = folders.length()
            // the folder with id 500003 is left out
            val list = (0 until count).asSequence()
                    .map { i -> MailBoxFolder(folders.getJSONArray(i)) }
                    .filter { val id = it.id; id == null || id != 500003L }
                    .toList()

            // Each kept folder is stamped with the login read at construction.
            for (folder in list) {
                folder.accountName = login
            }
            // The check sees the already filtered list, so one missing required folder discards
            // the whole result instead of returning a partial list.
            checkSurelyFolders(list)
            result = Collections.unmodifiableList(list)
        } catch (e: JSONException) {
            // JSON errors are logged, then rethrown as a PostExecuteException.
            log.e("wtf???", e)
            throw NetworkCommand.PostExecuteException()
        }
        return result
    }

    @Throws(NetworkCommand.PostExecuteException::class)
    private fun checkSurelyFolders(folders: Collection<MailBoxFolder>) {
        val checker = SurelyFoldersChecker(folders)
        // When the checker reports a gap, its message is both logged and carried in the thrown
        // exception.
        if (!checker.isAllPresent) {
            log.e(checker.errorMessage)
            throw NetworkCommand.PostExecuteException(checker.errorMessage)
        }
    }


}
