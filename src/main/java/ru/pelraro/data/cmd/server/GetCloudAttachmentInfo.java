/*
 * Asks the server how many bytes of a file it already holds and which bundle the file now belongs
 * to, so an interrupted upload can pick up where it stopped. Params put the file hash and the
 * bundle hash into the query, next to the login and folder state taken from the mailbox context.
 * The response first goes through a processor that turns a 404 into a chunk-not-found status; only
 * a response that gets past it reaches onPostExecuteRequest, which reads the body into an
 * immutable Result. The Unique reuse policy keeps every call a separate network request.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.ResponseProcessor;
import ru.pelraro.network.ServerApi;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.ServerCommandEmailParams;
import ru.pelraro.serverapi.TornadoResponseProcessor;
import ru.pelraro.utils.JsonUtils;

/**
 * Asks how much of a file the cloud already has, through api/v1/cloud/upload/info: the query names
 * the file by its hash ("hash") and the bundle it goes to ("bundle"). The answer is {"body":
 * {"uploaded": bytes the server has, "bundle": the bundle's hash, when the server moved the file
 * to another bundle}}. A file the server has no part of (404) is UploadCloudRequest.CHUNK_NOT_FOUND,
 * so the upload starts from its first byte.
 */
@UrlPath(paths = {"api", "v1", "cloud", "upload", "info"})
public class GetCloudAttachmentInfo extends GetServerRequest<GetCloudAttachmentInfo.Params, GetCloudAttachmentInfo.Result> {

    public GetCloudAttachmentInfo(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        // TORNADO_MPOP picks the api/v1 session for authorization, as the other api/v1 commands
        // here do.
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ReusePolicy getReusePolicy() {
        // asked again after every failed upload, the answer must be fresh
        return new ReusePolicy.Unique();
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ServerApi serverApi,
                                                     NetworkCommandBaseDelegate delegate) {
        // The anonymous processor steps in only for 404. Every other status, success included,
        // goes to TornadoResponseProcessor's own handling.
        return new TornadoResponseProcessor(response, delegate) {
            @Override
            public CommandStatus<?> handleHttpStatus(int status) {
                if (status == 404) {
                    return new UploadCloudRequest.CHUNK_NOT_FOUND();
                }
                return super.handleHttpStatus(status);
            }
        };
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // The "body" object is required: if it is missing or is not an object, getJSONObject
            // throws and the call fails with a PostExecuteException. The fields inside it are
            // optional.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            // A missing "uploaded" reads as 0, so the caller uploads from the first byte. A
            // missing "bundle" gives null, which Result reports as "the bundle asked for".
            return new Result(JsonUtils.getLongOrDefault(body, "uploaded", 0L),
                    JsonUtils.getStringOrDefault(body, "bundle", null));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    // The login and folder state come from the mailbox context through the superclass; the two
    // hashes are sent as GET parameters.
    public static class Params extends ServerCommandEmailParams {

        @Param(method = HttpMethod.GET, name = "hash")
        private final String mHash;
        @Param(method = HttpMethod.GET, name = "bundle")
        private final String mBundleHash;

        public Params(MailboxContext mailboxContext, String hash, String bundleHash) {
            super(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext));
            mHash = hash;
            mBundleHash = bundleHash;
        }

        /**
         * Adds both hashes, compared null-safely, to the superclass equality, so two requests for
         * the same file and bundle on the same account compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mHash != null ? !mHash.equals(params.mHash) : params.mHash != null) return false;
            return mBundleHash != null ? mBundleHash.equals(params.mBundleHash) : params.mBundleHash == null;
        }

        @Override
        public int hashCode() {
            // Keeps the same fields as equals, so equal Params always have equal hashes.
            int result = super.hashCode();
            result = 31 * result + (mHash != null ? mHash.hashCode() : 0);
            result = 31 * result + (mBundleHash != null ? mBundleHash.hashCode() : 0);
            return result;
        }
    }

    public static class Result {
        /**
         * A byte count as reported by the server, or 0 when the answer leaves it out.
         */
        private final long uploadedSize;
        @Nullable
        private final String bundleHash;

        public Result(long uploadedSize, @Nullable String bundleHash) {
            this.uploadedSize = uploadedSize;
            this.bundleHash = bundleHash;
        }

        public long getUploadedSize() {
            return uploadedSize;
        }

        /**
         * Null when the file stays in the bundle it was asked for.
         */
        @Nullable
        public String getBundleHash() {
            return bundleHash;
        }
    }
}
