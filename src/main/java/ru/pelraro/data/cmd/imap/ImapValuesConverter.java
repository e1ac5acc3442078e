/*
 * Converts between IMAP values and the string ids used elsewhere. Message ids have the form
 * uid/uidValidity/encoded folder. Part ids append MIME part indices to a message id. Address
 * arrays are joined into comma-separated Unicode text. Parse failures surface as the unchecked
 * ParseException.
 */
package ru.pelraro.data.cmd.imap;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

class ImapValuesConverter {
    /**
     * Both numbers are zero-padded to 19 digits and the folder is URI-encoded, so a slash in its
     * name cannot add a segment; uid 42, validity 7 and folder INBOX give
     * 0000000000000000042/0000000000000000007/INBOX.
     */
    @NonNull
    public String formatMessageId(String folder, long uid, long uidValidity) {
        return String.format("%019d/%019d/%s", uid, uidValidity, encodeSegment(folder));
    }

    /**
     * The first segment is filled from getMessageNumber and the second from getUid, matching the
     * constructor argument order used in parseMessageId.
     */
    @NonNull
    public String toMessageKey(ImapMessageId id) {
        return formatMessageId(id.getFolder(), id.getMessageNumber(), id.getUid());
    }

    /**
     * Uri.encode leaves apostrophes as they are, so they are replaced with &#39; afterwards;
     * decodeSegment undoes the two steps in reverse order.
     */
    public String encodeSegment(String segment) {
        return Uri.encode(segment).replace("'", "&#39;");
    }

    private String decodeSegment(String segment) {
        return Uri.decode(segment.replace("&#39;","'"));
    }

    /**
     * String.split drops trailing empty segments, so an id such as 1/2/ yields two parts and is
     * rejected; non-numeric or overflowing numbers are rethrown as ParseException.
     */
    public ImapMessageId parseMessageId(String messageId) throws ParseException {
        String[] parts = messageId.split("/");
        if (parts.length != 3) {
            throw new ParseException("Invalid messageId " + messageId);
        }
        try {
            return new ImapMessageId(decodeSegment(parts[2]), Long.parseLong(parts[0], 10), Long.parseLong(parts[1], 10));
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid messageId " + messageId, e);
        }
    }

    public String joinAddresses(Address... addresses) throws MessagingException {
        return TextUtils.join(", ", toUnicodeAddresses(addresses));
    }

    private String[] toUnicodeAddresses(Address[] addresses) {
        if (addresses == null) {
            return new String[0];
        }
        String[] unicodeAddresses = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            unicodeAddresses[i] = ((InternetAddress) addresses[i]).toUnicodeString();
        }
        return unicodeAddresses;
    }

    /**
     * TextUtils.split keeps empty segments, so a trailing slash leaves an empty index that makes
     * parseInt fail; 42/7/INBOX/0/1 gives that message id plus the indices [0, 1].
     */
    public ImapPartId parsePartId(String partId) throws ParseException {
        String[] parts = TextUtils.split(partId, "/");
        if (parts.length < 4) {
            throw new ParseException("Invalid partId " + partId);
        }
        ImapMessageId messageId = parseMessageId(parts[0] + "/" + parts[1] + "/" + parts[2]);
        List<Integer> partIndices = new ArrayList<>(parts.length - 2);
        try {
            for (int i = 3; i < parts.length; ++i) {
                partIndices.add(Integer.parseInt(parts[i]));
            }
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid partId " + partId, e);
        }
        return new ImapPartId(messageId, partIndices);
    }

    public String formatPartId(String messageId, List<Integer> partIndices) {
        return messageId + "/" + TextUtils.join("/", partIndices);
    }

    public boolean isValidMessageId(String value) {
        boolean valid;
        try {
            parseMessageId(value);
            valid = true;
        } catch (ParseException e) {
            valid = false;
        }
        return valid;
    }

    public static class ParseException extends RuntimeException {
        private static final long serialVersionUID = 9099183101675103028L;

        public ParseException(String reason) {
            super(reason);
        }

        public ParseException(String reason, Throwable e) {
            super(reason, e);
        }
    }
}
