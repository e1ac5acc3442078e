/*
 * Runs one HTTP request for a command on the "NETWORK" executor, retries it up to a limit, and
 * turns the reply into a CommandStatus. onExecute calls executeRequestWithCheck in a loop. Each
 * attempt resolves a host provider, builds the URL from @UrlPath segments and GET params, sets
 * headers and timeouts on the shared NetworkService, executes, reads the body of a 200 reply into
 * a Response, and disconnects in a finally block. processResponse then passes the Response to a
 * ResponseProcessor from ServerApi, together with a NetworkCommandBaseDelegate whose callbacks
 * build the status, for example onResponseOk calling the subclass's onPostExecuteRequest. The
 * first recorded HTTP code is kept in an atomic field, and traffic sizes, durations and logger
 * params are reported along the way.
 */
package ru.pelraro.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CancelableCommand;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.CommandWithExecutionInfo;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.streams.GzipStatisticalInputStream;
import ru.pelraro.utils.streams.StatisticalInputStream;
import ru.pelraro.utils.streams.StatisticalInputStreamImpl;
import ru.pelraro.utils.streams.StatisticalOutputStream;

@LogConfig(logLevel = Level.D, logTag = "NetworkCommand")
public abstract class NetworkCommand<P, T> extends CommandWithExecutionInfo<P, CommandStatus<?>> implements CancelableCommand, OutputStreamWrapper {

    /**
     * Prefix of the analytics event name; getLoggerEventName appends the StatusCodeToMessage value
     * of the recorded status code.
     */
    private static final String ANALYTICS_EVENT_NAME = "Http_Request_";
    /**
     * Sentinel code that getErrorResponse maps to ERROR_RETRY_LIMIT_EXCEEDED instead of a plain
     * ERROR.
     */
    private static final int STATUS_CODE_TIMEOUT = -1;
    /**
     * Recorded when the URL is malformed; isAlreadyDone treats it, like STATUS_CODE_NOT_EXECUTED,
     * as not done.
     */
    private static final int STATUS_CODE_ERROR = -2;
    /**
     * Initial value of mStatusCode; every compareAndSet call replaces only this value, so the
     * first code recorded stays for the life of the command.
     */
    public static final int STATUS_CODE_NOT_EXECUTED = -100;
    /**
     * Matches tokens made of "0x" or "@" followed by letters and digits, so they can be masked in
     * exception messages before logging; for example "failed at 0x1f2a" becomes
     * "failed_at_[identifier]".
     */
    public static final String REGULAR_EXPRESSION = "0x[0-9a-zA-Z]*|@[0-9a-zA-Z]*";

    private static final Pattern IDENTIFIER_PATTERN = Pattern.compile(REGULAR_EXPRESSION);

    /**
     * Compared with the decoded text's character count, not its byte count; longer text bodies are
     * cut to this many characters in the verbose log.
     */
    private static final int MAX_RESPONSE_SIZE_FOR_LOG = 512 * 1024; //~0.5 MB

    /**
     * Connect timeout in milliseconds, applied in onPrepareConnection.
     */
    private static final int PARAM_CONNECT_TIMEOUT = 20000;
    /**
     * Read timeout in milliseconds, applied in onPrepareConnection.
     */
    private static final int PARAM_READ_TIMEOUT = 30000;
    public static final String URL_PATH_PARAM_PREFIX = "{";
    public static final String URL_PATH_PARAM_SUFFIX = "}";
    public static final String PARAM_HEADER_USER_AGENT = "User-Agent";
    /**
     * Default total number of attempts, counting the first one.
     */
    private static final int MAX_ATTEMPT_COUNT = 3;

    private final Log mLog = Log.getLog(this);

    /**
     * Last URL built by onCreateUrl, kept so the EOF error log can name the request.
     */
    private String mUrl;
    /**
     * Held in an AtomicInteger so that compareAndSet can record a code only while the value is
     * still STATUS_CODE_NOT_EXECUTED.
     */
    private AtomicInteger mStatusCode = new AtomicInteger(STATUS_CODE_NOT_EXECUTED);

    private final NetworkService mNetworkService;
    /**
     * Set by wrapOutputStream; when it is non-null, its written byte count is added to the request
     * size given to the traffic listener.
     */
    private StatisticalOutputStream mStatisticalOutputStream;
    private final Context mContext;

    @Param(
            method = HttpMethod.HEADER_ADD,
            name = PARAM_HEADER_USER_AGENT,
            isRequired = true,
            alias = "getUserAgent"
    )
    private HostProvider mHostProvider;

