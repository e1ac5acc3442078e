/*
 * Common base for thread-changing POSTs whose parameters are ThreadPostBaseParams. Subclasses
 * supply the path and parameters. This class installs a delegate whose 400 handling turns the
 * answer's body into a thread-specific status, and it returns an empty result on success.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.EmptyResult;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.PostServerRequest;

/**
 * Base of the api/v1 requests that change threads. A refused request (400) names the field that
 * failed, and ThreadDelegateUtil turns it into its status (INVALID_THREAD, THREAD_NOT_EXIST,
 * MESSAGE_NOT_IN_THREAD, BAD_REQUEST); success carries nothing to read.
 */
public abstract class ThreadPostServerRequest<P extends ThreadPostBaseParams> extends PostServerRequest<P, EmptyResult> {

    public ThreadPostServerRequest(Context context, P params) {
        super(context, params);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        // A TornadoDelegate with only onBadRequest replaced, so its other handling stays as
        // inherited.
        return new TornadoDelegate() {
            @Override
            public CommandStatus<?> onBadRequest(JSONObject json) {
                // A null answer or a missing body reaches ThreadDelegateUtil.parseStatus as null.
                JSONObject body = json != null ? json.optJSONObject("body") : null;
                return ThreadDelegateUtil.parseStatus(body);
            }
        };
    }

    @Override
    protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        return new EmptyResult();
    }
}
