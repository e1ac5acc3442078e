/*
 * Runs pre-load access checks by building a new PendingAccessChecker for each call. Folder lookups
 * go through the data manager for the given holder and profile. The two-argument form verifies
 * right away. The id form first lets subclasses add id-specific checks through applyAccessCheck
 * and then verifies. Any failure surfaces as AccessibilityException from verifyAccess.
 */
package ru.pelraro.logic.repository.strategy.access

import android.content.Context
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.PendingAccessChecker

open class BaseLoadAccessChecker<in ID>(private val context: Context,
                                        val dataManager: DataManager) :
        LoadAccessChecker<ID> {

    @Throws(AccessibilityException::class)
    override fun checkAccess(accessHolder: AccessCallBackHolder, profile: MailboxProfile?) {
        createChecker(accessHolder, profile).verifyAccess()
    }

    @Throws(AccessibilityException::class)
    override fun checkAccess(accessHolder: AccessCallBackHolder, profile: MailboxProfile?, id: ID) {
        createChecker(accessHolder, profile).apply {
            applyAccessCheck(this, id)
        }.verifyAccess()
    }

    /**
     * The default adds nothing, so unless a subclass overrides this, the id form behaves exactly
     * like the plain check.
     */
    open fun applyAccessCheck(accessChecker: PendingAccessChecker, id: ID) {}

    /**
     * A fresh checker per call means checks added for one id never carry over into the next check.
     */
    private fun createChecker(accessHolder: AccessCallBackHolder, profile: MailboxProfile?) =
            PendingAccessChecker(context, dataManager.currentMailbox, dataManager,
                    object: PendingAccessChecker.FolderResolver {
                override fun resolveFolder(id: Long): MailBoxFolder? = dataManager.getFolderByIdForProfile(accessHolder, id, profile)
            })
}
