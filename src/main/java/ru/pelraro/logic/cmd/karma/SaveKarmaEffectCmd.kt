/*
 * Looks up senders with bad karma for one account and, if there are any, saves a message delete
 * action covering them. The init block queues the lookup. onExecuteCommand receives the lookup's
 * successful list and passes it to saveDegradations. An empty list finishes the group with OK at
 * once. A non-empty list queues the save, stamped with the time provider's clock, and a successful
 * save sets OK. A failed lookup or save leaves the group result untouched.
 */
package ru.pelraro.logic.cmd.karma

import android.content.Context
import ru.pelraro.data.cmd.database.AsyncDbHandler
import ru.pelraro.data.cmd.database.karma.CollectBadKarmaSendersCommand
import ru.pelraro.data.cmd.database.karma.KarmaDegradation
import ru.pelraro.data.cmd.database.karma.SaveMessageDeleteActionCommand
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.utils.TimeProvider

class SaveKarmaEffectCmd(
    private val context: Context,
    private val account: String,
    private val timeProvider: TimeProvider
) : CommandGroup() {

    init {
        addCommand(CollectBadKarmaSendersCommand(context, account))
    }

    override fun <R : Any?> onExecuteCommand(command: Command<*, R>?, executorSelector: ExecutorSelector?): R? {
        val result = super.onExecuteCommand(command, executorSelector)
        // Results of children other than the two handled types are returned without any effect on
        // the group.
        when (command) {
            is CollectBadKarmaSendersCommand -> {
                ((result
                        as? AsyncDbHandler.CommonResponse<*, *>)
                    ?.takeIf(AsyncDbHandler.CommonResponse<*, *>::isSuccess)
                    ?.payload
                        as? List<KarmaDegradation>)
                    ?.let(this::saveDegradations)
            }
            is SaveMessageDeleteActionCommand -> {
                ((result
                        as? AsyncDbHandler.CommonResponse<*, *>)
                    ?.isSuccess == true)
                    .takeIf { it }
                    ?.let {
                        // OK is set only when the save response reports success; a failed or
                        // non-response result leaves the prior group result in place.
                        setResult(CommandStatus.OK<Any>())
                    }
            }
        }
        return result
    }

    private fun saveDegradations(list: List<KarmaDegradation>) {
        // This is the one place the list decides between finishing early and doing more database
        // work.
        when {
            list.isNotEmpty() -> {
                // The whole list goes into a single save command, together with the account and
                // the current time in milliseconds.
                addCommand(
                    SaveMessageDeleteActionCommand(
                        context,
                        SaveMessageDeleteActionCommand.Params(
                            account,
                            timeProvider.currentTimeMillis(),
                            list
                        )
                    )
                )
            }
            else -> {
                // With no degraded senders there is nothing to save, so the group completes
                // without a second command.
                setResult(CommandStatus.OK<Any>())
            }
        }
    }
}
