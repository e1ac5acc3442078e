/*
 * Pairs a list of mail items with an optional meta-thread position and compares both by value.
 */
package ru.pelraro.logic.content;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

public class MailItemsHolder<T extends MailItem<?>> {

    private final List<T> items;
    @Nullable
    private final MetaThreadsPosition position;

    public MailItemsHolder(List<T> items) {
        // The position stays null with this constructor.
        this(items, null);
    }

    public MailItemsHolder(List<T> items, @Nullable MetaThreadsPosition position) {
        // The list is kept as given, not copied, so later changes to it also change equals and
        // hashCode.
        this.items = items;
        this.position = position;
    }

    public List<T> getItems() {
        return items;
    }

    @Nullable
    public MetaThreadsPosition getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MailItemsHolder<?> that = (MailItemsHolder<?>) o;
        // Lists compare element by element through List.equals. Two holders with equal items in
        // the same order and equal positions match even when they hold different list objects.
        return Objects.equals(items, that.items) &&
                Objects.equals(position, that.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items, position);
    }
}
