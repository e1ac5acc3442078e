/*
 * Converts a payment meta JSON object into a MailPaymentsMeta. parse hands off to parseMeta, which
 * runs buildMeta and turns any JSONException into a logged warning and a null result, so one bad
 * field drops the whole meta rather than producing a partial one. Six keys are required: @type,
 * skin, show, merchant_id, payment_url and detailed_url. The rest are optional strings that become
 * null when absent, plus a photos list that is never null.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MailPaymentsMetaParser")
object MailPaymentsMetaParser : JSONParser<MailPaymentsMeta>() {
    private val log = Log.getLog(MailPaymentsMetaParser::class.java)

    override fun parse(jsonObject: JSONObject): Any? {
        return parseMeta(jsonObject)
    }

    fun parseMeta(jsonObject: JSONObject): MailPaymentsMeta? {
        return try {
            buildMeta(jsonObject)
        } catch (e: JSONException) {
            log.w("Parsing MetaMailRuBill failed: $jsonObject", e)
            null
        }
    }

    private fun buildMeta(jsonObject: JSONObject): MailPaymentsMeta {
        val typeString = jsonObject.getString("@type")
        // The type text is compared with toJsonValue of each enum constant. An unrecognised value
        // is thrown as JSONException, so it takes the same null path as a missing key; for example
        // "@type":"other" makes parseMeta return null.
        val type = MailPaymentsMeta.Type.values().find { it.toJsonValue() == typeString }
            ?: throw JSONException("Unknown meta type: $typeString")

        val skin = jsonObject.getString("skin")
        val show = jsonObject.getBoolean("show")

        // Status is optional: a missing key gives an empty string, which is passed to
        // fromJsonValue as it stands.
        val statusString = jsonObject.optString("status")
        val status = MailPaymentsMeta.Status.fromJsonValue(statusString)

        val merchantId = jsonObject.getString("merchant_id")
        val paymentUrl = jsonObject.getString("payment_url")
        val detailedUrl = jsonObject.getString("detailed_url")

        // Arguments are positional, so their order must follow the MailPaymentsMeta constructor;
        // inserting a field here without matching it there shifts every later value into the wrong
        // property.
        return MailPaymentsMeta(
            type,
            skin,
            show,
            status,
            merchantId,
            paymentUrl,
            detailedUrl,
            jsonObject.optString("amount", null),
            jsonObject.optString("receiver", null),
            jsonObject.optString("currency", null),
            jsonObject.optString("description", null),
            jsonObject.optString("address", null),
            jsonObject.optString("remains", null),
            jsonObject.optString("total", null),
            jsonObject.optString("phone", null),
            jsonObject.optString("period", null),
            jsonObject.optString("payer", null),
            jsonObject.optString("preview_image", null),
            jsonObject.optString("link_receipt", null),
            jsonObject.optString("link_receipt_paid", null),
            jsonObject.optString("attachid", null),
            jsonObject.optString("provider_logo", null),
            jsonObject.optString("recharge_threshold", null),
            jsonObject.optString("amount_with_discount", null),
            jsonObject.optString("article_koap_description", null),
            jsonObject.optString("violation_place", null),
            jsonObject.optString("CTC", null),
            jsonObject.optString("date_deadline", null),
            jsonObject.optString("date_deadline_discount", null),
            jsonObject.optString("done_date", null),
            jsonObject.optString("date_violation", null),
            parsePhotos(jsonObject),
            jsonObject.optString("latitude", null),
            jsonObject.optString("longitude", null),
            jsonObject.optString("car_number", null),
            jsonObject.optString("driver_license", null)
        )
    }

    /**
     * Returns an empty list when photos is absent or not an array. Each element is added through
     * toString, so a numeric entry such as 5 is stored as the text 5.
     */
    private fun parsePhotos(jsonObject: JSONObject): List<String> {
        val photos = jsonObject.optJSONArray("photos")
        return mutableListOf<String>().apply {
            photos?.also {
                val photoUrlsSize = it.length()
                for (i in 0 until photoUrlsSize) {
                    add(it[i].toString())
                }
            }
        }
    }
}
