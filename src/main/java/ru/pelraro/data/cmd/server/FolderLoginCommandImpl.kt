/*
 * Posts a folder's id and password to the Tornado folder open endpoint. Params binds folderLogin
 * to "id" and a password property to "password", both through getter aliases. The custom delegate
 * handles a 400 by writing the wrong password message onto the shared FolderLogin and returning
 * FOLDER_ACCESS_DENIED for its folder id. Success hands the same FolderLogin back in a Result.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import com.my.mail.R
import org.json.JSONObject
import ru.pelraro.logic.content.FolderLogin
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.NetworkCommand
import ru.pelraro.network.NetworkCommandStatus
import ru.pelraro.network.Param
import ru.pelraro.network.UrlPath
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.PostServerRequest
import ru.pelraro.serverapi.ServerCommandBase
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

/**
 * Opens a password protected folder through api/v1/folders/open: the folder id and the password
 * are posted. A refused password (400) is reported on the folder login as the wrong password
 * message and, as the old API's InvalidPassword is, as the folder's access denied. Success returns
 * the same folder login it was given.
 */
@UrlPath(paths = ["api", "v1", "folders", "open"])
@LogConfig(logLevel = Level.D, logTag = "FolderLoginCommandImpl")
class FolderLoginCommandImpl(context: Context, params: FolderLoginCommand.Params) :
    PostServerRequest<FolderLoginCommand.Params, FolderLoginCommand.Result>(context, params) {

    class Params(mailboxContext: MailboxContext, folderLogin: FolderLogin) : FolderLoginCommand.Params(mailboxContext) {

        @Param(method = HttpMethod.POST, name = "password", isRequired = true, alias = "getPasswordEncoded")
        private var password: String? = null

        @Param(method = HttpMethod.POST, name = "id", isRequired = true, alias = "getFolder")
        override val folderLogin: FolderLogin = folderLogin

        /**
         * Declared after folderLogin, so that property is already set when this is computed;
         * placed above it, the read would find the backing field still unset.
         */
        val folder: String = this.folderLogin.folderId.toString()
    }

    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    override fun getCustomDelegate(): ServerCommandBase<FolderLoginCommand.Params, FolderLoginCommand.Result>.ServerCommandBaseDelegate {
        return object : TornadoDelegate() {
            /**
             * Every 400 is taken as a refused password, and the JSON is never inspected.
             */
            override fun onBadRequest(json: JSONObject?): CommandStatus<*> {
                // The message is stored on the FolderLogin object itself, so whoever holds that
                // object can show it; the status carries only the folder id.
                params.folderLogin.setErrorMessage(context.getString(R.string.mailbox_folder_password_error))
                return NetworkCommandStatus.FOLDER_ACCESS_DENIED(params.folderLogin.folderId)
            }
        }
    }

    override fun onPostExecuteRequest(response: NetworkCommand.Response): FolderLoginCommand.Result {
        // No part of the answer is used; reaching this point means the server accepted the
        // password.
        return FolderLoginCommand.Result(params.folderLogin)
    }
}
