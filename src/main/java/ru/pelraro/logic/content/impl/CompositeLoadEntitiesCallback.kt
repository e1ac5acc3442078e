/*
 * Turns the outcome of a finished header-loading command into calls on HeaderEventListener through
 * the supplied callback. The status is taken from the command itself, or from its sync-items
 * member when the command is a simultaneous group. That status then either reports the new count,
 * tells the DataManager that the folder is gone, or is mapped to a HeaderEventError. Nothing
 * happens when no callback was given.
 */
package ru.pelraro.logic.content.impl

import ru.pelraro.data.cmd.server.SimpleDependentStatusCmd
import ru.pelraro.logic.cmd.CheckNewBase
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.DataManager.HeaderEventListener
import ru.pelraro.logic.content.HeaderEventError
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.OnCommandCompleted
import ru.pelraro.mailbox.cmd.SimultaneousCommandGroup
import ru.pelraro.network.NetworkCommandStatus
import ru.pelraro.serverapi.MailCommandStatus

open class CompositeLoadEntitiesCallback(
    private val mDataManager: DataManager,
    private val listenerCallback: DataManager.Callback<HeaderEventListener>?
) : OnCommandCompleted {
    override fun onCompleted(command: Command<*, *>) {
        listenerCallback?.let {
            handleResult(it, command)
        }
    }

    private fun handleResult(callback: DataManager.Callback<HeaderEventListener>, command: Command<*, *>) {
        val status = resolveStatus(command)
        // NOT_MODIFIED is excluded here so that it falls through to the error path, where it maps
        // to HeaderEventError.NOT_MODIFIED. Any other OK status must carry a CheckNewBase result
        // holder, or the cast throws.
        if (status is CommandStatus.OK<*> && status !is CommandStatus.NOT_MODIFIED<*>) {
            val holder = status.getData() as CheckNewBase.ResultCheckNewHolder<*, *>
            callback.handle(object : DataManager.Call<HeaderEventListener> {
                override fun deliver(listener: HeaderEventListener) {
                    listener.onHeaderChanged(holder.count)
                }
            })
        } else if (status is MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
            // A missing folder only goes to the data manager; listeners get neither a header change
            // nor an error.
            mDataManager.handleFolderNotExists()
        } else {
            val error = toHeaderEventError(status)
            callback.handle(object : DataManager.Call<HeaderEventListener> {
                override fun deliver(listener: HeaderEventListener) {
                    listener.onHeaderError(error, mDataManager.isSyncEnabled)
                }
            })
        }
    }

    @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
    private fun resolveStatus(command: Command<*, *>): CommandStatus<*>? {
        return when {
            command.isCancelled -> CommandStatus.CANCELLED<Any>()
            command is SimultaneousCommandGroup -> {
                val result = command.result
                for ((key, value) in result) {
                    var tmp = key
                    if (tmp is SimpleDependentStatusCmd<*, *>) tmp = tmp.getCommand()

                    if (tmp is SyncMailItemsCommand<*, *, *>) {
                        return value as CommandStatus<*>?
                    }
                }
                null
            }

            else -> {
                command.result as CommandStatus<*>?
            }
        }
    }

    private fun toHeaderEventError(status: CommandStatus<*>?): HeaderEventError {
        // Specific statuses are tested before the generic CommandStatus.ERROR, so any of them that
        // extend ERROR keep their own code instead of collapsing into ERROR.
        return when {
            status == null -> HeaderEventError.NULL
            status is CommandStatus.CANCELLED<*> -> HeaderEventError.CANCELED
            status is CommandStatus.NOT_MODIFIED<*> -> HeaderEventError.NOT_MODIFIED
            status is CommandStatus.NOT_EXECUTED<*> -> HeaderEventError.NO_EXECUTED
            status is NetworkCommandStatus.FOLDER_ACCESS_DENIED -> HeaderEventError.FOLDER_ACCESS_DENIED
            status is MailCommandStatus.IMAP_ACTIVATION_NOT_READY -> HeaderEventError.IMAP_ACTIVATION_NOT_READY
            status is NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED -> HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED
            status is CommandStatus.ERROR<*> -> HeaderEventError.ERROR
            else -> HeaderEventError.UNDEFINED
        }
    }
}
