/*
 * Reorders the caller's list in place as a depth-first walk of the folder tree. sort starts a walk
 * from every root in list order, that is a folder that is not a subfolder or whose parent id
 * matches no other folder. addWithChildren appends the folder, then recurses into each subfolder
 * whose parent id equals its id. For example [A(1), B(2, parent 1), C(3), D(4, parent 1)] becomes
 * [A, B, D, C].
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;

/**
 * Puts the folders of an account in the order they are listed in: every subfolder right after its
 * parent (and after the parent's earlier subfolders), siblings in the order the server sent them.
 * A subfolder whose parent is not in the list stays where a top-level folder would.
 */
public class FoldersSorter {

    public void sort(List<MailBoxFolder> folders) {
        List<MailBoxFolder> sorted = new ArrayList<>(folders.size());
        for (MailBoxFolder folder : folders) {
            // containsParent ignores the folder itself, so a subfolder that names itself as parent
            // starts a walk of its own.
            if (!folder.isSubFolder() || !containsParent(folders, folder)) {
                addWithChildren(folders, folder, sorted);
            }
        }
        // Folders in a parent cycle are never reached from a root; they keep their place at the end.
        for (MailBoxFolder folder : folders) {
            if (!sorted.contains(folder)) {
                sorted.add(folder);
            }
        }
        // The caller's list object itself ends up holding the result.
        folders.clear();
        folders.addAll(sorted);
    }

    private void addWithChildren(List<MailBoxFolder> folders, MailBoxFolder parent, List<MailBoxFolder> sorted) {
        // Stops the recursion at a folder already placed, which also ends a walk that runs into a
        // cycle.
        if (sorted.contains(parent)) {
            return;
        }
        sorted.add(parent);
        for (MailBoxFolder folder : folders) {
            if (folder.isSubFolder() && folder.getParentId() == parent.getId()) {
                addWithChildren(folders, folder, sorted);
            }
        }
    }

    private boolean containsParent(List<MailBoxFolder> folders, MailBoxFolder child) {
        for (MailBoxFolder folder : folders) {
            if (folder != child && folder.getId() == child.getParentId()) {
                return true;
            }
        }
        return false;
    }
}
