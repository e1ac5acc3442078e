/*
 * Deletes rows of an entity class by id and reports how many went.
 */
package ru.pelraro.data.cmd.database.sync.base

import java.sql.SQLException

internal interface CompositeCleaner {
    @Throws(SQLException::class)
    fun <D> deleteIds(ids: List<Int>, clazz: Class<D>): Int
}
