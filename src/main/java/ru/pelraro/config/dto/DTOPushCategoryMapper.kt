/*
 * Flattens push category entries into a SparseArray that maps each push type id to a transaction
 * category. The category is resolved once per entry by MailItemTransactionCategory.from and shared
 * by all of that entry's ids.
 */
package ru.pelraro.config.dto

import android.util.SparseArray
import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.mailapp.DTOConfiguration

class DTOPushCategoryMapper : DTOMapper<List<DTOConfiguration.Config.PushCategoryMap>, Configuration.PushCategoryMapper> {
    override fun map(from: List<DTOConfiguration.Config.PushCategoryMap>): Configuration.PushCategoryMapper {
        val sparseArray = SparseArray<MailItemTransactionCategory>()
        from.forEach { config ->
            val transactionCategory = MailItemTransactionCategory.from(config.category)
            // SparseArray.append is cheapest with ascending keys but still stores out-of-order
            // keys correctly. A repeated id keeps the later entry's category.
            config.typeIds.forEach { pushId ->
                sparseArray.append(pushId, transactionCategory)
            }
        }
        return Configuration.PushCategoryMapper(sparseArray)
    }
}
