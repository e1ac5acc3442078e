/*
 * Shared base for the snooze POST requests; it fixes the empty result and the 400 mapping for all
 * of them.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import org.json.JSONObject
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.EmptyResult
import ru.pelraro.network.NetworkCommand
import ru.pelraro.serverapi.MailCommandStatus
import ru.pelraro.serverapi.PostServerRequest
import ru.pelraro.serverapi.ServerCommandBaseParams

/**
 * Base of the snooze requests (api/v1/messages/snoozes/...). The answer body is not read; a 400
 * names what the server refused: {"body": {"id": {"error": "not_exists"}}} is a message the
 * server no longer has (MESSAGE_NOT_EXIST), {"body": {"snooze_date": {"error": ..}}} a date out of
 * the allowed range (ERROR_DATE_RANGE).
 */
abstract class AbstractSnoozeRequest<P : ServerCommandBaseParams>(context: Context, params: P)
    : PostServerRequest<P, EmptyResult>(context, params) {

    /**
     * Succeeds without parsing the response text.
     */
    override fun onPostExecuteRequest(response: NetworkCommand.Response): EmptyResult = EmptyResult()

    override fun getCustomDelegate(): NetworkCommandBaseDelegate {
        return object : TornadoDelegate() {
            override fun onBadRequest(json: JSONObject?): CommandStatus<*> {
                val body = json?.optJSONObject("body")
                // Branches are tried in order, so a body naming both an id error and snooze_date
                // gives MESSAGE_NOT_EXIST. snooze_date is matched by its presence alone, whatever
                // its error. A null json or a missing body makes both tests false and falls to the
                // base mapping, and optString gives "" for a missing error.
                return when {
                    body?.optJSONObject("id")?.optString("error") == "not_exists" -> MailCommandStatus.MESSAGE_NOT_EXIST()
                    body?.has("snooze_date") == true -> MailCommandStatus.ERROR_DATE_RANGE()
                    else -> super.onBadRequest(json)
                }
            }
        }
    }
}
