/*
 * Fetches a JSON payload with a GET server request built from the mailbox's login and folder
 * state, and returns the body's "data" array re-serialized as a string. A replacement host
 * provider builds the URL from default shared preferences, falling back to a fixed address, and
 * hands the other host duties to the inherited provider. Query params from the superclass are
 * added only under the TORNADO authorization API. A Tornado response processor sends HTTP 401 to
 * the delegate's unauthorized handler, and the custom delegate reads a "status" field from the
 * body and maps errors to status codes.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.HostProvider
import ru.pelraro.network.ResponseProcessor
import ru.pelraro.network.ServerApi
import ru.pelraro.serverapi.GetServerRequest
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandBaseParams
import ru.pelraro.serverapi.TornadoResponseProcessor
import ru.pelraro.serverapi.WithSampling
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@WithSampling
@LogConfig(logTag = "BonusRequestCommand", logLevel = Level.D)
class BonusRequestCommand constructor(context: Context, mailboxContext: MailboxContext) :
    GetServerRequest<ServerCommandBaseParams, String>(context, ServerCommandBaseParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext))) {
    /**
     * A successful response yields the serialized "data" array; a body that is not JSON or lacks
     * that array makes parseDataArray throw JSONException.
     */
    override fun onPostExecuteRequest(response: Response): String {
        return parseDataArray(response)
    }

    override fun getHostProvider(): HostProvider {
        // The inherited provider is fetched once here and reused by the anonymous provider below.
        val def = super.getHostProvider()
        // Fixed endpoint; everything except the URL is delegated to the default provider
        return object : HostProvider {
            override fun getUrlBuilder(): Uri.Builder {
                val uri = Uri.parse("https://offers.example/api/offline/promos.main")
                // The host settings of PreferenceHostProvider's kind (key "bonus") may point it elsewhere.
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                // Only the fixed URI's path is always kept; with no preferences set, the result is
                // scheme "https", authority "offers.example" and path "/api/offline/promos.main".
                return Uri.Builder()
                    .scheme(preferences.getString("ru.pelraro.preference_scheme_bonus", uri.scheme))
                    .encodedAuthority(preferences.getString("ru.pelraro.preference_host_bonus", uri.encodedAuthority))
                    .encodedPath(uri.path)
            }

            override fun getUserAgent(): String {
                return def.userAgent
            }

            override fun getPlatformSpecificParams(builder: Uri.Builder?) {
                def.getPlatformSpecificParams(builder)
            }

            override fun sign(builder: Uri.Builder?, creator: HostProvider.SignCreator?) {
                def.sign(builder, creator)
            }
        }
    }

    override fun addParams(builder: Uri.Builder?) {
        // For any other authorization API type the superclass params are skipped, so the builder
        // keeps only what the host provider produced.
        if (authorizationApiType == MailAuthorizationApiType.TORNADO) {
            super.addParams(builder)
        }
    }

    override fun isOfflineEnabled() = true
    override fun getLoggerParamName() = "bonus_offline"

    /**
     * For example, a body of {"data":[1,2]} returns "[1,2]".
     */
    protected fun parseDataArray(resp: Response): String = JSONObject(resp.text).getJSONArray(JSON_DATA_KEY).toString()
    override fun getResponseProcessor(response: Response?, api: ServerApi<*>?, customDelegate: NetworkCommandBaseDelegate): ResponseProcessor {
        return object : TornadoResponseProcessor(response, customDelegate) {
            override fun processResponse(statusCode: Int): CommandStatus<*> {
                return when (statusCode) {
                    401 -> {
                        // "token" is used when the AuthenticatorConfig instance is active, else
                        // "user"; every other status code goes to the Tornado default handling.
                        val accountType = if (AuthenticatorConfig.getInstance().isActive) "token" else "user"
                        customDelegate.onUnauthorized(accountType)
                    }
                    else -> super.processResponse(statusCode)
                }
            }
        }
    }

    override fun getCustomDelegate(): NetworkCommandBaseDelegate {
        return object : TornadoDelegate() {
            override fun getResponseStatusImpl(_dataString: String?): String {
                return try {
                    // A missing "status" counts as 200, so {"data":[]} reads as "200"; text that
                    // JSONObject rejects yields "-1".
                    JSONObject(_dataString).optInt("status", 200).toString()
                } catch (e: JSONException) {
                    "-1"
                }
            }

            override fun onError(response: Response?): CommandStatus<*> {
                // A non-null response becomes an error carrying its HTTP status code; a null one
                // is left to the Tornado default.
                return if (response != null) {
                    CommandStatus.ERROR_WITH_STATUS_CODE(response.statusCode)
                } else super.onError(response)
            }
        }
    }

    companion object {
        private const val JSON_DATA_KEY = "data"
    }
}
