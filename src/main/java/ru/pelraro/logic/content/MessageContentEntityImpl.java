/*
 * Immutable value holding a message's headers, bodies, date and inline-attachment flag behind
 * MessageContentEntity getters. It can be built directly, as an all-null placeholder through
 * empty(), or from SendMessageParams through fromSendParams. equals and hashCode use the same
 * subset of fields.
 */
package ru.pelraro.logic.content;

import ru.pelraro.ui.fragments.mailbox.newmail.MessageContentEntity;

public class MessageContentEntityImpl implements MessageContentEntity {
    private final String fromFull;
    private final String from;
    private final String to;
    private final String cc;
    private final String bcc;
    private final String bodyPlain;
    private final long fullDate;
    private final String subject;
    private final String id;
    private final String bodyHtml;
    private final boolean hasInlineAttaches;

    /**
     * Argument order differs from field order: subject, id, bodyHtml and bodyPlain follow bcc, and
     * fullDate and the flag come last, so callers must pass bodyHtml before bodyPlain.
     */
    public MessageContentEntityImpl(String fromFull, String from, String to, String cc, String bcc, String subject,
                                    String id, String bodyHtml, String bodyPlain, long fullDate, boolean hasInlineAttaches) {
        this.fromFull = fromFull;
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.bodyPlain = bodyPlain;
        this.fullDate = fullDate;
        this.subject = subject;
        this.id = id;
        this.bodyHtml = bodyHtml;
        this.hasInlineAttaches = hasInlineAttaches;
    }

    @Override
    public String getFromFull() {
        return fromFull;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public String getCC() {
        return cc;
    }

    @Override
    public long getFullDate() {
        return fullDate;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public String getBodyHTML() {
        return bodyHtml;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getBcc() {
        return bcc;
    }

    @Override
    public String getBodyPlain() {
        return bodyPlain;
    }

    @Override
    public boolean hasInlineAttaches() {
        return hasInlineAttaches;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageContentEntityImpl)) {
            return false;
        }

        MessageContentEntityImpl that = (MessageContentEntityImpl) o;

        // The primitive date is the only field compared without a null guard.
        if (fullDate != that.fullDate) {
            return false;
        }
        if (fromFull != null ? !fromFull.equals(that.fromFull) : that.fromFull != null) {
            return false;
        }
        if (to != null ? !to.equals(that.to) : that.to != null) {
            return false;
        }
        if (cc != null ? !cc.equals(that.cc) : that.cc != null) {
            return false;
        }
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) {
            return false;
        }
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        if (bodyPlain != null ? !bodyPlain.equals(that.bodyPlain) : that.bodyPlain != null) {
            return false;
        }
        return bodyHtml != null ? bodyHtml.equals(that.bodyHtml) : that.bodyHtml == null;
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields as equals with the 31-multiplier scheme, using 0 for
        // null, so entities that are equal also hash alike.
        int result = fromFull != null ? fromFull.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (cc != null ? cc.hashCode() : 0);
        // Folds the 64-bit date into an int by xoring its two halves. For fullDate = 0x1_00000005
        // the xor gives 0x1_00000004, and the cast keeps 4.
        result = 31 * result + (int) (fullDate ^ (fullDate >>> 32));
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (bodyPlain != null ? bodyPlain.hashCode() : 0);
        result = 31 * result + (bodyHtml != null ? bodyHtml.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints only fromFull, to, cc, the date and subject; from, bcc, id and both bodies are
        // left out.
        return "MessageContentEntityImpl{" +
                "mFromFull='" + fromFull + '\'' +
                ", mTo='" + to + '\'' +
                ", mCC='" + cc + '\'' +
                ", mFullDate=" + fullDate +
                ", mSubj='" + subject + '\'' +
                '}';
    }

    /**
     * Every string is null, the date is 0 and the flag is false, so each text getter on this
     * placeholder returns null.
     */
    public static MessageContentEntityImpl empty() {
        return new MessageContentEntityImpl(null, null,
                null, null, null, null, null, null, null, 0L, false);
    }

    /**
     * Maps the linked fields of the send parameters onto the entity in the constructor's argument
     * order: the sending-mode message id becomes id and the linked plain body becomes bodyPlain.
     */
    public static MessageContentEntity fromSendParams(SendMessageParams params) {
        return new MessageContentEntityImpl(params.getLinkedFromFull(),
                params.getLinkedFrom(),
                params.getLinkedTo(),
                params.getLinkedCc(),
                params.getLinkedBcc(),
                params.getLinkedSubject(),
                params.getSendingModeMessageId(),
                params.getLinkedHtmlBody(),
                params.getLinkedHtmlBodyPlain(),
                params.getLinkedDate(),
                params.isHasInlineAttaches());
    }
}
