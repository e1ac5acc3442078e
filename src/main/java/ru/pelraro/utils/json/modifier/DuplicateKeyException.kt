/*
 * Thrown when two entries claim one key at equal priority.
 */
package ru.pelraro.utils.json.modifier

internal data class DuplicateKeyException(val key: String) : RuntimeException()
