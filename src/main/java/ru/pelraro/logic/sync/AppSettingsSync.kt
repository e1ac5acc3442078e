/*
 * Runs a fixed set of per-account settings syncs, each only on app runs where a stored run counter
 * is a multiple of that sync's configured interval. syncAccounts or syncAccount builds a mailbox
 * context for each profile, reads the sync intervals from the current configuration and lets every
 * Sync decide for itself. The counter is incremented only after the profiles are handled, and it
 * is stored in default shared preferences through a delegated property, so it survives process
 * restarts. resetRunsCount sets it to zero, so every sync fires on the next run.
 */
package ru.pelraro.logic.sync

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.auth.AccountManagerWrapper
import ru.pelraro.auth.Authenticator
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.data.cmd.server.RequestFiltersCommand
import ru.pelraro.data.cmd.server.UserSecurityCommand
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.AliasesLoader
import ru.pelraro.logic.cmd.MailCheckSettingsSyncCmd
import ru.pelraro.logic.cmd.metathreads.MetaThreadsSyncOptionCommand
import ru.pelraro.logic.content.MailFeature
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.helpers.HelpersRepository
import ru.pelraro.logic.helpers.HelpersRepositoryImpl
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.serverapi.ServerCommandEmailParams
import ru.pelraro.utils.Locator

class AppSettingsSync @JvmOverloads constructor(private val context: Context, @VisibleForTesting syncs: List<Sync> = emptyList()) : SettingsSync {

    /**
     * Backs runsCount with one int key in default shared preferences, which reads 0 until it is
     * first written.
     */
    private val runsCountPreference = IntPreference(PreferenceManager.getDefaultSharedPreferences(context), PREFERENCE_KEY_APP_SYNC_RUN_COUNT, 0)
    /**
     * This flag is held in memory only, so syncAccounts does its work once per instance and
     * ignores later calls.
     */
    private var syncStarted = false
    /**
     * Every read and write goes to shared preferences, so runsCount++ reads the stored value and
     * writes back one more.
     */
    private var runsCount by runsCountPreference
    private val accountManager: AccountManagerWrapper = Authenticator.getAccountManagerWrapper(context)
    private val executorSelector: ExecutorSelector = Locator.locate(context, RequestArbiter::class.java)
    private val helpersRepository: HelpersRepository = HelpersRepositoryImpl.from(context)
    /**
     * A non-empty list passed in replaces the defaults, while an empty list keeps the six built-in
     * syncs in this order.
     */
    private val syncs = syncs.takeIf { it.isNotEmpty() } ?: listOf(
            MetaThreadOption(),
            Helpers(),
            MailCheck(),
            Filters(),
            UserSecurity(),
            Aliases()
    )

    companion object {
        private const val PREFERENCE_KEY_APP_SYNC_RUN_COUNT = "app_sync_run_count"

        @JvmStatic
        fun from(context: Context): AppSettingsSync {
            // Gets the instance through the Locator instead of constructing one.
            return Locator.from(context).locate(AppSettingsSync::class.java)
        }
    }

    override fun syncAccounts(accounts: List<MailboxProfile>) {
        if (!syncStarted) {
            syncStarted = true
            // Profiles with unauthorized logins are skipped, and the counter still advances even
            // if none are left.
            accounts.filter { !MailboxProfile.isUnauthorized(it.login, accountManager) }
                .forEach {
                    syncProfile(it)
                }
            // The counter is incremented after syncing, so the first run uses 0 and fires every
            // sync. For example, a sync with interval 3 fires on runs 0, 3, 6 and so on.
            runsCount++
        }
    }

    override fun syncAccount(profile: MailboxProfile) {
        // Unlike syncAccounts, this has no once-only guard and no authorization filter, so each
        // call advances the shared counter.
        syncProfile(profile)
        runsCount++
    }

    override fun resetRunsCount() {
        runsCount = 0
    }

    private fun syncProfile(profile: MailboxProfile) {
        val mailboxContext = BaseMailboxContext(profile)
        // The intervals are read again for every profile, so they always reflect the configuration
        // at call time.
        val configuration = ConfigurationRepositoryImpl.from(context).configuration
        val intervals = configuration.syncIntervals
        syncs.forEach {
            // All syncs see the same runsCount for a profile, because the counter only changes
            // after the loop.
            it.syncIfDue(mailboxContext, runsCount, intervals)
        }
    }

