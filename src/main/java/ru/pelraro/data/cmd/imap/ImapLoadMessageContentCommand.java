/*
 * Loads the full content of one message that is already known from the message list. The stored
 * message id is parsed into a folder and UID, and that folder is opened read-only. The command
 * fetches the message, splits its MIME structure into HTML, plain text and attachment entries, and
 * returns a MailMessageContent. Flags, subject, sender, To and date are copied from the list-level
 * MailMessage. CC, BCC, the reply lists and the attachments come from the server's copy of the
 * message. The folder is closed on every exit path.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ImapLoadMessageContentCommand")
class ImapLoadMessageContentCommand extends ImapCommand {

    private static final Log log = Log.getLog(ImapLoadMessageContentCommand.class);

    /**
     * The pattern is greedy and must match the whole string: "<img1@host>" gives "img1@host", and
     * a value without surrounding brackets is returned unchanged.
     */
    private static final Pattern angleBracketPattern = Pattern.compile("<(.*)>");

    private final HtmlFormatter.FormatterParams formatterParams;
    private final Context context;

    public ImapLoadMessageContentCommand(Context context, IMAPStore store, Params params) {
        super(params, store);
        // Link replacement rules are read from configuration once, when the command is built, and
        // reused for every format call.
        this.formatterParams = new HtmlFormatter.FormatterParams(
                context,
                ConfigurationRepository.getInstance(context)
                    .getConfiguration()
                    .getLinksReplacementRules());
        this.context = context;
    }

    @Override
    protected MailMessageContent executeOnStore(IMAPStore store) throws MessagingException, IOException {
        final ImapValuesConverter converter = getValuesConverter();
        final ImapMessageId messageId = converter.parseMessageId(((Params) getParams()).getMessage().getId());
        final IMAPFolder imapFolder = (IMAPFolder) store.getFolder(messageId.getFolder());
        IMAPMessage imapMessage = null;
        try {
            // Read-only mode is enough because the message is only read, and the finally block
            // closes the folder even when the fetch throws.
            imapFolder.open(Folder.READ_ONLY);
            final MailMessage mailMessage = ((Params) getParams()).getMessage();
            // getMessageByUID returns null if the UID no longer exists on the server.
            imapMessage = (IMAPMessage) imapFolder.getMessageByUID(messageId.getUid());
            if (imapMessage == null) {
                throw new MessagingException("Message not found: " + messageId.getUid());
            }
            
            final MailMessageContent content = new MailMessageContent();
            final MessageStructure structure = new MessageStructure(imapMessage);
            final MessageStructure.ContentAlternatives alternatives = structure.buildAlternatives();
            content.setBodyHTML(alternatives.getFullHtml());
            content.setBodyPlain(alternatives.getPlainText());
            // The formatted body is derived from the full HTML set just above, so it must come
            // after setBodyHTML.
            content.setFormattedBody(new HtmlFormatter(context, formatterParams).format(content.getBodyHTML()).getHtml());
            content.setMailMessageId(mailMessage.getMailMessageId());
            content.setAccount(mailMessage.getAccountName());
            content.setFullDate(mailMessage.getDate().getTime());
            content.setIsRead(!mailMessage.isUnread());
            content.setIsFlagged(mailMessage.isFlagged());
            content.setIsReplied(mailMessage.isReplied());
            content.setIsForwarded(mailMessage.isForwarded());
            content.setSubject(mailMessage.getSubject());
            content.setFrom(mailMessage.getFrom());
            content.setFromFull(mailMessage.getFrom());
            content.setTo(mailMessage.getTo());
            content.setCc(converter.joinAddresses(imapMessage.getRecipients(Message.RecipientType.CC)));
            content.setBcc(converter.joinAddresses(imapMessage.getRecipients(Message.RecipientType.BCC)));
            // The reply target is taken from the message's From header.
            content.setReplyTo(converter.joinAddresses(imapMessage.getFrom()));
            content.setReplyAllTo(converter.joinAddresses(getRecipientsExcludingAccount(imapMessage,
                    Message.RecipientType.TO)));
            content.setReplyAllCC(converter.joinAddresses(getRecipientsExcludingAccount(imapMessage,
                    Message.RecipientType.CC)));
            content.setAttachmentsCloud(new ArrayList<>());
            content.setAttachLinks(new ArrayList<>());
            // Attachments are collected last, because createAttach reads the account from content
            // and passes content to the attachment path helper.
            content.setAttachments(collectAttachments(structure, content));
            
            return content;
        } finally {
            closeFolder(imapFolder);
        }
    }

    /**
     * Recipients of the given type (preceded by the sender for TO), dropping only recipients whose
     * address exactly equals the account name; the sender is never filtered.
     */
    private Address[] getRecipientsExcludingAccount(IMAPMessage imapMessage, Message.RecipientType recipientType) throws MessagingException {
        List<Address> recipients = new ArrayList<>();
        if (recipientType == Message.RecipientType.TO) {
            Collections.addAll(recipients, imapMessage.getFrom());
        }
        Address[] toAddresses = imapMessage.getRecipients(recipientType);
        if (toAddresses != null) {
            for (Address address : toAddresses) {
                Address addressToCheck = address;
                if(!((InternetAddress)addressToCheck).getAddress().equals(((Params) getParams()).message.getAccountName())) {
                    recipients.add(address);
                }
            }
        }
        return recipients.toArray(new Address[recipients.size()]);
    }

    /**
     * Sorts entries into two kinds. A non-inline part with a file name becomes an ATTACHMENT. An
     * inline part, or an image inside a multipart/related part, becomes an INLINE attachment, but
     * only if it has a Content-ID. Any other part is left out. In the second condition, && binds
     * before ||, so the multipart/related check applies only to the image test.
     */
    private List<Attach> collectAttachments(MessageStructure structure, MailMessageContent content) throws MessagingException {
        final List<Attach> attaches = new ArrayList<Attach>();
        for (MessageStructure.Entry entry : structure.getEntries()) {
            if (!entry.isInline() && entry.hasFileName()) {
                Attach attach = createAttach(entry, content);
                attach.setDisposition(Attach.Disposition.ATTACHMENT);
                attaches.add(attach);
            } else if (entry.isInline() || entry.isMimeType(MimeType.IMAGE) && entry.hasAncestorMimeType(MimeType.MULTIPART_RELATED)) {
                if (entry.hasContentId()) {
                    Attach attach = createAttach(entry, content);
                    attach.setDisposition(Attach.Disposition.INLINE);
                    attach.setCid(getContentId(entry));
                    attaches.add(attach);
                }
            }
        }
        return attaches;
    }

    /**
     * A null or empty Content-ID is returned as it is, without matching.
     */
    private String getContentId(MessageStructure.Entry entry) throws MessagingException {
        String contentId = entry.getContentId();
        if (TextUtils.isEmpty(contentId)) {
            return contentId;
        }
        Matcher matcher = angleBracketPattern.matcher(contentId);
        return matcher.matches() ? matcher.group(1) : contentId;
    }

    private Attach createAttach(MessageStructure.Entry entry, MailMessageContent content) throws MessagingException {
        Attach attach = new Attach();
        attach.setMessageContent(content);
        attach.setAttachName(entry.getFileName());
        attach.setAccountName(content.getAccount());
        // Both the body length and the content length are set to the part's reported size.
        attach.setAttachBodyLength(entry.getSize());
        attach.setAttachContentLength(entry.getSize());
        attach.setAttachContentType(entry.getContentType());
        if (attach.getFullName() == null) {
            attach.setAttachName(entry.getContentId());
        }
        // The part id combines the stored message id with the entry's path of part ids, which lets
        // the attachment be located again later.
        attach.setPartId(getValuesConverter().formatPartId(((Params) getParams()).getMessage().getId(), entry.getPartIds()));
        // Set last, because the path helper receives the attachment after its name and part id are
        // filled in.
        attach.setPrefetchPath(AttachmentHelper.getAttachPath(context, content, attach));
        return attach;
    }

    /**
     * Params are equal when their messages are equal, and a null message is allowed on both sides.
     */
    public static class Params {
        private final MailMessage message;

        public Params(MailMessage message) {
            this.message = message;
        }

        public MailMessage getMessage() {
            return message;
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

            if (message != null ? !message.equals(params.message) : params.message != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return message != null ? message.hashCode() : 0;
        }
    }
}
