/*
 * Deletes stored sync records by id through a CompositeCleaner, with the record class fixed at
 * construction; returns the cleaner's Int and lets SQLException propagate.
 */
package ru.pelraro.logic.content.sync

import java.sql.SQLException
import ru.pelraro.data.cmd.database.sync.base.CompositeCleaner

class DeleteActionsFactory constructor(private val syncInfoClass: Class<*>) {

    @Throws(SQLException::class)
    internal fun deleteActions(compositeDeleter: CompositeCleaner, ids: List<Int>): Int {
        return compositeDeleter.deleteIds(ids, syncInfoClass)
    }
}
