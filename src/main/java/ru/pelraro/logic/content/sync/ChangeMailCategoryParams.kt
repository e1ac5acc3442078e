/*
 * Carries one mail's transaction category change and whether it is switched on.
 */
package ru.pelraro.logic.content.sync

import ru.pelraro.logic.content.MailItemTransactionCategory

class ChangeMailCategoryParams(val category: MailItemTransactionCategory, val enabled: Boolean, val mailId: String)
