/*
 * Turns a JSON object with an integer "build" and a long "beta_time" into a BetaState; a missing
 * or non-numeric key makes getInt or getLong throw JSONException.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.betastate.BetaState

class BetaStateParser : JSONParser<BetaState>() {

    @Throws(JSONException::class)
    override fun parse(p: JSONObject): Any? {
        return parseBetaState(p)
    }

    @Throws(JSONException::class)
    fun parseBetaState(json: JSONObject): BetaState {
        return BetaState(json.getInt("build"), json.getLong("beta_time"))
    }

    companion object
}
