/*
 * Pairs a mapped value with the priority that stored it.
 */
package ru.pelraro.utils.json.modifier

internal data class JsonField(val value: Any, val priority: Int)
