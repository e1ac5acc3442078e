/*
 * Tells the user about category changes through AppReporter messages. A removal shows a fixed
 * message. Meta-thread and transaction changes resolve the category's title resource and pass it
 * to one shared "changed" message.
 */
package ru.pelraro.ui.fragments.mailbox.category

import android.content.Context

import com.my.mail.R

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory
import ru.pelraro.util.reporter.AppReporter

internal class CategoryChangedReporter(private val context: Context) : SelectCategoryPresenter.CategoryChangedListener {
    override fun onCategoryRemoved() {
        AppReporter.getInstance(context).createBuilder().setMessage(context.getString(R.string.category_has_been_removed)).show()
    }

    override fun onMetaThreadCategoryChanged(category: MetaThreadCategory) {
        val name = context.getString(category.getCategoryInfo().titleResId)
        showChangedMessage(name)
    }

    override fun onTransactionCategoryChanged(category: MailItemTransactionCategory) {
        // A transaction category without transaction info shows no message at all.
        category.getTransactionInfo()?.let {
            val name = context.getString(it.titleRes)
            showChangedMessage(name)
        }
    }

    /**
     * The resolved title fills the format argument of category_has_been_changed.
     */
    private fun showChangedMessage(categoryTitle: String) {
        AppReporter.getInstance(context).createBuilder().setMessage(context.getString(R.string.category_has_been_changed, categoryTitle)).show()
    }
}
