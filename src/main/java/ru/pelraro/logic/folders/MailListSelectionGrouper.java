/*
 * Combines selection counts from several lists into one count for a single listener. Each change
 * recounts over all registered selections and reports the previous total as the old count; with 2
 * mails and 1 meta thread selected after a stored total of 2, the listener gets 2 and 3.
 */
package ru.pelraro.logic.folders;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.content.OnMailItemSelectedListener;

public class MailListSelectionGrouper implements OnMailItemSelectedListener {
    private final OnMailItemSelectedListener listener;
    /**
     * Empty until setSelections runs, so changes before then report a total of 0.
     */
    private List<ItemsSelection> selections = Collections.emptyList();
    private int selectedCount = 0;

    public MailListSelectionGrouper(@NonNull OnMailItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelections(@NonNull List<ItemsSelection> selections) {
        this.selections = selections;
    }

    @Override
    public void onItemSelectionChanged(int oldItemsCount, int newItemsCount, @NonNull SelectionChangedReason reason, boolean userInitiated) {
        // The counts passed in are ignored in favour of the grouper's own totals.
        int newSelectedCount = countSelected();
        listener.onItemSelectionChanged(selectedCount, newSelectedCount, reason, userInitiated);
        selectedCount = newSelectedCount;
    }

    @Override
    public void onSelectAllChanged(boolean isSelected) {
        listener.onSelectAllChanged(isSelected);
    }

    private int countSelected() {
        int total = 0;
        for (ItemsSelection selection : selections) {
            total += selection.getSelectedCount();
        }
        return total;
    }
}
