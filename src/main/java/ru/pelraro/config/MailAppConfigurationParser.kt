/*
 * Turns a configuration JSON object into DTOConfigurationImpl. It first rewrites the object with
 * JsonFormatModifier, then hands the result to DTOConfigurationJsonParser.
 */
package ru.pelraro.config

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.mailapp.AnalyticsSender
import ru.pelraro.mailapp.DTOConfigurationImpl
import ru.pelraro.mailapp.DTOConfigurationJsonParser
import ru.pelraro.mailapp.RequiredFieldException
import ru.pelraro.utils.json.modifier.DuplicateKeyException
import ru.pelraro.utils.json.modifier.JsonFormatModifier

class MailAppConfigurationParser(private val analyticsSender: AnalyticsSender) {
    @Throws(JSONException::class, RequiredFieldException::class)
    fun parse(json: JSONObject): DTOConfigurationImpl {
        try {
            val modified = JsonFormatModifier().modify(json)
            return DTOConfigurationJsonParser(analyticsSender).parseConfiguration(modified)
        } catch (e: DuplicateKeyException) {
            // A duplicated key is reported to analytics under its name and then rethrown as
            // JSONException, which the @Throws list declares. Other exceptions pass through
            // unchanged.
            analyticsSender.sendEvent(e.key, "key_duplication", "configuration_not_accepted")
            throw JSONException("Key '" + e.key + "' duplication")
        }
    }
}
