/*
 * Runs one HTTP request at a time through OkHttp. connect() creates a fresh request builder for
 * the stored URL and a client builder derived from the shared client. Timeouts, redirects, headers
 * and the body go onto those builders, and execute() builds both, runs the call through the
 * Firebase Performance wrapper and keeps the Response for the getters. The calls must come in this
 * order: setUrl, connect, the setters, setMethod before setRequestBody, execute, then the response
 * getters, which throw IllegalStateException if called before execute. The nested producer
 * converts each request body and wraps it in UploadProgressRequestBody so an optional stream
 * wrapper can watch the upload.
 */
package ru.pelraro.network.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.apache.http.NameValuePair;
import org.jetbrains.annotations.NotNull;

import ru.pelraro.network.OutputStreamWrapper;
import ru.pelraro.network.requestbody.BaseRequestBody;
import ru.pelraro.network.requestbody.ByteRequestBody;
import ru.pelraro.network.requestbody.MultipartRequestBody;
import ru.pelraro.network.requestbody.ParamsRequestBody;
import ru.pelraro.network.requestbody.RequestBody;
import ru.pelraro.network.requestbody.StreamRequestBody;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "OkHttpService", logLevel = Level.D)
public class OkHttpService implements NetworkService {

    private static final Log LOG = Log.getLog(OkHttpService.class);

    /**
     * Shared base client; each connect() derives a builder from it, so per-request timeouts are
     * set on the builder, not on this instance.
     */
    private final OkHttpClient client;
    /**
     * Null until connect(); the timeout and redirect setters throw IllegalStateException before
     * that.
     */
    private OkHttpClient.Builder clientBuilder;
    private Request.Builder requestBuilder;
    private String url;
    /**
     * Read only inside setRequestBody, so calling setMethod after a body is set has no effect on
     * that request.
     */
    private RequestMethod requestMethod = RequestMethod.GET;

    public OkHttpService(OkHttpClient client) {
        this.client = client;
    }

    /**
     * call and restResponse stay null until execute(); headers holds the snapshot taken in
     * setRequestBody and stays null when no body is set.
     */
    private Call call;
    private final OkHttpBodyProducer bodyProducer = new OkHttpBodyProducer();
    private Response restResponse;
    private Map<String, List<String>> headers  = null;

