/*
 * Finds, per account, a sender that the database command flags for bad karma, and lets the current
 * account unsubscribe from or whitelist that sender. loadMostIrritatingSenders runs one command
 * per profile and, on the main thread, stores each returned KarmaState in states keyed by login.
 * unsubscribe and whitelistSender read the state for the current login, submit work through the
 * request arbiter and then drop it. They do nothing until a load has succeeded for that login.
 */
package ru.pelraro.logic.karma

import android.content.Context
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.arbiter.SuccessObserver
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.karma.FindMostIrritatingSenderCommand
import ru.pelraro.data.cmd.database.karma.WhitelistSenderCommand
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.content.sync.KarmaParams
import ru.pelraro.logic.content.sync.SyncActionType
import ru.pelraro.mailbox.cmd.Schedulers
import ru.pelraro.utils.Locator
import ru.pelraro.utils.TimeUtils
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class KarmaManager(private val context: Context) {

    private val arbiter by lazy {
        Locator.from(context).locate(RequestArbiter::class.java)
    }

    private val manager by lazy {
        CommonDataManager.getInstance(context)
    }

    /**
     * Holds at most one state per login; a later load result for the same login replaces the
     * earlier one.
     */
    var states: MutableMap<String, KarmaState> = LinkedHashMap()

    fun loadMostIrritatingSenders() {
        val configuration = ConfigurationRepository.from(context).configuration.senderKarmaSettings
        // The window starts at now minus minScore days, so a minScore of 7 reaches back
        // 604,800,000 ms. maxScore goes to the command unchanged.
        val sinceDate = TimeUtils.Time.from(context).currentTimeMillis() - TimeUnit.DAYS.toMillis(configuration.minScore.toLong())
        manager.profiles.forEach { account ->
            FindMostIrritatingSenderCommand(context, FindMostIrritatingSenderCommand.Params(account.login, sinceDate, configuration.maxScore))
                .execute(arbiter)
                .observe(Schedulers.mainThread(), BadKarmaLoadObserver(account.login))
        }
    }

    fun unsubscribe() {
        manager.currentLogin?.let { account ->
            states[account]?.also { state ->
                SyncActionType.KARMA_UNSUBSCRIBE.getAddActionsFactory<KarmaParams>().createAction(context, manager.mailboxContext, KarmaParams(state.sender, state.lastDeletedMailId))
                    .execute(arbiter)
                // Removed as soon as the action is submitted, without waiting for its outcome,
                // unlike in whitelistSender.
                states.remove(account)
            }
        }
    }

    fun whitelistSender() {
        manager.currentLogin?.let { account ->
            states[account]?.also { state ->
                WhitelistSenderCommand(context, account, state.sender)
                    .execute(arbiter)
                    .observe(Schedulers.mainThread(), object : SuccessObserver<AsyncDbHandler.CommonResponse<KarmaWhitelist, String>>() {
                        override fun onDone(result: AsyncDbHandler.CommonResponse<KarmaWhitelist, String>?) {
                            // Removed only on success, so after a failed command the state stays
                            // and whitelisting can be retried.
                            states.remove(account)
                        }
                    })
            }
        }
    }

    // Remembers the karma state found for the given account, if any
    private inner class BadKarmaLoadObserver(private val account: String) : SuccessObserver<AsyncDbHandler.CommonResponse<DeleteActionEntity, String>>() {
        /**
         * A null result, or a payload that is not a KarmaState, leaves states unchanged.
         */
        override fun onDone(result: AsyncDbHandler.CommonResponse<DeleteActionEntity, String>?) {
            (result?.payload as? KarmaState)?.let { states.put(account, it) }
        }
    }

    data class KarmaState(val sender: String, val lastDeletedMailId: String)

    companion object {
        @JvmStatic
        fun from(context: Context) : KarmaManager {
            return Locator.from(context).locate(KarmaManager::class.java);
        }
    }
}
