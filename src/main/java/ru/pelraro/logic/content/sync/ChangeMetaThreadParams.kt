/*
 * Holds the thread id, mail id and on/off flag for a meta-thread change.
 */
package ru.pelraro.logic.content.sync

class ChangeMetaThreadParams(val threadId: Long, val mailId: String, val enabled: Boolean)
