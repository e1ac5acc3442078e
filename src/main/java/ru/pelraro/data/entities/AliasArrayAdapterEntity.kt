/*
 * Displays an Alias by its alias text, enabled only while its account's profile is authorized.
 */
package ru.pelraro.data.entities

import android.content.Context

class AliasArrayAdapterEntity(alias: Alias) : ArrayAdapterEntity {
    override val label: String = alias.alias
    private val mailboxLogin: String = alias.account

    override fun isEnabled(context: Context): Boolean = MailboxProfile.isProfileAuthorized(context, mailboxLogin)
}
