/*
 * Loads every LocalNotificationFilter row with no condition and returns them as one response. The
 * command is built with null params, since the query reads none.
 */
package ru.pelraro.data.cmd.database

import android.content.Context

import com.j256.ormlite.dao.Dao

import ru.pelraro.data.entities.LocalNotificationFilter

internal class GetAllSenderFiltersDbCmd(context: Context)
    : DatabaseCommandBase<LoadLocalNotificationFiltersDbCmd.Params, LocalNotificationFilter, Int>(
        context, LocalNotificationFilter::class.java, null) {

    override fun execute(dao: Dao<LocalNotificationFilter, Int>): AsyncDbHandler.CommonResponse<LocalNotificationFilter, Int> {
        val entities = dao.queryBuilder().query()
        return AsyncDbHandler.CommonResponse<LocalNotificationFilter, Int>(entities)
    }
}
