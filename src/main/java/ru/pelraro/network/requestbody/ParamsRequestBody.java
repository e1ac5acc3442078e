/*
 * Request body of name/value pairs plus the name of the charset to encode them with; produce calls
 * produceParams with itself and its wrapper.
 */
package ru.pelraro.network.requestbody;

import java.util.List;

import org.apache.http.NameValuePair;

import ru.pelraro.network.OutputStreamWrapper;

public class ParamsRequestBody extends BaseRequestBody {

    private final List<? extends NameValuePair> params;
    /**
     * Charset name string; the producer in HttpURLConnectionService logs and returns null for an
     * unsupported name.
     */
    private final String charset;

    public ParamsRequestBody(List<? extends NameValuePair> params, String charset, OutputStreamWrapper outputStreamWrapper) {
        this.params = params;
        this.charset = charset;
        setOutputStreamWrapper(outputStreamWrapper);
    }

    public List<? extends NameValuePair> getParams() {
        return params;
    }

    public String getCharset() {
        return charset;
    }

    @Override
    public <T> T produce(BodyProducer<T> producer) {
        return producer.produceParams(this, getOutputStreamWrapper());
    }
}
