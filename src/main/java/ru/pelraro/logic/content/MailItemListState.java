/*
 * Immutable value of three list flags, compared by value so that equal states match.
 */
package ru.pelraro.logic.content;

import java.util.Objects;

public class MailItemListState {

    private final boolean hasMore;
    private final boolean isEmpty;
    private final boolean isSelected;

    /**
     * Argument order is hasMore, isEmpty, isSelected; the assignments inside run in a different
     * order, but each field gets its own argument.
     */
    public MailItemListState(boolean hasMore, boolean isEmpty, boolean isSelected) {
        this.hasMore = hasMore;
        this.isSelected = isSelected;
        this.isEmpty = isEmpty;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * All three flags take part and the classes must be identical, so a subclass instance never
     * equals a base one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MailItemListState that = (MailItemListState) o;
        return hasMore == that.hasMore &&
                isSelected == that.isSelected &&
                isEmpty == that.isEmpty;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hasMore, isSelected, isEmpty);
    }
}
