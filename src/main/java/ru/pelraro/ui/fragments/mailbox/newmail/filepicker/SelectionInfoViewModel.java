/*
 * The count and the total byte size of the file picker's current selection.
 */
package ru.pelraro.ui.fragments.mailbox.newmail.filepicker;

/**
 * What the file picker shows of the current selection: how many files and how many bytes.
 */
public interface SelectionInfoViewModel {

    int getTotalItems();

    long getTotalSize();
}
