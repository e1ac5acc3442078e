/*
 * Callback for mail list selection that reports the selected and total counts with the cause of
 * the change, and select-all toggling.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

public interface OnMailItemSelectedListener {
    void onItemSelectionChanged(int selectedCount, int allCount, @NonNull SelectionChangedReason reason, boolean isFromObjectsChange);
    void onSelectAllChanged(boolean isSelectAll);

    /**
     * Cause of a selection change, passed as the reason argument.
     */
    enum SelectionChangedReason {
        CHECKBOX_CLICK, AVATAR_CLICK, ITEM_CLICK, LONG_ITEM_CLICK, SELECT_UNSELECT_ALL, UNKNOWN
    }
}
