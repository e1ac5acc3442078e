/*
 * Creates a new cloud bundle for the mailbox and returns its hash and its link. The params are
 * only the mailbox's login and folder state, built in the constructor, so callers pass just the
 * two contexts. The reuse policy is Unique. Parsing needs both "hash" and "link" in the answer
 * body.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.MailboxContextUtil;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.network.UrlPath;
import ru.pelraro.serverapi.MailAuthorizationApiType;
import ru.pelraro.serverapi.PostServerRequest;
import ru.pelraro.serverapi.ServerCommandEmailParams;

/**
 * Creates an empty cloud bundle for the attachments of a message, through
 * api/v1/cloud/bundle/create. The answer is {"body": {"hash": the bundle's hash, "link": its
 * link}}: files are uploaded into the bundle by its hash and added to it by its link.
 */
@UrlPath(paths = {"api", "v1", "cloud", "bundle", "create"})
public class CreateCloudBundle extends PostServerRequest<ServerCommandEmailParams, CreateCloudBundle.Result> {

    public CreateCloudBundle(Context context, MailboxContext mailboxContext) {
        // Params are built here from the mailbox context, so every bundle is tied to that
        // mailbox's login and folder state.
        super(context, new ServerCommandEmailParams(MailboxContextUtil.getLogin(mailboxContext),
                MailboxContextUtil.asFolderState(mailboxContext)));
    }

    @Override
    protected MailAuthorizationApiType getAuthorizationApiType() {
        return MailAuthorizationApiType.TORNADO_MPOP;
    }

    @Override
    protected ReusePolicy getReusePolicy() {
        // every uploader needs a bundle of its own
        return new ReusePolicy.Unique();
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A missing body, hash or link throws JSONException, which is rethrown as a
            // PostExecuteException. A Result is therefore only built when both values are present.
            JSONObject body = new JSONObject(response.getText()).getJSONObject("body");
            return new Result(body.getString("hash"), body.getString("link"));
        } catch (JSONException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    public static class Result {
        private final String bundleHash;
        private final String bundleLink;

        public Result(String bundleHash, String bundleLink) {
            this.bundleHash = bundleHash;
            this.bundleLink = bundleLink;
        }

        public String getBundleHash() {
            return bundleHash;
        }

        public String getBundleLink() {
            return bundleLink;
        }
    }
}
