package ru.pelraro.ui.fragments.adapter.mailholders;

import ru.pelraro.logic.content.MailListItem;
import ru.pelraro.logic.content.OnMailItemSelectedListener;

/**
 * Supplies selection state for list items, keyed by the mail item id string.
 */
public interface MailListStateProvider<V extends MailListItem<?>> {
    boolean isItemIdSelected(String mailItemId);

    boolean isMultiSelect();

    boolean hasNoSelectionEntry(String mailItemId);

    boolean isSelectionMode();

    int getSelectedCount();

    void selectItem(V v, boolean selected, boolean isUserChange, OnMailItemSelectedListener.SelectionChangedReason reason);

    boolean isItemSelected(V mailListItem);
}
