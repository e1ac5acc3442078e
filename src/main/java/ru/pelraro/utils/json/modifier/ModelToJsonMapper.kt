/*
 * Converts the model back into org.json objects, recursing through nested objects and arrays.
 */
package ru.pelraro.utils.json.modifier

import org.json.JSONArray
import org.json.JSONObject

internal class ModelToJsonMapper {

    fun toJson(source: JsonObject): JSONObject {
        val json = JSONObject()

        source.getEntries().forEach { (key, field) ->
            json.put(key, valueToJson(field.value))
        }

        return json
    }

    private fun arrayToJson(source: JsonArray): JSONArray {
        val json = JSONArray()

        // Indexed entries come first in index order, then whole-array elements; gaps close, so
        // "a[5]" alone becomes a one-element array.
        source.getStrictValues().forEach { value ->
            json.put(valueToJson(value))
        }

        source.getSolidValues().forEach { value ->
            json.put(valueToJson(value))
        }

        return json
    }

    private fun valueToJson(value: Any): Any {
        return when (value) {
            is JsonObject -> toJson(value)
            is JsonArray -> arrayToJson(value)
            else -> value
        }
    }
}
