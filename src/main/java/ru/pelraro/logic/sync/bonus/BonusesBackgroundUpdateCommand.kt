/*
 * Refreshes bonuses in the background for each stored profile that already has cached bonuses, one
 * profile at a time. Each refresh wraps a BonusFetchingCommandGroup in SerialCommand and blocks on
 * its result, so profiles are handled strictly in order. The first null result stops the loop and
 * returns ERROR without recording a sync time. Otherwise the last sync time is updated and OK
 * returned, even when no profile had cached bonuses.
 */
package ru.pelraro.logic.sync.bonus

import android.accounts.Account
import android.content.Context
import ru.pelraro.data.cmd.database.SerialCommand
import ru.pelraro.logic.bonus.BonusFetchingCommandGroup
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusesBackgroundUpdateCommand")
class BonusesBackgroundUpdateCommand(private val context: Context) : Command<Any?, CommandStatus<*>>(null) {
    override fun onExecute(selector: ExecutorSelector?) = syncBonuses(selector)

    /**
     * Runs on the command-group executor.
     */
    override fun selectCodeExecutor(selector: ExecutorSelector): CommandExecutor = selector.commandGroupExecutor

    @Suppress("ReturnCount")
    protected fun syncBonuses(selector: ExecutorSelector?): CommandStatus<*>? {
        val accounts = CommonDataManager.from(context).profiles
        val bonusManager = BonusManager.locate(context)
        log.d("Start syncing bonuses for ${accounts.size} accounts!")
        accounts.forEach {
            // Profiles without cached bonuses are skipped and do not affect the outcome.
            if (bonusManager.hasCachedBonuses(context, it.login)) {
                log.d("Account ${it.login} has saved bonuses so refreshing is starting!")
                // get() blocks this thread until the fetch group finishes; the selector passed in
                // is reused to run it.
                val bonusFetchResult = SerialCommand.of(
                        BonusFetchingCommandGroup(context, BaseMailboxContext.createFromAccount(
                                Account(it.login, "com.my.mail"),
                                context), false))
                        .execute(selector).get()
                if(bonusFetchResult==null) {
                    log.d("Refreshing failed (result is null!")
                    // Profiles after this one are not refreshed, and updateLastSyncTime below is
                    // skipped.
                    return CommandStatus.ERROR<Any>()
                }
                log.d("Refreshing OK!")
            } else {
                log.d("Account ${it.login} has not saved bonuses")
            }
        }
        // Reached only when no refresh returned null, including when the profile list is empty.
        bonusManager.updateLastSyncTime()
        log.d("Updating has finished!")
        return CommandStatus.OK<Any>()
    }
    companion object {
        private val log = Log.getLog(BonusesBackgroundUpdateCommand::class.java)
    }
}