    /**
     * Receives the duration in milliseconds of each attempt that returns a response, keyed by
     * getLoggerParamName.
     */
    protected final RequestDurationAnalytics mRequestDurationAnalytics;


    /**
     * Leaves the host provider null so that getHostProvider resolves it on first use.
     */
    public NetworkCommand(Context context, P params) {
        this(context, params, null);
    }

    /**
     * Both services come from the context's Locator; one NetworkService is created here and reused
     * by every attempt. hostProvider may be null.
     */
    public NetworkCommand(Context context, P params, HostProvider hostProvider) {
        super(params);
        mNetworkService = Locator.from(context).locate(NetworkServiceFactory.class).createService();
        mRequestDurationAnalytics = Locator.from(context).locate(RequestDurationAnalytics.class);
        mHostProvider = hostProvider;
        mContext = context;
    }


    /**
     * Holds the status code, body bytes and optional exception of one attempt. The body is copied
     * on the way in and on the way out. It is decoded lazily as UTF-8 text, after which the bytes
     * are dropped.
     */
    public static final class Response {

        private int statusCode;
        private byte[] body;
        private Exception exception;
        private String text;

        /**
         * body must not be null, because Arrays.copyOf reads its length; copying keeps later
         * changes to the caller's array out of this Response.
         */
        public Response(int status, byte[] body, Exception e) {
            this.statusCode = status;
            this.exception = e;
            this.body = Arrays.copyOf(body, body.length);
        }

        public int getStatusCode() {
            return statusCode;
        }


        /**
         * Returns a fresh copy on each call; once getText has decoded the body, this is an empty
         * array.
         */
        public byte[] getBody() {
            return Arrays.copyOf(body, body.length);
        }

        /**
         * Becomes 0 after decoding; logResponse reads it before calling getText, so the log shows
         * the real byte count.
         */
        public int getBodyLength() {
            return body.length;
        }

        public Exception getException() {
            return exception;
        }

        @Deprecated
        public void decodeBodyLegacy() {
            decodeBody();
        }

        /**
         * Decodes only once: after the first call text is non-null and later calls do nothing. For
         * example, a 3-byte body "abc" gives text "abc" and body length 0.
         */
        private void decodeBody() {
            if (body == null) {
                text = "";
            } else if (text == null) {
                text = new String(body, StandardCharsets.UTF_8);
                // BODY MAY BE LARGE SO CLEAR BODY TO SPARE MEMORY
                body = new byte[0];
            }
        }

        public String getText() {
            if (text == null) {
                decodeBody();
            }
            return text;
        }
    }

    /**
     * Thrown by onPostExecuteRequest implementations; onResponseOk turns it into
     * CommandStatus.ERROR rather than letting it escape.
     */
    public static class PostExecuteException extends Exception {
        private static final long serialVersionUID = -534233124L;

        public PostExecuteException() {
        }

        public PostExecuteException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PostExecuteException(String detailMessage) {
            super(detailMessage);
        }

        public PostExecuteException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Shared by all attempts of one onExecute call: it holds the status of the attempt that
     * produced one, or else the failure to report.
     */
    protected static class ExecutionResult {

        private IOException mIoException = null;
        private CommandStatus<?> mStatus = null;

        public IOException getIoException() {
            return mIoException;
        }

        /**
         * Keeps only the first exception, so ERROR_RETRY_LIMIT_EXCEEDED carries the earliest
         * failure; a timeout followed by a reset still reports the timeout.
         */
        public void setIoException(IOException ioException) {
            if (mIoException == null) {
                mIoException = ioException;
            }
        }

        public CommandStatus<?> getStatus() {
            return mStatus;
        }

        public void setStatus(CommandStatus<?> status) {
            mStatus = status;
        }
    }

    /**
     * Runs this command on the executor registered as "NETWORK".
     */
    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        return selector.getExecutor("NETWORK");
    }

    /**
     * Subclasses return a listener to receive sent and received byte counts; null turns the
     * counting off.
     */
    @Nullable
    protected NetworkTrafficListener getTrafficListener() {
        return null;
    }

    @Nullable
    private HostProvider getHostProviderFromMeta() {
        HostProviderAnnotation annotation = getClass().getAnnotation(HostProviderAnnotation.class);
        if (annotation != null) {
            return createHostProvider(annotation);
        }
        return null;
    }

