/*
 * Declares one callback that reports a selected folder by its id, passed as a boxed Long.
 */
package ru.pelraro.ui;

public interface FoldersFragmentListener {
	void onFolderSelected(Long folderId);
}
