/*
 * Downloads an image from the URL in its Params as a raw, non-string request, copies the body into
 * an output stream, and turns the response headers into a Result that tells callers how long the
 * image stays fresh. processResponse catches HTTP 304 and returns NOT_MODIFIED with a Result built
 * from headers, so the inherited processing does not run. Other statuses go to the inherited
 * processing; the overridden getResponseData and onPostExecuteRequest are where the body is copied
 * and the Result is built. The expiry comes from the first source that yields a date: the
 * constructor's delay, then the Expires header, then the larger of the Cache-Control max-age and
 * the requested max-age. The ETag from Params is sent as If-None-Match, and it is reused when the
 * response carries no ETag.
 */
package ru.pelraro.imageloader.cmd;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.LegacyResponseProcessor;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.serverapi.WithSampling;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.MemoryUtils;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;
import ru.pelraro.utils.streams.ByteArrayOutputStreamWrapper;

@WithSampling
@LogConfig(logTag = "LoadPreviewCommand", logLevel = Level.I)
public class LoadPreviewCommand extends GetServerRequest {
    private final static Log log = Log.getLog(LoadPreviewCommand.class);

    /**
     * Receives the downloaded body in getResponseData and is closed there once copying ends. When
     * it is an AbstractByteArrayOutputStreamWrapper.Default, the same object reaches callers
     * through Result.getStream.
     */
    private final OutputStream output;

