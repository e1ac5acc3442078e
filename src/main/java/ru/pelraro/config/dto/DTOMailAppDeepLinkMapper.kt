/*
 * Converts deep-link entries from the parsed config into Configuration.MailAppDeepLink objects,
 * compiling each entry's scheme string as a regular expression. Each entry goes through
 * compilePattern; if compilation fails, the error is logged and that entry is left out, while the
 * rest keep their order. The result is an unmodifiable list, and each kept link carries the
 * compiled Pattern, the host as its target URL and the params map.
 */
package ru.pelraro.config.dto

import java.util.Collections
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(
    logTag = "DTOMailAppDeepLinkMapper",
    logLevel = Level.D
)
internal class DTOMailAppDeepLinkMapper :
    DTOMapper<List<DTOConfiguration.Config.MailAppDeepLink>, List<Configuration.MailAppDeepLink>> {
    override fun map(from: List<DTOConfiguration.Config.MailAppDeepLink>): List<Configuration.MailAppDeepLink> {
        return Collections.unmodifiableList<Configuration.MailAppDeepLink>(from
            .mapNotNull {
                // For example, if there are three entries and the second has an unbalanced "(" in
                // its scheme, the result holds only the first and third links.
                compilePattern(
                    it.scheme
                )
                    ?.run {
                        // Inside run, this is the compiled Pattern, while it still refers to the
                        // DTO entry from mapNotNull.
                        MailAppDeepLinkImpl(
                            pattern = this,
                            intentAction = it.host,
                            paramsMapping = it.params
                        )
                    }
            })
    }

    /**
     * Only PatternSyntaxException is caught here. Compiling once at mapping time means each
     * MailAppDeepLinkImpl holds a ready-made Pattern.
     */
    private fun compilePattern(patternString: String): Pattern? {
        return try {
            Pattern.compile(patternString)
        } catch (ex: PatternSyntaxException) {
            log.e("Failed to parse URL pattern!", ex)
            null
        }
    }

    class MailAppDeepLinkImpl(
        private val pattern: Pattern,
        private val intentAction: String,
        private val paramsMapping: Map<String, String>
    ) : Configuration.MailAppDeepLink {
        override fun getPattern(): Pattern {
            return pattern
        }

        override fun getTargetUrl(): String {
            return intentAction
        }

        override fun getQueryParams(): Map<String, String> {
            return paramsMapping
        }
    }

    companion object {
        private val log = Log.getLog(DTOMailAppDeepLinkMapper::class.java)
    }
}
