/*
 * Downloads one attachment over IMAP into a file owned by AttachFileReceiver, unless the receiver
 * already holds an intact copy. The message id is parsed into a folder and UID. The part id is
 * parsed into indices, which are walked through nested multiparts to reach the attachment's
 * stream. Progress observers and cancellation are passed on to the receiver, which holds the file
 * and reports progress.
 */
package ru.pelraro.data.cmd.imap;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.logic.cmd.AttachFileReceiver;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

class ImapLoadAttachCommand extends ImapCommand<ImapLoadAttachCommand.Params, AttachRequest.Result>
        implements ProgressObservable {

    /**
     * Built from the context, login and params. It holds the target file, whether that file is
     * complete or corrupted, and the progress observers.
     */
    private final AttachFileReceiver receiver;

    @Override
    protected AttachRequest.Result executeOnStore(IMAPStore store)
            throws MessagingException, IOException, CancelledException {
        return loadAttach(store);
    }

    @Override
    public void notifyObservers(Object data) {
		// The cast assumes observers are notified only with ProgressData. Any other type throws
		// ClassCastException.
		reportProgress((AttachRequest.ProgressData) data);
    }

    public ImapLoadAttachCommand(Context context, Params params, IMAPStore store, String login) {
		super(params, store);
		receiver = new AttachFileReceiver(context, login, params);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// loadAttach never calls checkCancelled, so aborting the receiver is what affects a
		// download already inside receive.
		receiver.abort();
	}

	protected AttachRequest.Result loadAttach(IMAPStore store) throws MessagingException, IOException {
		// A cached file is reported in one progress event equal to its length (a 2048-byte file
		// reports 2048) and is returned without contacting the server.
		if (receiver.hasContent() && !receiver.isCorrupted()) {
			File file = receiver.getFile();
			receiver.notifyProgress(new AttachRequest.ProgressData(file.length()));
			return new AttachRequest.Result(file);
		}
		ImapMessageId messageId = getValuesConverter().parseMessageId(getParams().getMsgId());
		IMAPFolder folder = (IMAPFolder) store.getFolder(messageId.getFolder());
		try {
			folder.open(Folder.READ_ONLY);
			// getMessageByUID returns null when no message has that UID. The exception below then
			// makes runCommand return ERROR.
			IMAPMessage mailMessage = (IMAPMessage) folder.getMessageByUID(messageId.getUid());
			if (mailMessage == null) {
				throw new MessagingException("Message not found: " + messageId.getUid());
			}
			InputStream attStream = getAttachStream(mailMessage);
			receiver.receive(attStream);
			// Checked after the stream has been consumed. A corrupted or empty result becomes an
			// IOException, and runCommand turns that into ERROR.
			if (receiver.isCorrupted() || !receiver.hasContent()) {
				throw new IOException("Could not receive attachment " + getParams().getPartId());
			}
			return new AttachRequest.Result(receiver.getFile());
		} finally {
			// Closes without expunge, because the folder was opened read-only and nothing was
			// changed.
			closeFolder(folder);
		}
	}

	private InputStream getAttachStream(IMAPMessage message) throws MessagingException, IOException {
		List<Integer> partIndices = getValuesConverter().parsePartId(getParams().getPartId()).getPartIndices();
		// The first parsed index is dropped, and the rest are walked with the message itself as
		// the root part. For example, indices [1, 2, 0] become [2, 0]: body part 2 of the message,
		// then body part 0 inside it.
		partIndices.remove(0);
		return getPartStream(message, partIndices);
	}

	private InputStream getPartStream(Part part, List<Integer> indices) throws MessagingException, IOException {
		// Each multipart level consumes one index from the list, which is modified in place.
		// getBodyPart counts from zero.
		if (part.isMimeType("multipart/*") && indices.size() > 0) {
			Multipart multipart = (Multipart) part.getContent();
			int index = indices.get(0);
			indices.remove(0);
			Part newPart = multipart.getBodyPart(index);
			return getPartStream(newPart, indices);
		} else if (indices.size() == 0) {
			return part.getInputStream();
		} else {
			// Indices remain, but the part is not multipart, so the message structure does not
			// match the part id.
			throw new IOException("Bad message structure");
		}
	}

	@Override
	public void addObserver(final ProgressListener listener) {
		receiver.addObserver(listener);
	}

	@Override
	public void removeObserver(final ProgressListener listener) {
		receiver.removeObserver(listener);
	}

	@Override
	public List<ProgressListener<AttachRequest.ProgressData>> getObservers() {
		return receiver.getObservers();
	}

	public void reportProgress(AttachRequest.ProgressData data) {
		receiver.notifyProgress(data);
	}

	public static class Params implements AttachRequest.Params {

		private final String from;
		private final String msgId;
		/**
		 * The attachment's hash is taken once, at construction. equals and hashCode use both this
		 * value and the attachment itself.
		 */
		private final int attachHash;
		private final String fileName;
		private final MailAttacheEntry attach;

		/**
		 * attach must not be null, because its hash and full name are read here.
		 */
		public Params(String from, String msgId, MailAttacheEntry attach){
			this.from = from;
			this.msgId = msgId;
			this.attachHash = attach.hashCode();
			this.fileName = attach.getFullName();
			this.attach = attach;
		}

		@Override
		public String getFrom() {
			return from;
		}

		@Override
		public String getMsgId() {
			return msgId;
		}

		@Override
		public String getFileName() {
			return fileName;
		}

        @Override
        public AttachInformation getAttach() {
            return attach;
        }

        public String getPartId() {
			return attach.getPartId();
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

			if (attachHash != params.attachHash) {
				return false;
			}
			if (!from.equals(params.from)) {
				return false;
			}
			if (!msgId.equals(params.msgId)) {
				return false;
			}
			if (!fileName.equals(params.fileName)) {
				return false;
			}
			return attach.equals(params.attach);

		}

		@Override
		public int hashCode() {
			int result = from.hashCode();
			result = 31 * result + msgId.hashCode();
			result = 31 * result + attachHash;
			result = 31 * result + fileName.hashCode();
			result = 31 * result + attach.hashCode();
			return result;
		}
	}
}
