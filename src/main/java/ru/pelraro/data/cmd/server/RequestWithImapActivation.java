/*
 * Base for api/v1 GET requests that must recognise the IMAP activation answers. getCustomDelegate
 * installs ImapActivationDelegate, which maps the two known 403 bodies to their own statuses and
 * leaves every other body to TornadoDelegate. A successful answer is parsed as a JSON object and
 * handed to the subclass's parseResponse, whose Object result is cast to T.
 */
package ru.pelraro.data.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.network.HostProvider;
import ru.pelraro.network.NetworkCommand;
import ru.pelraro.serverapi.GetServerRequest;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBaseParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * An api/v1 mail list request of an account whose mail may be moved to IMAP access: a 403 answer
 * with the body "imap_activation_not_ready" means the IMAP access is being switched on
 * (IMAP_ACTIVATION_NOT_READY), the body "switch_to_imap" that the account is to be served over
 * IMAP from now on (SWITCH_TO_IMAP). The JSON answer of a successful request goes to
 * parseResponse.
 */
@LogConfig(logLevel = Level.D, logTag = "RequestWithImapActivation")
public abstract class RequestWithImapActivation<P extends ServerCommandBaseParams, T> extends GetServerRequest<P, T> {

    private static final Log LOG = Log.getLog(RequestWithImapActivation.class);

    /**
     * Matched by exact equality with the whole 403 body, so any extra whitespace or wrapping falls
     * through to the default handling.
     */
    static final String BODY_IMAP_ACTIVATION_NOT_READY = "imap_activation_not_ready";
    static final String BODY_SWITCH_TO_IMAP = "switch_to_imap";

    public RequestWithImapActivation(Context context, P params) {
        super(context, params);
    }

    public RequestWithImapActivation(Context context, P params, HostProvider hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected NetworkCommandBaseDelegate getCustomDelegate() {
        return new ImapActivationDelegate();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.PostExecuteException {
        try {
            // A PostExecuteException thrown by parseResponse passes through untouched; only JSON
            // errors are logged and wrapped here.
            return (T) parseResponse(new JSONObject(response.getText()));
        } catch (JSONException e) {
            LOG.e("Unable to parse response", e);
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * Subclasses receive the full JSON object, not just "body", and must return an instance of T.
     */
    protected abstract Object parseResponse(JSONObject response) throws NetworkCommand.PostExecuteException;

    /**
     * The api/v1 delegate that turns the IMAP activation answers into their statuses.
     */
    public class ImapActivationDelegate extends TornadoDelegate {

        @Override
        public CommandStatus<?> onUnauthorized(String response) {
            // A null body falls through safely here, because equals is called on the constant.
            if (BODY_IMAP_ACTIVATION_NOT_READY.equals(response)) {
                return new MailCommandStatus.IMAP_ACTIVATION_NOT_READY();
            }
            if (BODY_SWITCH_TO_IMAP.equals(response)) {
                return new MailCommandStatus.SWITCH_TO_IMAP();
            }
            return super.onUnauthorized(response);
        }
    }
}
