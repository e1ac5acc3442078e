/*
 * A resumable upload. The caller gives the byte offset to start from and the full size;
 * createRequestBody opens the attachment's stream, skips to the offset and streams the remaining
 * size minus offset bytes. Progress is counted by a ProgressOutputStream wrapped around the
 * connection's stream, and onProgress adds the offset back so the listener sees a position in the
 * whole file. The ClosableConnection methods map abort to cancelling the command.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.logic.content.MailAttacheEntry;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ProgressOutputStream;
import ru.pelraro.network.ProgressUpdatable;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.requestbody.BaseRequestBody;
import ru.pelraro.network.requestbody.StreamRequestBody;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Uploads a file for the cloud bundle of a message, from the byte the server already has, through
 * api/v1/cloud/upload: the query names the bundle ("bundle"), the file's hash ("hash"), where the
 * body starts ("offset") and the file's size ("size"); the body is the rest of the file. The bytes
 * of the file sent so far go to the progress listener as a Float.
 */
@UrlPath(paths = {"api", "v1", "cloud", "upload"})
public class UploadCloudRequest extends PostServerRequest<UploadCloudRequest.Params, EmptyResult>
        implements ProgressUpdatable, ProgressOutputStream.ClosableConnection {

    // Null means progress is not reported.
    @Nullable
    private final ProgressListener<Float> progressListener;

    public UploadCloudRequest(Context context, Params params, @Nullable ProgressListener<Float> progressListener) {
        super(context, params);
        this.progressListener = progressListener;
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.Unique();
    }

    @Override
    protected BaseRequestBody createRequestBody() throws IOException {
        Params params = getParams();
        // May block while the attachment's content is obtained, and may return null.
        InputStream stream = params.mEntry.getInputStreamBlocking(getContext());
        if (stream == null) {
            throw new IOException("No stream for " + params.getFullName());
        }
        long skipped = 0;
        // InputStream.skip can skip fewer bytes than requested, so the loop repeats until the
        // offset is reached; for example, offset 10000 with skips of 8192 and 1808 takes two
        // passes.
        while (skipped < params.mOffset) {
            long step = stream.skip(params.mOffset - skipped);
            // skip returns 0 at the end of the stream, for instance when the offset lies past the
            // file's length, so the loop would never end; it fails here instead.
            if (step <= 0) {
                throw new IOException("Unable to skip to " + params.mOffset);
            }
            skipped += step;
        }
        // The body length is the rest of the file, so the offset must not exceed the size; for
        // example, size 5000 at offset 2000 sends 3000 bytes.
        return new StreamRequestBody(stream, params.mSize - params.mOffset, this);
    }

    @Override
    public OutputStream wrapOutputStream(OutputStream outputStream) {
        // The total given to the progress stream is the same remaining length as the body, not the
        // whole file.
        return new ProgressOutputStream(this, this, super.wrapOutputStream(outputStream), getParams().mSize - getParams().mOffset);
    }

    @Override
    public void onProgress(long bytes, long bytesWritten, long totalBytes) {
        // Nothing is reported once the command is cancelled, so a listener sees no progress after
        // an abort.
        if (progressListener != null && !isCancelled()) {
            // The offset is added back: with offset 2000 and 500 bytes written, the listener gets
            // 2500.
            progressListener.updateProgress((float) (getParams().mOffset + bytesWritten));
        }
    }

    @Override
    public void abort() {
        // Aborting the connection cancels the command, and isAborted reads the same flag, so both
        // sides share one cancelled state.
        cancel();
    }

    @Override
    public boolean isAborted() {
        return isCancelled();
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    /**
     * The server has no part of the file (any more): the upload starts over from its first byte.
     */
    public static class CHUNK_NOT_FOUND extends CommandStatus.ERROR<Object> {

        public CHUNK_NOT_FOUND() {
            super();
        }
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * These go in the query because the body is made up only of the file's bytes.
         */
        @Param(method = HttpMethod.GET, name = "bundle")
        private final String mBundleHash;
        /**
         * Not sent; it is the source of the bytes and of the name used in error messages.
         */
        private final MailAttacheEntry mEntry;
        @Param(method = HttpMethod.GET, name = "hash")
        private final String mHash;
        /**
         * The number of bytes skipped before the body starts, and the base added to every progress
         * value.
         */
        @Param(method = HttpMethod.GET, name = "offset")
        private final long mOffset;
        /**
         * The size of the whole file, not of this body.
         */
        @Param(method = HttpMethod.GET, name = "size")
        private final long mSize;

        public Params(MailboxContext mailboxContext, String bundleHash, MailAttacheEntry entry, String hash, long offset, long size) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mBundleHash = bundleHash;
            mEntry = entry;
            mHash = hash;
            mOffset = offset;
            mSize = size;
        }

        public String getFullName() {
            return mEntry.getFullName();
        }
    }
}
