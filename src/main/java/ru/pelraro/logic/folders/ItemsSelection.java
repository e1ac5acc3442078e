/*
 * Reports how many items one list part has selected, for MailListSelectionGrouper to sum.
 */
package ru.pelraro.logic.folders;

public interface ItemsSelection {
    int getSelectedCount();
}
