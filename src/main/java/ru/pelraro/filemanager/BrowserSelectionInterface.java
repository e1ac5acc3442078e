/*
 * Selection state a browser screen owns and its file-list fragments share: fragments read and set
 * the selected state of items, and the screen's action button is wired and enabled through it.
 */
package ru.pelraro.filemanager;

import android.view.View;

import java.util.Collection;

/**
 * The selection a browser screen keeps while its fragments show the files.
 */
public interface BrowserSelectionInterface<T> {

    boolean isSelected(T item);

    void setSelected(T item, boolean selected);

    Collection<T> getSelectedItems();

    /**
     * Shows the current selection, for example its count and size, and enables or disables
     * confirming it.
     */
    void updateSelection();

    /**
     * Listener of the action button, for example "select all" of a folder.
     */
    void setActionListener(View.OnClickListener listener);

    void setActionEnabled(boolean enabled);
}
