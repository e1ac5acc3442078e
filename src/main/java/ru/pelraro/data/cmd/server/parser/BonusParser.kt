/*
 * Builds a Bonus from a server JSON object, including its promo code, its partner with a shop
 * list, and a range of two dates. parseBonus is the entry point. The private helpers throw on any
 * missing or malformed field, and parseBonus turns those exceptions into a logged null, so the
 * result is either a complete Bonus or nothing.
 */
package ru.pelraro.data.cmd.server.parser

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.Partner
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.bonus.model.Shop
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "BonusParser")
class BonusParser : JSONParser<Bonus>() {

    override fun parse(data: JSONObject): Any? {
        return parseBonus(data)
    }

    /**
     * Returns null for null input, when any required key is missing, or when a date fails to
     * parse; a partial Bonus is never returned.
     */
    fun parseBonus(json: JSONObject?): Bonus? {
        var bonus: Bonus? = null
        if (json != null) {
            try {
                bonus = Bonus(
                        json.getString("short_description"),
                        json.getString("long_description"),
                        json.getString("promo_image"),
                        parsePromoCode(json),
                        parsePartner(json),
                        parseDate(json.getString("date_from")),
                        parseDate(json.getString("date_to")),
                        json.getString("discount")
                )
            } catch (e: JSONException) {
                log.e("Unable to parse bonus entity!", e)
            } catch (e: ParseException) {
                log.e("Unable to parse bonus entity!", e)
            }

        }
        return bonus
    }

    @Throws(JSONException::class)
    private fun parsePromoCode(json: JSONObject): PromoCode {
        // {"promo_code":{"id":1,"code":"ne","bar_code":""}}
        val promoCodeJson = json.getJSONObject("promo_code")
        return PromoCode(
                promoCodeJson.getLong("id"),
                promoCodeJson.getString("code"),
                promoCodeJson.getString("bar_code")
        )
    }

    @Throws(JSONException::class)
    private fun parsePartner(json: JSONObject): Partner {
        //"partner":{"logo":"{{media-storage-url}}tt.png","shops":[{"short_address":"tt","long_address":"tt","hours":"tt"}],"title":"tt"}
        val partnerJson = json.getJSONObject("partner")
        return Partner(
                partnerJson.getString("logo"),
                parseShops(json),
                partnerJson.getString("title")
        )
    }

    @Throws(JSONException::class)
    private fun parseShops(json: JSONObject): List<Shop> {
        val partnerJson = json.getJSONObject("partner")
        val shopsJson = partnerJson.getJSONArray("shops")
        val shops = mutableListOf<Shop>()

        (0 until shopsJson.length())
                .map { shopsJson.getJSONObject(it) }
                .mapTo(shops) {
                    Shop(
                            it.getString("short_address"),
                            it.getString("long_address"),
                            it.getString("hours")
                    )
                }

        return shops
    }

    @Throws(ParseException::class)
    private fun parseDate(dateString: String): Date {
        // A new SimpleDateFormat is created on every call, so no formatter state is shared between
        // calls. parse throws ParseException when the start of the string does not match the
        // year-month-day pattern, and it reads the date in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.parse(dateString)
    }

    companion object {
        private val log = Log.getLog(BonusParser::class.java)
    }
}
