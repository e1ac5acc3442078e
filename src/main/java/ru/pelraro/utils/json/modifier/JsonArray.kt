/*
 * Holds array elements keyed by index from two sources; the output step writes strict values
 * before solid ones.
 */
package ru.pelraro.utils.json.modifier

// Strict values come from explicit "key[index]" entries, solid values from whole JSON arrays.
internal class JsonArray {
    private val solidValues = mutableMapOf<Int, Any>()
    private val strictValues = mutableMapOf<Int, Any>()

    fun addStrict(index: Int, value: Any) {
        strictValues[index] = value
    }

    fun addSolid(index: Int, value: Any) {
        solidValues[index] = value
    }

    fun getStrictValues(): Collection<Any> {
        // toSortedMap orders by index and closes gaps, so indices 5 and 2 yield two values in
        // order 2, 5; a repeated index keeps its last value.
        return strictValues.toSortedMap().values
    }

    fun getSolidValues(): Collection<Any> {
        return solidValues.toSortedMap().values
    }

    fun hasSolidValues(): Boolean {
        return solidValues.isNotEmpty()
    }
}
