/*
 * Pairs a sender with a message id and an integer weight, as built by
 * CollectBadKarmaSendersCommand.
 */
package ru.pelraro.data.cmd.database.karma

data class KarmaDegradation(val sender: String, val msgId: String, val weight: Int)
