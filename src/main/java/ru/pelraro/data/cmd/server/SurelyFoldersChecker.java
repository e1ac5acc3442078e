/*
 * Works out once, in the constructor, which ids from a fixed set a folder list lacks, and
 * afterwards only reports that result.
 */
package ru.pelraro.data.cmd.server;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;

public class SurelyFoldersChecker {

    private final Set<Long> missingIds;

    public SurelyFoldersChecker(Collection<MailBoxFolder> folders) {
        this.missingIds = findMissingIds(folders);
    }

    // ids of the folders that every mailbox is expected to have
    private Set<Long> getSurelyFolderIds() {
        HashSet<Long> ids = new HashSet<Long>();
        ids.add(0L);
        ids.add(500002L);
        ids.add(500001L);
        ids.add(950L);
        ids.add(500000L);
        return ids;
    }

    private Set<Long> findMissingIds(Collection<MailBoxFolder> folders) {
        // Starts from a fresh set of all expected ids and removes each folder id it sees, stopping
        // early once none remain. An empty list leaves all five missing.
        Set<Long> absentIds = getSurelyFolderIds();
        Iterator<MailBoxFolder> iterator = folders.iterator();
        while (!absentIds.isEmpty() && iterator.hasNext()) {
            absentIds.remove(iterator.next().getId());
        }
        return absentIds;
    }

    public boolean isAllPresent() {
        return missingIds.isEmpty();
    }

    public String getErrorMessage() {
        if (!isAllPresent()) {
            // For example, folders with ids 0, 950, 500000 and 500001 leave [500002] in the
            // message. Returns null when nothing is missing.
            return "missing Surely Folders id=" + missingIds;
        }
        return null;
    }
}
