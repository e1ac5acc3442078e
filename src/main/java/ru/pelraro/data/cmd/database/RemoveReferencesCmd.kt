/*
 * Deletes the MailEntityReference rows that match the account, container type, container id and
 * entity type in Params, and returns how many rows were removed.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType

class RemoveReferencesCmd(context: Context, params: Params)
    : DatabaseCommandBase<RemoveReferencesCmd.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    override fun execute(dao: Dao<MailEntityReference, Int>): CommonResponse<MailEntityReference, Int> {
        val deleteBuilder = dao.deleteBuilder()
        // The four conditions are joined with and. A row that differs in just one of them, such as
        // the same container but another entity type, is kept.
        deleteBuilder.where()
                .eq("account", params.account)
                .and().eq("container_type", params.containerType)
                .and().eq("container_id", params.containerId)
                .and().eq("entity_type", params.entityType)
        val count = deleteBuilder.delete()
        return CommonResponse(count)
    }

    data class Params(val account: String, val containerId: Long, val containerType: MailEntityContainerType,
                      val entityType: MailEntityType)
}
