/*
 * Maps a URL onto a deep link into the mail app named in the intent's package, using patterns from
 * the configuration. resolve finds the first pattern that matches the whole URL and builds an
 * intent from its target URL. It returns a pending start action only when some activity can handle
 * that intent. The URL's query parameters are copied into extras under the names the matching
 * config entry gives them.
 */
package ru.pelraro.logic.navigation.segue

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.navigation.NavigatorPendingAction
import ru.pelraro.logic.navigation.pending.StartActivityPendingAction
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.safeutils.PackageManagerUtil

@LogConfig(logTag = "MailAppDeepLinkSegue", logLevel = Level.D)
class MailAppDeepLinkSegue(context: Context) : ContextualSegue(context) {

    override fun resolve(url: String): NavigatorPendingAction? {
        val configurationRepository = ConfigurationRepositoryImpl.from(context)
        val configuration = configurationRepository.configuration

        // matches() needs the pattern to cover the whole URL, and when several entries match, the
        // first one in the config list wins.
        val deepLink = configuration.mailAppDeepLinks.find { it.pattern.matcher(url).matches() }
        if (deepLink != null) {
            log.d("Deep link for original URL $url has been found! Pattern: ${deepLink.pattern}")
            val targetIntent = Intent(deepLink.targetUrl).apply { `package` = "com.my.mail" }
            val queryResult = queryHandlers(targetIntent)
            // A null or empty handler list gives null, the same as no matching pattern, so nothing
            // is started.
            return if (queryResult != null && queryResult.isNotEmpty()) {
                targetIntent.putExtras(buildExtras(url, deepLink.queryParams))

                log.d("Deep link has been processed successfully")
                StartActivityPendingAction(targetIntent)
            } else {
                log.d("Handlers for $url not found!")
                null
            }
        }

        return null
    }

    private fun queryHandlers(intent: Intent): List<ResolveInfo>? {
        // withDefault(null) makes a failed query give null, which resolve treats as no handlers.
        return PackageManagerUtil.createRequestInitiator(context)
                .queryIntentActivities(intent, 64)
                .withDefault(null)
                .get()
    }

    private fun buildExtras(url: String, extras: Map<String, String>): Bundle {
        return Bundle().apply {
            try {
                with(Uri.parse(url)) {
                    // Only parameters with a mapping are copied, under the mapped name; with the
                    // mapping id→messageId, "?id=5" puts messageId = "5".
                    queryParameterNames.forEach { queryParam ->
                        val mappedParam = extras[queryParam]
                        if (mappedParam != null) {
                            val value = getQueryParameter(queryParam)
                            log.d("Putting extra to bundle: $mappedParam -> $value")
                            putString(mappedParam, value)
                        } else {
                            log.w("Mapping for param $queryParam not found!")
                        }
                    }
                }
            } catch (ex: UnsupportedOperationException) {
                log.e("Failed to parse query params!", ex)
            }
        }
    }

    companion object {
        private val log = Log.getLog(MailAppDeepLinkSegue::class.java)
    }
}
