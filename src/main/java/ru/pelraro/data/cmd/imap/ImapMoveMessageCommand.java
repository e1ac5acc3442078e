/*
 * Moves a batch of messages, given by UID, from one IMAP folder to another and returns a
 * UidMatcher linking old UIDs to new ones. The server's MOVE capability selects between a native
 * move and a copy followed by delete-and-expunge. In both paths new UIDs are known only when
 * UIDPLUS is available. If expunging fails, the copy path clears the source flags and flags the
 * copies deleted, then rethrows. Params holds the inputs and compares by value.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.Arrays;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImapMoveMessageCommand")
class ImapMoveMessageCommand extends ImapCommand {

    private static final Log log = Log.getLog(ImapMoveMessageCommand.class);

    @Override
    protected Object executeOnStore(IMAPStore store) throws MessagingException, IOException, CancelledException {
        return buildUidMatcher(store);
    }

    public ImapMoveMessageCommand(Params params, IMAPStore store) {
        super(params, store);
    }

    protected UidMatcher buildUidMatcher(IMAPStore store) throws MessagingException, IOException {
        UidMatcher uidMatcher = new UidMatcher();
        // Same source and target, or no UIDs, returns an empty matcher without contacting the
        // server.
        if (!((Params) getParams()).targetFolder.equals(((Params) getParams()).sourceFolder)
                && ((Params) getParams()).uids.length > 0) {
            AppendUID[] data = moveOrCopy(store);
            // Null means the server gave no UID mapping, so the matcher stays empty even though
            // the messages moved.
            if (data != null) {
                uidMatcher.addMappings(
                        uidMatcher.fromUids(((Params) getParams()).sourceFolder, ((Params) getParams()).uids),
                        uidMatcher.fromAppendUids(((Params) getParams()).targetFolder, data)
                );
            }
            return uidMatcher;
        }
        return uidMatcher;
    }

    private AppendUID[] moveOrCopy(IMAPStore store) throws MessagingException {
        // A server advertising MOVE moves in one command; otherwise copy, DELETED flag and expunge
        // emulate it.
        return store.hasCapability("MOVE") ? moveMessages(store) : copyAndExpunge(store);
    }

    private AppendUID[] moveMessages(IMAPStore store) throws MessagingException {
        IMAPFolder srcFolder = (IMAPFolder) store.getFolder(((Params) getParams()).sourceFolder);

        try {
            Folder targetFolder = store.getFolder(((Params) getParams()).targetFolder);
            srcFolder.open(Folder.READ_WRITE);
            Message[] messages = ImapUtils.getMessagesByUid(srcFolder, ((Params) getParams()).uids);
            if (getStore().hasCapability("UIDPLUS")) {
                // With UIDPLUS, moveUIDMessages returns AppendUID data; plain moveMessages returns
                // nothing, hence null.
                return srcFolder.moveUIDMessages(messages, targetFolder);
            } else {
                srcFolder.moveMessages(messages, targetFolder);
                return null;
            }
        } finally {
            // Only the source folder is opened here, so only it needs closing.
            closeQuietly(srcFolder);
        }
    }

    private AppendUID[] copyAndExpunge(IMAPStore store) throws MessagingException {
        IMAPFolder srcFolder = (IMAPFolder) store.getFolder(((Params) getParams()).sourceFolder);
        IMAPFolder targetFolder = (IMAPFolder) store.getFolder(((Params) getParams()).targetFolder);

        AppendUID[] uids;
        try {
            srcFolder.open(Folder.READ_WRITE);
            Message[] messages = ImapUtils.getMessagesByUid(srcFolder, ((Params) getParams()).uids);
            log.d(messages.length + " messages will be moved");

            if (getStore().hasCapability("UIDPLUS")) {
                uids = srcFolder.copyUIDMessages(messages, targetFolder);
            } else {
                srcFolder.copyMessages(messages, targetFolder);
                uids = null;
            }

            try {
                // Source messages are flagged and expunged only after the copy succeeded, so a
                // failed copy leaves the source untouched.
                srcFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
                srcFolder.expunge();
            } catch (MessagingException expungeException) {
                // undo the move: unmark the source messages and delete the copies
                srcFolder.setFlags(messages, new Flags(Flags.Flag.DELETED), false);
                // The source is closed before the target is opened in flagAsDeleted; the finally
                // below closes it again quietly.
                closeFolder(srcFolder);

                if (uids != null) {
                    // Without UIDPLUS the copies can't be located by UID, so they stay in the
                    // target unflagged.
                    flagAsDeleted(targetFolder, extractUids(uids));
                }
                // The original expunge error is rethrown after the rollback, so the command still
                // fails.
                throw expungeException;
            }
        } finally {
            closeQuietly(srcFolder);
        }
        return uids;
    }

    /**
     * Copies are only flagged DELETED here; nothing expunges them.
     */
    private void flagAsDeleted(IMAPFolder folder, long[] uids) throws MessagingException {
        try {
            folder.open(Folder.READ_WRITE);
            Message[] messages = ImapUtils.getMessagesByUid(folder, uids);
            folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        } finally {
            closeQuietly(folder);
        }
    }

    /**
     * Keeps the order of the AppendUID array: rc[i] holds the uid of uids[i].
     */
    private long[] extractUids(AppendUID[] uids) {
        long[] rc = new long[uids.length];

        for (int i = 0; i < uids.length; ++i) {
            rc[i] = uids[i].uid;
        }

        return rc;
    }

    public static class Params {
        private final long[] uids;
        private final String sourceFolder;
        private final String targetFolder;

        public Params(long[] messageUids, String sourceFolder, String targetFolder) {
            // The UID array is copied, so later changes to the caller's array don't affect the
            // command.
            this.uids = Arrays.copyOf(messageUids, messageUids.length);
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }

        /**
         * Equality and hashCode both cover the UID contents and both folder names, keeping them
         * consistent.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            Params that = (Params) other;
            if (!Arrays.equals(uids, that.uids)) {
                return false;
            }
            if (!sourceFolder.equals(that.sourceFolder)) {
                return false;
            }
            if (!targetFolder.equals(that.targetFolder)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = Arrays.hashCode(uids);
            result = 31 * result + sourceFolder.hashCode();
            result = 31 * result + targetFolder.hashCode();
            return result;
        }
    }
}
