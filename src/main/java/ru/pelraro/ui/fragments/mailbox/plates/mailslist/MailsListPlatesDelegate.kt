package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import android.view.ViewGroup

import ru.pelraro.logic.content.MailItem
import ru.pelraro.logic.content.MailItemTransactionCategory

/**
 * Делегат для отрисовки полосок ("плашек") со вспомогательной инфой для элементов списка писем
 *
 */
interface MailsListPlatesDelegate {

    /**
     * Returns null when no plate applies to the item.
     */
    fun <T : MailItem<*>> createPlateInfo(group: ViewGroup, item: T, delegate: TransactionIconDelegate): MailsListPlatesDelegate.PlateInfo?
    fun clear(group: ViewGroup)
    /**
     * делегат может работать только с MailItem'ами строго определенного типа.
     */
    fun <T : MailItem<*>> canHandle(item: T): Boolean

    /**
     * Gives plates the transaction category info used to pick the placeholder icon.
     */
    interface TransactionIconDelegate {
        fun getTransactionInfo(): MailItemTransactionCategory.TransactionInfo?
        fun reset()
    }

    /**
     * Ties a shown plate back to its message by id.
     */
    interface PlateInfo {
        val messageId: String
    }
}
