/*
 * Turns a parsed JSON object into the model, expanding keys such as "a.b" into nested objects and
 * "a[2]" into indexed array entries. Each key goes through putEntry, which classifies it and
 * raises the priority by one per dotted or indexed segment. Conflicts are settled by comparing
 * priorities, and equal priorities on incompatible values throw DuplicateKeyException. Nested JSON
 * objects and arrays are mapped recursively, so keys inside them are expanded too.
 */
package ru.pelraro.utils.json.modifier

import org.json.JSONArray
import org.json.JSONObject
import ru.pelraro.utils.runIfBothNonNull

internal class JsonToModelMapper {
    private companion object {
        /**
         * "a.b.c" gives base "a" and rest "b.c"; keys with a leading or trailing dot do not match.
         */
        private val dotPattern = "^([^.]+)\\.(.+)$".toRegex()
        /**
         * Matches a dot-free name followed by a bracketed decimal index, such as "items[3]".
         */
        private val arrayIndexPattern = "^([^.]+)\\[(\\d+)]$".toRegex()
    }

    fun toModel(source: JSONObject): JsonObject {
        // Top-level keys start at priority 0.
        return mapObject(source, 0)
    }

    private fun mapObject(jsonObject: JSONObject, priority: Int): JsonObject {
        val model = JsonObject()

        fillObject(jsonObject, model, priority)

        return model
    }

    private fun fillObject(jsonObject: JSONObject, model: JsonObject, priority: Int) {
        jsonObject.keys().forEach { key ->
            val value = jsonObject.get(key)
            putEntry(key, value, model, priority)
        }
    }

    private fun mapArray(jsonArray: JSONArray, priority: Int): JsonArray {
        val model = JsonArray()

        fillArray(jsonArray, model, priority)

        return model
    }

    private fun fillArray(jsonArray: JSONArray, model: JsonArray, priority: Int) {
        (0 until jsonArray.length()).forEach { index ->
            val value = jsonArray.get(index)
            // Each element is mapped at the enclosing priority and keeps its position as its
            // index.
            val modelValue = mapValue(value, priority)

            model.addSolid(index, modelValue)
        }
    }

    private fun mapValue(value: Any, priority: Int): Any {
        // Scalars, including JSONObject.NULL, pass through unchanged.
        return when (value) {
            is JSONObject -> mapObject(value, priority)
            is JSONArray -> mapArray(value, priority)
            else -> value
        }
    }

    // Dotted and indexed keys get a higher priority than plain keys at the same level.
    private fun putEntry(key: String, value: Any, model: JsonObject, priority: Int) {
        val dotKey = parseKeyWithDot(key)

        if (dotKey != null) {
            // The raised priority carries into the remainder, so "a.b.c" stores a at 1, b at 2 and
            // c at 2.
            putDotEntry(dotKey, value, model, priority + 1)
        } else {
            val arrayIndexKey = parseKeyWithArrayIndex(key)

            if (arrayIndexKey != null) {
                putIndexEntry(arrayIndexKey, value, model, priority + 1)
            } else {
                putPlainEntry(key, value, model, priority)
            }
        }
    }

    private fun putDotEntry(key: DotKey, value: Any, model: JsonObject, priority: Int) {
        val field = model.get(key.baseKey)

        // An existing object is reused at any priority, a lower-priority non-object is replaced,
        // an equal one throws and a higher one wins. With plain "a": 5 stored at 0, "a.b" at 1
        // replaces it with {b}; if "a.b" came first, the later plain "a" is dropped, giving the
        // same result.
        val nestedModel: JsonObject? = when {
            field == null -> JsonObject()
            field.value is JsonObject -> field.value
            field.priority < priority -> JsonObject()
            field.priority == priority -> throw DuplicateKeyException(key.baseKey)
            else -> null
        }

        if (nestedModel != null) {
            // Re-putting stamps the base with the current priority, even when an existing object
            // is reused.
            model.put(key.baseKey, nestedModel, priority)
            putEntry(key.nestedKey, value, nestedModel, priority)
        }
    }

    private fun putIndexEntry(key: ArrayIndexKey, value: Any, model: JsonObject, priority: Int) {
        val field = model.get(key.baseKey)

        // Same rules as putDotEntry: "a.b" and "a[0]" both store a at priority 1, so whichever
        // comes second throws.
        val nestedArray: JsonArray? = when {
            field == null -> JsonArray()
            field.value is JsonArray -> field.value
            field.priority < priority -> JsonArray()
            field.priority == priority -> throw DuplicateKeyException(key.baseKey)
            else -> null
        }

        if (nestedArray != null) {
            model.put(key.baseKey, nestedArray, priority)
            // Values are mapped at the raised priority, so an object value's own keys compete at
            // that level.
            nestedArray.addStrict(key.index, mapValue(value, priority))
        }
    }

    private fun putPlainEntry(key: String, value: Any, model: JsonObject, priority: Int) {
        val prevField = model.get(key)

        if (prevField != null) {
            val prevValue = prevField.value

            // A plain object merges into an existing object, and a plain array fills an array
            // built only from indexed keys. Otherwise higher priority wins, equal throws, and
            // lower is dropped. Example: "l[1]": "x" with "l": ["y","z"] yields ["x","y","z"] in
            // either key order.
            when {
                value is JSONObject && prevValue is JsonObject -> {
                    // Merged keys keep this call's priority, so a plain nested "b" cannot displace
                    // a "b" set by "a.b".
                    fillObject(value, prevValue, priority)
                }

                // An array already holding solid values is not merged and falls through to the
                // priority checks.
                value is JSONArray && prevValue is JsonArray && !prevValue.hasSolidValues() -> {
                    fillArray(value, prevValue, priority)
                }

                priority > prevField.priority -> {
                    model.put(key, mapValue(value, priority), priority)
                }

                priority == prevField.priority -> {
                    throw DuplicateKeyException(key)
                }
            }
        } else {
            model.put(key, mapValue(value, priority), priority)
        }
    }

    private fun parseKeyWithDot(str: String): DotKey? {
        return dotPattern.find(str)?.let { matchResult ->
            runIfBothNonNull(matchResult.groups[1], matchResult.groups[2]) { baseKey, nestedKey ->
                DotKey(baseKey.value, nestedKey.value)
            }
        }
    }

    private fun parseKeyWithArrayIndex(str: String): ArrayIndexKey? {
        return arrayIndexPattern.find(str)?.let { matchResult ->
            val baseKey = matchResult.groups[1]
            // toIntOrNull returns null for digit runs beyond Int range, such as "x[99999999999]".
            val index = matchResult.groups[2]?.value?.toIntOrNull()

            runIfBothNonNull(baseKey, index) { baseKey, index -> ArrayIndexKey(baseKey.value, index) }
        }
    }
}
