/*
 * Rewrites URLs that carry a marker query parameter. The marker's value names a configured rule:
 * the marker is stripped, and if the rule's pattern matches the stripped URL, the rule's
 * parameters are appended. Parameter values can stand for the message's id. Any exception makes
 * the original URL come back unchanged.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import android.net.Uri
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "AdditionalQueryParamsProcessor")
class AppendingQueryParamsProcessor(context: Context) {
    companion object {
        private const val APPEND_QUERY_PARAMS_RULE_QUERY_PARAM = "mail-app-append-query-params-with-rule"

        private val log = Log.getLog(AppendingQueryParamsProcessor::class.java)
    }

    /**
     * Loaded once, when the processor is constructed.
     */
    private val rules = ConfigurationRepositoryImpl.from(context).configuration.appendingQueryParamsRules

    fun processUrl(originalUrl: String, messageContent: MessageContentEntity): String {
        // Does not throw on Exception: any parsing or rebuilding failure is logged and the input
        // string is returned as is.
        return try {
            applyRule(originalUrl, messageContent)
        } catch (error: Exception) {
            log.e("An error has occurred!", error)
            originalUrl
        }
    }

    private fun applyRule(originalUrl: String, messageContent: MessageContentEntity): String {
        val originalUri = Uri.parse(originalUrl)
        // URLs without the marker come back as the exact same string, not re-serialized.
        if (!originalUri.queryParameterNames.contains(APPEND_QUERY_PARAMS_RULE_QUERY_PARAM)) {
            return originalUrl
        }

        val ruleName = originalUri.getQueryParameter(APPEND_QUERY_PARAMS_RULE_QUERY_PARAM)
        log.d("Searching for rule with name $ruleName...")
        // The marker's value is compared with each rule's host field, and the first match wins.
        val rule = rules.firstOrNull { it.host == ruleName }
        // The marker is removed whether or not a rule is found, so every marked URL comes back
        // without it.
        val internalUri = removeQueryParam(APPEND_QUERY_PARAMS_RULE_QUERY_PARAM, originalUri)

        return if (rule != null) {
            log.d("Rule has been found! Verifying URL with regex pattern...")
            // The pattern must match the whole stripped URL, not just part of it; on a mismatch
            // the stripped URL is returned without extra parameters.
            if (rule.pattern.matcher(internalUri.toString()).matches()) {
                appendQueryParams(internalUri, rule.params, messageContent).toString()
            } else {
                log.w("Validation URL failed! Source URL: $internalUri")
                internalUri.toString()
            }
        } else {
            log.w("Rule with name $ruleName not found!")
            internalUri.toString()
        }
    }

    private fun appendQueryParams(uri: Uri, params: Map<String, String>, messageContent: MessageContentEntity): Uri {
        return uri.buildUpon().apply {
            // Parameters are appended after the existing ones, so a key already present ends up
            // twice: ?a=1 with rule param a=2 gives ?a=1&a=2.
            params.forEach { (key, value) -> appendQueryParameter(key, resolveParamValue(value, messageContent)) }
        }.build()
    }

    // Replaces the special placeholder value with the id of the message
    private fun resolveParamValue(value: String, messageContent: MessageContentEntity): String = when (value) {
        "__message_uidl__" -> messageContent.id
        else -> value
    }

    private fun removeQueryParam(paramName: String, uri: Uri): Uri {
        // Rebuilds the query from scratch, keeping each other parameter name with only its first
        // value, so ?x=1&x=2 plus the marker becomes ?x=1.
        return uri.buildUpon().clearQuery().apply {
            uri.queryParameterNames.forEach { queryParamName ->
                if (queryParamName != paramName) {
                    appendQueryParameter(queryParamName, uri.getQueryParameter(queryParamName))
                }
            }
        }.build()
    }
}
