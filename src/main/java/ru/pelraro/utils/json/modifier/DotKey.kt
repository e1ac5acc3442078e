/*
 * Holds a key split at its first dot into base and remainder.
 */
package ru.pelraro.utils.json.modifier

internal data class DotKey(val baseKey: String, val nestedKey: String)
