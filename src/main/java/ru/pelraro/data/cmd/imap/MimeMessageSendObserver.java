/*
 * Reports upload progress while a message is serialised: each writeTo call routes the output
 * through a stream that passes the bytes on and then tells listeners the running total. Listener
 * storage is handed to a ProgressObservableDelegate, and the byte total is kept in an atomic
 * counter shared by all writes made through this wrapper.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ProgressObservable;

class MimeMessageSendObserver extends MimeMessageWrapper implements ProgressObservable {
    /**
     * Listeners are held by the delegate, so add, remove and notify behave exactly as its
     * list-based implementation does.
     */
    private final ProgressObservable<ProgressData> observable = new ProgressObservableDelegate<>();
    /**
     * Running total across every writeTo call on this instance; it is never reset, so a second
     * serialisation continues counting from where the first ended.
     */
    private final AtomicLong bytesSent = new AtomicLong();

    @Override
    public void notifyObservers(Object object) {
        dispatchProgress((ProgressData) object);
    }

    public MimeMessageSendObserver(MimeMessage message) {
        super(message);
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        // Both writeTo overloads wrap the caller's stream before delegating, so the wrapped
        // message's bytes all pass through the counting stream.
        super.writeTo(new ObserverOutputStream(os), ignoreList);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        super.writeTo(new ObserverOutputStream(os));
    }

    @Override
    public void addObserver(ProgressListener listener) {
        observable.addObserver(listener);
    }

    @Override
    public void removeObserver(ProgressListener listener) {
        observable.removeObserver(listener);
    }

    @Override
    public List<ProgressListener<ProgressData>> getObservers() {
        return observable.getObservers();
    }

    public void dispatchProgress(ProgressData progressData) {
        observable.notifyObservers(progressData);
    }

    /**
     * Inner class so that it can add to the outer bytesSent and call dispatchProgress on the same
     * listeners.
     */
    private class ObserverOutputStream extends OutputStream {
        private final OutputStream out;

        public ObserverOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void close() throws IOException {
            out.close();
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void write(byte[] b) throws IOException {
            // Progress is reported only after the underlying write returns, so a write that throws
            // adds nothing to the total.
            out.write(b);
            reportProgress(b.length);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            reportProgress(len);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            reportProgress(1);
        }

        private void reportProgress(int len) {
            // Each report carries the cumulative count, not the size of this chunk; for example,
            // writes of 100 and then 50 bytes report 100 and then 150.
            dispatchProgress(new ProgressData(bytesSent.addAndGet(len), null));
        }
    }
}
