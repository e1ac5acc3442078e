/*
 * Contract for confirming, before a load, that the profile may be accessed; both forms throw
 * AccessibilityException on failure, and the second also checks an id.
 */
package ru.pelraro.logic.repository.strategy.access

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException

interface LoadAccessChecker<in ID> {

    @Throws(AccessibilityException::class)
    fun checkAccess(accessHolder: AccessCallBackHolder, profile: MailboxProfile?)

    @Throws(AccessibilityException::class)
    fun checkAccess(accessHolder: AccessCallBackHolder, profile: MailboxProfile?, id: ID)
}
