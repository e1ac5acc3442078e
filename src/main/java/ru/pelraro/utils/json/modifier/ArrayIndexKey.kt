/*
 * Holds a name and numeric index parsed from a "key[index]" key.
 */
package ru.pelraro.utils.json.modifier

internal data class ArrayIndexKey(val baseKey: String, val index: Int)
