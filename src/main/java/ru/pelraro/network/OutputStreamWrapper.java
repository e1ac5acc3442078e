package ru.pelraro.network;

import java.io.OutputStream;

/**
 * Lets the owner of a request see the bytes of its body as they are written, for example to count
 * them or to report upload progress.
 */
public interface OutputStreamWrapper {

    /**
     * Returns the stream the body is written to; it writes through to the given one.
     */
    OutputStream wrapOutputStream(OutputStream outputStream);
}
