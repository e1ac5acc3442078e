/*
 * Sets the contract between the category dialog and its presenter. The presenter receives user
 * events (initial selection, clicks, cancel, dismissal), drives the View through showCategories,
 * showConfirmDialog and closeWithResult, and reports outcomes through CategoryChangedListener.
 * ViewModel is Serializable, so a preselected item can travel in fragment arguments.
 */
package ru.pelraro.ui.fragments.mailbox.category

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import java.io.Serializable

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory

internal interface SelectCategoryPresenter {

    fun onCancelClicked()
    fun onInitialSelection(model: SelectCategoryPresenter.View.ViewModel)
    fun onDismissed()
    fun onCategoryClicked(model: SelectCategoryPresenter.View.ViewModel)

    interface View {
        interface ViewModel : Serializable {
            @get:StringRes
            val name: Int
            @get:DrawableRes
            val icon: Int
            val type: ViewModel.Type
            @get:ColorInt
            val iconTintColor: Int
            val isHighlighted: Boolean

            /**
             * Type is the key of the map passed to showCategories and decides which section an
             * item appears in.
             */
            enum class Type {
                METATHREAD, TRANSACTION, NO_CATEGORY
            }
        }

        fun showCategories(cats: Map<ViewModel.Type, List<ViewModel>>)
        fun showConfirmDialog(category: MailItemTransactionCategory?)
        fun closeWithResult(category: MetaThreadCategory?)
    }

    interface CategoryChangedListener {
        fun onCategoryRemoved()
        fun onTransactionCategoryChanged(category: MailItemTransactionCategory)
        fun onMetaThreadCategoryChanged(category: MetaThreadCategory)
    }
}
