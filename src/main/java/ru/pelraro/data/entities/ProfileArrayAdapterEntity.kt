/*
 * Wraps a mailbox profile as an adapter entry labelled by its login, with a null login becoming
 * empty.
 */
package ru.pelraro.data.entities

import android.content.Context

class ProfileArrayAdapterEntity(profile: MailboxProfile) : ArrayAdapterEntity {

    private val mailboxLogin = profile.login.orEmpty()

    override val label get() = mailboxLogin

    override fun isEnabled(context: Context) = MailboxProfile.isProfileAuthorized(context, mailboxLogin)
}
