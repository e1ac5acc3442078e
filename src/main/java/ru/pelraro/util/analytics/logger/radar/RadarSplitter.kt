/*
 * Packs radar events into JSON array strings whose URL-encoded UTF-8 size stays within 0xf000
 * bytes. Each event is written as an object with its name, a version and a URL-encoded params
 * field. splitEvents adds events one at a time and re-encodes the whole chunk after each addition
 * to measure it. An event that overflows the chunk is moved to start the next one.
 */
package ru.pelraro.util.analytics.logger.radar

import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset

@LogConfig(logLevel = Level.D, logTag = "RadarSplitter")
object RadarSplitter {
    private val log = Log.getLog(RadarSplitter::class.java)

    @JvmStatic
    fun splitEvents(events: Collection<RadarEvent>): List<String> {
        if (events.isEmpty()) {
            // Empty input yields no chunks, not an empty array string.
            return emptyList()
        }

        var current = JSONArray()
        var currentSize = 0

        val eventList = mutableListOf<String>()
        for (item in events) {
            val event = item.buildEventJson()
            current.put(event)
            currentSize = measureEncodedSize(current)
            // Once the URL-encoded chunk grows past the limit, the last event starts a new chunk
            if (currentSize > 0xf000) {
                current.remove(current.length() - 1)
                eventList.add(current.toString())
                current = JSONArray()
                // An event that alone exceeds the limit still gets a chunk of its own, because it
                // is split off as soon as anything is added after it.
                current.put(event)
            }
        }
        if (current.length() > 0) {
            eventList.add(current.toString())
        }
        return eventList
    }


    private fun RadarEvent.buildEventJson(): JSONObject {
        val eventJson = JSONObject()
        try {
            eventJson.put("t", name)
            eventJson.put("v", "1")
            val params = JSONObject()
            for ((key, value) in getParams()) {
                params.put(key, value)
            }
            val dwh = URLEncoder.encode("\"${params}\"", "UTF-8")
            eventJson.put("dwh", dwh)

        } catch (e: Exception) {
            // On failure the object built so far is returned, so the event may lack its dwh field.
            log.e("Radar splitting failed!", e)
        }
        return eventJson
    }

    private fun measureEncodedSize(array: JSONArray): Int {
        var length = 0
        try {
            val encoded = URLEncoder.encode(array.toString(), "UTF-8")
            length = encoded.toByteArray(Charset.forName("UTF-8")).size
        } catch (e: UnsupportedEncodingException) {
            // If encoding fails the size stays 0, and the chunk counts as within the limit.
            log.e("Encoding failed", e)
        }
        return length
    }
}
