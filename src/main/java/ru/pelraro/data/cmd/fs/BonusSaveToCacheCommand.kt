/*
 * Writes a given string to the bonus cache file on the CACHE_IO single-command executor, the same
 * executor name the reading command uses. It returns OK once the text is written, or ERROR when
 * the file neither exists nor can be created.
 */
package ru.pelraro.data.cmd.fs

import java.io.File
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusSaveToCacheCommand")
class BonusSaveToCacheCommand(private val bonusFile : File, private val content: String) : Command<Any?, CommandStatus<*>>(null) {
    override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<*>?  {
        return writeBonuses(executorSelector)
    }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleCommandExecutor("CACHE_IO")
    }

    protected fun writeBonuses(executorSelector: ExecutorSelector): CommandStatus<Unit> {
        // Starts as ERROR, so only the successful write branch turns it into OK.
        var result: CommandStatus<Unit> = CommandStatus.ERROR<Unit>()
        LOG.d("Writing JSON content to file " + bonusFile.absolutePath + "...")
        // exists() short-circuits, so createNewFile runs only for a missing file, and it returns
        // false if another writer created the file first.
        if (bonusFile.exists() || bonusFile.createNewFile()) {
            // Replaces any existing content rather than appending, writing UTF-8 by default.
            bonusFile.writeText(content)
            LOG.d("Writing JSON has finished!")
            result = CommandStatus.OK<Unit>()
        } else {
            LOG.e("Failed to create file with bonuses!")
        }
        return result
    }

    companion object {
        private val LOG = Log.getLog(BonusSaveToCacheCommand::class.java)
    }
}
