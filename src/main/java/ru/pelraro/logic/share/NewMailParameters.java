/*
 * Holds everything needed to start composing a mail: message id, body, subject, attachments, to,
 * cc and bcc addresses, header info and an optional parse exception. The nested Builder assembles
 * an instance and can be filled step by step by share handlers before build is called. The Builder
 * starts the three text fields as empty strings and ignores null text or address arguments.
 * Address arrays are copied on the way into the Builder and again on the way out of the getters.
 * writeToParcel and the Parcel constructor share one layout, which both sides must keep identical,
 * while Serializable covers plain Java serialization.
 */
package ru.pelraro.logic.share;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.header.HeaderInfo;

public class NewMailParameters implements Parcelable, Serializable {

	private static final long serialVersionUID = -6757447816877191413L;

	public static final Creator<NewMailParameters> CREATOR = new Creator<NewMailParameters>() {
		@Override
		public NewMailParameters createFromParcel(Parcel dest) {
			return new NewMailParameters(dest);
		}

		@Override
		public NewMailParameters[] newArray(int size) {
			return new NewMailParameters[size];
		}
	};

    private final String[] bcc;
    private Exception parsingException;

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, the attachment
     * list, three optional address arrays, then header info, so any change on one side must be
     * mirrored on the other.
     */
    protected NewMailParameters(Parcel dest) {

        messageId = dest.readString();

        body = dest.readString();

        subject = dest.readString();

        // readList adds into an existing list, so the list is created first and MailAttacheEntry's
        // class loader is supplied to unparcel its elements.
        this.attachments = new ArrayList<MailAttacheEntry>();
        dest.readList(this.attachments, MailAttacheEntry.class.getClassLoader());

        // A presence byte of 1 means an array follows, preceded by its length; 0 restores null, so
        // null and an empty array stay distinct. For recipients {"a","b"} the stream holds byte 1,
        // int 2, then the string array, and the length sizes the array that readStringArray fills.
        if (dest.readByte() == 1) {
            recipients = new String[dest.readInt()];
            dest.readStringArray(recipients);
        } else {
            recipients = null;
        }

        if (dest.readByte() == 1) {
            cc = new String[dest.readInt()];
            dest.readStringArray(cc);
        } else {
            cc = null;
        }

        if (dest.readByte() == 1) {
            bcc = new String[dest.readInt()];
            dest.readStringArray(bcc);
        } else {
            bcc = null;
        }

        // Header info is read last because writeToParcel writes it last; HeaderInfo's class loader
        // is needed to rebuild it.
        this.headerInfo = dest.readParcelable(HeaderInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeList(attachments);
        dest.writeByte((byte) (recipients != null ? 1 : 0));
        if (recipients != null) {
            dest.writeInt(recipients.length);
            dest.writeStringArray(recipients);
        }
        dest.writeByte((byte) (cc != null ? 1 : 0));
        if (cc != null) {
            dest.writeInt(cc.length);
            dest.writeStringArray(cc);
        }
        dest.writeByte((byte) (bcc != null ? 1 : 0));
        if (bcc != null) {
            dest.writeInt(bcc.length);
            dest.writeStringArray(bcc);
        }
        dest.writeParcelable(headerInfo, flags);
    }

	private final String messageId;
	private final String body;
	private final String subject;
	private final ArrayList<MailAttacheEntry> attachments;
    private final String[] recipients;
    private final String[] cc;
    private final HeaderInfo headerInfo;

    /**
     * Arrays arrive already copied by the Builder setters, so calling a setter again later does
     * not change this instance. The attachment list reference is shared with the Builder, though.
     */
    protected NewMailParameters(Builder builder) {
        this.messageId = builder.messageId;
        this.body = builder.body;
        this.subject = builder.subject;
        this.attachments = builder.attachments;
        this.recipients = builder.recipients;
        this.cc = builder.cc;
        this.bcc = builder.bcc;
        this.headerInfo = builder.headerInfo;
        this.parsingException = builder.parsingException;
    }

    /**
     * Null unless Builder.parsingException was given one, as DefaultAttachHandler does on a
     * SecurityException.
     */
    public Exception getParsingException() {
        return parsingException;
    }

    public HeaderInfo getHeaderInfo() {
        return headerInfo;
    }
    public String getMessageId() {
		return messageId;
	}

	public CharSequence getBody() {
		return body;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<MailAttacheEntry> getAttachments() {
		return attachments;
	}

	/**
	 * Returns a fresh copy so callers cannot alter the stored addresses; null stays null.
	 */
	public String[] getTo() {
		return this.recipients != null ? Arrays.copyOf(this.recipients, this.recipients.length) : null;
	}

    public String[] getCc() {
        return this.cc != null ? Arrays.copyOf(this.cc, this.cc.length) : null;
    }

    public String[] getBcc() {
        return this.bcc != null ? Arrays.copyOf(this.bcc, this.bcc.length) : null;
    }

	@Override
	public String toString() {
		return "NewMailParameters [messageId=" + messageId + ", body=" + body + ", subject=" + subject + ", attachments=" + attachments
				+ ", to=" + Arrays.toString(recipients) + "]";
	}




    /**
     * Fields start as empty strings, an empty attachment list and null arrays, header info and
     * exception. build may be called at any point and takes whatever has been set so far.
     */
    public static class Builder {
        private String messageId = "";
        private String body = "";
        private String subject = "";
        private ArrayList<MailAttacheEntry> attachments = new ArrayList<>();
        private String[] recipients;
        private String[] cc;
        private String[] bcc;
        private HeaderInfo headerInfo;
        private Exception parsingException;

        public Builder parsingException(Exception ex){
            this.parsingException = ex;
            return this;
        }

        public Builder headerInfo(HeaderInfo info) {
            headerInfo = info;
            return this;
        }

        /**
         * A null argument is ignored, keeping the earlier value, which starts as an empty string.
         */
        public Builder body(CharSequence bodyExtra) {
            if (bodyExtra != null) {
                body = bodyExtra.toString();
            }
            return this;
        }

        public Builder subject(CharSequence subjectExtra) {
            if (subjectExtra != null) {
                subject = subjectExtra.toString();
            }
            return this;
        }

        /**
         * Stores the given reference without copying, so later changes to that list reach the
         * built object.
         */
        public Builder attachments(ArrayList<MailAttacheEntry> attachments) {
            this.attachments = attachments;
            return this;
        }

        /**
         * Copies the array so later changes by the caller don't leak in; null is ignored and keeps
         * any earlier value.
         */
        public Builder to(String[] recipients) {
            if (recipients != null) {
                this.recipients = Arrays.copyOf(recipients, recipients.length);
            }
            return this;
        }

        /**
         * Converts the non-null list to an array and reuses the array overload, so the same copy
         * and null rules apply.
         */
        public Builder to(@NotNull List<String> recipients) {
            return to(recipients.toArray(new String[recipients.size()]));
        }

        public Builder cc(String[] cc) {
            if (cc != null) {
                this.cc = Arrays.copyOf(cc, cc.length);
            }
            return this;
        }

        public Builder bcc(String[] bcc) {
            if (bcc != null) {
                this.bcc = Arrays.copyOf(bcc, bcc.length);
            }
            return this;
        }

        /**
         * Package-private reads let code in this package inspect the Builder's state before build.
         */
        ArrayList<MailAttacheEntry> getAttachments() {
            return attachments;
        }

        String getSubject() {
            return subject;
        }

        public NewMailParameters build() {
            return new NewMailParameters(this);
        }
    }
}
