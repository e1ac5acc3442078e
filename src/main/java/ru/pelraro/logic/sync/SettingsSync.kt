package ru.pelraro.logic.sync

import ru.pelraro.data.entities.MailboxProfile

/**
 * Brings the settings of accounts kept on the server (filters, aliases, security info ...) into
 * the app.
 */
interface SettingsSync {

    fun syncAccounts(accounts: List<MailboxProfile>)

    fun syncAccount(profile: MailboxProfile)

    /**
     * Makes every sync due on the next pass.
     */
    fun resetRunsCount()
}
