/*
 * Updates the payment meta on the representation of one thread in one folder. The thread is first
 * found by id and account, then its generated id and the folder id select the representation. The
 * representation's meta JSON string goes through the base command's applyMetaUpdate and is saved
 * back. If either lookup finds nothing, nothing is written and zero rows are reported. Params adds
 * account, thread id and folder id to the base params, and the two param classes carry either a
 * push update or a full meta array.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import org.json.JSONObject
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "UpdatePaymentMetaInThreadRepresentationCmd", logLevel = Level.D)
class UpdatePaymentMetaInThreadRepresentationCmd(context: Context,
                                                 private val params: Params) :
        UpdatePaymentMetaBaseCmd<MailThreadRepresentation>(context, params, MailThreadRepresentation::class.java) {

	/**
	 * The representation table refers to threads by generatedId, not by this string id, so this
	 * lookup has to run before the representation query.
	 */
	private fun findThread(threadId: String, account: String): MailThread? {
		return getDao<MailThread, Any>(MailThread::class.java).queryBuilder().where().eq("_id", threadId)
				.and()
				.eq("account", account)
				.queryForFirst()
	}

	override fun execute(dao: Dao<MailThreadRepresentation, String>): AsyncDbHandler.CommonResponse<MailThreadRepresentation, String> {
		val thread = findThread(params.threadId, params.account)
		val threadRepr = if (thread != null) {
			// mail_thread is matched against the thread's generatedId, and folder_id picks the
			// representation for the requested folder.
			dao.queryBuilder().where().eq("folder_id", params.folderId).and().eq("mail_thread", thread.generatedId).queryForFirst()
		} else {
			null
		}

		// Zero rows are returned when either the thread or its representation in that folder is
		// missing.
		val rows = if (thread != null && threadRepr != null) {
			val metaJson = threadRepr.mailPaymentsMeta
			threadRepr.mailPaymentsMeta = applyMetaUpdate(metaJson)

			// The row count from update is logged and returned as the response count.
			val numOfRowsUpdated = dao.update(threadRepr)
			log.d("Updated rows: $numOfRowsUpdated")
			numOfRowsUpdated
		} else {
			0
		}

		return AsyncDbHandler.CommonResponse(rows)
	}

	class MetaUpdateFromPushParams(override val account: String, override val threadId: String,
	                               override val folderId: Long, metaType: MailPaymentsMeta.Type, index: Int, updatedFields: JSONObject) :
			UpdatePaymentMetaBaseCmd.MetaUpdateFromPushParams(metaType, index, updatedFields), UpdatePaymentMetaInThreadRepresentationCmd.Params

	class FullMetaUpdateParams(override val account: String, override val threadId: String,
	                           override val folderId: Long, metaJsonArray: String) :
			UpdatePaymentMetaBaseCmd.FullMetaArrayUpdateParams(metaJsonArray), UpdatePaymentMetaInThreadRepresentationCmd.Params

	interface Params : UpdatePaymentMetaBaseCmd.Params {
		val account: String
		val threadId: String
		val folderId: Long
	}

	companion object {
		private val log = Log.getLog(UpdatePaymentMetaInThreadRepresentationCmd::class.java)
	}
}
