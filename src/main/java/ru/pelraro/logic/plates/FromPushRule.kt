/*
 * Keeps one message id in a PeriodStorage under a fixed key: markFromPush overwrites it,
 * clearFromPush blanks it, and isFromPush is true only when a given id equals the stored one.
 */
package ru.pelraro.logic.plates

import android.text.TextUtils

class FromPushRule(private val inMemoryStorage: PeriodStorage) {

    fun markFromPush(messageId: String) {
        inMemoryStorage.putString(PUSH_NOTIFICATION_SHOWED, messageId)
    }

    fun clearFromPush() {
        inMemoryStorage.putString(PUSH_NOTIFICATION_SHOWED, "")
    }

    fun isFromPush(messageId: String): Boolean {
        return TextUtils.equals(inMemoryStorage.getString(PUSH_NOTIFICATION_SHOWED), messageId)
    }

    private companion object {
        private const val PUSH_NOTIFICATION_SHOWED = "message_from_push"
    }

}
