/*
 * Holds a multipart form body: text parameters fixed at construction, plus byte-array and
 * InputStream parts appended later through the add methods. produce passes the whole body to
 * produceMultipart, and the producer reads the three lists through the getters, so the parts added
 * before that call are the ones it sees.
 */
package ru.pelraro.network.requestbody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.OutputStreamWrapper;

public class MultipartRequestBody extends BaseRequestBody {

    private final List<NameValuePair> params;
    /**
     * Both part lists start empty, are only appended to, and are returned live by their getters,
     * not copied.
     */
    private final List<InputStreamPart> inputStreamParts = new ArrayList<>();
    private final List<ByteStreamPart> byteStreamParts = new ArrayList<>();

    public MultipartRequestBody(List<NameValuePair> params, OutputStreamWrapper outputStreamWrapper) {
        this.params = params;
        setOutputStreamWrapper(outputStreamWrapper);
    }

    @Override
    public <T> T produce(BodyProducer<T> producer) {
        return producer.produceMultipart(this, getOutputStreamWrapper());
    }

    /**
     * The stream is stored unread; it is read by whatever writes the entity a producer builds from
     * this part.
     */
    public void addInputStreamPart(String name, InputStream stream, String contentType) {
        inputStreamParts.add(new InputStreamPart(name, stream, contentType));
    }

    public void addByteStreamPart(String name, byte[] data, String contentType) {
        byteStreamParts.add(new ByteStreamPart(name, data, contentType));
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public List<InputStreamPart> getInputStreamParts() {
        return inputStreamParts;
    }

    public List<ByteStreamPart> getByteStreamParts() {
        return byteStreamParts;
    }

    /**
     * Name, open stream and content-type string for one streamed part, built by
     * addInputStreamPart.
     */
    public static class InputStreamPart {

        private final String name;
        private final InputStream stream;
        private final String contentType;

        InputStreamPart(String name, InputStream stream, String contentType) {
            this.name = name;
            this.stream = stream;
            this.contentType = contentType;
        }

        public String getName() {
            return name;
        }

        public InputStream getStream() {
            return stream;
        }

        public String getContentType() {
            return contentType;
        }
    }

    /**
     * Same three fields as InputStreamPart, but the payload is a whole byte array held in memory.
     */
    public static class ByteStreamPart {

        private final String name;
        private final byte[] data;
        private final String contentType;

        ByteStreamPart(String name, byte[] data, String contentType) {
            this.name = name;
            this.data = data;
            this.contentType = contentType;
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }

        public String getContentType() {
            return contentType;
        }

    }

}
