/*
 * Receives the new edit-mode state: true when entering edit mode, false when leaving it.
 */
package ru.pelraro.ui;

public interface EditModeListener {
    void onEditModeChanged(boolean isEditMode);
}
