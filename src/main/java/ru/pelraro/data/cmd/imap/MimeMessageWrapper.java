/*
 * Forwards every overridden MimeMessage operation to one wrapped message, so subclasses can change
 * a single behaviour, such as size or how bytes are written, while headers, content, flags and
 * folder data still live in the wrapped instance. The superclass constructor builds a separate,
 * empty message on the same session; inherited behaviour that is not overridden here works on that
 * separate state, not on the wrapped one. Reads and writes both go straight through, so a change
 * made through the wrapper shows on the wrapped message and the reverse.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SearchTerm;

/**
 * Base of MimeMessageKnownSize and MimeMessageSendObserver; its only state is the reference to the
 * wrapped message.
 */
class MimeMessageWrapper extends MimeMessage {
    private final MimeMessage wrapped;

    public MimeMessageWrapper(MimeMessage wrapped) {
        // Only the session is passed up, so the inherited header and content fields start empty; a
        // null argument throws here, before the field is assigned.
        super(wrapped.getSession());
        this.wrapped = wrapped;
    }

    @Override
    public Address[] getFrom() throws MessagingException {
        return wrapped.getFrom();
    }

    @Override
    public void setFrom(Address address) throws MessagingException {
        wrapped.setFrom(address);
    }

    @Override
    public void setFrom(String address) throws MessagingException {
        wrapped.setFrom(address);
    }

    @Override
    public void setFrom() throws MessagingException {
        wrapped.setFrom();
    }

    @Override
    public void addFrom(Address[] addresses) throws MessagingException {
        wrapped.addFrom(addresses);
    }

    @Override
    public Address getSender() throws MessagingException {
        return wrapped.getSender();
    }

    @Override
    public void setSender(Address address) throws MessagingException {
        wrapped.setSender(address);
    }

    @Override
    public Address[] getRecipients(Message.RecipientType type) throws MessagingException {
        return wrapped.getRecipients(type);
    }

    @Override
    public Address[] getAllRecipients() throws MessagingException {
        return wrapped.getAllRecipients();
    }

    @Override
    public void setRecipients(Message.RecipientType type, Address[] addresses) throws MessagingException {
        wrapped.setRecipients(type, addresses);
    }

    @Override
    public void setRecipients(Message.RecipientType type, String addresses) throws MessagingException {
        wrapped.setRecipients(type, addresses);
    }

    @Override
    public void addRecipients(Message.RecipientType type, Address[] addresses) throws MessagingException {
        wrapped.addRecipients(type, addresses);
    }

    @Override
    public void addRecipients(Message.RecipientType type, String addresses) throws MessagingException {
        wrapped.addRecipients(type, addresses);
    }

    @Override
    public Address[] getReplyTo() throws MessagingException {
        return wrapped.getReplyTo();
    }

    @Override
    public void setReplyTo(Address[] addresses) throws MessagingException {
        wrapped.setReplyTo(addresses);
    }

    @Override
    public String getSubject() throws MessagingException {
        return wrapped.getSubject();
    }

    @Override
    public void setSubject(String subject) throws MessagingException {
        wrapped.setSubject(subject);
    }

    @Override
    public void setSubject(String subject, String charset) throws MessagingException {
        wrapped.setSubject(subject, charset);
    }

    @Override
    public Date getSentDate() throws MessagingException {
        return wrapped.getSentDate();
    }

    @Override
    public void setSentDate(Date d) throws MessagingException {
        wrapped.setSentDate(d);
    }

    @Override
    public Date getReceivedDate() throws MessagingException {
        return wrapped.getReceivedDate();
    }

    @Override
    public int getSize() throws MessagingException {
        return wrapped.getSize();
    }

    @Override
    public int getLineCount() throws MessagingException {
        return wrapped.getLineCount();
    }

    @Override
    public String getContentType() throws MessagingException {
        return wrapped.getContentType();
    }

    @Override
    public boolean isMimeType(String mimeType) throws MessagingException {
        return wrapped.isMimeType(mimeType);
    }

    @Override
    public String getDisposition() throws MessagingException {
        return wrapped.getDisposition();
    }

    @Override
    public void setDisposition(String disposition) throws MessagingException {
        wrapped.setDisposition(disposition);
    }

    @Override
    public String getEncoding() throws MessagingException {
        return wrapped.getEncoding();
    }

    @Override
    public String getContentID() throws MessagingException {
        return wrapped.getContentID();
    }

    @Override
    public void setContentID(String cid) throws MessagingException {
        wrapped.setContentID(cid);
    }

    @Override
    public String getContentMD5() throws MessagingException {
        return wrapped.getContentMD5();
    }

    @Override
    public void setContentMD5(String md5) throws MessagingException {
        wrapped.setContentMD5(md5);
    }

    @Override
    public String getDescription() throws MessagingException {
        return wrapped.getDescription();
    }

    @Override
    public void setDescription(String description) throws MessagingException {
        wrapped.setDescription(description);
    }

    @Override
    public void setDescription(String description, String charset) throws MessagingException {
        wrapped.setDescription(description, charset);
    }

