/*
 * Checks whether a named file sits in a cache directory, running on the FILE_IO single-command
 * executor. The file name is the command's params. checkInCache resolves it against cacheDir and
 * returns OK with the File when it exists and is non-empty, otherwise ERROR.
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

@LogConfig(logLevel = Level.D, logTag = "CheckInCacheCmd")
class CheckInCacheCmd(private val cacheDir: File, fileName: String) : Command<String, CommandStatus<*>>(fileName) {
    override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<*>? {
        return checkInCache(executorSelector)
    }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleCommandExecutor("FILE_IO")
    }

    protected fun checkInCache(executorSelector: ExecutorSelector): CommandStatus<*>? {
        // params is the fileName passed to the constructor, and a name containing separators
        // resolves into subdirectories of cacheDir.
        val cachedFile = File(cacheDir, params)
        var result: CommandStatus<*>? = null
        try {
            // A zero-length file is treated the same as a missing one.
            if (cachedFile.exists() && cachedFile.length() > 0) {
                LOG.d("Target file with name " + params + " has been found!")
                result = CommandStatus.OK(cachedFile)
            } else {
                LOG.d("Target file with name " + params + " not found!")
                result = CommandStatus.ERROR<Any?>(null)
            }
        } catch (e: SecurityException) {
            LOG.w("Checking in cache failed!", e)
            // ERROR carries the exception here, so callers can tell denied access apart from a
            // plain miss, which carries null.
            result = CommandStatus.ERROR<Any>(e)
        }
        return result
    }

    companion object {
        private val LOG = Log.getLog(CheckInCacheCmd::class.java)
    }
}
