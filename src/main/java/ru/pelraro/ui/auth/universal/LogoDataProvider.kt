/*
 * Builds logo entries from parsed service XML and maps a login's domain text to a background
 * theme.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context

import com.my.mail.R

import ru.pelraro.auth.LoginBackgroundTheme
import ru.pelraro.auth.MailServiceParser

class LogoDataProvider(private val context: Context) {

    /**
     * Parsed once when the provider is constructed.
     */
    val logoItems = MailServiceParser(context)
        .parse(R.xml.leeloo_authorization_services)
        .map {
            val stableDomains = context.resources.getStringArray(it.additionalStableDomains).toList()
            // A logo id of -1 marks an entry without an image.
            if (it.logoResourceId != -1) {
                LogoItem(
                    theme = it.theme,
                    service = it.defaultDomain,
                    icon = it.logoResourceId,
                    stableDomains = stableDomains,
                )
            } else {
                // Entries without a logo are shown with the "other mail" caption
                LogoItem(
                    theme = it.theme,
                    service = it.defaultDomain,
                    icon = it.logoResourceId,
                    stableDomains = stableDomains,
                    text = context.getString(R.string.leeloo_other_mail),
                )
            }
        }

    /**
     * Returns the theme of the first item in list order that either lists the text as a stable
     * domain or has a non-blank service contained in it; with no match, DEFAULT is returned.
     */
    fun findThemeForLogin(login: String) = logoItems.find { item -> item.stableDomains.contains(login) || (item.service.isNotBlank() && login.contains(item.service)) }?.theme ?: LoginBackgroundTheme.DEFAULT
}
