/*
 * Registers an uploaded file in a message's cloud bundle. Params carries the four POST fields plus
 * login and folder state, and the request authorizes through TORNADO_MPOP. A successful answer
 * maps to an EmptyResult. Unlike the other requests here, it picks ReusePolicy.Unique instead of
 * keeping the inherited reuse policy.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.HttpMethod;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.Param;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.FolderState;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Adds an uploaded file to the cloud bundle of a message, through api/v1/cloud/bundle/add: the
 * file is named by its name ("name"), hash ("hash") and size ("size"), the bundle by its link
 * ("bundle"). The answer's body is not read.
 */
@UrlPath(paths = {"api", "v1", "cloud", "bundle", "add"})
public class AddToCloudBundle extends PostServerRequest<AddToCloudBundle.Params, EmptyResult> {

    public AddToCloudBundle(Context context, Params params) {
        super(context, params);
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
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }

    public static class Params extends ServerCommandEmailParams {

        /**
         * Name, hash and size identify the uploaded file; none of the four fields sets isRequired,
         * unlike AddFilterCommand's filter field.
         */
        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;
        @Param(method = HttpMethod.POST, name = "hash")
        private final String mHash;
        @Param(method = HttpMethod.POST, name = "size")
        private final long mSize;
        /**
         * The bundle is named by its link, not by an id.
         */
        @Param(method = HttpMethod.POST, name = "bundle")
        private final String mBundleLink;

        /**
         * Login and folder state may be null and go to the base params unchecked here.
         */
        public Params(String name, String hash, long size, String bundleLink, @Nullable String login,
                      @Nullable FolderState folderState) {
            super(login, folderState);
            mName = name;
            mHash = hash;
            mSize = size;
            mBundleLink = bundleLink;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // The base params' equals runs first, then the size, then the three strings; a null
            // string equals only null.
            if (!super.equals(o)) return false;
            Params params = (Params) o;
            if (mSize != params.mSize) return false;
            if (mName != null ? !mName.equals(params.mName) : params.mName != null) return false;
            if (mHash != null ? !mHash.equals(params.mHash) : params.mHash != null) return false;
            return mBundleLink != null ? mBundleLink.equals(params.mBundleLink) : params.mBundleLink == null;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            result = 31 * result + (mHash != null ? mHash.hashCode() : 0);
            // Folds the long size into an int. For example, 5000000000 is 2^32 + 705032704, and
            // XOR with its top half 1 leaves 705032705.
            result = 31 * result + (int) (mSize ^ (mSize >>> 32));
            result = 31 * result + (mBundleLink != null ? mBundleLink.hashCode() : 0);
            return result;
        }
    }
}
