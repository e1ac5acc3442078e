/*
 * Job that runs BonusesBackgroundUpdateCommand; every instance equals every other and hashes by
 * the fixed name, so all instances count as one job.
 */
package ru.pelraro.logic.sync.bonus

import android.content.Context
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.util.scheduling.Job

class BonusSyncJob : Job("BonusSyncJob") {

    override fun createCommand(context: Context): Command<*, CommandStatus<*>> {
        return BonusesBackgroundUpdateCommand(context)
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is BonusSyncJob
    }
}
