/*
 * Read-only collection of transaction categories that answers membership queries. The constructor
 * wraps the given list in an unmodifiable view, so later changes to the caller's list still show
 * through contains.
 */
package ru.pelraro.logic.content;

import java.util.Collections;
import java.util.List;

public class MetaCategories {
    private final List<MailItemTransactionCategory> categories;

    public MetaCategories(List<MailItemTransactionCategory> categories) {
        this.categories = Collections.unmodifiableList(categories);
    }

    public boolean contains(MailItemTransactionCategory category) {
        return getCategories().contains(category);
    }

    private List<MailItemTransactionCategory> getCategories() {
        return categories;
    }
}
