/*
 * Double-dispatch contract: each body class implements produce by calling the one BodyProducer
 * method for its own type, so a producer can turn any body into a T without casts.
 */
package ru.pelraro.network.requestbody;

import ru.pelraro.network.OutputStreamWrapper;

public interface RequestBody {

    <T> T produce(BodyProducer<T> producer);

    interface BodyProducer<T> {

        T produceParams(ParamsRequestBody body, OutputStreamWrapper wrapper);
        T produceBytes(ByteRequestBody body, OutputStreamWrapper wrapper);
        T produceStream(StreamRequestBody body, OutputStreamWrapper wrapper);
        T produceMultipart(MultipartRequestBody body, OutputStreamWrapper wrapper);
    }

}
