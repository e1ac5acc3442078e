/*
 * Maps message IDs in a source folder to their IDs in a destination folder after a copy or append.
 * fromAppendUids and fromUids build ID lists from server UID results. addMappings pairs two such
 * lists by index, merge folds in another matcher's map, and translate looks an ID up. Stored IDs
 * carry message number 0; translate puts the caller's number back.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.AppendUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UidMatcher {

    private final Map<ImapMessageId, ImapMessageId> idMap = new HashMap<>();

    public void addMappings(List<ImapMessageId> sourceUids, List<ImapMessageId> destUids) {
        // A size mismatch is rejected before any entry is added, so the map stays unchanged.
        if (sourceUids.size() != destUids.size()) {
            throw new IllegalArgumentException();
        }
        // every message number from sourceFolder must have corresponding number in destFolder (by index)
        for (int i = 0; i < sourceUids.size(); i++) {
            ImapMessageId srcMessageId = sourceUids.get(i);
            ImapMessageId dstMessageId = destUids.get(i);
            // normalize IDs so that mapping keys match by folder and UID only
            idMap.put(
                    new ImapMessageId(srcMessageId.getFolder(), 0, srcMessageId.getUid()),
                    new ImapMessageId(dstMessageId.getFolder(), 0, dstMessageId.getUid())
            );
        }
    }

    public List<ImapMessageId> fromAppendUids(String folder, AppendUID[] uids) {
        List<ImapMessageId> result = new ArrayList<>(uids.length);
        for (AppendUID uid : uids) {
            result.add(new ImapMessageId(folder, 0, uid.uid));
        }
        return result;
    }

    public List<ImapMessageId> fromUids(String folder, long[] uids) {
        List<ImapMessageId> result = new ArrayList<>(uids.length);
        for (long uid : uids) {
            result.add(new ImapMessageId(folder, 0, uid));
        }
        return result;
    }

    public void merge(UidMatcher other) {
        // On a shared key, the other matcher's entry wins.
        idMap.putAll(other.idMap);
    }

    public ImapMessageId translate(ImapMessageId upstreamId) {
        final ImapMessageId result = idMap.get(new ImapMessageId(upstreamId.getFolder(), 0, upstreamId.getUid()));
        // Example: upstream ("INBOX", 7, 42) stored against ("Archive", 0, 105) translates to
        // ("Archive", 7, 105); an ID with no mapping yields null.
        return result != null ? new ImapMessageId(result.getFolder(), upstreamId.getMessageNumber(), result.getUid()) : result;

    }

}
