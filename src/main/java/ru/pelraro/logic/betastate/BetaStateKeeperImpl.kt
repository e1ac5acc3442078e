/*
 * Decides whether the running build is an active beta and keeps the answer in default shared
 * preferences. When the configuration repository reports that its actual configuration has loaded,
 * the stored state is republished, or fetched from the server if its build number is below the
 * current build. If beta features are disabled, a default state is stored instead. Callers of
 * checkBetaVersion attach to the current future, or wait in an observer list that is drained once
 * a future is set. isBetaVersion only reads the saved boolean, so it reflects the last saved
 * state.
 */
package ru.pelraro.logic.betastate

import android.content.Context
import android.preference.PreferenceManager
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.InitConfigurationRepoManager
import ru.pelraro.data.cmd.server.RequestBetaStateCommand
import ru.pelraro.mailbox.cmd.AlreadyDoneObservableFuture
import ru.pelraro.mailbox.cmd.ObservableFuture
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.network.NetworkCommand
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils

@LogConfig(logLevel = Level.D, logTag = "BetaStateKeeperImpl")
internal class BetaStateKeeperImpl(private val context: Context,
                                   time: TimeUtils.Time) : BetaStateKeeper {
    /**
     * Taken once at construction and compared with expiredDate in seconds, so a long-lived
     * instance keeps judging expiry against its creation time.
     */
    private val currentTimeSeconds = time.currentTimeMillis() / 1000
    /**
     * Null until the configuration listener publishes or fetches a state; read and written under
     * this instance's monitor together with observers.
     */
    private var future: ObservableFuture<BetaState?>? = null
    /**
     * Holds callbacks registered before any future exists; they are handed to the first future set
     * and then removed.
     */
    private val observers = ArrayList<BetaStateObserver>()

    init {
        val repoManager = InitConfigurationRepoManager.getInstance(context)
        repoManager.addListener(object : InitConfigurationRepoManager.LoadActualConfigurationListener {
            override fun onLoaded() {
                val configuration = ConfigurationRepository.getInstance(context).configuration
                if (configuration.isBetaFeaturesEnabled) {
                    val state = readStoredState()
                    // The default build number -1 is also below the current build, so a missing
                    // stored state triggers a fetch.
                    if (isOutdatedBuild(state)) {
                        // If a new beta version has appeared then there is nothing about it in a local storage.
                        startFetch(context)
                    } else {
                        publishState(state)
                    }
                } else {
                    // The default state never matches CURRENT_BUILD_NUMBER, so the saved beta flag
                    // becomes false.
                    initializeDefaultState()
                }
            }
        })
    }

    private fun initializeDefaultState() {
        val state = BetaState(DEFAULT_BUILD_NUMBER, DEFAULT_EXPIRE_DATE)
        saveState(state)
        publishState(state)
    }

    private fun readStoredState(): BetaState {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return BetaState(sharedPreferences.getInt(KEY_BETA_BUILD_VERSION_NUMBER, DEFAULT_BUILD_NUMBER),
                sharedPreferences.getLong(KEY_BETA_EXPIRE_DATE, DEFAULT_EXPIRE_DATE))
    }

    private fun saveState(state: BetaState) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(KEY_BETA_BUILD_VERSION_NUMBER, state.buildNumber)
                .putLong(KEY_BETA_EXPIRE_DATE, state.expiredDate)
                .putBoolean(KEY_IS_BETA_VERSION, isBetaActive(state))
                .apply()
    }

    private fun startFetch(context: Context) {
        synchronized(this) {
            future = fetchBetaState(context).also {
                // Clearing after attaching keeps an observer from being attached to a later future
                // a second time.
                observers.forEach { observer -> it.observe(Schedulers.immediate(), observer) }
                observers.clear()
            }
        }
    }

    private fun publishState(state: BetaState) {
        synchronized(this) {
            future = AlreadyDoneObservableFuture<BetaState?>(state).also {
                observers.forEach { observer -> it.observe(Schedulers.immediate(), observer) }
                observers.clear()
            }
        }
        // Runs outside the lock and recomputes the stored beta flag from the published state.
        saveState(state)
    }


    override fun isBetaVersion(context: Context): Boolean = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_IS_BETA_VERSION, false)

    /**
     * Example: stored 28298 is below 28299, so a fetch starts; a stored 28299 is published even if
     * expired, and isBetaActive then yields false.
     */
    private fun isOutdatedBuild(state: BetaState): Boolean = state.buildNumber < CURRENT_BUILD_NUMBER

    /**
     * Example: build 28299 with expiredDate 1600 and currentTimeSeconds 1500 gives true; the same
     * state at 1600 gives false, and null always gives false.
     */
    private fun isBetaActive(state: BetaState?): Boolean =
            state != null && state.buildNumber == CURRENT_BUILD_NUMBER && currentTimeSeconds < state.expiredDate

    /**
     * On a successful status the data is cast to BetaState and saved; any other status maps to
     * null, which observers turn into false while the stored state stays unchanged.
     */
    private fun fetchBetaState(context: Context): ObservableFuture<BetaState?> =
            RequestBetaStateCommand(context)
                    .execute(Locator.locate(context, RequestArbiter::class.java))
                    .map { commandStatus ->
                        return@map if (NetworkCommand.statusOK(commandStatus)) {
                            (commandStatus.data as BetaState).also { saveState(it) }
                        } else {
                            null
                        }
                    }

    @Synchronized
    override fun checkBetaVersion(action: (Boolean) -> Unit) {
        val observer = BetaStateObserver(this, action)
        // Shares the monitor with startFetch and publishState, so an observer cannot be queued
        // after the list was drained and then be missed.
        future?.observe(Schedulers.immediate(), observer)
                ?: observers.add(observer)
    }

    /**
     * Maps every outcome to a Boolean; cancellation and errors are treated as a null state and
     * report false.
     */
    private class BetaStateObserver(private val keeper: BetaStateKeeperImpl,
                                    private val action: (Boolean) -> Unit) : ObservableFuture.Observer<BetaState?> {

        override fun onDone(o: BetaState?) {
            deliverResult(o)
        }

        override fun onCancelled() {
            deliverResult(null)
        }

        override fun onError(exception: Exception) {
            deliverResult(null)
        }

        fun deliverResult(state: BetaState?) {
            action.invoke(keeper.isBetaActive(state))
        }
    }

    companion object {
        private const val KEY_BETA_BUILD_VERSION_NUMBER = "key_pref_beta_build_version_number"
        private const val KEY_BETA_EXPIRE_DATE = "key_pref_beta_expired_date"
        private const val KEY_IS_BETA_VERSION = "key_pref_is_beta_version"
        private const val DEFAULT_BUILD_NUMBER = -1
        private const val DEFAULT_EXPIRE_DATE: Long = -1
        private const val CURRENT_BUILD_NUMBER = 28299
    }
}
