/*
 * Base for IMAP commands that read message lists. The fetch helpers send one FetchProfile request
 * for a whole message array, loading UIDs, internal dates or both, so later per-message calls can
 * use the batched data. fetchMessages prefetches envelope, flags, content info and two headers,
 * then converts each IMAPMessage into a MailMessage using the subclass's ImapValuesConverter.
 * Attachment detection walks the MIME tree recursively.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.UIDFolder;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailPriority;

abstract class BaseMessagesFetchCommand<P, V> extends ImapCommand<P, V> {

    /**
     * matches() must cover the whole header, so the value must begin with a digit; only that first
     * digit is captured and any text after it is ignored.
     */
    private static final Pattern priorityPattern = Pattern.compile("(\\d).*");

    public BaseMessagesFetchCommand(P params, IMAPStore mailStore) {
        super(params, mailStore);
    }

    protected void fetchUidAndDate(Folder mailFolder, Message[] messages) throws MessagingException {
        final FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        mailFolder.fetch(messages, fetchProfile);
    }

    protected void fetchInternalDate(Folder mailFolder, Message[] messages) throws MessagingException {
        final FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        mailFolder.fetch(messages, fetchProfile);
    }

    protected void fetchUid(Folder mailFolder, Message[] messages) throws MessagingException {
        final FetchProfile fetchProfile = new FetchProfile();
        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
        mailFolder.fetch(messages, fetchProfile);
    }

    protected List<MailMessage> fetchMessages(Folder mailFolder, MailBoxFolder folder, Message[] messages) throws MessagingException {
        final FetchProfile fp = new FetchProfile();
        fp.add(UIDFolder.FetchProfileItem.UID);
        fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
        fp.add(IMAPFolder.FetchProfileItem.FLAGS);
        fp.add(IMAPFolder.FetchProfileItem.ENVELOPE);
        // CONTENT_INFO covers content type and disposition data, which hasAttaches inspects.
        fp.add(IMAPFolder.FetchProfileItem.CONTENT_INFO);
        fp.add("X-Priority");
        fp.add("Date");
        mailFolder.fetch(messages, fp);
        return convertMessages(messages, folder);
    }

    private List<MailMessage> convertMessages(Message[] messages, MailBoxFolder folder) throws MessagingException {
        // The output keeps the input order, one MailMessage per message. Each message must be an
        // IMAPMessage, or the cast throws ClassCastException.
        List<MailMessage> mailMessages = new ArrayList<>(messages.length);
        for (Message message : messages) {
            mailMessages.add(convertMessage((IMAPMessage) message, folder));
        }
        return mailMessages;
    }

    private MailMessage convertMessage(IMAPMessage message, MailBoxFolder folder) throws MessagingException {
        ImapValuesConverter converter = getValuesConverter();
        final MailMessage mailMessage = new MailMessage();

        Date sentDate = message.getSentDate();
        IMAPFolder imapFolder = (IMAPFolder) message.getFolder();
        // The date prefers the sender's Date header and falls back to the server's received date
        // when that header is missing.
        if (sentDate != null) {
            mailMessage.setDate(sentDate);
        } else {
            mailMessage.setDate(message.getReceivedDate());
        }
        // The id joins the folder full name, the received time in milliseconds and the UID; the
        // received date must be present here.
        mailMessage.setId(converter.formatMessageId(imapFolder.getFullName(), message.getReceivedDate().getTime(), imapFolder.getUID(message)));
        mailMessage.setAccountName(folder.getAccountName());
        mailMessage.setFolderId(folder.getId());
        // A null subject becomes "", and any other subject loses its surrounding whitespace.
        mailMessage.setSubject(message.getSubject() == null ? "" : message.getSubject().trim());
        mailMessage.setFrom(converter.joinAddresses(message.getFrom()));
        mailMessage.setTo(converter.joinAddresses(message.getRecipients(Message.RecipientType.TO)));
        mailMessage.setUnread(!message.isSet(Flags.Flag.SEEN));
        mailMessage.setFlagged(message.isSet(Flags.Flag.FLAGGED));
        mailMessage.setReplied(message.isSet(Flags.Flag.ANSWERED));
        mailMessage.setPriority(parsePriority(message));
        mailMessage.setHasAttaches(hasAttaches(message));
        mailMessage.setMetaData("{From BaseMessagesFetchCommand}");
        return mailMessage;
    }

    private MailPriority parsePriority(IMAPMessage message) throws MessagingException {
        String[] headers = message.getHeader("X-Priority");
        // Only the first X-Priority value is read. For "3 (Normal)", group 1 is "3", which is
        // parsed as 3 and passed to MailPriority.Parser; "High", or " 1" with a leading space,
        // fails the match and gives NORMAL.
        if (headers != null && headers.length > 0) {
            Matcher matcher = priorityPattern.matcher(headers[0]);
            if (matcher.matches()) {
                return new MailPriority.Parser().parse(Integer.parseInt(matcher.group(1)));
            }
        }
        return MailPriority.NORMAL;
    }

    /**
     * A MessagingException anywhere in the walk, including one from a nested part, counts as no
     * attachments. An IOException while reading content is rethrown wrapped in a
     * MessagingException.
     */
    public boolean hasAttaches(Message message) throws MessagingException {
        try {
            if (message.isMimeType(MimeType.MULTIPART.toString())) {
                return hasAttachesInMultipart((Multipart) message.getContent());
            }
            return false;
        } catch (MessagingException e) {
            return false;
        } catch (IOException e) {
            throw new MessagingException("Cannot get content of message", e);
        }
    }

    private boolean hasAttachesInMultipart(Multipart multipart) throws MessagingException, IOException {
        for (int i = 0; i < multipart.getCount(); i++) {
            if (isAttachmentPart(multipart.getBodyPart(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nested multiparts are searched recursively. A leaf counts only when its disposition is
     * "attachment" in any letter case and it has a non-empty file name, so inline parts and
     * unnamed attachments are not counted.
     */
    private boolean isAttachmentPart(BodyPart bodyPart) throws IOException, MessagingException {
        if (bodyPart.isMimeType(MimeType.MULTIPART.toString())) {
            return hasAttachesInMultipart((Multipart) bodyPart.getContent());
        } else {
            return "attachment".equalsIgnoreCase(bodyPart.getDisposition()) &&
                    !TextUtils.isEmpty(bodyPart.getFileName());
        }
    }
}
