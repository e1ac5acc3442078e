/*
 * Carries a snooze time, mail id and enabled flag together.
 */
package ru.pelraro.logic.content.sync

class UpdateSnoozeParams(val snoozeTime: Long, val mailId: String, val isEnabled: Boolean) {
}
