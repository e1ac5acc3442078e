/*
 * Holds five sync intervals given at construction and returns each one, unchanged, from one
 * Configuration.AppSettingsSyncIntervals getter.
 */
package ru.pelraro.config

/**
 * Getters map by argument position, not by parameter name: mail returns the first value, contacts
 * the second, folders the third, attachments the fourth and settings the fifth.
 */
data class AppSettingsSyncIntervalsImpl(private val metaThreadInterval: Int,
                                        private val helpersInterval: Int,
                                        private val mailCheckInterval: Int,
                                        private val filtersInterval: Int,
                                        private val aliasesInterval: Int) : Configuration.AppSettingsSyncIntervals {

    override fun getMailSyncInterval(): Int {
        return metaThreadInterval
    }

    override fun getContactsSyncInterval(): Int {
        return helpersInterval
    }

    override fun getFoldersSyncInterval(): Int {
        return mailCheckInterval
    }

    override fun getAttachmentsSyncInterval(): Int {
        return filtersInterval
    }

    override fun getSettingsSyncInterval(): Int {
        return aliasesInterval
    }
}
