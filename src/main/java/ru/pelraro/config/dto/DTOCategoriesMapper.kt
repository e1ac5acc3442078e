/*
 * Converts each category string to a MailItemTransactionCategory, keeping list order and length.
 */
package ru.pelraro.config.dto

import ru.pelraro.logic.content.MailItemTransactionCategory

class DTOCategoriesMapper : DTOMapper<List<String>, List<MailItemTransactionCategory>> {

    override fun map(cats: List<String>) =
            cats.map { MailItemTransactionCategory.from(it) }
}
