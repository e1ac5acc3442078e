/*
 * Immutable key for one IMAP message. Equality and hashing cover all three fields, so two ids with
 * the same folder, number and UID match in sets and maps.
 */
package ru.pelraro.data.cmd.imap;

/**
 * Parsed form of an IMAP message id "messageNumber/uid/folder": the folder's full name, the
 * leading number that orders the ids (the message's received time when the id is built from a
 * fetched message) and the UID within the folder.
 */
class ImapMessageId {
    private final String folder;
    private final long messageNumber;
    private final long uid;

    ImapMessageId(String folder, long messageNumber, long uid) {
        this.folder = folder;
        this.messageNumber = messageNumber;
        this.uid = uid;
    }

    public String getFolder() {
        return folder;
    }

    public long getMessageNumber() {
        return messageNumber;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapMessageId that = (ImapMessageId) o;

        // Compares the cheap long fields before the folder string; a null folder matches only
        // another null folder.
        if (messageNumber != that.messageNumber) return false;
        if (uid != that.uid) return false;
        return folder != null ? folder.equals(that.folder) : that.folder == null;
    }

    @Override
    public int hashCode() {
        int result = folder != null ? folder.hashCode() : 0;
        // Folds the 64-bit value into an int the way Long.hashCode does. For example,
        // messageNumber 4294967297 (2^32 + 1) XORed with its top half 1 is 2^32, whose low 32 bits
        // are 0.
        result = 31 * result + (int) (messageNumber ^ (messageNumber >>> 32));
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "ImapMessageId{" +
                "folder='" + folder + '\'' +
                ", messageNumber=" + messageNumber +
                ", uid=" + uid +
                '}';
    }
}
