/*
 * Implements NetworkService over HttpURLConnection: setUrl stores the target, connect opens a
 * Firebase-instrumented connection, the setters configure it, execute sends it and the getters
 * read the response. Request bodies become Apache HttpEntity objects through the nested
 * LegacyBodyProducer, which the content-type and content-length queries also use to rebuild the
 * entity on each call. setUrl must come before connect, and connect before every method that
 * checks for a null connection, which otherwise throws IllegalStateException. setRequestBody
 * writes the body at once into the connection's output stream, so method, headers, timeouts and
 * streaming mode have to be set before it.
 */
package ru.pelraro.network.service;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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
import ru.pelraro.utils.streams.ByteCountingOutputStream;

@LogConfig(logLevel = Level.D, logTag = "HttpURLConnectionService")
public class HttpURLConnectionService implements NetworkService {

    private final Log log = Log.getLog(HttpURLConnectionService.class);
    /**
     * Headers captured by writeBody before the body is written; getSentRequestHeaders prefers
     * them.
     */
    private Map<String, List<String>> requestProperties;
    /**
     * Entity from the latest setRequestBody; writeBody requires it to be non-null.
     */
    private HttpEntity entity;
    /**
     * Null until connect; each connect replaces it.
     */
    private HttpURLConnection connection;
    private URL url;

    @Override
    public void connect() throws IOException {
        // setUrl must have stored a URL first, or url.openConnection throws NullPointerException;
        // the cast also requires an http or https URL. The Firebase Performance wrapper records
        // timing for the request.
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        connection.setDoInput(true);
    }

