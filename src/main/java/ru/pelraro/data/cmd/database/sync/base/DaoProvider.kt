/*
 * Hands out an ORMLite DAO with integer ids for any entity class.
 */
package ru.pelraro.data.cmd.database.sync.base

import com.j256.ormlite.dao.Dao

internal interface DaoProvider {
    fun <D> getDao(clazz: Class<D>): Dao<D, Int>
}
