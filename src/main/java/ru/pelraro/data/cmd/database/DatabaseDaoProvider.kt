/*
 * Hands out an ORMLite DAO with Any-typed ids for an entity class.
 */
package ru.pelraro.data.cmd.database

import com.j256.ormlite.dao.Dao

interface DatabaseDaoProvider {
    fun <T> getDao(clazz: Class<T>): Dao<T, Any>
}