    /**
     * Builds a PreferenceHostProvider from the annotation's key and resource ids; a null
     * annotation throws IllegalArgumentException.
     */
    protected HostProvider createHostProvider(HostProviderAnnotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Cmd " + getClass().getCanonicalName()
                    + ", HostProviderAnnotation undefined, please, add HostProviderAnnotation for your cmd");
        }
        PreferenceHostProvider hostProvider = new PreferenceHostProvider(getContext(),
                annotation.key(),
                annotation.titleRes(),
                annotation.descriptionRes()
        );
        return hostProvider;
    }

    /**
     * Resolution order: the provider passed to the constructor, then the class annotation, then
     * the ServerApi default. The result is cached in the field, so later calls return the same
     * provider.
     */
    @NonNull
    protected HostProvider getHostProvider() {
        if (mHostProvider == null) {
            mHostProvider = getHostProviderFromMeta();
            if (mHostProvider == null) {
                mHostProvider = getServerApi().getHostProvider(mContext);
            }
        }
        return mHostProvider;
    }

    /**
     * Counts as done once a real HTTP code has been recorded; the NOT_EXECUTED and ERROR sentinels
     * both count as not done.
     */
    @Override
    public boolean isAlreadyDone() {
        int status = mStatusCode.get();
        return status != STATUS_CODE_NOT_EXECUTED && status != STATUS_CODE_ERROR;
    }

    /**
     * True for codes 300, 301, 302, 303, 304, 305 and 307.
     */
    public boolean isRedirect(int code) {
        return code == HttpStatus.SC_TEMPORARY_REDIRECT | code == HttpStatus.SC_MOVED_PERMANENTLY |
                code == HttpStatus.SC_MOVED_TEMPORARILY | code == HttpStatus.SC_MULTIPLE_CHOICES |
                code == HttpStatus.SC_NOT_MODIFIED | code == HttpStatus.SC_SEE_OTHER |
                code == HttpStatus.SC_NOT_MODIFIED | code == HttpStatus.SC_USE_PROXY;
    }

    /**
     * Makes at least one attempt, and stops as soon as any attempt sets a status, including
     * CANCELLED. Only when no attempt set one does it log, record the attempt count and exception,
     * and return ERROR_RETRY_LIMIT_EXCEEDED. For example, three timeouts with the default limit
     * give tryCount 3 and that error.
     */
    @Override
    protected CommandStatus<?> onExecute(ExecutorSelector selector) {
        int tryCount = 0;
        ExecutionResult executionResult = new ExecutionResult();
        do {
            tryCount++;
            executeRequestWithCheck(executionResult, tryCount);
        } while (shouldRetry(tryCount, executionResult.getStatus()));

        if (executionResult.getStatus() != null) {
            return executionResult.getStatus();
        }
        mLog.e("Error while sending request to the server", executionResult.getIoException());
        saveTryCountForLogger(tryCount);
        saveExceptionForLogger(executionResult.getIoException());
        return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>(executionResult.getIoException());
    }

    /**
     * Turns one attempt into either a status or a stored IOException. The catch order matters:
     * SocketTimeoutException is a subclass of InterruptedIOException, so it is caught first and
     * stays retryable instead of being treated as a cancellation.
     */
    protected ExecutionResult executeRequestWithCheck(ExecutionResult executionResult, int tryCount) {
        long startTimestamp;
        try {
            startTimestamp = System.nanoTime();
            Response response = executeRequest();
            long finishTimestamp = System.nanoTime();
            // Converts nanoseconds to milliseconds; for example, 1,500,000,000 ns becomes 1500 ms.
            long executionTime = (finishTimestamp - startTimestamp) / (1000 * 1000);
            mRequestDurationAnalytics.recordDuration(executionTime, getLoggerParamName());
            // Cancellation is checked after the response arrives; a cancelled command discards the
            // response and reports CANCELLED.
            if (!isCancelled()) {
                CommandStatus<?> status = processResponse(response);
                // A null status would leave the retry loop with nothing to return, so it is
                // rejected here with IllegalStateException.
                if (status == null) {
                    throw new IllegalStateException("processResponse() must return CommandStatus<?> NOT NULL!");
                }
                executionResult.setStatus(status);
            } else {
                mLog.w("Command is cancelled. Response will not be processed.");
                executionResult.setStatus(new CommandStatus.CANCELLED());
            }
        } catch (SocketTimeoutException e) {
            mLog.w("SocketTimeoutException while requesting server: " + tryCount + " attempt", e);
            executionResult.setIoException(e);
        } catch (InterruptedIOException e) {
            mLog.w("Network command was interrupted while requesting server", e);
            executionResult.setStatus(new CommandStatus.CANCELLED());
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            mLog.w("IOException while requesting server: " + tryCount + " attempt", e);
            executionResult.setIoException(e);
        }
        return executionResult;
    }

    /**
     * Retries only when no status is set, the command isn't cancelled, and attempts are below the
     * limit; with a limit of 3, tries 1 and 2 are retried and try 3 stops the loop.
     */
    protected boolean shouldRetry(int tryCount, CommandStatus<?> commandStatus) {
        return commandStatus == null && !isCancelled() && tryCount < getMaxAttemptCount();
    }


    /**
     * Subclasses override this to change the limit; a value of 1 or less still gives one attempt,
     * because the loop is a do-while.
     */
    protected int getMaxAttemptCount() {
        return MAX_ATTEMPT_COUNT;
    }

    /**
     * Lets a pending interrupt stop the attempt before the URL is built; the resulting exception
     * turns the attempt into CANCELLED.
     */
    private void checkInterruption() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
    }

    /**
     * Also records the result's simple class name as the "result" logger param; a null result is
     * stored without that param.
     */
    @Override
    public synchronized void setResult(CommandStatus<?> result) {
        super.setResult(result);
        if (result != null) {
            addLoggerParam("result", result.getClass().getSimpleName());
        }
    }

    private void saveTryCountForLogger(int tryCountForLogger) {
        addLoggerParam("attemptCount", String.valueOf(tryCountForLogger));
    }

    /**
     * Records the exception class. The message, if any, is trimmed, its whitespace runs become
     * "_", hex-like or @-tokens are masked, and it is cut to 30 characters. For example,
     * "Connection reset by peer at 0xAB" becomes "Connection_reset_by_peer_at_[i".
     */
    private void saveExceptionForLogger(Exception e) {
        addLoggerParam("exceptionType", e.getClass().getName());
        String exceptionMessage = e.getMessage();
        if (exceptionMessage != null) {
            exceptionMessage = exceptionMessage.trim();
            exceptionMessage = exceptionMessage.replaceAll("\\s+", "_");
            Matcher matcher = IDENTIFIER_PATTERN.matcher(exceptionMessage);
            exceptionMessage = matcher.replaceAll("[identifier]");
            if (exceptionMessage.length() > 30) {
                exceptionMessage = exceptionMessage.substring(0, 30);
            }
            addLoggerParam("exceptionMessage", exceptionMessage);
        }
    }

    /**
     * True only when the stored result is an instance of CommandStatus.OK; a null result gives
     * false.
     */
    public boolean statusOK() {
        return statusOK(getResult());
    }

    /**
     * Supplies the API that creates the delegate and response processor, and the fallback host
     * provider.
     */
    protected abstract ServerApi getServerApi();

    /**
     * Reads the field directly; setUpConnection assigns it through getHostProvider before
     * onPrepareConnection adds headers.
     */
    public String getUserAgent() {
        return mHostProvider.getUserAgent();
    }

    public static boolean statusOK(Object result) {
        return result instanceof CommandStatus.OK;
    }

    public static boolean statusNotModified(Object result) {
        return result instanceof CommandStatus.NOT_MODIFIED;
    }

    public static boolean statusRedirect(Object result) {
        return result instanceof NetworkCommandStatus.REDIRECT;
    }

    /**
     * Throws IllegalStateException unless the stored result is OK; the data is cast to T
     * unchecked.
     */
    public T getOkData() {
        if (!statusOK()) {
            throw new IllegalStateException("you try to get result not for OK status !");
        }
        return (T) ((CommandStatus.OK) getResult()).getData();
    }

    /**
     * Same check and cast as above, applied to the given status instead of the stored result.
     */
    public T getOkData(CommandStatus<?> result) {
        if (!statusOK(result)) {
            throw new IllegalStateException("you try to get result not for OK status !");
        }
        return (T) ((CommandStatus.OK) result).getData();
    }

    /**
     * Hook for subclasses to supply a different processor; the default asks the ServerApi.
     */
    protected ResponseProcessor getResponseProcessor(Response response, ServerApi serverApi, NetworkCommandBaseDelegate delegate) {
        return serverApi.createResponseProcessor(response, delegate);
    }

    /**
     * A custom delegate takes priority over the one created by the API; the response is logged
     * before the processor consumes it.
     */
    protected CommandStatus<?> processResponse(Response response) {
        ServerApi api = getServerApi();

        NetworkCommandBaseDelegate delegate = getCustomDelegate();
        if (delegate == null) {
            delegate = api.createDelegate(this);
        }

        logResponse(response);

        ResponseProcessor processor = getResponseProcessor(response, api, delegate);
        return processor.process();
    }

    /**
     * Builds one verbose log entry: a summary line, one "Key: v1, v2" line per header, then the
     * text body when isStringResponse is true.
     */
    private void logResponse(Response response) {
        StringBuilder toLog = new StringBuilder();
        toLog.append("Processing ");

        if (isStringResponse()) {
            toLog.append("text response of ").append(response.getBodyLength())
                    .append(" bytes");
        } else {
            toLog.append("binary/stream response");
        }

        toLog.append('\n').append('\n');

        if (mNetworkService != null) {
            Map<String, List<String>> headers = mNetworkService.getHeaders();

            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // A header entry with a null key prints only its values.
                if (entry.getKey() != null) {
                    toLog.append(entry.getKey()).append(':').append(' ');
                }
                List values = entry.getValue();
                if (values != null) {
                    for (Object value : values) {
                        toLog.append(value).append(',').append(' ');
                    }
                    // Removes the trailing ", " after the last value, so values [a, b] print as
                    // "a, b".
                    if (values.size() > 0) {
                        toLog.setLength(toLog.length() - 2);
                    }
                } else {
                    toLog.append("null");
                }
                toLog.append('\n');
            }
        }

        if (isStringResponse()) {
            String data = response.getText();
            // Bodies longer than MAX_RESPONSE_SIZE_FOR_LOG characters are logged with a cut marker
            // and only their first part.
            if (data.length() > MAX_RESPONSE_SIZE_FOR_LOG) {
                toLog.append('\n').append("[Response was cut]").append('\n').append(data.substring(0, MAX_RESPONSE_SIZE_FOR_LOG));
            } else {
                toLog.append('\n').append(data);
            }
        }
        toLog.append('\n');
        mLog.v(toLog.toString());
    }

    /**
     * Called by the delegate's onError: the timeout sentinel maps to ERROR_RETRY_LIMIT_EXCEEDED,
     * and any other code to ERROR carrying that code.
     */
    protected CommandStatus<?> getErrorResponse(int status) {
        if (status == STATUS_CODE_TIMEOUT) {
            return new NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED<>();
        }
        return new CommandStatus.ERROR<>(status);
    }

    /**
     * Runs one request. A malformed URL does not throw; it yields a Response holding the recorded
     * code and the exception, so processing still happens. Other IOExceptions go up to
     * executeRequestWithCheck. The finally block disconnects on every path.
     */
    protected Response executeRequest() throws IOException {
        try {
            setUpConnection();
            return performConnect();
        } catch (MalformedURLException e) {
            mLog.e("Url encoding error", e);
            // Records ERROR only if no earlier code exists; if an earlier attempt recorded a code,
            // that code is kept and put into the Response.
            mStatusCode.compareAndSet(STATUS_CODE_NOT_EXECUTED, STATUS_CODE_ERROR);
            return new Response(mStatusCode.get(), new byte[0], e);
        } finally {
            mLog.d("Disconnected");
            mNetworkService.disconnect();
        }
    }

    /**
     * The order matters: the host provider must be resolved before onCreateUrl and the User-Agent
     * header read it, and the URL must be set before connect. Headers and timeouts are applied
     * after connect, but before execute runs in performConnect.
     */
    private void setUpConnection() throws IOException {
        mHostProvider = getHostProvider();
        checkInterruption();

        mUrl = onCreateUrl();

        // Password query values are masked before the URL is logged.
        mLog.i("Requesting url: " + trimPassword(mUrl));

        mNetworkService.setUrl(mUrl);
        mNetworkService.connect();

        onPrepareConnection(mNetworkService);
    }

    private Response performConnect() throws IOException {
        // The request headers are captured before execute so their size can be reported as sent
        // traffic.
        Map<String, List<String>> requestHeaders = getNetworkService().getSentRequestHeaders();
        mNetworkService.execute();
        mLog.v("Connected");

        notifyOnTrafficSent(requestHeaders);

        return processInput();
    }

    /**
     * Reads the body only for a 200 reply. Any other code, including 201 or 204, gives an empty
     * body, and only the header size counts as received traffic.
     */
    private Response processInput() throws IOException {
        Response response;
        int responseCode = mNetworkService.getResponseCode();
        // Only the first code sticks; if one attempt recorded 503, a later attempt's 200 does not
        // replace it.
        mStatusCode.compareAndSet(STATUS_CODE_NOT_EXECUTED, responseCode);

        addLoggerParam("httpStatusCode", String.valueOf(responseCode));

        if (responseCode == HttpURLConnection.HTTP_OK) {
            StatisticalInputStream in = null;
            try {
                in = getInputStream();
                byte[] data = getResponseData(in);
                // getResponseData rethrows EOFException, so a truncated body is handled as an
                // IOException for this attempt.
                notifyOnTrafficReceived(in.getBytesRead());

                response = new Response(responseCode, data, null);
            } finally {
                // Errors on close are logged, not thrown, so a body that was read fully is still
                // returned.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        mLog.e("Exception while closing input stream", e);
                    }
                }
            }
        } else {
            notifyOnTrafficReceived(0);
            response = new Response(responseCode, new byte[0], null);
        }
        return response;
    }

    /**
     * Request size is the header length plus the bytes counted by the wrapper from
     * wrapOutputStream, when one exists.
     */
    private void notifyOnTrafficSent(Map<String, List<String>> responseHeaders) {
        NetworkTrafficListener trafficListener = getTrafficListener();
        if (trafficListener != null) {
            long headersSent = computeHeadersLength(responseHeaders);
            long requestSize = mStatisticalOutputStream != null ? headersSent + mStatisticalOutputStream.getBytesWritten() : headersSent;
            trafficListener.onTrafficSent(requestSize);
        }
    }

    /**
     * Response size is the body bytes read through the counting stream plus the length of the
     * response headers.
     */
    private void notifyOnTrafficReceived(long bytesRead) {
        NetworkTrafficListener trafficListener = getTrafficListener();
        if (trafficListener != null) {
            long headersRead = computeHeadersLength(mNetworkService.getHeaders());
            long responseSize = bytesRead + headersRead;
            trafficListener.onTrafficReceived(responseSize);
        }
    }

    /**
     * Counts the UTF-8 bytes of each key plus one for its separator, each value's bytes, and one
     * separator between values. For example, "Content-Type": ["text/html"] gives 12 + 1 + 9 = 22,
     * and "A": ["x", "yz"] gives 1 + 1 + 1 + 2 + 1 = 6.
     */
    private long computeHeadersLength(Map<String, List<String>> responseHeaders) {
        long size = 0;
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            if (key != null) {
                size = size + key.getBytes(Charset.forName("UTF-8")).length + 1;
            }
            for (String value : values) {
                size = size + value.getBytes(Charset.forName("UTF-8")).length;
            }
            if (values.size() > 0) {
                size = size + values.size() - 1;
            }
        }
        return size;
    }


    /**
     * Case-insensitive; replaces the value up to the next '&', so "a=1&password=s3&b=2" becomes
     * "a=1&Password=***&b=2".
     */
    private String trimPassword(String url) {
        return url.replaceAll("(?i)Password=[^&]+", "Password=***");
    }


    public final String onCreateUrl() {
        Uri.Builder uriBuilder = mHostProvider.getUrlBuilder();
        uriBuilder = appendUrlPath(uriBuilder);
        uriBuilder = appendGetParameters(uriBuilder);
        Uri preparedUri = onPrepareUrl(uriBuilder);
        uriBuilder = preparedUri.buildUpon();
        if (needPlatformParams()) {
            onPreparePlatformParams(uriBuilder);
        }
        UriSignCreator signCreator = new UriSignCreator(uriBuilder.build());
        mHostProvider.sign(uriBuilder, signCreator);
        return uriBuilder.build().toString();
    }

    /**
     * Subclasses return false to leave out the provider's platform-specific params.
     */
    protected boolean needPlatformParams() {
        return true;
    }

    protected void onPreparePlatformParams(Uri.Builder uriBuilder) {
        mHostProvider.getPlatformSpecificParams(uriBuilder);
    }

    /**
     * Hook that may rewrite the URI; the default builds it unchanged.
     */
    @NonNull
    protected Uri onPrepareUrl(Uri.Builder uriBuilder) {
        return uriBuilder.build();
    }

    /**
     * Segments of the form "{name}" are replaced by the URL path param of that name, and empty
     * results are skipped; for example, paths {"api", "{id}"} with id=42 give /api/42.
     */
    private Uri.Builder appendUrlPath(Uri.Builder uriBuilder) {
        UrlPath path = getClass().getAnnotation(UrlPath.class);
        if (path != null && path.paths() != null) {
            String[] paths = path.paths();
            for (String pathItem : paths) {
                pathItem = getSegmentValue(pathItem);
                if (!TextUtils.isEmpty(pathItem)) {
                    uriBuilder.appendPath(pathItem);
                }
            }
        }
        return uriBuilder;
    }

    /**
     * Appends each parsed GET pair in order; Uri.Builder encodes names and values.
     */
    private Uri.Builder appendGetParameters(Uri.Builder uriBuilder) {
        List<NameValuePair> getParams = HttpMethod.parseGetParams(getParams());
        for (NameValuePair nameValuePair : getParams) {
            uriBuilder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
        }
        return uriBuilder;
    }

    /**
     * Collects headers from this command's annotated members first, then from the params, and
     * passes each to addHeader.
     */
    private void addHeaders(NetworkService networkService) {
        List<NameValuePair> headers = HttpMethod.parseHeadersAdd(this);
        headers.addAll(HttpMethod.parseHeadersAdd(getParams()));

        for (NameValuePair addHeaders : headers) {
            mLog.i("Header set to request: " + addHeaders.getName() + ": " + addHeaders.getValue());
            networkService.addHeader(addHeaders.getName(), addHeaders.getValue());
        }
        if (headers.isEmpty()) {
            mLog.i("No headers set to connection");
        }
    }

    /**
     * Uses setHeader rather than addHeader; onPrepareConnection calls this before addHeaders.
     */
    private void setHeaders(NetworkService networkService) {
        List<NameValuePair> headers = HttpMethod.parseHeadersSet(this);
        headers.addAll(HttpMethod.parseHeadersSet(getParams()));
        for (NameValuePair setHeaders : headers) {
            mLog.i("Header added to request: " + setHeaders.getName() + ": " + setHeaders.getValue());
            networkService.setHeader(setHeaders.getName(), setHeaders.getValue());
        }
        if (headers.isEmpty()) {
            mLog.i("No headers added to connection");
        }
    }

    /**
     * Only segments that both start with "{" and end with "}" are looked up; all others pass
     * through as literal path text.
     */
    private String getSegmentValue(String segment) {
        if (segment.startsWith(URL_PATH_PARAM_PREFIX) && segment.endsWith(URL_PATH_PARAM_SUFFIX)) {
            String paramName = segment.substring(URL_PATH_PARAM_PREFIX.length(), segment.length() - URL_PATH_PARAM_SUFFIX.length());
            segment = getUrlPathParam(paramName);
        }
        return segment;
    }

    /**
     * The first pair with a matching name wins. A missing name throws IllegalArgumentException,
     * which is not an IOException, so it is not caught by executeRequestWithCheck and escapes
     * onExecute.
     */
    private String getUrlPathParam(String paramName) {
        P params = getParams();
        List<NameValuePair> parsedParams = HttpMethod.parseUrlPathParams(params);
        for (NameValuePair param : parsedParams) {
            if (param.getName().equals(paramName)) {
                return param.getValue();
            }
        }
        throw new IllegalArgumentException("Can't find param with name " + paramName);
    }

    /**
     * A "gzip" content encoding, matched case-insensitively, gets a decompressing stream; both
     * stream types count the bytes read.
     */
    private StatisticalInputStream getInputStream() throws IOException {
        if ("gzip".equalsIgnoreCase(mNetworkService.getContentEncoding())) {
            return new GzipStatisticalInputStream(mNetworkService.openInputStream());
        }
        return new StatisticalInputStreamImpl(mNetworkService.openInputStream());
    }

    /**
     * An EOFException is logged with the URL and rethrown, so a truncated body fails this attempt
     * as an IOException and may be retried.
     */
    protected byte[] getResponseData(InputStream in) throws IOException {
        byte[] data = null;
        try {
            data = readByParts(in);
        } catch (EOFException e) {
            mLog.e("EOFException occurs while reading response on request '" + mUrl + "'", e);
            throw e;
        }
        return data;
    }

    /**
     * Reads until end of stream or cancellation. If the command is cancelled mid-read, partial
     * data is returned, and executeRequestWithCheck then reports CANCELLED instead of processing
     * it.
     */
    private byte[] readByParts(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);

        int responseBufferSize = 4048;
        byte[] buffer = new byte[responseBufferSize];
        int bytesRead = 0;

        while (!isCancelled() && bytesRead != -1) {
            bytesRead = in.read(buffer, 0, buffer.length);
            if (bytesRead > 0) {
                out.write(buffer, 0, bytesRead);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Subclass hook; an override that skips super loses the annotated headers and both timeouts.
     */
    protected void onPrepareConnection(NetworkService connection) throws IOException {
        setHeaders(connection);
        addHeaders(connection);

        connection.setConnectTimeout(PARAM_CONNECT_TIMEOUT);
        connection.setReadTimeout(PARAM_READ_TIMEOUT);
    }

    /**
     * Must return non-null, otherwise onResponseOk throws IllegalStateException; throwing
     * PostExecuteException makes the status ERROR.
     */
    @NonNull
    protected abstract T onPostExecuteRequest(Response response) throws PostExecuteException;


    /**
     * Produces "Http_Request_" followed by the mapped value of the recorded status code.
     */
    @Override
    public final String getLoggerEventName() {
        return ANALYTICS_EVENT_NAME + getLoggerEventNameInternal();
    }

    /**
     * Before any response arrives, the recorded code is STATUS_CODE_NOT_EXECUTED, and that value
     * is what gets mapped.
     */
    protected String getLoggerEventNameInternal() {
        int statusCode = getStatusCode();
        StatusCodeToMessage code = StatusCodeToMessage.from(statusCode);
        return code.getValue();
    }

    @Override
    public String getLoggerParamName() {
        StringBuilder builder = new StringBuilder();
        UrlPath path = getClass().getAnnotation(UrlPath.class);
        if (path != null && path.paths() != null) {
            String[] paths = path.paths();
            for (String pathItem : paths) {
                if (builder.length() != 0) {
                    builder.append("_");
                }
                builder.append(pathItem);
            }
        }
        String url = builder.toString();

        if (TextUtils.isEmpty(url)) {
            url = getClass().getSimpleName();
        }

        return url;
    }

    /**
     * Writes into the logger param map; a repeated key overwrites the earlier value.
     */
    protected void addLoggerParam(String key, String value) {
        getParamsForLogger().put(key, value);
    }

    /**
     * The default throws; onUnauthorized calls this, so commands with an auth API must override
     * it.
     */
    public NoAuthInfo getNoAuthInfo() {
        throw new UnsupportedOperationException("Cmd hasn't auth api implementation");
    }

    public Context getContext() {
        return mContext;
    }

    protected NetworkService getNetworkService() {
        return mNetworkService;
    }

    protected int getStatusCode() {
        return mStatusCode.get();
    }

    /**
     * Wraps the request body stream so its written bytes count toward sent traffic; each call
     * replaces the earlier wrapper.
     */
    @Override
    public OutputStream wrapOutputStream(OutputStream outputStream) {
        mStatisticalOutputStream = new StatisticalOutputStream(outputStream);
        return mStatisticalOutputStream;
    }

    /**
     * Returning false makes logResponse print "binary/stream response" and skip decoding the body
     * as text.
     */
    protected boolean isStringResponse() {
        return true;
    }

    /**
     * A non-null delegate here replaces the one ServerApi would create.
     */
    @Nullable
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return null;
    }

    /**
     * An inner class, so its callbacks can reach the command's methods; each callback maps a case
     * found by the processor to a CommandStatus.
     */
    public abstract class NetworkCommandBaseDelegate {

        public abstract CommandStatus<?> onFolderAccessDenied();

        protected abstract String getResponseStatusImpl(String text);

        /**
         * Also records the extracted status string as the "status" logger param.
         */
        public final String getResponseStatus(String text) {
            String status = getResponseStatusImpl(text);
            addLoggerParam("status", status);
            return status;
        }

        /**
         * Builds NO_AUTH from getNoAuthInfo, which throws unless the command overrides it.
         */
        public CommandStatus<?> onUnauthorized(String response) {
            return new NetworkCommandStatus.NO_AUTH<>(getNoAuthInfo());
        }

        /**
         * Passes the response's status code to getErrorResponse.
         */
        public CommandStatus<?> onError(Response response) {
            return getErrorResponse(response.statusCode);
        }


        public void processSignsAndTokens(Response response) {
            // do nothing
        }

        /**
         * Wraps the subclass result in OK. A PostExecuteException becomes ERROR, and a null result
         * throws IllegalStateException.
         */
        public CommandStatus<?> onResponseOk(Response response) {
            try {
                T result = onPostExecuteRequest(response);
                if (result == null) {
                    throw new IllegalStateException("result must not be null!");
                }
                return new CommandStatus.OK<>(result);
            } catch (PostExecuteException e) {
                return new CommandStatus.ERROR<>(e);
            }
        }

        public CommandStatus<?> onNotModified() {
            return new CommandStatus.NOT_MODIFIED<>();
        }

        /**
         * Ignores the JSON body and always returns ERROR_WITH_STATUS_CODE with code 400.
         */
        public CommandStatus<?> onBadRequest(JSONObject json) {
            return new CommandStatus.ERROR_WITH_STATUS_CODE(HttpStatus.SC_BAD_REQUEST);
        }

        /**
         * Forwards to the outer command, so a subclass override is seen by the processor too.
         */
        public boolean isStringResponse() {
            return NetworkCommand.this.isStringResponse();
        }
    }

}
