/*
 * Builds a MailThread from a thread JSON object and stamps it with the account passed to the
 * constructor. A missing id gives null, and a missing priority or length gives -1. The
 * representations array, when present, fills the representation list and the snooze date.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.data.entities.MailThread
import ru.pelraro.logic.content.MailPriority
import ru.pelraro.utils.JsonUtils

class ThreadParser(private val account: String) : JSONParser<MailThread>() {
    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject): Any {
        return parseThread(jsonObject)
    }

    @Throws(JSONException::class)
    fun parseThread(jsonObject: JSONObject): MailThread {
        val mailThread = MailThread()
        mailThread.id = JsonUtils.getStringOrDefault(jsonObject, "id", null)
        val priorityCode: Int = JsonUtils.getIntOrDefault(jsonObject, "priority", -1)
        mailThread.priority = MailPriority.Parser().parse(priorityCode)
        mailThread.accountName = account
        val messagesCount: Int = JsonUtils.getIntOrDefault(jsonObject, "length", -1)
        mailThread.messagesCount = messagesCount

        val thirdParties = JsonUtils.getJSONArrayOrNull(jsonObject, "representations")
        thirdParties?.apply {
            val representations = MailThreadRepresentationParser(mailThread).parse(this)
            mailThread.mailThreadRepresentations = representations

            // Only the last snooze date from the array is kept; with none, snoozeDate keeps
            // whatever the new MailThread started with.
            val snoozeDate = MailThreadRepresentationParser.SnoozeDateParser().parse(this).lastOrNull()
            snoozeDate?.also { mailThread.snoozeDate = it }
        }


        return mailThread
    }
}