    @Override
    public String[] getContentLanguage() throws MessagingException {
        return wrapped.getContentLanguage();
    }

    @Override
    public void setContentLanguage(String[] languages) throws MessagingException {
        wrapped.setContentLanguage(languages);
    }

    @Override
    public String getMessageID() throws MessagingException {
        return wrapped.getMessageID();
    }

    @Override
    public String getFileName() throws MessagingException {
        return wrapped.getFileName();
    }

    @Override
    public void setFileName(String filename) throws MessagingException {
        wrapped.setFileName(filename);
    }

    @Override
    public InputStream getInputStream() throws IOException, MessagingException {
        return wrapped.getInputStream();
    }

    @Override
    public InputStream getRawInputStream() throws MessagingException {
        return wrapped.getRawInputStream();
    }

    @Override
    public DataHandler getDataHandler() throws MessagingException {
        return wrapped.getDataHandler();
    }

    @Override
    public Object getContent() throws IOException, MessagingException {
        return wrapped.getContent();
    }

    @Override
    public void setDataHandler(DataHandler newDH) throws MessagingException {
        wrapped.setDataHandler(newDH);
    }

    @Override
    public void setContent(Object o, String type) throws MessagingException {
        wrapped.setContent(o, type);
    }

    @Override
    public void setText(String text) throws MessagingException {
        wrapped.setText(text);
    }

    @Override
    public void setText(String text, String charset) throws MessagingException {
        wrapped.setText(text, charset);
    }

    @Override
    public void setText(String text, String charset, String subtype) throws MessagingException {
        wrapped.setText(text, charset, subtype);
    }

    @Override
    public void setContent(Multipart mp) throws MessagingException {
        wrapped.setContent(mp);
    }

    @Override
    public Message reply(boolean replyToAll) throws MessagingException {
        return wrapped.reply(replyToAll);
    }

    @Override
    public Message reply(boolean replyToAll, boolean setAnswered) throws MessagingException {
        return wrapped.reply(replyToAll, setAnswered);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        wrapped.writeTo(os);
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        wrapped.writeTo(os, ignoreList);
    }

    @Override
    public String[] getHeader(String name) throws MessagingException {
        return wrapped.getHeader(name);
    }

    @Override
    public String getHeader(String name, String delimiter) throws MessagingException {
        return wrapped.getHeader(name, delimiter);
    }

    @Override
    public void setHeader(String name, String value) throws MessagingException {
        wrapped.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) throws MessagingException {
        wrapped.addHeader(name, value);
    }

    @Override
    public void removeHeader(String name) throws MessagingException {
        wrapped.removeHeader(name);
    }

    @Override
    public Enumeration getAllHeaders() throws MessagingException {
        return wrapped.getAllHeaders();
    }

    @Override
    public Enumeration getMatchingHeaders(String[] names) throws MessagingException {
        return wrapped.getMatchingHeaders(names);
    }

    @Override
    public Enumeration getNonMatchingHeaders(String[] names) throws MessagingException {
        return wrapped.getNonMatchingHeaders(names);
    }

    @Override
    public void addHeaderLine(String line) throws MessagingException {
        wrapped.addHeaderLine(line);
    }

    @Override
    public Enumeration getAllHeaderLines() throws MessagingException {
        return wrapped.getAllHeaderLines();
    }

    @Override
    public Enumeration getMatchingHeaderLines(String[] names) throws MessagingException {
        return wrapped.getMatchingHeaderLines(names);
    }

    @Override
    public Enumeration getNonMatchingHeaderLines(String[] names) throws MessagingException {
        return wrapped.getNonMatchingHeaderLines(names);
    }

    @Override
    public Flags getFlags() throws MessagingException {
        return wrapped.getFlags();
    }

    @Override
    public boolean isSet(Flags.Flag flag) throws MessagingException {
        return wrapped.isSet(flag);
    }

    @Override
    public void setFlags(Flags flag, boolean set) throws MessagingException {
        wrapped.setFlags(flag, set);
    }

    @Override
    public void saveChanges() throws MessagingException {
        wrapped.saveChanges();
    }

    @Override
    public Session getSession() {
        return wrapped.getSession();
    }

    @Override
    public void setRecipient(Message.RecipientType type, Address address) throws MessagingException {
        wrapped.setRecipient(type, address);
    }

    @Override
    public void addRecipient(Message.RecipientType type, Address address) throws MessagingException {
        wrapped.addRecipient(type, address);
    }

    @Override
    public void setFlag(Flags.Flag flag, boolean set) throws MessagingException {
        wrapped.setFlag(flag, set);
    }

    @Override
    public int getMessageNumber() {
        return wrapped.getMessageNumber();
    }

    @Override
    public Folder getFolder() {
        return wrapped.getFolder();
    }

    @Override
    public boolean isExpunged() {
        return wrapped.isExpunged();
    }

    @Override
    public boolean match(SearchTerm term) throws MessagingException {
        return wrapped.match(term);
    }

}
