/*
 * Key for one body part: the message id plus the index path, compared by value, so equal paths
 * into the same message match.
 */
package ru.pelraro.data.cmd.imap;

import java.util.List;

/**
 * A body part of an IMAP message: the message id plus the indices leading from the message's
 * root part down to the part.
 */
class ImapPartId {
    private final ImapMessageId messageId;
    private final List<Integer> partIndices;

    ImapPartId(ImapMessageId messageId, List<Integer> partIndices) {
        this.messageId = messageId;
        // the loader of a part takes the indices off the list as it walks down to the part
        this.partIndices = partIndices;
    }

    public ImapMessageId getMessageId() {
        return messageId;
    }

    public List<Integer> getPartIndices() {
        return partIndices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapPartId that = (ImapPartId) o;

        // No null checks here: messageId and partIndices must be non-null.
        if (!messageId.equals(that.messageId)) return false;
        return partIndices.equals(that.partIndices);
    }

    @Override
    public int hashCode() {
        int result = messageId.hashCode();
        // Hashes the list's current contents, so removing indices from it changes the hash of an
        // id already stored in a set or map.
        result = 31 * result + partIndices.hashCode();
        return result;
    }
}