    @Override
    public void connect() {
        // Recreating both builders drops headers and timeouts from any earlier request; setUrl
        // must already have been called.
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        clientBuilder = client.newBuilder();
        // The write timeout is fixed at 30000 ms (30 s) per request; connect and read timeouts
        // keep the base client's values unless their setters are called.
        clientBuilder.writeTimeout(30000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setUrl(@NotNull String url) {
        this.url = url;
    }

    @NotNull
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void disconnect() {
        // Both checks let disconnect() run before execute() or after a failed one; cancelling
        // stops an in-flight call and closing the response releases its connection.
        if (call != null) {
            call.cancel();
        }
        if (restResponse != null) {
            restResponse.close();
        }
    }

    @Override
    public void setRequestBody(@NotNull BaseRequestBody requestBody) {
        // Headers are captured here, so headers added after the body is set are missing from
        // getSentRequestHeaders().
        headers = getRequestHeaders();
        // produce() dispatches to the matching bodyProducer method, whose result is an OkHttp
        // body; OkHttp rejects a body with the default GET method, so setMethod must choose a
        // body-carrying method first.
        requestBuilder.method(requestMethod.name(), ((okhttp3.RequestBody) requestBody.produce(bodyProducer)));
    }

    @NotNull
    @Override
    public ContentType resolveContentType(@NotNull RequestBody body) {
        // The body is produced again just to read its media type; a missing type is reported as
        // IllegalStateException rather than returned as a null header.
        MediaType mediaType = body.produce(bodyProducer).contentType();
        if (mediaType == null) {
            throw new IllegalStateException("Media type is null");
        }
        return new ContentType("Content-Type", mediaType.toString());
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
    }

    @Override
    public long getContentLength(@NotNull RequestBody requestBody) {
        // Produces a fresh body and returns its length; for stream bodies this is -1 when the
        // stream reports nothing available, meaning unknown length.
        return requestBody.produce(bodyProducer).contentLength();
    }

    @Nullable
    @Override
    public String getHeader(@NotNull String key) {
        if (restResponse == null) {
            throw new IllegalStateException("Response is null");
        }
        return restResponse.header(key);
    }

    @NotNull
    @Override
    public Map<String, List<String>> getSentRequestHeaders() {
        // Prefer the snapshot from setRequestBody; without it, read the builder's current headers,
        // which throws if connect() has not run.
        if (headers != null) {
            return headers;
        } else {
            return getRequestHeaders();
        }
    }

    @NotNull
    @Override
    public InputStream openInputStream() {
        if (restResponse == null) {
            throw new IllegalStateException("Response is null");
        }
        ResponseBody body = restResponse.body();
        if (body == null) {
            throw new IllegalStateException("Response body is null");
        }
        return body.byteStream();
    }

    @NotNull
    @Override
    public String getContentEncoding() {
        if (restResponse == null) {
            throw new IllegalStateException("Response is null");
        }
        return restResponse.header("Content-Encoding");
    }

    @Override
    public int getResponseCode() {
        if (restResponse == null) {
            throw new IllegalStateException("Response is null");
        }
        return restResponse.code();
    }

    @NotNull
    @Override
    public Map<String, List<String>> getHeaders() {
        if (restResponse == null) {
            throw new IllegalStateException("Response is null");
        }
        // toMultimap groups repeated header names into one list per name.
        return restResponse.headers().toMultimap();
    }

    @Override
    public void execute() throws IOException {
        // A new client is built on each execute(), so setter calls made after connect() take
        // effect; if the call throws IOException, restResponse keeps its earlier value.
        call = clientBuilder.build().newCall(requestBuilder.build());
        restResponse = FirebasePerfOkHttpClient.execute(call);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if (clientBuilder == null) {
            throw new IllegalStateException("Builder is null");
        }
        clientBuilder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if (clientBuilder == null) {
            throw new IllegalStateException("Builder is null");
        }
        clientBuilder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void addHeader(@NotNull String key, @NotNull String value) {
        if (requestBuilder == null) {
            throw new IllegalStateException("Request is null");
        }
        // addHeader appends another value for the name, while setHeader below replaces all
        // existing values for it.
        requestBuilder.addHeader(key, value);
    }

    @Override
    public void setHeader(@NotNull String key, @NotNull String value) {
        if (requestBuilder == null) {
            throw new IllegalStateException("Request is null");
        }
        requestBuilder.header(key, value);
    }

    @Override
    public void setMethod(@NotNull RequestMethod method) {
        this.requestMethod = method;
    }

    @NotNull
    public Map<String, List<String>> getRequestHeaders() {
        if (requestBuilder == null) {
            throw new IllegalStateException("Request builder is null");
        }
        // Builds a throwaway Request only to read its headers; the builder itself stays usable for
        // the real request.
        return requestBuilder.build().headers().toMultimap();
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        if (clientBuilder == null) {
            throw new IllegalStateException("Builder is null");
        }
        clientBuilder.followRedirects(followRedirects);
    }

    /**
     * Sends an InputStream as a request body; writeTo consumes the stream and closes it, so a
     * second write finds the stream closed.
     */
    private static class InputStreamRequestBody extends okhttp3.RequestBody {
        private final MediaType mediaType;
        private final InputStream inputStream;

        InputStreamRequestBody(MediaType mediaType, InputStream inputStream) {
            if (inputStream == null) {
                throw new NullPointerException("inputStream == null");
            }
            this.mediaType = mediaType;
            this.inputStream = inputStream;
        }

        @Override
        @Nullable
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() throws IOException {
            // available() serves as the length: 0 maps to -1 (unknown length), otherwise 512
            // buffered bytes, for example, gives 512.
            return inputStream.available() == 0 ? -1 : inputStream.available();
        }

        @Override
        public void writeTo(@NonNull BufferedSink sink) throws IOException {
            Source source = null;
            try {
                source = Okio.source(inputStream);
                sink.writeAll(source);
            } finally {
                // Closing the Okio source also closes the wrapped InputStream, even when the copy
                // fails.
                Util.closeQuietly(source);
            }
        }
    }

    /**
     * Delegates type and length to the wrapped body and, when an OutputStreamWrapper is given,
     * routes the written bytes through the stream it returns.
     */
    private static class UploadProgressRequestBody extends okhttp3.RequestBody {

        private final okhttp3.RequestBody body;
        private final OutputStreamWrapper outputStreamWrapper;

        private UploadProgressRequestBody(okhttp3.RequestBody body, OutputStreamWrapper outputStreamWrapper) {
            this.body = body;
            this.outputStreamWrapper = outputStreamWrapper;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // An IOException from the wrapped body is logged and turned into -1, the
            // unknown-length value.
            try {
                return body.contentLength();
            } catch (IOException e) {
                LOG.e("Failed getting Content length", e);
                return -1;
            }
        }

        @Override
        public void writeTo(@NotNull BufferedSink sink) throws IOException {
            if (outputStreamWrapper == null) {
                body.writeTo(sink);
                sink.flush();
            } else {
                // The wrapper sees every byte on its way to the sink's stream; the buffered sink
                // around it must be flushed, or bytes still held in its buffer would never reach
                // the request.
                BufferedSink wrappedOutputStream = Okio.buffer(Okio.sink(outputStreamWrapper.wrapOutputStream(sink.outputStream())));
                body.writeTo(wrappedOutputStream);
                wrappedOutputStream.flush();
            }
        }
    }

    /**
     * Visitor for the four request body kinds; each produce method forwards to its build method,
     * and every result is an UploadProgressRequestBody carrying the given wrapper.
     */
    private static class OkHttpBodyProducer implements RequestBody.BodyProducer<UploadProgressRequestBody> {

        @Override
        public UploadProgressRequestBody produceBytes(ByteRequestBody bodyData, OutputStreamWrapper outputStreamWrapper) {
            return buildByteBody(bodyData, outputStreamWrapper);
        }

        @Override
        public UploadProgressRequestBody produceMultipart(MultipartRequestBody multipartRequestBody, OutputStreamWrapper outputStreamWrapper) {
            return buildMultipartBody(multipartRequestBody, outputStreamWrapper);
        }

        @Override
        public UploadProgressRequestBody produceParams(ParamsRequestBody paramsRequestBody, OutputStreamWrapper outputStreamWrapper) {
            return buildParamsBody(paramsRequestBody, outputStreamWrapper);
        }

        @Override
        public UploadProgressRequestBody produceStream(StreamRequestBody streamRequestBody, OutputStreamWrapper outputStreamWrapper) {
            return buildStreamBody(streamRequestBody, outputStreamWrapper);
        }

        public UploadProgressRequestBody buildParamsBody(ParamsRequestBody params, OutputStreamWrapper outputStreamWrapper) {
            // A non-empty list becomes a multipart/form-data body with one text part per pair, so
            // two pairs give two parts; an empty list gives an empty URL-encoded form body
            // instead.
            if (params.getParams().size() != 0) {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (NameValuePair param : params.getParams()) {
                    multipartBuilder.addFormDataPart(param.getName(), param.getValue());
                }
                return new UploadProgressRequestBody(multipartBuilder.build(), outputStreamWrapper);
            } else {
                FormBody.Builder builder = new FormBody.Builder();
                return new UploadProgressRequestBody(builder.build(), outputStreamWrapper);
            }
        }

        public UploadProgressRequestBody buildByteBody(ByteRequestBody bytesBody, OutputStreamWrapper outputStreamWrapper) {
            // The bytes are sent as they are under a fixed markdown media type, whatever they
            // contain.
            okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(
                    MediaType.parse("text/x-markdown; charset=utf-8"),
                    bytesBody.getData()
            );
            return new UploadProgressRequestBody(requestBody, outputStreamWrapper);
        }

        public UploadProgressRequestBody buildStreamBody(StreamRequestBody streamBody, OutputStreamWrapper outputStreamWrapper) {
            // Stream bodies get the generic octet-stream type and a length taken from
            // InputStreamRequestBody.contentLength.
            return new UploadProgressRequestBody(new InputStreamRequestBody(MediaType.parse("application/octet-stream"), streamBody.getStream()), outputStreamWrapper);
        }

        public UploadProgressRequestBody buildMultipartBody(MultipartRequestBody multipartBody, OutputStreamWrapper outputStreamWrapper) {
            // Parts are added in a fixed order: plain params first, then byte parts, then stream
            // parts.
            okhttp3.MultipartBody.Builder multipartBuilder = new okhttp3.MultipartBody.Builder()
                    .setType(MediaType.parse(MultipartBody.FORM + "; charset=utf-8"));
            for (NameValuePair param : multipartBody.getParams()) {
                multipartBuilder.addFormDataPart(param.getName(), param.getValue());
            }
            for (MultipartRequestBody.ByteStreamPart byteStreamPart : multipartBody.getByteStreamParts()) {
                try {
                    multipartBuilder.addFormDataPart(
                            byteStreamPart.getName(),
                            URLEncoder.encode(byteStreamPart.getContentType(), "utf-8"),
                            okhttp3.RequestBody.create(MultipartBody.FORM, byteStreamPart.getData())
                    );
                } catch (UnsupportedEncodingException e) {
                    // A part whose encoding throws is logged and left out while the other parts
                    // are still added; Java always supports UTF-8, so this branch is not expected
                    // to run.
                    LOG.e("Failed adding byte part", e);
                }
            }
            for (MultipartRequestBody.InputStreamPart inputStreamPart : multipartBody.getInputStreamParts()) {
                try {
                    multipartBuilder.addFormDataPart(
                            inputStreamPart.getName(),
                            URLEncoder.encode(inputStreamPart.getContentType(), "utf-8"),
                            new InputStreamRequestBody(MultipartBody.FORM, inputStreamPart.getStream())
                    );
                } catch (UnsupportedEncodingException e) {
                    LOG.e("Failed adding stream part", e);
                }
            }
            return new UploadProgressRequestBody(multipartBuilder.build(), outputStreamWrapper);
        }
    }
}
