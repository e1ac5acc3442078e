/*
 * Deletes one account's references in one folder whose entity_id is below the sort token of a
 * given last list item, and reports the deleted row count.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailListItem
import ru.pelraro.logic.content.MailListItemSortTokenVisitor

class RemoveObsoleteReferencesCmd(context: Context, params: Params)
    : DatabaseCommandBase<RemoveObsoleteReferencesCmd.Params, MailEntityReference, Int>(context, MailEntityReference::class.java, params) {

    override fun execute(dao: Dao<MailEntityReference, Int>): CommonResponse<MailEntityReference, Int> {
        // With no last item, nothing is deleted and the response count is 0.
        val lastItem = params.lastItem ?: return CommonResponse(0)
        val visitor = MailListItemSortTokenVisitor(params.folderId)
        // The visitor gets the folder id, and its result is cast to String, so a non-String result
        // throws ClassCastException.
        val token = lastItem.acceptVisitor(visitor) as String
        // Delete folder references whose entity id sorts before the last item's token
        val builder = dao.deleteBuilder()
        // The strict lt keeps the row whose entity_id equals the token, along with every row of
        // other accounts, container types or folders.
        builder.where()
            .eq("account", params.account)
            .and().eq("container_type", MailEntityContainerType.FOLDER)
            .and().eq("container_id", params.folderId)
            .and().lt("entity_id", token)
        return CommonResponse(builder.delete())
    }

    data class Params(val account: String, val folderId: Long, val lastItem: MailListItem<*>?)
}
