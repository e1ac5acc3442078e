/*
 * Turns a mail header's category into the view model for its category row. It falls back to the
 * "no category" model whenever there is nothing transactional to show.
 */
package ru.pelraro.logic.converter;

import android.content.Context;

import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.fragments.mailbox.category.CategoryViewModel;

/**
 * Makes the category row shown for a mail: its transaction category, or "no category" when the
 * mail has none.
 */
public class CategoryViewModelConverter {

    public static CategoryViewModel convert(HeaderInfo headerInfo, Context context) {
        MailItemTransactionCategory category = headerInfo.getMailCategory();
        // NO_CATEGORIES and NEWS_LETTER carry no transaction info: they show as "no category" too
        if (category == null || category.getTransactionInfo() == null) {
            return CategoryViewModel.noCategory(context);
        }
        // Past the check above the transaction info is non-null, so from always receives both the
        // category and its info.
        return CategoryViewModel.from(category, category.getTransactionInfo(), context);
    }
}
