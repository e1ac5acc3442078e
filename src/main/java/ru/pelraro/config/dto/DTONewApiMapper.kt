/*
 * Upper-cases each string with English locale rules, so results don't vary with device locale.
 */
package ru.pelraro.config.dto

import java.util.Locale

class DTONewApiMapper : DTOMapper<List<String>, Collection<String>> {
    override fun map(from: List<String>): Collection<String> {
        return from.map { it.toUpperCase(Locale.ENGLISH) }
    }
}