    /**
     * Seconds from now to use as the expiry; 0 or below disables it, so the header-based expiry
     * applies.
     */
    private final int delaySeconds;

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response)
            throws NetworkCommand.PostExecuteException {
        // buildResult reads headers through the network service and constructor state; it does not
        // consult the response argument, since the body has already gone to output.
        return buildResult(response);
    }

    public LoadPreviewCommand(Context context, Params params, int delaySeconds) {
        // Buffers the body in memory. Because the buffer is the Default wrapper, buildResult
        // attaches it to the Result so the image bytes can be read from there.
        this(new AbstractByteArrayOutputStreamWrapper.Default(new ByteArrayOutputStream()), context, params,
                delaySeconds);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
        // Runs on the executor registered under the PREVIEW key.
        return selector.getExecutor("PREVIEW");
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
            NetworkCommandBaseDelegate delegate) {
        return new LegacyResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new ServerCommandBase.LegacyDelegate();
    }

    @Override
    @NonNull
    protected HostProvider getHostProvider() {
        // Wraps the inherited host provider so URL building, user agent and signing are unchanged
        // while platform-specific query parameters are left out.
        return new NoPlatformParamsProvider(super.getHostProvider());
    }

    public LoadPreviewCommand(OutputStream output, Context context, Params params, int delaySeconds) {
        // Passes a null host provider to the full constructor.
        this(output, context, params, null, delaySeconds);
    }

    public LoadPreviewCommand(OutputStream output, Context context, Params params, HostProvider hostProvider,
                              int delaySeconds) {
        super(context, params, hostProvider);
        this.output = output;
        this.delaySeconds = delaySeconds;
    }

    /**
     * Example with delaySeconds 0, no Expires header, Cache-Control "max-age=600" and a Params
     * maxAge of 3600: the delay gives null and Expires gives null. maxAge is then raised from 600
     * to 3600, and the expiry becomes now plus 3,600,000 ms.
     */
    protected Result buildResult(NetworkCommand.Response response) {
        Date expiredDate;
        expiredDate = getDelayedDate();
        
        // Expires is consulted only when no positive delay was given, so a delay wins over any
        // header.
        if (expiredDate == null) {
            expiredDate = parseExpiresDate();
        }
        // parseMaxAge returns a value on every path, so unboxing in the comparison below cannot
        // meet null.
        Long maxAge = parseMaxAge();
        long paramsMaxAge = ((Params) getParams()).mMaxAge;
        // The requested max-age acts as a floor: the header value is kept only when it is at least
        // as large.
        if (maxAge < paramsMaxAge) {
            maxAge = paramsMaxAge;
        }
        // max-age sets the expiry only when neither the delay nor Expires produced one, but the
        // chosen maxAge is reported in the Result either way.
        if (expiredDate == null) {
            expiredDate = getDateAfterSeconds(maxAge);
        }

        String etag = getEtagHeader();
        // Without an ETag header, the ETag the request was sent with is kept, so a 304 reply still
        // yields a usable tag.
        if (etag == null) {
            etag = ((Params) getParams()).mEtag;
        }

        boolean isAvatar = isAvatarIconType();

        log.d(String.format("etag. image is loaded: etag=%s, expiredDate=%s, maxAge=%s", etag, expiredDate, maxAge));
        // Only the Default wrapper is exposed through Result. Any other stream stays with whoever
        // supplied it, and Result.getStream returns null.
        if (output instanceof AbstractByteArrayOutputStreamWrapper.Default) {
            return new Result(expiredDate, isAvatar, etag, maxAge, (AbstractByteArrayOutputStreamWrapper.Default) output);
        } else {
            return new Result(expiredDate, isAvatar, etag, maxAge);
        }
    }

    @Override
    public String toString() {
        // Appends the params and result descriptions when present, so a logged command shows its
        // URL, ETag, expiry and max-age.
        StringBuilder stringBuilder = new StringBuilder(super.toString());
        if (getParams() != null) {
            stringBuilder.append(getParams().toString());
        }
        if (getResult() != null) {
            stringBuilder.append(getResult().toString());
        }
        return stringBuilder.toString();
    }

    @Override
    protected CommandStatus<?> processResponse(NetworkCommand.Response response) {
        // On 304 Not Modified the Result is built from the reply's headers alone, letting callers
        // refresh the expiry and ETag of their cached copy.
        if (response.getStatusCode() == 304) {
            log.d("etag. not modified");
            Result result = buildResult(response);
            return new CommandStatus.NOT_MODIFIED<>(result);
        }
        log.d("etag. download image");
        return super.processResponse(response);
    }

    @Nullable
    private Date getDelayedDate() {
        if (delaySeconds <= 0) {
            return null;
        }
        Calendar cal;
        cal = Calendar.getInstance();
        // Example: a delaySeconds of 30 gives the current time plus 30 seconds.
        cal.add(Calendar.SECOND, delaySeconds);
        return cal.getTime();
    }

    private Date parseExpiresDate() {
        String s = getNetworkService().getHeader("Expires");
        if (s != null) {
            try {
                // Expects day name, day, month name, year, time and zone. Locale.US keeps day and
                // month names in English whatever the device locale is.
                final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                Date expiredDate = sdf.parse(s);
                Date currentDate = new Date();
                // An expiry already past, or falling on today's calendar day, is replaced by now
                // plus two days, so an Expires-derived expiry always lies on a later day.
                if (expiredDate.before(currentDate) || isSameDay(expiredDate, currentDate)) {
                    expiredDate = getDefaultExpiryDate();
                }
                return expiredDate;
            } catch (ParseException e) {
            }
        }
        // An absent or unparseable header yields null, leaving buildResult to fall back to
        // max-age.
        return null;
    }

    private Date getDateAfterSeconds(long maxAge) {
        long currentTimeMillis = new Date().getTime();
        // Seconds become milliseconds; for example, a maxAge of 172800 adds 172,800,000 ms, which
        // is two days.
        long afterTimeMillis = currentTimeMillis + maxAge * 1000;
        return new Date(afterTimeMillis);
    }

    private String getEtagHeader() {
        return getNetworkService().getHeader("ETag");
    }

    private Date getDefaultExpiryDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Adds two calendar days in the default time zone.
        cal.add(Calendar.DAY_OF_MONTH, 2);
        return cal.getTime();
    }

    private boolean isAvatarIconType() {
        final String val = getNetworkService().getHeader("X-Icon_Type");
        // Only the exact, case-sensitive value "avatar" counts; a missing header gives false.
        return "avatar".equals(val);
    }

    // Falls back to two days (in seconds) when no usable max-age is present
    private Long parseMaxAge() {
        String cache = getNetworkService().getHeader("Cache-Control");
        if (cache != null) {
            // Spaces are removed first, so a value like "no-cache, max-age=60" splits into the
            // clean tokens "no-cache" and "max-age=60".
            cache = cache.replace(" ", "");
            String regex = ",";
            for (String s : cache.split(regex)) {
                if (s.startsWith("max-age=")) {
                    try {
                        // The first max-age token wins: "max-age=60" gives 60, while "max-age=abc"
                        // falls into the catch below.
                        return Long.valueOf(s.replace("max-age=", ""));
                    } catch (NumberFormatException e) {
                        return 172800L;
                    }
                }
            }
        }
        return 172800L;
    }

    @Override
    protected byte[] getResponseData(InputStream stream) throws IOException {
        final int bufferSize = 1024;
        try {
            // Skip reading when the response does not fit into free memory
            if (MemoryUtils.getFreeMemory() < stream.available()) {
                return new byte[0];
            }
            byte data[] = new byte[bufferSize];
            int count;
            // Copies in 1024-byte chunks until read returns 0 or -1.
            while ((count = stream.read(data, 0, bufferSize)) > 0) {
                output.write(data, 0, count);
            }
        } finally {
            // Both streams are closed even when reading throws. A close failure is only printed,
            // so any exception from the copy still propagates.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The body is delivered only through output, so an empty array is returned on both paths.
        return new byte[0];
    }

    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        // Ignores the builder from the host provider and requests the exact URL from Params.
        return Uri.parse(((Params) getParams()).getUrl());
    }

    /**
     * Host provider that forwards every call to the wrapped provider except platform-specific
     * parameters, of which it adds none.
     */
    private static class NoPlatformParamsProvider implements HostProvider {
        private HostProvider delegate;

        public NoPlatformParamsProvider(HostProvider delegate) {
            this.delegate = delegate;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return delegate.getUrlBuilder();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public void sign(Uri.Builder builder, SignCreator signCreator) {
            delegate.sign(builder, signCreator);
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            // platform specific params are intentionally not added
        }
    }

    /**
     * Compares calendar days in the default time zone; a null date throws
     * IllegalArgumentException.
     */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameCalendarDay(cal1, cal2);
    }

    public static boolean isSameCalendarDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The date must not be null");
        }
        // Era, year and day of year together identify one calendar day, so 23:59 and 00:01 on
        // consecutive days differ in DAY_OF_YEAR.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    protected boolean isRawRequest() {
        return true;
    }

    @Override
    protected boolean isStringResponse() {
        return false;
    }

    /**
     * Request parameters: the image URL, the ETag of the cached copy and a minimum max-age in
     * seconds, plus the account and folder state passed to the base params.
     */
    public static class Params extends ServerCommandBaseParams {

        /**
         * Sent as the If-None-Match request header, so the server can answer 304 while the cached
         * copy still matches.
         */
        @Param(method = HttpMethod.HEADER_SET, name = "If-None-Match")
        private final String mEtag;

        private final String mUrl;

        /**
         * Floor in seconds for the max-age reported in Result and used for the expiry.
         */
        private final long mMaxAge;

        public Params(String url, String etag, long maxAge, String account, FolderState folderState) {
            super(account, folderState);
            mUrl = url;
            mEtag = etag;
            mMaxAge = maxAge;
            log.d(String.format("etag. maxAge=%s etag=%s url=%s", mMaxAge, mEtag, mUrl));
        }

        public Params(String url, String account, FolderState folderState) {
            // No ETag and a floor of 0, so the header's max-age or the two-day default decides.
            this(url, null, 0, account, folderState);
        }

        public String getUrl() {
            return mUrl;
        }


        @Override
        public String toString() {
            return "Params{" +
                    "mEtag='" + mEtag + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mMaxAge=" + mMaxAge +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Base-class equality must also hold before this class's own fields are compared.
            if (!super.equals(o)) return false;

            Params params = (Params) o;

            if (mMaxAge != params.mMaxAge) return false;
            if (mEtag != null ? !mEtag.equals(params.mEtag) : params.mEtag != null) return false;
            return mUrl != null ? mUrl.equals(params.mUrl) : params.mUrl == null;

        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mEtag != null ? mEtag.hashCode() : 0);
            result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
            // Folds the 64-bit max-age into 32 bits by XOR of its halves, as Long.hashCode does.
            result = 31 * result + (int) (mMaxAge ^ (mMaxAge >>> 32));
            return result;
        }
    }

    /**
     * Outcome of a load: the expiry date, the avatar flag, the ETag, the effective max-age and,
     * for in-memory downloads, the buffer holding the bytes.
     */
    public static class Result {
        private final Date expiredDate;

        private final boolean avatar;

        private final @Nullable ByteArrayOutputStreamWrapper stream;

        private final String etag;

        private final long maxAge;

        public Result(Date expiredDate, boolean avatar, String etag, long maxAge, @Nullable ByteArrayOutputStreamWrapper stream) {
            // Copies the Date so later changes to the caller's object do not alter it; a null date
            // throws NullPointerException here.
            this.expiredDate = new Date(expiredDate.getTime());
            this.avatar = avatar;
            this.etag = etag;
            this.maxAge = maxAge;
            this.stream = stream;
        }

        public Result(Date expiredDate, boolean avatar, String etag, long maxAge) {
            this(expiredDate, avatar, etag, maxAge, null);
        }

        public Date getExpiredDate() {
            // Returns a copy so callers cannot change the stored expiry.
            return new Date(expiredDate.getTime());
        }

        public boolean isAvatar() {
            return avatar;
        }

        public @Nullable ByteArrayOutputStreamWrapper getStream() {
            return stream;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "mExpiredDate=" + expiredDate +
                    ", mIsAvatar=" + avatar +
                    ", etag=" + etag +
                    ", maxAge=" + maxAge +
                    '}';
        }

        public String getEtag() {
            return etag;
        }

        public long getMaxAge() {
            return maxAge;
        }
    }
}
