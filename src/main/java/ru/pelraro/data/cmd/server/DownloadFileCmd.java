/*
 * Streams a file from any url to disk. The auth hooks are empty, platform params are off and
 * onPrepareUrl ignores the builder, so the request is the bare url. getResponseData writes the
 * body into a sibling ".part" file and returns an empty array. onPostExecuteRequest then puts that
 * part file in place of the target. Both steps find the part file through getPartFile, so its
 * naming ties the two together.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.service.NetworkService;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Downloads the file at a url as it is (no session, no platform parameters) into the given file.
 * The body is written next to it first and moved into place once the whole answer has come; any
 * HTTP status other than 200 is an error.
 */
@LogConfig(logLevel = Level.D, logTag = "DownloadFileCmd")
public class DownloadFileCmd extends GetServerRequest<DownloadFileCmd.Params, DownloadFileCmd.Result> {

    private static final Log LOG = Log.getLog(DownloadFileCmd.class);

    public DownloadFileCmd(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected boolean needPlatformParams() {
        return false;
    }

    /**
     * Left empty, so nothing about authorization is set on the connection.
     */
    @Override
    protected void prepareAuthConnection(NetworkService service) {
    }

    /**
     * Left empty, so no session parameters are added to the url.
     */
    @Override
    protected void appendAuthQueryParams(Uri.Builder builder) {
    }

    @NonNull
    @Override
    protected Uri onPrepareUrl(Uri.Builder builder) {
        // The builder is discarded and the url from Params is used exactly as given, which is why
        // the class needs no @UrlPath.
        return Uri.parse(getParams().getUrl());
    }

    @Override
    protected boolean isStringResponse() {
        // The answer is binary and is not treated as text.
        return false;
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        // SimpleResponseProcessor takes the place of the server API's own answer processing.
        return new SimpleResponseProcessor(response, delegate);
    }

    @Override
    protected byte[] getResponseData(InputStream in) throws IOException {
        File partFile = getPartFile();
        File dir = partFile.getParentFile();
        // Missing parent directories are created on demand; if that fails, the download aborts
        // before anything is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create " + dir);
        }
        OutputStream out = new FileOutputStream(partFile);
        try {
            // 8 KiB chunks keep memory use flat, whatever the size of the file.
            byte[] buffer = new byte[8192];
            int read;
            // Cancellation is checked before every read, so a cancelled download stops within one
            // buffer.
            while (!isCancelled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally, so the part file's handle is released even when a read throws.
            out.close();
        }
        // The bytes are already on disk, so the in-memory body is left empty.
        return new byte[0];
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        File partFile = getPartFile();
        File file = getParams().getFile();
        // No part file means getResponseData never wrote one.
        if (!partFile.exists()) {
            throw new NetworkCommand.PostExecuteException("Nothing was received from " + getParams().getUrl());
        }
        // Because of Java's precedence this reads (exists && !delete) || !rename. If deleting an
        // existing target fails, the rename is never tried and the command fails with the old file
        // left in place; otherwise the outcome rests on renameTo alone.
        if (file.exists() && !file.delete() || !partFile.renameTo(file)) {
            throw new NetworkCommand.PostExecuteException("Unable to move the download into " + file);
        }
        LOG.d("Downloaded " + file.length() + " bytes into " + file);
        return new Result(file);
    }

    private File getPartFile() {
        File file = getParams().getFile();
        // For example, /x/a.pdf is downloaded into /x/a.pdf.part in the same directory.
        return new File(file.getParentFile(), file.getName() + ".part");
    }

    public static class Params extends ServerCommandBaseParams {

        private final File file;
        private final String url;

        public Params(File file, String url) {
            this.file = file;
            this.url = url;
        }

        public File getFile() {
            return file;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // Both fields are dereferenced, so equality needs a non-null file and url.
            return file.equals(params.file) && url.equals(params.url);
        }

        @Override
        public int hashCode() {
            return 31 * file.hashCode() + url.hashCode();
        }
    }

    public static class Result {

        private final File file;

        public Result(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
