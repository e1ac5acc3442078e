/*
 * Maps between MetaTaxi and a nested JSON shape: reservationFor.startDate plus
 * reservationFor.location.address with streetAddress and addressLocality. parseTaxi returns null
 * if any of these keys is missing or has the wrong type. serialize writes the same three values
 * back along the same path, so a parsed object round-trips.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MetaTaxi

class MetaTaxiParser : JSONParser<MetaTaxi>() {

    override fun parse(jsonObject: JSONObject) = parseTaxi(jsonObject)

    fun parseTaxi(jsonObject: JSONObject): MetaTaxi? {
        return try {
            val reservationObject: JSONObject = jsonObject.getJSONObject("reservationFor")
            val dateStr: String = reservationObject.getString("startDate")
            val locationObject: JSONObject = reservationObject.getJSONObject("location")
            val addressObject: JSONObject = locationObject.getJSONObject("address")
            val readableAddress: String = addressObject.getString("streetAddress")
            val locale: String = addressObject.getString("addressLocality")
            MetaTaxi(readableAddress, locale, dateStr)
        } catch (e: JSONException) {
            null
        }
    }

    fun serialize(metaTaxi: MetaTaxi): String {
        val addressObject = JSONObject()
        addressObject.put("streetAddress", metaTaxi.readableAddress)
        addressObject.put("addressLocality", metaTaxi.locale)
        val locationObject = JSONObject()
        locationObject.put("address", addressObject)
        val reservationObject = JSONObject()
        reservationObject.put("startDate", metaTaxi.dateStr)
        reservationObject.put("location", locationObject)
        val resultObject = JSONObject()
        resultObject.put("reservationFor", reservationObject)
        return resultObject.toString()
    }

    companion object {
        @JvmStatic
        fun fromJson(str: String?): MetaTaxi? {
            if (str.isNullOrEmpty()) {
                return null
            }

            // The JSONObject constructor runs outside the try in parseTaxi, so malformed text
            // throws JSONException to the caller instead of giving null.
            return MetaTaxiParser().parseTaxi(JSONObject(str))
        }

        @JvmStatic
        fun toJson(str: String): String {
            // Re-serialising keeps only the three mapped values. Extra keys in the input are
            // dropped, and input that cannot be parsed into a MetaTaxi yields an empty string.
            val metaTaxi = fromJson(str)
            return if (metaTaxi != null) {
                MetaTaxiParser().serialize(metaTaxi)
            } else {
                ""
            }
        }
    }
}
