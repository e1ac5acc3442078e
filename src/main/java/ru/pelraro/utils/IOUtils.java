/*
 * Closes Closeable resources from finally blocks without letting an IOException escape. close logs
 * the failure through LOG, and closeQuietly drops it.
 */
package ru.pelraro.utils;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Closing that never throws, for finally blocks; a null closeable is ignored.
 */
@LogConfig(logLevel = Level.D, logTag = "IOUtils")
public class IOUtils {

    /**
     * Logger used only by close.
     */
    private static final Log LOG = Log.getLog(IOUtils.class);

    /**
     * Closes and logs a failure to close.
     */
    public static void close(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is caught; a RuntimeException thrown by close still reaches the
            // caller.
            closeable.close();
        } catch (IOException e) {
            LOG.e("Unable to close " + closeable, e);
        }
    }

    /**
     * Closes and ignores a failure to close.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Same null guard and IOException handling as close, but with nothing recorded.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
