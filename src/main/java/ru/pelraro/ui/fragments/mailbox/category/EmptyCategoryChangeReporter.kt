/*
 * Ignores every category event. SelectCategoryDialog uses it when the fragment has no context, so
 * the presenter is still built with a listener.
 */
package ru.pelraro.ui.fragments.mailbox.category

import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.MetaThreadCategory

internal class EmptyCategoryChangeReporter : SelectCategoryPresenter.CategoryChangedListener {
    override fun onCategoryRemoved() {

    }

    override fun onTransactionCategoryChanged(category: MailItemTransactionCategory) {

    }

    override fun onMetaThreadCategoryChanged(category: MetaThreadCategory) {

    }
}
