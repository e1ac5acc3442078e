/*
 * A MIME message wrapper that throttles its own serialization. Both writeTo variants send output
 * through an inner stream that counts bytes. Writes pass straight through while the running count
 * stays below the size reported by getSize. Once the count reaches that size, each write first
 * calls the delayer's await and is dropped if await returns false.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import ru.pelraro.data.cmd.CommandDelayer;
import ru.pelraro.data.cmd.CommandDelayerImpl;

class SlowdownMimeMessageSendObserver extends MimeMessageSendObserver {

    private final long delayMillis;

    SlowdownMimeMessageSendObserver(MimeMessage source, long delayMillis) {
        super(source);
        this.delayMillis = delayMillis;
    }

    @Override
    public void writeTo(OutputStream os, String[] ignoreList) throws IOException, MessagingException {
        super.writeTo(new SlowdownOutputStream(os), ignoreList);
    }

    @Override
    public void writeTo(OutputStream os) throws IOException, MessagingException {
        super.writeTo(new SlowdownOutputStream(os));
    }

    private class SlowdownOutputStream extends OutputStream {

        private final OutputStream out;
        private final int totalSize;
        /**
         * Each stream gets its own delayer, which is built with the configured delay and started
         * when the stream is created.
         */
        private final CommandDelayer delayer = new CommandDelayerImpl(delayMillis);
        private long bytesWritten;

        private SlowdownOutputStream(OutputStream out) throws MessagingException {
            this.out = out;
            bytesWritten = 0;
            // MimeMessage.getSize returns -1 when the size is unknown; then the count is never
            // below it, so every write goes through the delayer.
            totalSize = getSize();
            delayer.start();
        }

        @Override
        public void write(int b) throws IOException {
            if (allowWrite(1)) {
                out.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            if (allowWrite(len)) {
                out.write(b, off, len);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            if (allowWrite(b.length)) {
                out.write(b);
            }
        }

        private boolean allowWrite(int size) {
            // The count is raised before the test, so the write that reaches the size is the first
            // one delayed. Example with totalSize 1000: writes of 600 and 300 pass (900 < 1000),
            // and a following 200-byte write brings the count to 1100 and must await.
            bytesWritten += size;
            // writes below the message size pass at once, later ones wait for the delayer
            return bytesWritten < totalSize || delayer.await();
        }

    }
}
