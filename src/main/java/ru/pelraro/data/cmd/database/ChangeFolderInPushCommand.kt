/*
 * Moves stored push records of one message to another folder by rewriting their folder id.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import ru.pelraro.data.cmd.database.AsyncDbHandler.CommonResponse
import ru.pelraro.util.push.MovePush
import ru.pelraro.util.push.NewMailPush
import java.sql.SQLException

internal class ChangeFolderInPushCommand(context: Context, params: MovePush)
    : DatabaseCommandBase<MovePush, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<NewMailPush, Int>): CommonResponse<NewMailPush, Int> {
        val updateBuilder = dao.updateBuilder()
        // Rows must match both message id and profile id. The response carries the number of rows
        // updated, which is zero when no push for that message is stored.
        updateBuilder.where()
            .eq("message_id", params.msgId)
            .and()
            .eq("profile_id", params.profileId)
        updateBuilder.updateColumnValue("folder_id", params.folderTo)
        return CommonResponse(updateBuilder.update())
    }
}
