/*
 * Implements ImageDownloader by reading the whole HTTP response body into a memory buffer and
 * returning a stream over that buffer, so the connection can be closed before anyone decodes the
 * image. The requested width and height are not used: the full image comes back. It gives no cache
 * hints, with no max age, etag or expiry date.
 */
package ru.pelraro.imageloader.downloader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.IOUtils;
import ru.pelraro.utils.streams.AbstractByteArrayOutputStreamWrapper;

/**
 * Fetches the image straight from its url with a plain GET, without any session data; used for
 * images hosted outside the mail servers. The bytes are kept in memory.
 */
@LogConfig(logTag = "DirectUrlImageDownloader", logLevel = Level.D)
public class DirectUrlImageDownloader implements ImageDownloader {

    private static final Log log = Log.getLog(DirectUrlImageDownloader.class);

    /**
     * Applies both to connecting and to the wait for each read.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Only a 200 answer counts as success; any other answer or an I/O error gives an empty result.
     */
    @Override
    public Result downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
        HttpURLConnection connection = null;
        InputStream in = null;
        AbstractByteArrayOutputStreamWrapper.Default out = new AbstractByteArrayOutputStreamWrapper.Default(new ByteArrayOutputStream());
        try {
            connection = (HttpURLConnection) new URL(parameters.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request. A redirect that HttpURLConnection does not follow
            // by itself shows up here as a code other than 200 and yields an empty result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                log.w("Unable to load " + parameters.getUrl() + ", response code " + connection.getResponseCode());
                return Result.empty();
            }
            in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // The buffer grows until it holds the whole body.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new Result(true, out.toInputStream());
        } catch (IOException e) {
            log.w("Unable to load " + parameters.getUrl(), e);
            return Result.empty();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            // Runs on every path, including the early return, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Date getExpiredDate() {
        return null;
    }
}
