/*
 * Filters and indexes JSON arrays of payment meta objects by their "@type" key, and decides
 * whether a status update may be applied. Type matching reuses the enum conversions from
 * MailPaymentsMeta. The update checks read the "status" string from the incoming fields and from
 * the stored meta, and allow any change except moving away from SUCCESS. JSON read errors in those
 * checks are logged and treated as allowed.
 */
package ru.pelraro.logic.content

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MailPaymentsMetaUtils")
object MailPaymentsMetaUtils {

    private val log = Log.getLog(this::class.java)

    fun filterKnownTypes(metaArray: JSONArray): JSONArray {
        val array = JSONArray()
        val length = metaArray.length()
        for (i in 0..<length) {
            val jsonObject = metaArray.getJSONObject(i)
            if (MailPaymentsMeta.Type.fromJsonValue(jsonObject.optString("@type")) != null) {
                array.put(jsonObject)
            }
        }
        return array
    }

    /**
     * Counts matches from zero with an exact, case-sensitive comparison: for [Order, Invoice,
     * Order], ORDER with occurrence 1 returns 2, and occurrence 2 returns -1.
     */
    fun findIndexOfType(type: MailPaymentsMeta.Type, occurrence: Int, array: JSONArray): Int {
        val typeMustBe = type.toJsonValue()
        var count = 0
        val length = array.length()
        for (i in 0..<length) {
            if (typeMustBe == array.getJSONObject(i).optString("@type", "")) {
                if (count == occurrence)
                    return i
                count++
            }
        }
        return -1
    }

    /**
     * Only a "status" key is examined, so updates without one pass unchecked, and an unknown
     * status string is judged as DEFAULT.
     */
    fun isUpdateAllowed(sourceMeta: JSONObject, updatedFields: JSONObject): Boolean {
        try {
            if (updatedFields.has("status")) {
                val statusValue = updatedFields.getString("status")
                val status = MailPaymentsMeta.Status.fromJsonValue(statusValue)
                return isStatusChangeAllowed(sourceMeta, status)
            }
        } catch (e: JSONException) {
            log.e("Error has occurred!", e)
        }
        return true
    }

    /**
     * A stored meta with no "status" accepts any new status.
     */
    fun isStatusChangeAllowed(sourceMeta: JSONObject, newStatus: MailPaymentsMeta.Status): Boolean {
        try {
            if (sourceMeta.has("status")) {
                val statusValueSource = sourceMeta.getString("status")
                val statusSource = MailPaymentsMeta.Status.fromJsonValue(statusValueSource)
                return isTransitionAllowed(statusSource, newStatus)
            }
        } catch (e: JSONException) {
            log.e("Error has occurred!", e)
        }
        return true
    }

    // Once a meta is SUCCESS, it may only stay SUCCESS.
    private fun isTransitionAllowed(oldStatus: MailPaymentsMeta.Status, newStatus: MailPaymentsMeta.Status): Boolean =
            oldStatus != MailPaymentsMeta.Status.SUCCESS || newStatus === MailPaymentsMeta.Status.SUCCESS

}
