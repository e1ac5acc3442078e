/*
 * Exposes the internal insert and delete reference commands under their base command type.
 * @JvmStatic makes both builders plain static methods for Java callers.
 */
package ru.pelraro.data.cmd.database.sync.base

import android.content.Context
import ru.pelraro.data.cache.Copyable
import ru.pelraro.data.cmd.database.DatabaseCommandBase
import ru.pelraro.data.entities.sync.PendingSyncAction

class PendingReferenceCmdFactory {

    companion object {

        /**
         * The entity class is taken from params at runtime, so a subclass instance gets the
         * subclass DAO.
         */
        @JvmStatic
        fun <D : Copyable<D>> createInsertCommand(context: Context, params: D)
                : DatabaseCommandBase<D, D, Int> = InsertSyncReferenceInfoCommand(context, params, params.javaClass)

        @JvmStatic
        fun <D> createDeleteCommand(context: Context, pendingSyncActions: Set<PendingSyncAction>, clazz: Class<D>, columnId: String)
                : DatabaseCommandBase<Set<PendingSyncAction>, D, Int> = DeleteSyncReferenceInfoCommand(context,
                pendingSyncActions, clazz, columnId)

    }

}
