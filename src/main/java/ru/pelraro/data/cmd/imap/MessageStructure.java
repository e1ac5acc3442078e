/*
 * Flattens a fetched MIME message into a depth-first list of entries, each of which remembers its
 * parent and its index path. buildAlternatives walks the text entries to choose a main HTML body
 * and a main plain body and to collect inline HTML parts. ContentAlternatives then merges these
 * into one HTML string. Reading content through an entry first rewrites the encoding names 7-bit
 * and 8-bit on IMAP body parts.
 */
package ru.pelraro.data.cmd.imap;

import android.text.TextUtils;

import com.sun.mail.imap.IMAPBodyPart;
import com.sun.mail.imap.protocol.BODYSTRUCTURE;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

class MessageStructure {
    /**
     * Filled once by the constructor in pre-order, so the root message comes first and every
     * parent precedes its children.
     */
    private List<Entry> entries = new LinkedList<>();

    public MessageStructure(Message message) throws IOException, MessagingException {
        addPart(message, Collections.singletonList(0), null);
    }

    /**
     * Each child's path is its parent's path plus its position, built in a new list so that
     * siblings never share one: the root is [0], and the second part of its first child is [0, 0,
     * 1].
     */
    private void addPart(Part part, List<Integer> parts, Entry parent) throws MessagingException, IOException {
        Entry current = new Entry(parent, parts, part);
        entries.add(current);
        if (part.isMimeType(MimeType.MULTIPART.toString())) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); ++i) {
                ArrayList<Integer> index = new ArrayList<>(parts.size() + 1);
                index.addAll(parts);
                index.add(i);
                addPart(multipart.getBodyPart(i), index, current);
            }
        }
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public List<Entry> findEntries(MimeType mimeType) throws MessagingException {
        List<Entry> result = new LinkedList<>();
        for (Entry entry : entries) {
            if (entry.isMimeType(mimeType)) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * A text entry is not main text when it has a file name, has attachment disposition, or lies
     * outside every multipart/alternative in a message that contains one; of these entries, only
     * inline HTML with a file name is kept, as inline text. The remaining entries overwrite html
     * or plain in pre-order, so an alternative holding text/plain then text/html fills both slots,
     * and a second HTML part would replace the first.
     */
    public ContentAlternatives buildAlternatives() throws MessagingException, IOException {
        ContentAlternatives contentAlternatives = new ContentAlternatives();
        boolean hasAlternative = !findEntries(MimeType.MULTIPART_ALTERNATIVE).isEmpty();
        for (Entry entry : findEntries(MimeType.TEXT)) {
            if ((hasAlternative && !entry.hasAncestorMimeType(MimeType.MULTIPART_ALTERNATIVE))
                    || entry.hasFileName() || entry.isAttachment()) {
                if (entry.isMimeType(MimeType.TEXT_HTML) && entry.isInline() && entry.hasFileName()) {
                    contentAlternatives.addInlineText(entry);
                }
            } else {
                contentAlternatives.setMainText(entry);

            }
        }
        return contentAlternatives;
    }

    public static class Entry {
        private final Entry parent;
        private final List<Integer> partIds;
        private final Part part;

        public Entry(Entry parent, List<Integer> partIds, Part part) {
            this.parent = parent;
            this.partIds = partIds;
            this.part = part;
        }

        public List<Integer> getPartIds() {
            return partIds;
        }

        /**
         * IMAP parts have their encoding name normalized before getContent decodes them; other
         * Part types are read as they are.
         */
        protected Object getContent() throws MessagingException, IOException {
            if (part instanceof IMAPBodyPart) {
                normalizeEncoding((IMAPBodyPart) part);
            }
            return part.getContent();
        }

        public boolean isMimeType(MimeType mimeType) throws MessagingException {
            return part.isMimeType(mimeType.toString());
        }

        public boolean hasAncestorMimeType(MimeType mimeType) throws MessagingException {
            Entry parent = this.parent;
            while (parent != null) {
                if (parent.isMimeType(mimeType)) {
                    return true;
                }
                parent = parent.parent;
            }
            return false;
        }

        public boolean isInline() throws MessagingException {
            return "inline".equalsIgnoreCase(part.getDisposition());
        }

        public boolean isAttachment() throws MessagingException {
            return "attachment".equalsIgnoreCase(part.getDisposition());
        }

        public boolean hasFileName() throws MessagingException {
            return !TextUtils.isEmpty(part.getFileName());
        }

        /**
         * The switch is case-sensitive and rewrites only the exact names 7-bit and 8-bit; a null,
         * empty or any other encoding is left unchanged.
         */
        private void normalizeEncoding(IMAPBodyPart imapPart) throws MessagingException {
            String encoding = imapPart.getEncoding();
            if (TextUtils.isEmpty(encoding)) {
                return;
            }
            switch (encoding) {
                case "7-bit":
                    setEncoding(imapPart, "7bit");
                    break;
                case "8-bit":
                    setEncoding(imapPart, "8bit");
                    break;
            }
        }

        /**
         * Writes the encoding into the BODYSTRUCTURE held in IMAPBodyPart's private field bs
         * through reflection; when that field cannot be found or read, the part keeps its original
         * encoding.
         */
        private void setEncoding(IMAPBodyPart imapPart, String encoding) {
            try {
                Field field = IMAPBodyPart.class.getDeclaredField("bs");
                field.setAccessible(true);
                ((BODYSTRUCTURE) field.get(imapPart)).encoding = encoding;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // ignore
            }
        }

        public String getFileName() throws MessagingException {
            return part.getFileName();
        }

        public long getSize() throws MessagingException {
            return part.getSize();
        }

        public String getContentType() throws MessagingException {
            return part.getContentType();
        }

        public boolean hasContentId() throws MessagingException {
            return !TextUtils.isEmpty(getContentId());
        }

        public String getContentId() throws MessagingException {
            if (part instanceof IMAPBodyPart) {
                return ((IMAPBodyPart) part).getContentID();
            }
            return null;
        }

        /**
         * Prints the index path joined by colons, then the content type, for example 0:1
         * text/plain.
         */
        @Override
        public String toString() {
            String contentType;
            try {
                contentType = getContentType();
            } catch (MessagingException e){
                contentType = "no-content-type";
            }
            return TextUtils.join(":", getPartIds()) + " " + contentType;
        }
    }
    public static class ContentAlternatives {
        private final List<String> inlineTexts = new ArrayList<>();
        private String html;
        private String plain;

        /**
         * HTML wins when present and is trimmed; otherwise the trimmed plain text is used with
         * each line break turned into <br/>, and with neither set the result is an empty string.
         */
        private String getPrimaryText() {
            return TextUtils.isEmpty(html) ? toHtmlLineBreaks(getPlainText()) : html.trim();
        }

        public String getPlainText() {
            return TextUtils.isEmpty(plain) ? "" : plain.trim();
        }

        /**
         * Inline texts follow the primary text, each preceded by <p/>, in the order
         * buildAlternatives met them.
         */
        public String getFullHtml() {
            if (inlineTexts.isEmpty()) {
                return getPrimaryText();
            }
            return getPrimaryText() + "<p/>" + TextUtils.join("<p/>", inlineTexts);
        }

        public void addInlineText(Entry entry) throws IOException, MessagingException {
            inlineTexts.add((String) entry.getContent());
        }

        public void setMainText(Entry entry) throws MessagingException, IOException {
            if (entry.isMimeType(MimeType.TEXT_HTML)) {
                html = (String) entry.getContent();
            } else {
                plain = (String) entry.getContent();
            }
        }

        /**
         * CRLF is matched first so it yields one <br/> rather than two: a\r\nb\nc becomes
         * a<br/>b<br/>c.
         */
        private String toHtmlLineBreaks(String s) {
            return s.replaceAll("(\r\n)|\n|\r", "<br/>");
        }

        /**
         * Equality and hashCode compare only html and plain, so two instances that differ only in
         * their inline texts are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            ContentAlternatives that = (ContentAlternatives) o;

            if (html != null ? !html.equals(that.html) : that.html != null) {
                return false;
            }
            return !(plain != null ? !plain.equals(that.plain) : that.plain != null);
        }

        @Override
        public int hashCode() {
            int result = html != null ? html.hashCode() : 0;
            result = 31 * result + (plain != null ? plain.hashCode() : 0);
            return result;
        }
    }
}
