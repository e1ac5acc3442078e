/*
 * Loads one page of message headers from a folder. It fetches a larger window of the newest
 * messages, sorts that window with the date-and-UID comparator, and cuts out the requested range.
 * The result carries a copy of the folder with fresh message and unread counts. A folder that
 * cannot hold messages, or is empty, returns the params folder unchanged with an empty list and is
 * never opened.
 */
package ru.pelraro.data.cmd.imap;

import com.sun.mail.imap.IMAPStore;
import com.sun.mail.imap.MessageDateAndUidComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapLoadMessagesCommand")
class ImapLoadMessagesCommand extends BaseMessagesFetchCommand {

    private static final Log log = Log.getLog(ImapLoadMessagesCommand.class);

    public ImapLoadMessagesCommand(Params params, IMAPStore store) {
        super(params, store);
    }

    @Override
    protected Result executeOnStore(IMAPStore store) throws MessagingException, CancelledException {
        log.d(String.format("Processing request for messages range %d:%d in folder %s",
                ((Params) getParams()).getRange().getOffset(),
                ((Params) getParams()).getRange().getLast(),
                ((Params) getParams()).getFolder().getFullName()));
        Folder folder = store.getFolder(((Params) getParams()).getFolder().getFullName());
        if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0 && folder.getMessageCount() > 0) {
            try {
                // Counts are read before the folder is opened, and the params folder is copied, so
                // the caller's object is not changed.
                MailBoxFolder folderInfo = buildFolderInfo(folder);
                folder.open(Folder.READ_ONLY);
                Message[] fetched = fetchMessagesInRange(folder, ((Params) getParams()).getRange());
                // Cancellation is checked between the window fetch and the per-message fetch,
                // which are the two server round trips.
                checkCancelled();
                List<MailMessage> messages = fetchMessages(folder, ((Params) getParams()).folder, fetched);
                return new Result(folderInfo, messages);
            } finally {
                closeFolder(folder);
            }
        }
        return new Result(((Params) getParams()).folder, Collections.<MailMessage>emptyList());
    }

    private MailBoxFolder buildFolderInfo(Folder folder) throws MessagingException {
        MailBoxFolder folderInfo = new MailBoxFolder();
        MailBoxFolder.map(((Params) getParams()).folder, folderInfo);
        folderInfo.setMessagesCount(folder.getMessageCount());
        folderInfo.setUnreadMessagesCount(folder.getUnreadMessageCount());
        return folderInfo;
    }

    /**
     * The requested range is clipped to the folder first. The fetched window then starts at 0 and
     * is rounded up in 500-message chunks: a request whose last index is 620 gives (620 / 500 + 1)
     * * 500 = 1000, clipped to the message count. The window is shifted to 1-based numbers and
     * then moved so that its end meets the folder's message count, so it covers the
     * highest-numbered messages.
     */
    private Message[] fetchMessagesInRange(Folder folder, Range selectRange) throws MessagingException {
        Range totalRange = Range.create(0, folder.getMessageCount());
        selectRange = selectRange.intersect(totalRange);
        Range fRange = selectRange;
        final int FETCH_CHUNK_SIZE = 500;
        fRange = Range.create(0, (fRange.getLast() / FETCH_CHUNK_SIZE + 1) * FETCH_CHUNK_SIZE);
        fRange = fRange.intersect(totalRange);
        fRange = fRange.shift(1); // shift to 1-based message numbers

        final Range alignedRange = fRange.shift(totalRange.getLength() - fRange.getLast());

        long fetchStartTime = System.currentTimeMillis();
        Message[] allMessages = folder.getMessages(alignedRange.getOffset(), alignedRange.getLast());
        fetchInternalDate(folder, allMessages);
        // UIDs are fetched only for messages that share a received date with another one. The
        // comparator needs them just to order those ties.
        fetchUid(folder, filterDuplicateDates(allMessages));
        // ensure sorted order
        Arrays.sort(allMessages, new MessageDateAndUidComparator());
        Message[] result = new Message[selectRange.getLength()];
        // After sorting, the clipped requested range indexes into the sorted window, so the page
        // is taken by sorted position, not by message number.
        System.arraycopy(allMessages, selectRange.getOffset(), result, 0, result.length);
        long timeTableFetchDuration = System.currentTimeMillis() - fetchStartTime;
        // The per-item time is for logging only. It is never a division by zero, because this path
        // runs only when the folder has at least one message.
        float coefficient = (float) timeTableFetchDuration / allMessages.length;
        log.d(String.format("Time table fetch took %dms. Approx. %sms per item. %d items fetched.", timeTableFetchDuration, coefficient, allMessages.length));
        return result;
    }

    /**
     * Two passes: the first finds every received date that occurs more than once, and the second
     * returns all messages with those dates, in their original order. For example, dates A, B, A,
     * C return the first and third messages. Messages with a null date are grouped the same way.
     */
    private Message[] filterDuplicateDates(Message[] allMessages) throws MessagingException {
        final Set<Date> processed = new HashSet<Date>();
        final Set<Date> dupDates = new HashSet<Date>();

        for (Message message : allMessages) {
            final Date receivedDate = message.getReceivedDate();
            if (processed.contains(receivedDate)) {
                dupDates.add(receivedDate);
            } else {
                processed.add(receivedDate);
            }
        }

        final ArrayList<Message> duplicates = new ArrayList<Message>(dupDates.size() * 2);
        for (Message message : allMessages) {
            if (dupDates.contains(message.getReceivedDate())) {
                duplicates.add(message);
            }
        }

        return duplicates.toArray(new Message[duplicates.size()]);
    }

    public static class Result {
        private final MailBoxFolder folder;
        private final List<MailMessage> messages;

        public Result(MailBoxFolder folder, List<MailMessage> messages) {
            this.folder = folder;
            this.messages = messages;
        }

        public MailBoxFolder getFolder() {
            return folder;
        }

        public List<MailMessage> getMessages() {
            return messages;
        }
    }

    /**
     * Equality and hashCode require folder and range to be non-null.
     * The folder counts by its id and account alone: the executor keys a running load by its params,
     * and a folder object may be shared and change its counts meanwhile.
     */
    public static class Params {

        private final MailBoxFolder folder;
        private final Range range;

        public Params(MailBoxFolder folder, Range range) {
            this.folder = folder;
            this.range = range;
        }

        public MailBoxFolder getFolder() {
            return folder;
        }

        public Range getRange() {
            return range;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mSelectRange=" + range +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Params params = (Params) o;

            if (!folder.getId().equals(params.folder.getId())
                    || !Objects.equals(folder.getAccountName(), params.folder.getAccountName())) {
                return false;
            }
            if (!range.equals(params.range)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(folder.getId(), folder.getAccountName());
            result = 31 * result + range.hashCode();
            return result;
        }
    }
}
