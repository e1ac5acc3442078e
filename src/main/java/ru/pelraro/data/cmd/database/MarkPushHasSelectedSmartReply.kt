/*
 * Flags stored new-mail pushes as having a selected smart reply by setting reply_selected to true
 * on every row whose message_id and profile_id match the params, and returns the number of rows
 * changed.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import ru.pelraro.util.push.NewMailPush

class MarkPushHasSelectedSmartReply(context: Context, params: Params) : DatabaseCommandBase<MarkPushHasSelectedSmartReply.Params, NewMailPush, Int>(context, NewMailPush::class.java, params) {

    @Throws(SQLException::class)
    override fun execute(dao: Dao<NewMailPush, Int>): AsyncDbHandler.CommonResponse<NewMailPush, Int> {
        val newMailPushDeleteBuilder = dao.updateBuilder()
        newMailPushDeleteBuilder.where().eq("message_id", params.msgId)
                .and()
                .eq("profile_id", params.login)
        newMailPushDeleteBuilder.updateColumnValue("reply_selected", true)
        // The count is zero when no push for that message and login is stored.
        return AsyncDbHandler.CommonResponse(newMailPushDeleteBuilder.update())
    }

    data class Params(val login: Any, val msgId: String)
}
