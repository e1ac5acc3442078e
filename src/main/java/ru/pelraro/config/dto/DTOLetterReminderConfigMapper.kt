/*
 * Builds the important-letter reminder settings by copying the DTO's enabled, delay, repeat,
 * interval and max-count values by position and multiplying the start and end hour values by
 * 60000.
 */
package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOLetterReminderConfigMapper : DTOMapper<DTOConfiguration.Config.ImportantLetterReminder, Configuration.ReminderConfiguration> {
    /**
     * The Long literal 60000L makes both products Long values; for example, a startHour of 9
     * becomes 540000.
     */
    override fun map(from: DTOConfiguration.Config.ImportantLetterReminder): Configuration.ReminderConfiguration = Configuration.ReminderConfiguration(
            from.enabled,
            from.delayHours,
            from.repeatCount,
            from.intervalHours,
            from.maxCount,
            // minutes to milliseconds
            from.startHour * 60000L,
            60000L * from.endHour,
    )
}
