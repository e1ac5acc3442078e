/*
 * Base for commands that rewrite a payments-meta JSON array kept as a string. applyMetaUpdate
 * takes the current array text and returns new text, and the Params subtype decides how. A push
 * update merges fields into one matching item, a full update replaces the whole array, and any
 * other type yields an empty string with a warning.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.logic.content.MailPaymentsMetaUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.JsonUtils

@LogConfig(logTag = "UpdatePaymentMetaBaseCmd", logLevel = Level.D)
abstract class UpdatePaymentMetaBaseCmd<T>(context: Context, params: Params, entityType: Class<T>) : DatabaseCommandBase<UpdatePaymentMetaBaseCmd.Params, T, String>(context, entityType, params) {

    protected fun applyMetaUpdate(sourceMetaArray: String): String {
        // Copying the property into a local lets the when branches smart-cast it to each Params
        // subtype.
        return when (val params = params) {
            is MetaUpdateFromPushParams -> {
                // The source is parsed here, so malformed JSON throws the org.json JSONException.
                val array = JSONArray(sourceMetaArray)
                val itemPos = MailPaymentsMetaUtils.findIndexOfType(params.metaType, params.metaIndex, array)
                // A result of -1 means no matching item, and the array is then returned unchanged
                // after re-serialising.
                if (itemPos != -1) {
                    val metaItem = array.getJSONObject(itemPos)
                    // When isUpdateAllowed refuses, only a warning is logged and the array is
                    // returned without the new fields.
                    if (MailPaymentsMetaUtils.isUpdateAllowed(metaItem, params.updatedFields)) {
                        JsonUtils.putAll(metaItem, params.updatedFields)
                        log.d("Updating meta from push, updated fields: ${params.updatedFields}")
                    } else {
                        log.w("Update restricted because of payment status conflict!")
                    }
                }
                array.toString()
            }
            is FullMetaArrayUpdateParams -> {
                log.d("Updating full meta array from $sourceMetaArray to ${params.metaJsonArray}")
                // The source array is ignored, and the given string is returned as it is.
                params.metaJsonArray
            }
            else -> {
                log.w("Unknown params type!")
                ""
            }
        }
    }

    interface Params

    abstract class MetaUpdateFromPushParams(val metaType: MailPaymentsMeta.Type,
                                            val metaIndex: Int,
                                            val updatedFields: JSONObject) : Params

    abstract class FullMetaArrayUpdateParams(val metaJsonArray: String) : Params

    private companion object {
        val log = Log.getLog(UpdatePaymentMetaBaseCmd::class.java)
    }
}
