package ru.pelraro.logic.plates.taxi

import ru.pelraro.data.cmd.database.taxi.Address

/**
 * The map keeps insertion order because it is a LinkedHashMap, and address may be null.
 */
data class Result(val address: Address?, val appsAccessibility: LinkedHashMap<String, AppAccessibility>) {

    fun hasAddress() = address != null
}
