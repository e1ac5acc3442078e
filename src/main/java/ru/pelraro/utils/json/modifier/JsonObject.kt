/*
 * Key-to-field map for the model; put replaces any earlier field, so callers compare priorities
 * first.
 */
package ru.pelraro.utils.json.modifier

internal class JsonObject {
    private val fields = mutableMapOf<String, JsonField>()

    fun put(key: String, value: Any, priority: Int) {
        fields[key] = JsonField(value, priority)
    }

    fun get(key: String): JsonField? {
        return fields[key]
    }

    fun getEntries(): Set<Map.Entry<String, JsonField>> {
        return fields.entries
    }
}