    /**
     * Each subclass supplies its interval from the configuration and the work to do when it is
     * due.
     */
    abstract class Sync {
        protected abstract fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int

        protected abstract fun doSync(mailboxContext: MailboxContext)

        // Runs the sync only on every n-th app run, n being the configured interval
        fun syncIfDue(mailboxContext: MailboxContext, runsCount: Int, intervals: Configuration.AppSettingsSyncIntervals) {
            // For example, an interval of 5 with runsCount 10 leaves remainder 0, so the sync
            // runs, while runsCount 11 skips it.
            if (runsCount % getInterval(intervals) == 0) {
                doSync(mailboxContext)
            }
        }
    }

    private inner class MailCheck : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            return intervals.foldersSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            // Without the settings feature, this sync does nothing, even on a due run.
            if (mailboxContext.hasFeature(MailFeature.settingsFeature)) {
                val command = MailCheckSettingsSyncCmd(context, mailboxContext)
                command.execute(executorSelector)
            }
        }
    }

    private inner class Aliases : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            return intervals.settingsSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            val login = mailboxContext.profile?.login
            val state = MailboxContextUtil.asFolderState(mailboxContext)
            // The sync runs only when the account has the aliases feature, a non-blank login and a
            // folder state. Otherwise it is skipped silently.
            if (mailboxContext.hasFeature(MailFeature.aliasesFeature, context) && !login.isNullOrBlank() && state != null) {
                AliasesLoader(context, login, state).execute(executorSelector)
            }
        }
    }

    private inner class Filters : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            return intervals.attachmentsSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            if (mailboxContext.hasFeature(MailFeature.filtersFeature)) {
                val login = MailboxContextUtil.getLogin(mailboxContext)
                val state = MailboxContextUtil.asFolderState(mailboxContext)
                val command = RequestFiltersCommand(context, ServerCommandEmailParams(login, state))
                // The filters request is wrapped in an authorized command for the same login and
                // state before it is executed.
                AuthorizedCommandImpl.create(context, login, state, command).execute(executorSelector)
            }
        }
    }

    private inner class UserSecurity : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            // This shares the folders interval with MailCheck, so both fire on the same runs.
            return intervals.foldersSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            if (mailboxContext.hasFeature(MailFeature.settingsFeature)) {
                val state = MailboxContextUtil.asFolderState(mailboxContext)
                val login = mailboxContext.profile.login
                val command = UserSecurityCommand(context, ServerCommandEmailParams(login, state))
                // As with Filters, the command executes inside an authorized wrapper built from
                // the profile's login and folder state.
                AuthorizedCommandImpl.create(context, login, state, command).execute(executorSelector)
            }
        }
    }

    private inner class MetaThreadOption : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            return intervals.mailSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            // Accounts without the meta-threads feature skip this sync entirely.
            if (mailboxContext.hasFeature(MailFeature.metaThreadsFeature)) {
                val command = MetaThreadsSyncOptionCommand(context, mailboxContext)
                command.execute(executorSelector)
            }
        }
    }

    private inner class Helpers : Sync() {
        override fun getInterval(intervals: Configuration.AppSettingsSyncIntervals): Int {
            return intervals.contactsSyncInterval
        }

        override fun doSync(mailboxContext: MailboxContext) {
            // Unlike the other syncs, this one has no feature check, so helpers load on every due
            // run.
            helpersRepository.loadHelpers(mailboxContext)
        }

    }

    /**
     * Maps a property to one fixed int key. Writes use apply, so they reach disk asynchronously,
     * while reads of the same preferences object see the new value at once.
     */
    private class IntPreference(private val preferences: SharedPreferences, private val name: String, private val defaultValue: Int) : ReadWriteProperty<Any, Int> {

        fun readInt(thisRef: Any, property: KProperty<*>): Int {
            return preferences.getInt(name, defaultValue)
        }

        fun writeInt(thisRef: Any, property: KProperty<*>, value: Int) {
            preferences.edit().putInt(name, value).apply()
        }

        /**
         * The accessors pass through to readInt and writeInt. thisRef and property are ignored, so
         * the key comes only from the name given here.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): Int {
            return readInt(thisRef, property)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            writeInt(thisRef, property, value)
        }
    }
}
