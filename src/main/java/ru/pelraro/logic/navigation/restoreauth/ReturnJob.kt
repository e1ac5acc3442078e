/*
 * A scheduled job that, when it runs, may show the restore-auth notification for its ReturnParams
 * and then returns a command that does nothing. Every instance is equal to every other and has one
 * fixed unique id.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context

import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.push.NotificationHandler
import ru.pelraro.util.scheduling.Job

class ReturnJob(
    val timeScheduledMillis: Long,
    val returnParams: ReturnParams
) : Job(jobName) {

    override fun getUniqueId(): String = jobName

    override fun createCommand(context: Context): Command<*, CommandStatus<*>> {
        // Elapsed seconds since the job was scheduled, which is passed to the notification.
        val delay = (System.currentTimeMillis() - timeScheduledMillis) / 1_000

        val flowConfig = ConfigurationRepository.from(context)
            .configuration
            .restoreAuthFlowConfig

        // The notification is shown only when the config's showSkip is set; the no-op command is
        // returned either way.
        if (flowConfig.showSkip) {
            NotificationHandler.from(context).showRestoreAuthFlowNotification(
                delay,
                returnParams
            )
        }
        return EmptyCommand()
    }

    /**
     * Equality depends only on the class, so two jobs with different times or parameters compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = (this === other) || (javaClass == other?.javaClass)

    override fun hashCode(): Int = name.hashCode()

    class EmptyCommand : Command<Any?, CommandStatus<*>>(null) {
        override fun onExecute(contextProvider: ExecutorSelector): CommandStatus<*> = createStatus(contextProvider)
        // The no-op command runs on the executor named "SERIAL" and always reports an OK status.
        override fun selectCodeExecutor(selector: ExecutorSelector): CommandExecutor = selector.getSingleCommandExecutor("SERIAL")

        protected fun createStatus(selector: ExecutorSelector?): CommandStatus<*> = CommandStatus.OK<Any>()
    }

    companion object {
        val jobName: String = "ReturnJob"
    }
}
