/*
 * Adds up the byte lengths of a set of files on the "COMPUTATION" single executor; files that do
 * not exist are skipped.
 */
package ru.pelraro.logic.cmd.prefetch

import java.io.File
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.ExecutorSelector

class CalculateSizeAttachments(params: Set<File>) : Command<Set<File>, Long>(params) {

    override fun onExecute(executorSelector: ExecutorSelector): Any? {
        return computeSize(executorSelector)
    }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleExecutor("COMPUTATION")
    }

    protected fun computeSize(executorSelector: ExecutorSelector): Long? {
        var size = 0L
        // For example, files of 100 and 250 bytes plus one missing file give 350, and an empty set
        // gives 0.
        params.asSequence().filter(File::exists).forEach { size += it.length() }
        return size
    }
}
