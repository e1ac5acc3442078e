package ru.pelraro.config.dto

import ru.pelraro.config.Configuration
import ru.pelraro.mailapp.DTOConfiguration

internal class DTOLetterReminderConfigMapper : DTOMapper<DTOConfiguration.Config.ImportantLetterReminder, Configuration.ReminderConfiguration> {
    override fun map(from: DTOConfiguration.Config.ImportantLetterReminder): Configuration.ReminderConfiguration = Configuration.ReminderConfiguration(
            isEnabled = from.isEnabled,
            morning = from.morning,
            afternoon = from.afternoon,
            evening = from.evening,
            diffInMinutes = from.diffInMinutes,
            // minutes to milliseconds
            firstTimeMillis = from.firstTimeMinutes * 60000L,
            snoozeMillis = 60000L * from.snoozeMinutes,
    )
}
