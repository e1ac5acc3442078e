/*
 * Measures a message's serialised byte length once, when the wrapper is built, by writing the
 * whole message into a stream that counts bytes and throws them away; getSize then returns that
 * stored count instead of asking the wrapped message.
 */
package ru.pelraro.data.cmd.imap;

import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

class MimeMessageKnownSize extends MimeMessageWrapper {
    private final int size;

    public MimeMessageKnownSize(MimeMessage message) throws IOException, MessagingException {
        super(message);
        // The size is fixed here, so later changes to the wrapped message's headers or content do
        // not change what getSize returns.
        size = measureSize(message);
    }

    @Override
    public int getSize() {
        return size;
    }

    private int measureSize(MimeMessage message) throws IOException, MessagingException {
        LengthCounterOutputStream counterOutputStream = new LengthCounterOutputStream();
        message.writeTo(counterOutputStream);
        return counterOutputStream.count;
    }

    /**
     * Keeps no bytes and only adds up lengths, so measuring costs one full serialisation pass but
     * no memory for the content.
     */
    private static class LengthCounterOutputStream extends OutputStream {
        private int count;

        @Override
        public void write(byte[] b) throws IOException {
            count += b.length;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            count += len;
        }

        @Override
        public void write(int b) throws IOException {
            count++;
        }
    }
}