    @Override
    public void setUrl(@NotNull String url) {
        // A malformed value is only logged and the previous url stays.
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            log.e("Url encoding error", e);
        }
    }

    @NotNull
    @Override
    public String getUrl() {
        if (url == null) {
            throw new IllegalStateException("URL is null");
        }
        return url.toString();
    }

    @Override
    public void disconnect() {
        // Does nothing before connect.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void setRequestBody(@NotNull BaseRequestBody requestBody) {
        // The entity is built and written at once; writeBody opens the output stream, which
        // connects, so headers, method and timeouts must already be set.
        entity = requestBody.produce(new LegacyBodyProducer());
        writeBody(requestBody.getOutputStreamWrapper());
    }

    @NotNull
    @Override
    public NetworkService.ContentType resolveContentType(@NotNull RequestBody requestBody) {
        // Builds a throwaway entity just to read its Content-Type header, so the name returned is
        // "Content-Type" and the value is a MIME type such as application/octet-stream.
        final HttpEntity httpEntity = requestBody.produce(new LegacyBodyProducer());
        final Header headerContentType = httpEntity.getContentType();
        return new NetworkService.ContentType(headerContentType.getName(), headerContentType.getValue());
    }

    @Override
    public long getContentLength(@NotNull RequestBody requestBody) {
        // Example: a 10-byte ByteRequestBody is repeatable, so it is written to the counter and 10
        // is returned; a StreamRequestBody is not, so its stated length comes back unchanged.
        long length = -1;
        // Length is found by writing the whole entity to a counting stream; -1 means the write
        // failed or the length of a non-repeatable entity is unknown.
        try (ByteCountingOutputStream os = new ByteCountingOutputStream()) {
            // A non-repeatable entity is not written, so its input stream is kept for the real
            // write.
            HttpEntity httpEntity = requestBody.produce(new LegacyBodyProducer());
            if (!httpEntity.isRepeatable()) {
                return httpEntity.getContentLength();
            }
            httpEntity.writeTo(os);
            length = os.getByteCount();
        } catch (IOException e) {
            log.e("Failed get content length", e);
        }
        return length;
    }

    @Nullable
    @Override
    public String getHeader(@NotNull String header) {
        // getHeaderField reads the response, connecting first if needed, and returns null for a
        // header the server did not send.
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        return connection.getHeaderField(header);
    }

    @NotNull
    @Override
    public InputStream openInputStream() throws IOException {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // For status 400 and above HttpURLConnection throws IOException here, while
        // getResponseCode still reports the code.
        return connection.getInputStream();
    }

    @NotNull
    @Override
    public String getContentEncoding() {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        return connection.getContentEncoding();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // Sends the request if it has not gone yet and reads the status line; -1 means no valid
        // code was found.
        return connection.getResponseCode();
    }

    @NotNull
    @Override
    public Map<String, List<String>> getHeaders() {
        // Before connect an empty map comes back; after it, the connection's own header map, in
        // which the null key holds the status line.
        Map<String, List<String>> headers = new HashMap<>();
        if (connection != null) {
            headers = connection.getHeaderFields();
        }
        return headers;
    }

    @Override
    public void execute() throws IOException {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // Ignored by URLConnection if setRequestBody already connected through getOutputStream.
        connection.connect();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // Milliseconds; zero means wait without limit, and the same holds for the read timeout.
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void addHeader(@NotNull String headerName, @NotNull String headerValue) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // Keeps earlier values under the same name, whereas setHeader replaces them.
        connection.addRequestProperty(headerName, headerValue);
    }

    @Override
    public void setHeader(@NotNull String headerName, @NotNull String headerValue) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        connection.setRequestProperty(headerName, headerValue);
    }

    @Override
    public void setMethod(@NotNull NetworkService.RequestMethod method) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // An unsupported verb raises ProtocolException before output and caching are touched, so
        // the error is only logged and those settings stay as they were.
        try {
            connection.setRequestMethod(method.name());
            // Output must be enabled before setRequestBody, whose getOutputStream call fails
            // otherwise.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
        } catch (ProtocolException e) {
            log.e("Protocol Exception during setting a request method", e);
        }
    }

    @Override
    public void setFollowRedirects(boolean followRedirects) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // Affects only this connection, not the static HttpURLConnection default.
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        if (connection == null) {
            throw new IllegalStateException("Connection is null");
        }
        // The length is in bytes, so it must match the entity size exactly.
        connection.setFixedLengthStreamingMode(contentLength);
    }

    private void writeBody(OutputStreamWrapper outputStreamWrapper) {
        if (entity == null || connection == null) {
            throw new IllegalStateException("HttpEntity is not set");
        }
        try {
            // Read before getOutputStream, because opening the stream connects and
            // getRequestProperties then throws IllegalStateException.
            requestProperties = connection.getRequestProperties();
            // The wrapper may replace the connection's stream, and the entity writes into whatever
            // it returns; write errors are logged and not rethrown.
            entity.writeTo(outputStreamWrapper.wrapOutputStream(connection.getOutputStream()));
        } catch (IOException e) {
            log.e("Failed write httpEntity into output stream", e);
        }
    }

    @NotNull
    @Override
    public Map<String, List<String>> getSentRequestHeaders() {
        // Если тело ещё не записывалось, свойства запроса берутся напрямую из соединения
        Map<String, List<String>> requestProperties = this.requestProperties;
        if (requestProperties == null) {
            if (connection == null) {
                throw new IllegalStateException("Connection is null");
            }
            requestProperties = connection.getRequestProperties();
        }
        return requestProperties;
    }

    /**
     * Maps each body type to an Apache HttpEntity; a new, stateless instance is created for every
     * produce call in this class.
     */
    @LogConfig(logTag = "LegacyBodyProducer", logLevel = Level.E)
    private static class LegacyBodyProducer implements RequestBody.BodyProducer<HttpEntity> {

        private final static Log LOG = Log.getLog(LegacyBodyProducer.class);

        @Override
        public HttpEntity produceBytes(ByteRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            return buildByteEntity(body, outputStreamWrapper);
        }

        @Override
        public HttpEntity produceMultipart(MultipartRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            return buildMultipartEntity(body, outputStreamWrapper);
        }

        @Override
        public HttpEntity produceParams(ParamsRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            return buildParamsEntity(body, outputStreamWrapper);
        }

        @Override
        public HttpEntity produceStream(StreamRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            return buildStreamEntity(body, outputStreamWrapper);
        }

        public HttpEntity buildParamsEntity(ParamsRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            // An unsupported charset name is logged and null is returned.
            try {
                return new UrlEncodedFormEntity(body.getParams(), body.getCharset());
            } catch (UnsupportedEncodingException e) {
                LOG.e("Failed produce request body from params", e);
            }
            return null;
        }

        public HttpEntity buildByteEntity(ByteRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(body.getData());
            byteArrayEntity.setContentType("application/octet-stream");
            return byteArrayEntity;
        }

        public HttpEntity buildStreamEntity(StreamRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            // InputStreamEntity reads the stream only when written and is not repeatable, which is
            // why getContentLength returns this length rather than writing it.
            InputStreamEntity inputStreamEntity = new InputStreamEntity(body.getStream(), body.getLength());
            inputStreamEntity.setContentType("application/octet-stream");
            return inputStreamEntity;
        }

        public HttpEntity buildMultipartEntity(MultipartRequestBody body, OutputStreamWrapper outputStreamWrapper) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Text fields go first, then byte parts, then stream parts, so the body follows this
            // grouping and not the order of the add calls.
            for (NameValuePair param : body.getParams()) {
                builder.addTextBody(param.getName(), param.getValue());
            }

            for (MultipartRequestBody.ByteStreamPart byteStreamPart : body.getByteStreamParts()) {
                builder.addPart(byteStreamPart.getName(), new ByteArrayBody(byteStreamPart.getData(), org.apache.http.entity.ContentType.MULTIPART_FORM_DATA, byteStreamPart.getContentType()));
            }
            for (MultipartRequestBody.InputStreamPart inputStreamPart : body.getInputStreamParts()) {
                builder.addPart(inputStreamPart.getName(), new InputStreamBody(inputStreamPart.getStream(), org.apache.http.entity.ContentType.MULTIPART_FORM_DATA, inputStreamPart.getContentType()));
            }

            // BROWSER_COMPATIBLE writes fewer per-part headers than strict mode; the fixed
            // boundary replaces a random one, so every multipart body uses the same separator.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setBoundary("Ij5ae0ae0cH2KM7ei4Ef1ei4KM7ae0");
            // The charset comes from the platform default, UTF-8 on Android, not from any body
            // field.
            builder.setCharset(Charset.defaultCharset());
            return builder.build();
        }

    }

}
