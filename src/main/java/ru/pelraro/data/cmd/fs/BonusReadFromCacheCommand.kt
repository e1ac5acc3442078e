/*
 * Reads a cached bonus file into a string on the CACHE_IO single-command executor and reports the
 * outcome as a CommandStatus. onExecute delegates to readBonuses, which returns OK carrying the
 * file text, or ERROR when the file is absent or empty or access is denied.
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

@LogConfig(logLevel = Level.D, logTag = "BonusReadFromCacheCommand")
class BonusReadFromCacheCommand(private val bonusFile : File) : Command<Any?, CommandStatus<*>>(null) {
    override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<*>?  {
        return readBonuses(executorSelector)
    }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleCommandExecutor("CACHE_IO")
    }

    /**
     * An empty file counts as missing, and both cases yield ERROR with a null payload, while a
     * SecurityException yields ERROR carrying the exception.
     */
    protected fun readBonuses(executorSelector: ExecutorSelector): CommandStatus<*>? {
        var result: CommandStatus<*>? = null
        LOG.d("Trying to read bonuses from file " + bonusFile.absolutePath)
        try {
            if (bonusFile.exists() && bonusFile.length() > 0) {
                LOG.d("Target file with bonuses has been found! Reading content...")
                // readText loads the whole file into memory as UTF-8.
                var readContent = bonusFile.readText()
                LOG.d("Reading content OK!")
                result = CommandStatus.OK(readContent)
            } else {
                LOG.d("Target file is not found!")
                result = CommandStatus.ERROR<Any?>(null)
            }
        } catch (e: SecurityException) {
            LOG.w("Checking in cache failed!", e)
            result = CommandStatus.ERROR<Any>(e)
        }
        return result
    }

    companion object {
        private val LOG = Log.getLog(BonusReadFromCacheCommand::class.java)
    }
}
