/*
 * Access checker for folder-keyed loads: the id passed to checkAccess is added to the checker's
 * folders, so that folder is verified as well.
 */
package ru.pelraro.logic.repository.strategy.access

import android.content.Context
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.PendingAccessChecker

class FolderLoadAccessChecker(context: Context, dataManager: DataManager) :
        BaseLoadAccessChecker<Long>(context, dataManager) {

    override fun applyAccessCheck(accessChecker: PendingAccessChecker, id: Long) {
        accessChecker.includeFolders(id)
    }
}
