/*
 * Contract for a plate drawn under a mails-list item. canHandle checks the item, createPlateInfo
 * builds and attaches the plate's view, and recycle takes the view back. Tag pairs a value with a
 * pool tag name.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import android.view.View
import android.view.ViewGroup

import ru.pelraro.logic.content.MailItem
import ru.pelraro.uikit.utils.MixedViewsPool

interface MailsListPlate {

    fun <T : MailItem<*>> createPlateInfo(item: T, group: ViewGroup, delegate: MailsListPlatesDelegate.TransactionIconDelegate): MailsListPlatesDelegate.PlateInfo?

    fun <T : MailItem<*>> canHandle(item: T): Boolean

    fun recycle(view: View)

    fun getPlateTag(): String

    interface Tag : MixedViewsPool.Tag {
        fun getValue(): String

        override fun getTagName(): String
    }
}
