/*
 * Sets the status of one payment meta entry on a message. When that message is its thread's last
 * message, the same change is mirrored onto the thread representation in the message's folder.
 * Both records hold the meta as a JSON array string, which updatePaymentMetaJson parses, edits in
 * place and serializes again. The returned count adds up both updates, so it is 0, 1 or 2. Params
 * names the message, picks the entry by type plus index, gives the target status and has value
 * equality.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import com.j256.ormlite.dao.Dao
import org.json.JSONArray
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.util.log.Log

class UpdatePaymentStatusCommand(context: Context, params: UpdatePaymentStatusCommand.Params) : DatabaseCommandBase<UpdatePaymentStatusCommand.Params, MailMessage, String>(context, MailMessage::class.java, params) {

	override fun execute(messageDao: Dao<MailMessage, String>): AsyncDbHandler.CommonResponse<MailMessage, String> {
		var resultNumOfRows = 0

		val message = findMessage(params.account, params.messageId)
		if (message != null) {
			val metaJsonStr = message.mailPaymentsMeta
			message.mailPaymentsMeta = updatePaymentMetaJson(metaJsonStr)
			resultNumOfRows += messageDao.update(message)
			// Without a thread id the representation is not synced, and only the message's own
			// update counts.
			val threadId = message.mailThreadId
			if (threadId != null) {
				val threadRepr = findThreadRepresentation(params.account, threadId, message.folderId)
				// The representation is changed only when its lastMessageId equals this message,
				// so status changes on older messages in the thread leave it as is.
				if (threadRepr != null && threadRepr.lastMessageId == message.id) {
					val reprMetaJsonStr = threadRepr.mailPaymentsMeta
					threadRepr.mailPaymentsMeta = updatePaymentMetaJson(reprMetaJsonStr)

					// When both updates succeed, this brings the total to 2.
					resultNumOfRows += this.getDao<MailThreadRepresentation, Any>(MailThreadRepresentation::class.java).update(threadRepr)
				}
			}
		}

		return AsyncDbHandler.CommonResponse(resultNumOfRows)
	}

	private fun findMessage(account: String, messageId: String): MailMessage? {
		return getDao<MailMessage, Any>(MailMessage::class.java)
				.queryBuilder()
				.where().eq("_id", messageId).and().eq("account", account)
				.queryForFirst()
	}

	private fun findThreadRepresentation(account: String, threadId: String, folderId: Long): MailThreadRepresentation? {
		// Sub-query selecting the generated id of the thread with the given id and account
		val threadQueryBuilder = getDao<MailThread, Any>(MailThread::class.java).queryBuilder()
		// selectColumns("id") makes this a subquery returning the thread's generated id, which the
		// in clause below compares against mail_thread, so the thread and representation are
		// resolved in one query.
		threadQueryBuilder.selectColumns("id")
				.where().eq("_id", threadId).and().eq("account", account)

		return getDao<MailThreadRepresentation, Any>(MailThreadRepresentation::class.java).queryBuilder()
				.where().eq("folder_id", folderId).and().
				`in`("mail_thread", threadQueryBuilder)
				.queryForFirst()
	}

	private fun updatePaymentMetaJson(metaJson: String): String {
		// The JSONArray is built outside the try, so malformed meta JSON throws a JSONException
		// out of execute instead of being logged here.
		val metaArray = JSONArray(metaJson)

		try {
			// findIndexOfType looks up the entry for params.index among entries of
			// params.metaType; -1 means there is no such entry, and the JSON is returned
			// unchanged.
			val metaIndexToUpdate = MailPaymentsMetaUtils.findIndexOfType(params.metaType, params.index, metaArray)
			if (metaIndexToUpdate != -1) {
				val metaToUpdate = metaArray.getJSONObject(metaIndexToUpdate)
				// isStatusChangeAllowed rules on the transition from the entry's current status; a
				// rejected change only logs a warning and leaves the entry unchanged.
				if (MailPaymentsMetaUtils.isStatusChangeAllowed(metaToUpdate, params.newStatus)) {
					log.d("Updating payment status to ${params.newStatus}")
					metaToUpdate.put("status", params.newStatus.toJsonValue())
				} else {
					log.w("Update is restricted because of payment status conflict!")
				}
			}
		} catch (e: Exception) {
			log.e("Updating status failed!", e)
		}

		return metaArray.toString()
	}

	class Params(val account: String, val messageId: String, val newStatus: MailPaymentsMeta.Status, val metaType: MailPaymentsMeta.Type, val index: Int) {

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is UpdatePaymentStatusCommand.Params) return false

			return account == other.account
					&& messageId == other.messageId
					&& newStatus == other.newStatus
					&& metaType == other.metaType
					&& index == other.index
		}

		/**
		 * All five fields are combined with the usual multiplier of 31, matching the fields equals
		 * compares, so equal Params hash equally.
		 */
		override fun hashCode(): Int {
			var result = account.hashCode()
			result = 31 * result + messageId.hashCode()
			result = 31 * result + newStatus.hashCode()
			result = 31 * result + metaType.hashCode()
			result = 31 * result + index
			return result
		}

		override fun toString(): String {
			return "Params(account=$account, messageId=$messageId, newStatus=$newStatus, metaType=$metaType, index=$index)"
		}
	}

	companion object {
		private val log = Log.getLog(UpdatePaymentStatusCommand::class.java)
	}
}
