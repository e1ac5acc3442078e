/*
 * Loads the message matching both the message id and the account from params, rewrites its payment
 * meta JSON string through the base command's applyMetaUpdate, and saves it back, reporting how
 * many rows were updated. Params adds this message key to the base command's params. The two
 * concrete param classes pair that key with either a push-driven update of single fields or a full
 * replacement of the meta array.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import org.json.JSONObject
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "UpdatePaymentMetaInMessageCmd", logLevel = Level.D)
class UpdatePaymentMetaInMessageCmd(context: Context,
                                    private val params: Params) :
        UpdatePaymentMetaBaseCmd<MailMessage>(context, params, MailMessage::class.java) {

	override fun execute(dao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
		// queryForFirst returns null when no row matches both _id and account, so a message id
		// under another account is left untouched.
		val message = dao.queryBuilder().where().eq("_id", params.messageId).and().eq("account", params.account).queryForFirst()

		val rows = if (message != null) {
			val metaJson = message.mailPaymentsMeta
			message.mailPaymentsMeta = applyMetaUpdate(metaJson)

			// update writes the whole entity and returns the number of rows it changed, which
			// becomes the response count.
			val numOfRowsUpdated = dao.update(message)
			log.d("Updated rows: $numOfRowsUpdated")
			numOfRowsUpdated
		} else {
			// A missing message is reported as zero rows rather than as an error.
			0
		}

		return AsyncDbHandler.CommonResponse(rows)
	}

	class MetaUpdateFromPushParams(override val account: String,
	                               override val messageId: String, metaType: MailPaymentsMeta.Type, index: Int, updatedFields: JSONObject) :
            UpdatePaymentMetaBaseCmd.MetaUpdateFromPushParams(metaType, index, updatedFields), UpdatePaymentMetaInMessageCmd.Params

	class FullMetaArrayUpdateParams(override val account: String, override val messageId: String, metaJsonArray: String) :
			UpdatePaymentMetaBaseCmd.FullMetaArrayUpdateParams(metaJsonArray), UpdatePaymentMetaInMessageCmd.Params

	/**
	 * Both concrete param classes must supply this key next to the update payload the base params
	 * carry.
	 */
	interface Params : UpdatePaymentMetaBaseCmd.Params {
		val account: String
		val messageId: String
	}

	companion object {
		private val log = Log.getLog(UpdatePaymentMetaInMessageCmd::class.java)
	}
}
