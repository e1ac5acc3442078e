/*
 * Converts a category row's type into an analytics value and ignores the input string. It returns
 * "change" for transaction or metathread rows, "add" for the no-category row, and an empty string
 * for any other type.
 */
package ru.pelraro.ui.fragments.mailbox.category;

import ru.pelraro.analytics.LogEvaluator;

public class ChangeCategoryPlateTypeEvaluator implements LogEvaluator<String> {

    private CategoryViewModel viewModel;

    public ChangeCategoryPlateTypeEvaluator(CategoryViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public boolean isActive() {
        return false;
    }

    @Override
    public String format(String value) {
        switch (viewModel.getType()) {
            case TRANSACTION:
            case METATHREAD:
                return "change";
            case NO_CATEGORY:
                return "add";
            default:
                return "";
        }
    }
}
