/*
 * Collects the sender, subject, date, recipients, plain and HTML bodies and attachments through
 * chained setters, then build assembles them into a MimeMessage for the given session. The body is
 * a multipart/mixed part. Its first part holds the text, wrapped in multipart/related when inline
 * attachments exist, and the regular attachments follow it. The text itself is either a single
 * body part or a multipart/alternative. Attachments with a cid become inline parts, and the
 * builder acts as the Formatter that turns cids into the decoded form used for Content-ID and HTML
 * links.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import ru.pelraro.logic.content.HtmlFormatter;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.utils.rfc822.Rfc822Token;
import ru.pelraro.utils.rfc822.Rfc822Tokenizer;
import ru.pelraro.utils.streams.StringUtils;

class MimeMessageBuilder implements Formatter {
    /**
     * Holds one raw address string per recipient type; a second addRecipient for the same type
     * replaces the first instead of appending to it.
     */
    private final Map<RecipientType, String> recipients = new HashMap<>();
    /**
     * Holds at most two entries keyed by text kind; build requires at least one.
     */
    private final Map<TextType, String> texts = new EnumMap<>(TextType.class);
    private final List<MailAttacheEntry> attachments = new ArrayList<>();
    private final List<MailAttacheEntry> inlineAttachments = new ArrayList<>();
    private String from;
    private String subject;
    private Date sentDate;

    public MimeMessageBuilder setFrom(String from) {
        this.from = from;
        return this;
    }

    public MimeMessageBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * A null or empty HTML or plain body is ignored, so setEmptyPlainBody is the only way to store
     * an empty text and still pass build's non-empty check.
     */
    public MimeMessageBuilder setHtmlBody(String html) {
        if (!TextUtils.isEmpty(html)) {
            texts.put(TextType.HTML, html);
        }
        return this;
    }

    public MimeMessageBuilder setPlainBody(String plain) {
        if (!TextUtils.isEmpty(plain)) {
            texts.put(TextType.PLAIN, plain);
        }
        return this;
    }

    public MimeMessageBuilder setEmptyPlainBody() {
        texts.put(TextType.PLAIN, "");
        return this;
    }

    public MimeMessageBuilder addRecipient(RecipientType type, String value) {
        if (!TextUtils.isEmpty(value)) {
            recipients.put(type, value);
        }
        return this;
    }

    public MimeMessageBuilder setSentDate(Date sentDate) {
        this.sentDate = sentDate;
        return this;
    }

    /**
     * The split tests the cid only for null, so an attachment with an empty cid still goes into
     * the inline list, although createAttachmentPart then gives it no Content-ID.
     */
    public MimeMessageBuilder addAttachments(List<MailAttacheEntry> attaches) {
        for (MailAttacheEntry mailBoxAttach : attaches) {
            if (mailBoxAttach.getCid() != null) {
                inlineAttachments.add(mailBoxAttach);
            } else {
                attachments.add(mailBoxAttach);
            }
        }
        return this;
    }

    /**
     * Throws IllegalStateException when from is empty or no text was set; build clears none of the
     * builder's fields, so a later build reuses the same values.
     */
    public MimeMessage build(Session session, Context context) throws MessagingException {
        checkNotEmpty("from", from);
        checkNotEmptyMap("texts", texts);
        MimeMessage message = new MimeMessage(session);
        setFromHeader(message);
        setSubjectHeader(message);
        setSentDateHeader(message);
        addRecipients(message);
        message.setContent(createMixedPart(context));
        return message;
    }

    private void setFromHeader(MimeMessage message) throws MessagingException {
        message.setFrom(from);
    }

    private void setSubjectHeader(MimeMessage message) throws MessagingException {
        message.setSubject(subject);
    }

    private void setSentDateHeader(MimeMessage message) throws MessagingException {
        if (sentDate != null) {
            message.setSentDate(sentDate);
        }
    }

    private void addRecipients(MimeMessage message) throws MessagingException {
        for (Map.Entry<RecipientType, String> entry : recipients.entrySet()) {
            // Each stored string may hold several addresses, and all of them are added under that
            // type.
            message.addRecipients(entry.getKey().mWrappedType, parseAddresses(entry.getValue()));
        }
    }

    @NonNull
    private MimeMultipart createMixedPart(Context context) throws MessagingException {
        MimeMultipart mixedPart = new MimeMultipart();
        mixedPart.addBodyPart(createRelatedPart(context));
        for (MailAttacheEntry mailBoxAttach : attachments) {
            MimeBodyPart mimeBodyPart = createAttachmentPart(context, mailBoxAttach, "attachment");
            mixedPart.addBodyPart(mimeBodyPart);
        }
        return mixedPart;
    }

    /**
     * Without inline attachments the text part is returned directly, so the message has no
     * multipart/related level.
     */
    private MimeBodyPart createRelatedPart(Context context) throws MessagingException {
        if (inlineAttachments.isEmpty()) {
            return createTextPart();
        }

        MimeMultipart relatedPart = new MimeMultipart(MimeType.MULTIPART_RELATED.getSubtype());
        relatedPart.addBodyPart(createTextPart());
        for (MailAttacheEntry mailBoxAttach : inlineAttachments) {
            MimeBodyPart bodyPart = createAttachmentPart(context, mailBoxAttach, "inline");
            relatedPart.addBodyPart(bodyPart);
        }
        MimeBodyPart related = new MimeBodyPart();
        related.setContent(relatedPart);
        return related;
    }

    @NonNull
    private MimeBodyPart createTextPart() throws MessagingException {
        // A single text becomes a plain body part; two texts are wrapped in multipart/alternative,
        // plain first and HTML last, in the declaration order of TextType.
        if (texts.size() == 1) {
            Map.Entry<TextType, String> text = texts.entrySet().iterator().next();
            return createTextBodyPart(text.getKey(), text.getValue());
        }

        MimeBodyPart alternativePart = new MimeBodyPart();
        MimeMultipart alternativeMultipart = new MimeMultipart(MimeType.MULTIPART_ALTERNATIVE.getSubtype());
        for (Map.Entry<TextType, String> text : texts.entrySet()) {
            alternativeMultipart.addBodyPart(createTextBodyPart(text.getKey(), text.getValue()));
        }
        alternativePart.setContent(alternativeMultipart);
        return alternativePart;
    }

    private MimeBodyPart createTextBodyPart(TextType type, String value) throws MessagingException {
        MimeBodyPart bodyPart = new MimeBodyPart();
        // Only HTML is rewritten, and only when inline attachments exist;
        // HtmlFormatter.formatLinks receives the cid pattern and this builder as its Formatter.
        if (type == TextType.HTML && !inlineAttachments.isEmpty()) {
            value = HtmlFormatter.formatLinks(value, buildCidPattern(), this);
        }
        // A null charset leaves the charset choice to JavaMail; the subtype, plain or html, comes
        // from the TextType.
        bodyPart.setText(value, null, type.mMimeSubType);
        return bodyPart;
    }

    /**
     * Builds one anchored alternation of all inline cids, with the listed regex metacharacters
     * wrapped in brackets: cids a.b and c give ^cid:(a[.]b|c)$. It is called only when inline
     * attachments exist.
     */
    private String buildCidPattern() {
        StringBuilder builder = new StringBuilder();
        builder.append("^cid:");
        builder.append('(');
        final int lastIndex = inlineAttachments.size() - 1;
        for (int i = 0; i <= lastIndex; ++i) {
            String cid = inlineAttachments.get(i).getCid().replaceAll("([\\^$+.*{}?|\\\\])", "[$1]"); // escape specific symbols
            builder.append(cid);
            if (i < lastIndex) {
                builder.append("|");
            }
        }
        builder.append(')');
        builder.append('$');
        return builder.toString();
    }

    @NonNull
    private MimeBodyPart createAttachmentPart(Context context, MailAttacheEntry mailBoxAttach, String disposition) throws MessagingException {
        MimeBodyPart attachmentPart = new MimeBodyPart();
        attachmentPart.setDataHandler(new DataHandler(new AttachEntryDataSource(mailBoxAttach, context)));
        // The display name becomes the file name, and the disposition is attachment or inline as
        // the caller passes it.
        attachmentPart.setFileName(mailBoxAttach.getDisplayName());
        attachmentPart.setDisposition(disposition);
        if (!TextUtils.isEmpty(mailBoxAttach.getCid())) {
            // The Content-ID header receives the decoded form of the cid produced by format(),
            // wrapped in angle brackets.
            attachmentPart.setContentID("<" + format(mailBoxAttach.getCid()) + ">");
        }
        return attachmentPart;
    }

    @NonNull
    private InternetAddress[] parseAddresses(String rawAddresses) throws AddressException {
        List<InternetAddress> addresses = new ArrayList<>();
        for (Rfc822Token token : Rfc822Tokenizer.parse(rawAddresses)) {
            // Uses a new US-ASCII encoder for each token; a display name or comment that cannot be
            // encoded in ASCII is dropped, which leaves only the bare address for that recipient.
            CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
            if (!asciiEncoder.canEncode(token.getEscapedName())) {
                token.setName(null);
            }
            if (!asciiEncoder.canEncode(token.getComment())) {
                token.setComment(null);
            }
            addresses.add(new InternetAddress(token.toString()));
        }
        return addresses.toArray(new InternetAddress[addresses.size()]);
    }

    private void checkNotEmpty(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("Value '" + name + "' must be set");
        }
    }

    private void checkNotEmptyMap(String name, Map<?, ?> map) {
        if (map.isEmpty()) {
            throw new IllegalStateException("Map of " + name + " must be not empty");
        }
    }

    /**
     * Strips an optional cid: prefix, Base64-decodes the rest into a string and restores the
     * prefix only if the input had it; input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    @Override
    public String format(String cid) {
        final boolean hasCidPrefix = cid.startsWith("cid:");
        if (hasCidPrefix) {
            cid = cid.substring(4);
        }
        String result = StringUtils.bytesToString(Base64.decode(cid,
        Base64.DEFAULT));
        if (hasCidPrefix) {
            result = "cid:" + result;
        }
        return result;
    }

    /**
     * Maps each builder recipient type to the matching JavaMail Message.RecipientType used in
     * addRecipients.
     */
    public enum RecipientType {
        TO(Message.RecipientType.TO),
        CC(Message.RecipientType.CC),
        BCC(Message.RecipientType.BCC);

        private final Message.RecipientType mWrappedType;

        RecipientType(Message.RecipientType wrappedType) {
            mWrappedType = wrappedType;
        }
    }

    /**
     * Each constant carries the MIME subtype passed to setText for its body part.
     */
    public enum TextType {
        PLAIN(MimeType.TEXT_PLAIN.getSubtype()),
        HTML(MimeType.TEXT_HTML.getSubtype());

        private final String mMimeSubType;

        TextType(String mimeSubType) {
            mMimeSubType = mimeSubType;
        }
    }
}
