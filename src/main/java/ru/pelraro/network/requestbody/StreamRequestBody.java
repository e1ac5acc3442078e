/*
 * Request body read from an InputStream of a stated length; produce calls produceStream with
 * itself and its wrapper.
 */
package ru.pelraro.network.requestbody;

import java.io.InputStream;

import ru.pelraro.network.OutputStreamWrapper;

public class StreamRequestBody extends BaseRequestBody {

    private final InputStream stream;
    /**
     * Byte count handed to InputStreamEntity, where a negative value means the length is unknown
     * and the stream is read to its end.
     */
    private final long length;

    public StreamRequestBody(InputStream stream, long length, OutputStreamWrapper outputStreamWrapper) {
        this.stream = stream;
        this.length = length;
        setOutputStreamWrapper(outputStreamWrapper);
    }

    public InputStream getStream() {
        return stream;
    }

    public long getLength() {
        return length;
    }

    @Override
    public <T> T produce(BodyProducer<T> producer) {
        return producer.produceStream(this, getOutputStreamWrapper());
    }
}
