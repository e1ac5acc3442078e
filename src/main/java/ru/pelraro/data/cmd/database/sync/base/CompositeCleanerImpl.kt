/*
 * Deletes rows by id through the DAO the provider returns for the class, and returns ORMLite's
 * deleted-row count.
 */
package ru.pelraro.data.cmd.database.sync.base

import java.sql.SQLException

internal class CompositeCleanerImpl(private val daoProvider: DaoProvider) : CompositeCleaner {
    @Throws(SQLException::class)
    override fun <D> deleteIds(ids: List<Int>, clazz: Class<D>): Int = daoProvider.getDao(clazz).deleteIds(ids)
}
