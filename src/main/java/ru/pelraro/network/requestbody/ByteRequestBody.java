/*
 * Request body of an in-memory byte array, kept as passed without copying; produce calls the
 * producer's produceBytes with itself and its wrapper.
 */
package ru.pelraro.network.requestbody;

import ru.pelraro.network.OutputStreamWrapper;

public class ByteRequestBody extends BaseRequestBody {

    private final byte[] data;

    public ByteRequestBody(byte[] data, OutputStreamWrapper outputStreamWrapper) {
        this.data = data;
        setOutputStreamWrapper(outputStreamWrapper);
    }

    @Override
    public <T> T produce(BodyProducer<T> producer) {
        return producer.produceBytes(this, getOutputStreamWrapper());
    }

    public byte[] getData() {
        return data;
    }
}
