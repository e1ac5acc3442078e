/*
 * Fixes the reference table state once, at construction, from the configuration's offline mode
 * flag, and reacts to any change since the last stored value. The stored flag is overwritten
 * before either command runs. The repository factory is built from the same value, so isEnabled
 * and getRepoFactory always agree.
 */
package ru.pelraro.util

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.CleanReferenceTableCommand
import ru.pelraro.data.cmd.database.NullifyFolderLastModifiedCommand
import ru.pelraro.utils.Locator

class ReferenceTableStateKeeperImpl(private val context: Context) : ReferenceTableStateKeeper() {
    private val enabled: Boolean
    private val repoFactory: ReferenceRepoFactory

    init {
        val repository = ConfigurationRepository.getInstance(context)
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Defaults to false, so a first run with offline mode enabled counts as switching on and
        // nullifies folder last-modified values.
        val prevIsEnabled = prefs.getBoolean(REFERENCE_TABLE_STATE, false)
        val configuration = repository.configuration
        enabled = configuration.isOfflineModeEnabled
        repoFactory = ReferenceRepoFactoryImpl(isEnabled())
        prefs.edit().putBoolean(REFERENCE_TABLE_STATE, isEnabled()).apply()
        // Example: stored true with the config now false runs CleanReferenceTableCommand; equal
        // values run neither command.
        if (isEnabled() && !prevIsEnabled) {
            nullifyFolderLastModified()
        } else if (!isEnabled() && prevIsEnabled) {
            cleanReferenceTable()
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun getRepoFactory(): ReferenceRepoFactory {
        return repoFactory
    }

    private fun nullifyFolderLastModified() {
        NullifyFolderLastModifiedCommand(context).execute(Locator.locate(context, RequestArbiter::class.java))
    }

    private fun cleanReferenceTable() {
        CleanReferenceTableCommand(context).execute(Locator.locate(context, RequestArbiter::class.java))
    }

    companion object {
        private const val REFERENCE_TABLE_STATE = "reference_table_state"
    }
}
