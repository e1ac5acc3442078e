/*
 * Answers "/profile/has_custom_folders" with whether the folder cache holds any non-system folder.
 * It returns the string "undefined" when there is no current account.
 */
package ru.pelraro.logic.markdown.parser

import android.content.Context

import java.util.regex.Matcher

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.markdown.variable.BooleanVariable
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class HasCustomUserFolderParser(context: Context) : RegexParserWithContext("/profile/has_custom_folders", context) {

    override fun parseMatcher(matcher: Matcher): Variable? {
        val account = account
        if (account != null) {
            // The account only gates this lookup, since the list comes from the cache's
            // currentAccountItems. An empty list gives false, and one user folder among system
            // folders gives true.
            return BooleanVariable((CommonDataManager.from(context).mailCache.foldersCache.currentAccountItems as List<MailBoxFolder>)
                    .any { !it.isSystem })
        }
        return StringVariable("undefined")
    }

    companion object
}
