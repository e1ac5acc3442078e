/*
 * Carries sender and message id for a karma unsubscribe; as a data class, equality compares both
 * fields.
 */
package ru.pelraro.logic.content.sync

data class KarmaParams(
        val sender: String,
        val msgId: String)
