/*
 * Uploads a local file as the user's avatar in a multipart request and passes upload progress to
 * an optional listener. writeBody fills the body from the path held in Params. onProgress turns
 * each byte count into a ProgressData for the observers, unless the command is cancelled. A 400
 * answer goes through the custom delegate, which maps the server's file error code to a
 * ChangeAvatarError and leaves anything else to the TornadoDelegate default. A successful answer
 * carries nothing and yields an EmptyResult.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import ru.pelraro.logic.content.ChangeAvatarError;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.network.requestbody.MultipartRequestBody;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Uploads a new avatar image (the multipart part "file") to api/v1/user/avatar/upload and reports
 * the bytes sent. A refused image (400) names its fault in {"body": {"file": {"error": ..}}}:
 * "too_small", "unknown_format" or "size_limit", which end the command with that
 * ChangeAvatarError as the ERROR's data.
 */
@UrlPath(paths = {"api", "v1", "user", "avatar", "upload"})
@LogConfig(logLevel = Level.D, logTag = "ChangeAvatarCommand")
public class ChangeAvatarCommand extends UploadFileCommand<ChangeAvatarCommand.Params, ChangeAvatarCommand.ProgressData> {

    public ChangeAvatarCommand(Context context, Params params, @Nullable ProgressListener<ProgressData> listener) {
        super(context, params);
        // The listener is optional. Without one, no observer is added here and the progress
        // notifications have no listener from this constructor.
        if (listener != null) {
            addObserver(listener);
        }
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    /**
     * Every upload is sent, even of the same file.
     */
    @Override
    protected ReusePolicy getReusePolicy() {
        return new ReusePolicy.Unique();
    }

    @Override
    protected void writeBody(MultipartRequestBody body) throws IOException {
        // The content type of the part is fixed as image/jpeg. If no file exists at the path, the
        // FileInputStream constructor throws FileNotFoundException, which is an IOException and
        // leaves writeBody.
        body.addInputStreamPart("file", new FileInputStream(new File(getParams().getFilePath())), "image/jpeg");
    }

    @Override
    public void onProgress(long bytes, long bytesWritten, long totalBytes) {
        // Progress that arrives after a cancel is dropped. The first argument is not used: the
        // running bytesWritten out of totalBytes is reported, e.g. ProgressData(12288, 20000) when
        // 12288 of 20000 bytes are written.
        if (!isCancelled()) {
            notifyObservers(new ProgressData(bytesWritten, totalBytes));
        }
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                // Each level is read with an opt call. A null json, or a missing or non-object
                // body or file, therefore yields an empty error string and falls through to the
                // default instead of throwing.
                JSONObject body = json != null ? json.optJSONObject("body") : null;
                JSONObject file = body != null ? body.optJSONObject("file") : null;
                String error = file != null ? file.optString("error") : "";
                switch (error) {
                    case "too_small":
                        return new CommandStatus.ERROR<>(ChangeAvatarError.PHOTO_TOO_SMALL);
                    case "unknown_format":
                        return new CommandStatus.ERROR<>(ChangeAvatarError.UNKNOWN_FORMAT);
                    case "size_limit":
                        return new CommandStatus.ERROR<>(ChangeAvatarError.AVATAR_IMAGE_SIZE_LIMIT_EXCEEDED);
                    default:
                        // Unknown codes, and the empty string, keep the TornadoDelegate handling
                        // of a bad request.
                        return super.onBadRequest(json);
                }
            }
        };
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        // A successful upload returns nothing to parse.
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        private final String mFilePath;

        public Params(MailboxContext mailboxContext, String filePath) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mFilePath = filePath;
        }

        public String getFilePath() {
            return mFilePath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            // Null-safe path comparison on top of the base params' equality.
            return mFilePath != null ? mFilePath.equals(params.mFilePath) : params.mFilePath == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mFilePath != null ? mFilePath.hashCode() : 0);
            return result;
        }
    }

    /**
     * Bytes of the image sent so far, of the total (-1 when unknown).
     */
    public static class ProgressData {
        private final long progress;
        private final long total;

        public ProgressData(long progress, long total) {
            this.progress = progress;
            this.total = total;
        }

        public long getProgress() {
            return progress;
        }

        public long getTotal() {
            return total;
        }
    }
}
